package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.WeakHashMap;

import net.tsz.afinal.core.AsyncTask;

/**
 * Stand-in for afinal's FinalBitmap, which is not served: shows the loading bitmap, then the
 * picture at the url, fetched once into the disk cache folder and read from there after that.
 * Each load downloads into a file of its own, which then takes the cached name.
 */
public class FinalBitmap {

	private static final int TIMEOUT = 10 * 1000;

	private final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();
	private String diskCachePath;

	private FinalBitmap(Context context) {
		diskCachePath = context.getCacheDir().getPath();
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	public FinalBitmap configDiskCachePath(String path) {
		diskCachePath = path;
		return this;
	}

	public void display(ImageView imageView, String uri, int imageWidth, int imageHeight,
			Bitmap loadingBitmap, Bitmap loadfailBitmap) {
		// Width and height are ignored here and the whole file is decoded, unlike afinal, which
		// decodes the bitmap down to the asked size.
		display(imageView, uri, loadingBitmap, loadfailBitmap);
	}

	public void display(final ImageView imageView, final String uri, Bitmap loadingBitmap,
			final Bitmap loadfailBitmap) {
		imageView.setImageBitmap(loadingBitmap);
		pending.put(imageView, uri);
		final File file = new File(diskCachePath, Integer.toHexString(String.valueOf(uri).hashCode()));
		new AsyncTask<Object, Object, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Object... params) {
				try {
					if (!file.exists()) {
						file.getParentFile().mkdirs();
						File part = File.createTempFile(file.getName(), ".part", file.getParentFile());
						URLConnection conn = new URL(uri).openConnection();
						conn.setConnectTimeout(TIMEOUT);
						conn.setReadTimeout(TIMEOUT);
						InputStream in = conn.getInputStream();
						FileOutputStream out = new FileOutputStream(part);
						byte[] buf = new byte[8192];
						for (int n; (n = in.read(buf)) > 0;) {
							out.write(buf, 0, n);
						}
						out.close();
						in.close();
						part.renameTo(file);
					}
				} catch (IOException e) {
					return null;
				}
				// Nothing is held in memory: every display decodes the cached file again, while
				// afinal keeps decoded bitmaps in a memory cache.
				return BitmapFactory.decodeFile(file.getPath());
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (pending.get(imageView) == uri) {
					pending.remove(imageView);
					if (bitmap != null || loadfailBitmap != null) {
						imageView.setImageBitmap(bitmap != null ? bitmap : loadfailBitmap);
					}
				}
			}
		}.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
