/*
 * Pairs a search key's name with a URL. Both are plain strings, null until set, with no validation
 * and nothing linking the two.
 */
package com.talvonor.market.bean;

public class SearchKeyBean {
      
	private String searchKeyName;
	
	private String searchKeyUrl;

	public String getSearchKeyName() {
		return searchKeyName;
	}

	public void setSearchKeyName(String searchKeyName) {
		this.searchKeyName = searchKeyName;
	}

	public String getSearchKeyUrl() {
		return searchKeyUrl;
	}

	public void setSearchKeyUrl(String searchKeyUrl) {
		this.searchKeyUrl = searchKeyUrl;
	}
	
	
}
