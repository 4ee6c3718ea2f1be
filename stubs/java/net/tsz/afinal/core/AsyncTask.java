package net.tsz.afinal.core;

/**
 * Stand-in for afinal's AsyncTask, which is not served: the platform's AsyncTask does the work.
 */
public abstract class AsyncTask<Params, Progress, Result> extends
		android.os.AsyncTask<Params, Progress, Result> {
}
