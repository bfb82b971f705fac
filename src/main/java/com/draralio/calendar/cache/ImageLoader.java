package com.draralio.calendar.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.draralio.calendar.MyApp;
import com.draralio.calendar.net.Client;
import com.draralio.calendar.utils.AndroidUtil;
import com.draralio.calendar.utils.LangUtil;

import java.io.File;

/**
 * Loads image URLs into ImageViews on a worker thread, keeping each image in a file cache.
 */
public class ImageLoader {
	private final File cacheDir;
	private final Handler handler = new Handler(Looper.getMainLooper());

	/** dir is relative to the storage root, e.g. CommonConfig.cacheDir. */
	public ImageLoader(Context context, String dir) {
		cacheDir = new File(AndroidUtil.getRootFilePath(context), dir);
		cacheDir.mkdirs();
	}

	/**
	 * Shows the image of url in iv once it is at hand; a view reused for another url meanwhile
	 * keeps that one. Every caller passes false as the flag, which changes nothing.
	 */
	public void DisplayImage(final String url, final ImageView iv, boolean flag) {
		if (url == null || url.length() == 0) return;
		iv.setTag(url);
		MyApp.instance.execute(() -> {
			File file = new File(cacheDir, LangUtil.md5(url));
			if (!file.exists()) {
				// Downloaded aside, so a load of the same url meanwhile never reads a half-written file.
				File part = new File(cacheDir, file.getName() + "." + Thread.currentThread().getId());
				Client.downloadBitmap(url, part);
				part.renameTo(file);
			}
			final Bitmap bmp = file.exists() ? AndroidUtil.decodeBitmap(file) : null;
			if (bmp != null) handler.post(() -> {
				if (url.equals(iv.getTag())) iv.setImageBitmap(bmp);
			});
		});
	}
}
