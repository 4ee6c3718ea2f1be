/*
 * Shows a web address from the starting intent in an embedded browser, titled from the intent's
 * "title" extra. Link clicks stay inside the view. A failed load swaps in a bundled error page and
 * sets the shared error flag, and that flag decides what Back and the refresh item do. A spinner
 * shows loading until the chrome client sees progress reach 100. Downloads are handed to whichever
 * app handles a view intent for the link.
 */
package com.talvonor.market.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.talvonor.market.R;
import com.talvonor.market.util.CrmLog;

public class WebPage extends BaseActivity implements MenuItem.OnMenuItemClickListener{
	private WebView crm_webview;
	private Intent intent;
	/**
	 * Set true when a load fails and the bundled error page is shown; cleared when a link is
	 * followed or when refresh loads the intent's url again.
	 */
	private boolean error;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// long overload of the support action bar
		this.requestWindowFeature((long) Window.FEATURE_PROGRESS);
		this.requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
		
		// Both feature requests above come before this call and setContentView, since window
		// features can't be requested once content has been set.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_page);
		crm_webview = (WebView) findViewById(R.id.crm_webview);
		intent = getIntent();
		ActionBar actionBar = this.getSupportActionBar();
		actionBar.setTitle(intent.getStringExtra("title"));
		actionBar.setDisplayHomeAsUpEnabled(true);
		// The progress bar starts at its end, so loading is shown only by the indeterminate
		// spinner.
		this.setSupportProgress(Window.PROGRESS_END);
		this.setSupportProgressBarIndeterminateVisibility(true);
		crm_webview.loadUrl(intent.getStringExtra("url"));
		crm_webview.getSettings().setJavaScriptEnabled(true);
		crm_webview.setWebChromeClient(new NewWebChrome());
		crm_webview.setWebViewClient(new NewsClient());	
		crm_webview.setDownloadListener( new MyWebViewDownLoadListener());
		}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId())
		{
			case android.R.id.home:
				finish();
				break;
			default:
				break;
		}
		// Up finishes the activity but still falls through to the superclass, so the result is
		// whatever the base class returns.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the web view's history and closes the page only when there is none;
		// keys other than Back return false, so the system handles them.
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (crm_webview.canGoBack()) {
				crm_webview.goBack();
				// error is set by a failed load and cleared by the next link or refresh, so Back
				// closes the page while the error page shows.
				if(error){
					finish();
				}
				result=true;
			} else {
				finish();
			}
		}
		return result;
	}
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem refresh = menu.add("").setIcon(R.drawable.refresh)
			.setOnMenuItemClickListener(this);
			refresh.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			
		return super.onCreateOptionsMenu(menu);
		}
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// While the error page is showing, reload() would only reload that asset, so the intent's
		// url is loaded again to retry the real page.
		if(error){
			error=false;
			crm_webview.loadUrl(intent.getStringExtra("url"));
		}else{
			crm_webview.reload();

		}
		return false;
	}


	/**
	 * Keeps navigation inside this view and puts the local error page in place of a failed load.
	 */
	private class NewsClient extends WebViewClient{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Following a new link clears any earlier failure; returning true tells the WebView
			// this method has handled the load itself.
			error=false;
			crm_webview.loadUrl(url);
			return true;
		}
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			CrmLog.LOG("errorlog", "errorlog" );
			// The flag is set after the error page starts loading and stays true until a link or a
			// refresh clears it.
			view.loadUrl("file:///android_asset/eor404.html");
			error=true;
		}
	}
	
	private class NewWebChrome extends WebChromeClient {
		
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			
			 // Only the spinner is hidden at 100; the progress bar was set to its end in onCreate
			 // and is not updated here.
			 if(newProgress == 100){
				 setSupportProgressBarIndeterminateVisibility(false);	
			}

		}
	}
	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {

			// The WebView does not fetch the download itself; the url is opened with ACTION_VIEW
			// so another app handles it, and the mime type, length and user agent are not used.
			Uri uri = Uri.parse(url); 
			Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
			startActivity(intent); 
		}
	}
}
