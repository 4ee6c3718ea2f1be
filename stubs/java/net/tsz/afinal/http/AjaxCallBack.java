package net.tsz.afinal.http;

/**
 * Stand-in for afinal's AjaxCallBack, which is not served: the callbacks of a request, called on
 * the main thread, with onLoading at most once every rate milliseconds when progress is on.
 */
public abstract class AjaxCallBack<T> {

	private boolean progress = true;
	private int rate = 1000;

	public AjaxCallBack<T> progress(boolean progress, int rate) {
		this.progress = progress;
		this.rate = rate;
		return this;
	}

	boolean isProgress() {
		return progress;
	}

	int getRate() {
		return rate;
	}

	public void onStart() {
	}

	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
