/*
 * Loads a remote image into an ImageView. When the SD card is usable it goes through the display
 * helper on AppContext, which is created on first use. Otherwise it fetches the raw bytes over
 * HTTP and decodes them. The two overloads differ only in passing a target width and height.
 */
package com.talvonor.market.cache;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.loopj.android.http.BinaryHttpResponseHandler;
import com.talvonor.market.app.AppContext;
import com.talvonor.market.http.TenHttpClient;
import com.talvonor.market.util.CrmUtil;

public class CrmImageCache {

	public static void readCache(final AppContext appContext, final ImageView imageView , final String url,final Bitmap defaultimage, int width, int height){
		if(CrmUtil.IsCanUseSdCard()){
			// The helper is created once and then shared through AppContext by every later call.
			if (appContext.mImageBitmap == null) {
				appContext.initImageBitmap();
			}
			appContext.mImageBitmap.display(imageView, url,width,height,defaultimage,null);
		}else{
			// This path ignores defaultimage and the size, and leaves the view untouched when no
			// bytes arrive.
			TenHttpClient.HttpGet(url, new BinaryHttpResponseHandler(){
				@Override
				public void onSuccess(byte[] binaryData) {
					super.onSuccess(binaryData);
					if(binaryData!=null)
						imageView.setImageBitmap(CrmUtil.Bytes2Bimap(binaryData));
				}
			});
		}
	}
	public static void readCache(final AppContext appContext, final ImageView imageView , final String url,final Bitmap defaultimage){
		if(CrmUtil.IsCanUseSdCard()){
			if (appContext.mImageBitmap == null) {
				appContext.initImageBitmap();
			}
			appContext.mImageBitmap.display(imageView, url,defaultimage,null);
		}else{
			TenHttpClient.HttpGet(url, new BinaryHttpResponseHandler(){
				@Override
				public void onSuccess(byte[] binaryData) {
					super.onSuccess(binaryData);
					if(binaryData!=null)
						imageView.setImageBitmap(CrmUtil.Bytes2Bimap(binaryData));
				}
			});
		}
	}
}
