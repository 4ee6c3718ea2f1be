/*
 * Serializable record of one download request: the action the service should take, the APK it
 * concerns, whether to resume a partial file, and its status and percentage. Being serializable
 * lets it travel in an Intent extra.
 */
package com.talvonor.market.download;

import com.talvonor.market.bean.ApkBean;

import java.io.Serializable;

public class DownloadItem implements Serializable {

	
	private static final long serialVersionUID = -7306041354398579101L;

	private int action;
	
	private boolean resume = true;

	public int getAction() {
		return action;
	}

	private ApkBean apkBean;

	public void setAction(int action) {
		this.action = action;
	}
	
	
	public boolean isResume() {
		return resume;
	}

	public void setResume(boolean resume) {
		this.resume = resume;
	}

	public ApkBean getApkBean() {
		return apkBean;
	}

	public void setApkBean(ApkBean apkBean) {
		this.apkBean = apkBean;
	}

	/** 下载任务状态 */
	private int status;

	/** 当前下载进度 */
	private int progress;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getProgress() {
		return progress;
	}

	/**
	 * apkBean must be set first, because the bean also receives the percentage as text, e.g. 40
	 * becomes "40%".
	 */
	public void setProgress(int progress) {
		this.progress = progress;
		apkBean.setHasDownload(progress+"%");
	}

	
	
}
