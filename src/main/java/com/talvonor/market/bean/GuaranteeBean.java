/*
 * Plain holder for the server's guarantee card, with no checks in any setter. status can be set
 * but has no getter here. registerDate stays the text the server sent, so any date handling is
 * left to whoever reads it.
 */
package com.talvonor.market.bean;

/**
 * The guarantee card of this device as the server keeps it.
 */
public class GuaranteeBean {

	private boolean status;
	private String registerDate;
	private String guaranteeNo;
	private String guaranteeType;
	private String moreVipInfoUrl;

	public void setStatus(boolean status) {
		this.status = status;
	}

	public String getRegisterDate() {
		return registerDate;
	}

	public void setRegisterDate(String registerDate) {
		this.registerDate = registerDate;
	}

	public String getGuaranteeNo() {
		return guaranteeNo;
	}

	public void setGuaranteeNo(String guaranteeNo) {
		this.guaranteeNo = guaranteeNo;
	}

	public String getGuaranteeType() {
		return guaranteeType;
	}

	public void setGuaranteeType(String guaranteeType) {
		this.guaranteeType = guaranteeType;
	}

	public String getMoreVipInfoUrl() {
		return moreVipInfoUrl;
	}

	public void setMoreVipInfoUrl(String moreVipInfoUrl) {
		this.moreVipInfoUrl = moreVipInfoUrl;
	}
}
