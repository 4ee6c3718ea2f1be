/*
 * Bundles the two values of one report so that a JSON writer can serialize them through the
 * getters. setApps keeps the caller's map itself, not a copy, so changes made to it later appear
 * in what is written.
 */
package com.talvonor.market.bean;

import java.util.Map;

/**
 * The t_init report: installed package names with the CRC32 of their files, and the report
 * version. fastjson writes it through the getters.
 */
public class ReportBean {

	private Map<String, String> apps;
	private String ver;

	public Map<String, String> getApps() {
		return apps;
	}

	public void setApps(Map<String, String> apps) {
		this.apps = apps;
	}

	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}
}
