/*
 * Loads bitmaps for ImageViews on a fixed thread pool and shows them on the handler's thread.
 * display records the latest URL for each view, shows a memory-cache hit at once, and otherwise
 * queues a LoadTask. That task decodes the image, caches it and posts a DisplayTask. isReused is
 * checked before loading, after loading and before showing, so a recycled view never gets a stale
 * image. reqWidth and reqHeight are shared fields, so a queued load decodes at whatever size the
 * latest display call set.
 */
package com.bramerel.in.photo.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
	public MemoryCache memoryCache = new MemoryCache();
	public DiskCache diskCache; 
	public Context context = null;

	/**
	 * The pool gets one thread per processor available at construction.
	 */
	public int threadCount = Runtime.getRuntime().availableProcessors();
	public ExecutorService executor;
  	/**
  	 * Weak keys let views that are gone be collected. The map is synchronized because worker
  	 * threads read it while display writes it.
  	 */
  	public Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * Bound to the looper of the thread that builds the loader; DisplayTask runs there.
	 */
	public Handler mainHandler = new Handler();

	/**
	 * A single pair shared by every request; a load reads it when it runs, not when it was queued.
	 */
	public int reqWidth, reqHeight;

	public class LoadTask implements Runnable {
		public ImageRequest request;
		public int type;

		public LoadTask(ImageRequest request, int type){
			this.request = request;
			this.type = type;
		}

		@Override
		public void run(){
			try {
				// Skips the decode entirely if the view was bound to another URL while this task
				// waited in the queue.
				if(isReused(request))
					return;

				Bitmap bitmap = loadBitmapOf(ImageLoader.this, request.url, type);
				memoryCache.put(request.url, bitmap);

				// if reused return here
				if(isReused(request))
					return;

				// to show in ui thread
				DisplayTask displayTask = new DisplayTask(bitmap, request);
				mainHandler.post(displayTask);
			} catch (Throwable th) {
				// Any failure is only printed, and the view keeps whatever it showed before.
				th.printStackTrace();
			}
		}
	}

	public class DisplayTask implements Runnable {
		public Bitmap bitmap;
		public ImageRequest request;

		public DisplayTask(Bitmap bitmap, ImageRequest request) {
			this.bitmap = bitmap;
			this.request = request;
		}

		@Override
		public void run(){		
			// Checked again on the handler thread, because the view may have been rebound while
			// the post was pending.
			if(isReused(request))
				return;

			if(bitmap != null)
				request.show(bitmap);
		}
	}

	public class ImageRequest {
		public String url;
		public ImageView view;
		public DrawableViewTarget target;
		public LoadAnimation<? super LoadedDrawable> animation;

		public ImageRequest(String url, ImageView view){
			this.url = url;
			this.view = view;
		}

		public void show(Bitmap bitmap) {
			// Without a target the bitmap goes straight into the view; otherwise it is wrapped in
			// a LoadedDrawable and handed over with the request's animation.
			if(target == null)
				view.setImageBitmap(bitmap);
			else
				target.onResourceReady(new LoadedDrawable(context.getResources(), bitmap), animation);
		}
	}

	public static ImageLoader instance;

	/**
	 * The loader that the app's lists share.
	 */
	public static synchronized ImageLoader with(Context context) {
		if(instance == null)
			instance = new ImageLoader(context.getApplicationContext());
		return instance;
	}

	public <T> LoadRequestBuilder<T, File, Bitmap, LoadedDrawable> load(T model) {
		return new LoadRequestBuilder<>(this, model);
	}

	public ImageLoader(Context context) {
		this.diskCache = new DiskCache(context);
		executor = Executors.newFixedThreadPool(threadCount);
		this.context = context;
  	}

  	public static Bitmap loadBitmapOf(ImageLoader loader, String key, int type) {
    	return loader.loadBitmap(key, type);
  	}

	public static final int FROM_ASSETS = 1;
	public static final int FROM_DISK_PRIMARY = 2;
	public static final int FROM_DISK_SECONDARY = 3;

	private Bitmap loadBitmap(String key, int source) {
		Bitmap bitmap = null;

		File file = diskCache.getFile(key);
		
		// the key is first tried as a file path, then the requested source is used
		bitmap = decodeFromPath(key, reqWidth, reqHeight, file);
		// The source switch runs only when the path attempt gave null; an unknown source value
		// leaves the result null.
		if(bitmap == null) {
				switch (source) {
				case FROM_ASSETS:
					bitmap = decodeFromAssets(key, reqWidth, reqHeight, file);
					break;
				case FROM_DISK_PRIMARY:
					bitmap = decodeFromDiskPrimary(key, reqWidth, reqHeight, file);
					break;
				case FROM_DISK_SECONDARY:
					bitmap = decodeFromDiskSecondary(key, reqWidth, reqHeight, file);
					break;
				}
    	}

		return bitmap;
	}

	private Bitmap decodeFromAssets(String key, int reqWidth, int reqHeight, File file) {		
		return decodeBitmap(key, reqWidth, reqHeight, file, FROM_ASSETS);
	}

	private Bitmap decodeFromDiskPrimary(String key, int reqWidth, int reqHeight, File file) {
		return decodeBitmap(key, reqWidth, reqHeight, file, FROM_DISK_PRIMARY);
	}

	private Bitmap decodeFromPath(String key, int reqWidth, int reqHeight, File file) {
		return decodeBitmap(key, reqWidth, reqHeight, file, FROM_DISK_PRIMARY);
	}

	private Bitmap decodeFromDiskSecondary(String key, int reqWidth, int reqHeight, File file) {
		return decodeBitmap(key, reqWidth, reqHeight, file, FROM_DISK_SECONDARY);
	}

	private Bitmap decodeBitmap(String key, int reqWidth, int reqHeight, File file, int source) {
		InputStream is = null;
		// Assets are opened through the AssetManager and both disk sources open the key as a file
		// path; an open failure is printed and leaves the stream null.
		switch(source) {
			case FROM_ASSETS:
				try {
					is = context.getAssets().open(key);					
				} catch(IOException e) { e.printStackTrace(); }
				break;
			case FROM_DISK_PRIMARY:
			case FROM_DISK_SECONDARY:
				try {
					is = new FileInputStream(key);
				} catch(IOException e) { e.printStackTrace(); }
				break;
		}

		byte[] data = readBytes(is);
		
		// readBytes returns null only for a null stream, so this branch passes null to
		// decodeStream, which answers with null.
		if(data == null) {
			return BitmapFactory.decodeStream(is);
		} else {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the image dimensions into options, so the sample size can
			// be chosen before any pixels are decoded.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			// A zero in either requested dimension decodes at full size.
			if(reqWidth != 0 && reqHeight != 0) {
				options.inSampleSize = ImageUtils.calculateInSampleSize(options, reqWidth, reqHeight);
			} else {
				options.inSampleSize = 1;
			}
			options.inJustDecodeBounds = false;
			
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		}
	}

	/**
	 * Copies the stream in 4096-byte chunks; a 10000-byte file takes reads of 4096, 4096 and 1808
	 * bytes. The stream is closed in every case.
	 */
	public static byte[] readBytes(InputStream inputStream) {
		if(inputStream == null) return null;

	    ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

	    int bufferSize = 4096;
	    byte[] buffer = new byte[bufferSize];

	    int len = 0;

	    try {
		    while ((len = inputStream.read(buffer)) != -1) {
		        byteBuffer.write(buffer, 0, len);
		    }
	    } catch(IOException e) {
	    	// a read error ends reading; what was read so far is returned
	    }
	    finally {
	    	try {
	    		byteBuffer.close();
	    		inputStream.close();
	    	} catch(IOException e) { e.printStackTrace(); }
	    }

	    return byteBuffer.toByteArray();
	}

	public void clearCache() {
		memoryCache.clear();
		diskCache.clear();
	}

	public boolean isReused(ImageRequest request) {
		// A view with no recorded URL, or one now bound to a different URL, makes the request
		// stale.
		String url = imageViews.get(request.view);
		return url == null || !url.equals(request.url);
	}

	public void display(String url, ImageView view, int source, int reqHeight, int reqWidth) {
		display(new ImageRequest(url, view), source, reqHeight, reqWidth);
	}

	/**
	 * Note the parameter order of height before width, which is kept in both overloads.
	 */
	public void display(ImageRequest request, int source, int reqHeight, int reqWidth) {
		String url = request.url;
		ImageView view = request.view;
		this.reqHeight = reqHeight;
		this.reqWidth = reqWidth;

		// Recorded before the cache lookup, so any load still pending for this view's previous URL
		// sees it is stale.
		imageViews.put(view, url);
		Bitmap bitmap = memoryCache.get(url);
		if(bitmap != null) {
			// A cache hit is shown on the caller's thread without touching the pool.
			request.show(bitmap);
		} else {
			submitLoad(request, source);
		}
	}

	private void submitLoad(ImageRequest request, int source){
		executor.submit(new LoadTask(request, source));
	}
}
