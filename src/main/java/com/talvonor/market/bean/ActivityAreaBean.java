/*
 * Plain state for one activity-area entry, written only through setters. Title, page url and the
 * timeOut flag can be read back, while id and image url have setters here but no getters. timeOut
 * is an int, so readers compare it with 1 and 0 rather than testing it as a flag.
 */
package com.talvonor.market.bean;

/**
 * One entry of the activity area: its title, picture and page, and whether it still runs (timeOut
 * 1) or has ended (0).
 */
public class ActivityAreaBean {

	private int id;
	private String activityTitle;
	private String activityImageUrl;
	private String activityUrl;
	private int timeOut;

	public void setId(int id) {
		this.id = id;
	}

	public String getActivityTitle() {
		return activityTitle;
	}

	public void setActivityTitle(String activityTitle) {
		this.activityTitle = activityTitle;
	}

	public void setActivityImageUrl(String activityImageUrl) {
		this.activityImageUrl = activityImageUrl;
	}

	public String getActivityUrl() {
		return activityUrl;
	}

	public void setActivityUrl(String activityUrl) {
		this.activityUrl = activityUrl;
	}

	public int getTimeOut() {
		return timeOut;
	}

	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}
}
