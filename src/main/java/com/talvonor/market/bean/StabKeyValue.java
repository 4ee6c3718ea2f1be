/*
 * Holds two strings, s_tab_type and s_type_name, through get/set pairs. Both start null, and
 * nothing ties them together, so a caller can set one without the other.
 */
package com.talvonor.market.bean;

/**
 * 
 * <p>Title: StabKeyValue.java</p> 
 *
 * <p>Description:类别tab的类型与名称 </p>
 *
 */
public class StabKeyValue {

	private String s_tab_type;
	
	private String s_type_name;


	public String getS_type_name() {
		return s_type_name;
	}

	public void setS_type_name(String s_type_name) {
		this.s_type_name = s_type_name;
	}

	public String getS_tab_type() {
		return s_tab_type;
	}

	public void setS_tab_type(String s_tab_type) {
		this.s_tab_type = s_tab_type;
	}

	
	
}
