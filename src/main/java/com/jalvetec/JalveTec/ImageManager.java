package com.jalvetec.JalveTec;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * The adapters' image loader. A bitmap in the memory cache shows at once; any other is read from
 * the file cache or downloaded on a background thread, then set on the UI thread only if the view's
 * tag still equals its url (the adapters tag each view with the url it should show).
 */
public class ImageManager {
	private final HashMap<String, Bitmap> imageMap = new HashMap<String, Bitmap>();
	private final LinkedList<ImageRef> imageQueue = new LinkedList<ImageRef>();
	private final File cacheDir;
	private Thread imageLoaderThread;

	public ImageManager(Context context) {
		cacheDir = new File(context.getCacheDir(), "images");
		cacheDir.mkdirs();
	}

	public void displayImage(String url, Activity activity, ImageView imageView) {
		Bitmap bitmap;
		synchronized (imageMap) {
			bitmap = imageMap.get(url);
		}
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageDrawable(null);
		if (url == null) {
			return;
		}
		synchronized (imageQueue) {
			// A recycled view waits only for the newest url it was given.
			for (int i = imageQueue.size() - 1; i >= 0; i--) {
				if (imageQueue.get(i).imageView == imageView) {
					imageQueue.remove(i);
				}
			}
			imageQueue.add(new ImageRef(url, activity, imageView));
			imageQueue.notifyAll();
			if (imageLoaderThread == null || !imageLoaderThread.isAlive()) {
				imageLoaderThread = new Thread(new ImageQueueManager());
				imageLoaderThread.setPriority(Thread.NORM_PRIORITY - 1);
				imageLoaderThread.start();
			}
		}
	}

	public void stopThread() {
		synchronized (imageQueue) {
			imageQueue.clear();
			if (imageLoaderThread != null) {
				imageLoaderThread.interrupt();
			}
		}
	}

	public void clearCache() {
		synchronized (imageMap) {
			imageMap.clear();
		}
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	private Bitmap getBitmap(String url) {
		File f = new File(cacheDir, String.valueOf(url.hashCode()));
		try {
			if (!f.exists()) {
				InputStream in = new URL(url).openStream();
				OutputStream out = new FileOutputStream(f);
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
				}
				out.close();
				in.close();
			}
			return BitmapFactory.decodeFile(f.getPath());
		} catch (Exception e) {
			f.delete();
			return null;
		}
	}

	private static class ImageRef {
		final String url;
		final Activity activity;
		final ImageView imageView;

		ImageRef(String url, Activity activity, ImageView imageView) {
			this.url = url;
			this.activity = activity;
			this.imageView = imageView;
		}
	}

	private class ImageQueueManager implements Runnable {
		public void run() {
			try {
				while (true) {
					final ImageRef ref;
					synchronized (imageQueue) {
						while (imageQueue.isEmpty()) {
							imageQueue.wait();
						}
						ref = imageQueue.removeFirst();
					}
					final Bitmap bitmap = getBitmap(ref.url);
					if (bitmap == null) {
						continue;
					}
					synchronized (imageMap) {
						imageMap.put(ref.url, bitmap);
					}
					ref.activity.runOnUiThread(new Runnable() {
						public void run() {
							if (ref.url.equals(ref.imageView.getTag())) {
								ref.imageView.setImageBitmap(bitmap);
							}
						}
					});
				}
			} catch (InterruptedException e) {
				// stopThread() ends the loader
			}
		}
	}
}
