/*
 * Holds two strings, a background and a logo value, through get/set pairs; both start null and are
 * stored exactly as given.
 */
package com.talvonor.market.bean;

public class ICoveradBean {

	private String iCoveradBg;
	
	private String iCoveradLogo;

	public String getiCoveradBg() {
		return iCoveradBg;
	}

	public void setiCoveradBg(String iCoveradBg) {
		this.iCoveradBg = iCoveradBg;
	}

	public String getiCoveradLogo() {
		return iCoveradLogo;
	}

	public void setiCoveradLogo(String iCoveradLogo) {
		this.iCoveradLogo = iCoveradLogo;
	}
	
	
}
