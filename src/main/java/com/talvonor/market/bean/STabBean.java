/*
 * Plain state for one store tab, written through setters and read back through getters without any
 * checks. The StabKeyValue list is the caller's own list, not a copy, and it stays null until
 * setStabKeyValeList is called.
 */
package com.talvonor.market.bean;

import java.util.List;

/**
 * A store tab: its name, the url its list is posted to, whether it offers download-all, and the
 * name/value pairs posted with it.
 */
public class STabBean {

	private String tab_name;
	private String tab_url;
	private boolean tab_one;
	private List<StabKeyValue> stabKeyValeList;

	public String getTab_name() {
		return tab_name;
	}

	public void setTab_name(String tab_name) {
		this.tab_name = tab_name;
	}

	public String getTab_url() {
		return tab_url;
	}

	public void setTab_url(String tab_url) {
		this.tab_url = tab_url;
	}

	public boolean isTab_one() {
		return tab_one;
	}

	public void setTab_one(boolean tab_one) {
		this.tab_one = tab_one;
	}

	public List<StabKeyValue> getStabKeyValeList() {
		return stabKeyValeList;
	}

	public void setStabKeyValeList(List<StabKeyValue> stabKeyValeList) {
		this.stabKeyValeList = stabKeyValeList;
	}
}
