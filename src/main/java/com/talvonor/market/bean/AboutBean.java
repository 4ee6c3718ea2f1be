/*
 * Holds an about text, two phone strings (tel_sell and tel_service), and an icon as both a path
 * and a URL. Each field has a plain get/set pair with no checks, so any of them can be null.
 */
package com.talvonor.market.bean;

public class AboutBean {

	private String about;
	
	private String tel_sell;
	
	private String tel_service;
	
    /**
     * Path and URL are set independently; nothing here keeps them describing the same icon.
     */
    private String aboutIconPath;
    
    private String aboutIconUrl;

	public String getAbout() {
		return about;
	}

	public void setAbout(String about) {
		this.about = about;
	}

	public String getTel_sell() {
		return tel_sell;
	}

	public void setTel_sell(String tel_sell) {
		this.tel_sell = tel_sell;
	}

	public String getTel_service() {
		return tel_service;
	}

	public void setTel_service(String tel_service) {
		this.tel_service = tel_service;
	}

	public String getAboutIconPath() {
		return aboutIconPath;
	}

	public void setAboutIconPath(String aboutIconPath) {
		this.aboutIconPath = aboutIconPath;
	}

	public String getAboutIconUrl() {
		return aboutIconUrl;
	}

	public void setAboutIconUrl(String aboutIconUrl) {
		this.aboutIconUrl = aboutIconUrl;
	}
	
	
}
