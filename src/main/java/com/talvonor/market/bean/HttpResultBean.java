package com.talvonor.market.bean;

/**
 * Public fields with no initializers: isErrorExist starts false, and errorCode and resultData
 * start null.
 */
public class HttpResultBean {

	public boolean isErrorExist;
	
	public String errorCode;
	
	public String resultData;
}
