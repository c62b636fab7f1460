/*
 * Loads remote images off the main thread and hands them to views, wrappers or listeners; it also
 * builds local image paths and does raw downloads. The async methods wrap the work in a Runnable
 * and submit it to AppCommonUtils' shared thread pool. There, loadImageFromWebOperations opens the
 * URL and decodes a Drawable, returning null on any failure, in which case nothing is delivered.
 * Results reach the UI either through ImageLoadListener.onImageLoadedAndSetView or, for
 * loadImageFromUrl, through loadImageHandler, which applies the Drawable on the thread its Looper
 * belongs to. getHttpImageBinary and getImageFile fetch raw bytes instead of a Drawable.
 */
package com.torbelia.app.commons;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.go.core.threads.UiThreadRunnableThrower;
import com.torbelia.app.R;
import com.torbelia.app.file.AppFileConstants;
import com.torbelia.app.file.AppFileManager;
import com.torbelia.app.file.AppFileObserver;
import com.torbelia.app.http.packet.GetHttpImageBinaryPacket;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 与图片相关的操作类
 */
public class AppCommonImageUtils {
	private static AppCommonImageUtils instance = null;
	private final static String TAG = AppCommonImageUtils.class.getName();

	public static synchronized AppCommonImageUtils get() {
		if (instance == null) {
			instance = new AppCommonImageUtils();
		}
		return instance;
	}

	/**
	 * Both branches return the same drawable, so every position, including 0 (where position + 1
	 * == 1), yields R.drawable.about_us_title.
	 */
	public static int getImageResourceIdByPosition(int position) {
		return position + 1 == 1 ? R.drawable.about_us_title: R.drawable.about_us_title;

	}

	public void asyncGetIamgeViewContent(final ImageView imageView,
			final String url, final String imageName) {
		// A null view or URL is ignored without starting any work.
		if (imageView != null && url != null) {
			try {
				Runnable loadImageRunnable = new Runnable() {
					@Override
					public void run() {
						Drawable drawableForScene = loadImageFromWebOperations(
								url, imageName);
						if (drawableForScene != null) {
							new ImageLoadListener()
									.onImageLoadedAndSetView(drawableForScene,
											imageView);
						}
					}
				};
				// get() is called first so the pool exists before the task is submitted.
				AppCommonUtils.get().runAsyncTask(loadImageRunnable);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
		}
	}

	public void asyncLoadImageDrawable(
			final ImageDrawableWrapper imageDrawableWrapper, final String url,
			final String imageName) {
		try {
			Runnable loadImageRunnable = new Runnable() {
				@Override
				public void run() {
					Drawable drawableForScene = loadImageFromWebOperations(url,
							imageName);
					if (drawableForScene != null) {
						// Runs on the pool thread and fills in the wrapper later, so a caller
						// reading getDrawable right after this method returns may still see null.
						imageDrawableWrapper.setDrawable(drawableForScene);
					}
				}
			};
			AppCommonUtils.get().runAsyncTask(loadImageRunnable);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	public void asyncLoadImageDrawable(final ImageLoadListener listener,
			final String url, final String imageName) {
		try {
			Runnable loadImageRunnable = new Runnable() {
				@Override
				public void run() {
					Drawable drawableForScene = loadImageFromWebOperations(url,
							imageName);
					if (drawableForScene != null) {
						ImageDrawableWrapper imageDrawableWrapper = new ImageDrawableWrapper();
						imageDrawableWrapper.setDrawable(drawableForScene);
						imageDrawableWrapper.setImageName(imageName);
						// A null listener still triggers the download and only the callback is
						// skipped; the callback runs on the pool thread.
						if (listener != null) {
							listener.onImageLoaded(imageDrawableWrapper);
						}
					}
				}
			};
			AppCommonUtils.get().runAsyncTask(loadImageRunnable);

		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * 根据图片名获取图片保存到本地的路径
	 */
	public String findImageDataPath(String imgName) {
		// With SD card storage the result is <external
		// root><sep>com.torbelia.app.image<sep><imgName>. Otherwise it is <files
		// dir><sep><imgName>.
		String imageDataDir, imagePath;
		// The flag chooses external storage over the app's private files directory.
		if (AppFileManager.USE_SD_CARD_FOR_STORAGE) {
			// SDCard中的图片文件夹
			imageDataDir = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + AppFileConstants.PATH_SEP;
			imageDataDir += "com.torbelia.app.image"
					+ AppFileConstants.PATH_SEP;
			imagePath = imageDataDir + imgName;

		} else {
			imageDataDir = AppContextUtil.getSharedContext().getFilesDir()
					.getAbsolutePath()
					+ AppFileConstants.PATH_SEP;
			imagePath = imageDataDir + imgName;
		}
		return imagePath;
	}

	/**
	 * 下载图片
	 * 
	 * @param urlString
	 *            图片所在的URL地址
	 * @return
	 * @throws Exception
	 */
	public byte[] getHttpImageBinary(String urlString) throws Exception {
		InputStream inStream = null;
		URL url = null;
		byte[] data = null;
		try {

			Log.d(TAG, urlString);
			// A malformed URL is logged and the MalformedURLException is passed on to the caller.
			url = new URL(urlString);
		} catch (MalformedURLException e) {
			Log.e(TAG, e.toString());
			// Rethrown so the caller sees the bad URL; I/O failures below are only logged and make
			// the method return null.
			throw e;
		}
		try {
			// 打开URL连接
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			// A timeout of 0 means the connect waits with no limit.
			conn.setConnectTimeout(0);
			conn.setDoInput(true);
			// 连接
			conn.connect();

			// 得到网络返回的输入流
			inStream = conn.getInputStream();

			// data stays null if reading fails, and that null is the return value.
			data = AppByteUtil.readInputStreamToByteArray(inStream);
			inStream.close();
		} catch (IOException e) {
			Log.e(TAG, e.toString());
		} finally {
			try {
				if (inStream != null) {
					inStream.close();
				}
			} catch (IOException e) {
				Log.e(TAG, e.toString());
			}
		}

		return data;

	}

	/**
	 * Hands the download to GetHttpImageBinaryPacket with the target path and observer, passing
	 * null to sendHttpRequestForBinary.
	 */
	public void getImageFile(String resourceUrl, String path,
			AppFileObserver observer) {
		// 发送二进制请求
		new GetHttpImageBinaryPacket(resourceUrl, path, observer)
				.sendHttpRequestForBinary(null);
	}

	/**
	 * 获取远程图片并显示到ImageView上
	 * 
	 * @param url
	 *            图片url地址
	 */
	public void loadImageFromUrl(final String url, final ImageView imageView) {
		Runnable loadTask = new Runnable() {
			@Override
			public void run() {
				InputStream is = null;
				try {
					// If decoding yields null, the message is still sent and the view is given a
					// null drawable.
					URL imageUrl = new URL(url);
					is = (InputStream) imageUrl.getContent();
					Drawable drawableForScene = Drawable.createFromStream(is,
							"image");
					AppImageViewDrawableBundle bundle = new AppImageViewDrawableBundle();
					bundle.setIvScene(imageView);
					bundle.setDrawableForScene(drawableForScene);
					// The bundle carries the view and Drawable to loadImageHandler, which applies
					// them on its own thread instead of this pool thread.
					Message msg = loadImageHandler.obtainMessage();
					msg.obj = bundle;
					loadImageHandler.sendMessage(msg);

				} catch (Exception e) {
					Log.e(TAG, e.toString());
				} finally {
					try {
						if (is != null) {
							is.close();
						}
					} catch (IOException e) {
						Log.e(TAG, e.toString());
					}
				}
			}
		};
		// Calls the static runAsyncTask directly, without get(), so the pool must already have
		// been built by an earlier AppCommonUtils.get().
		AppCommonUtils.runAsyncTask(loadTask);
	}

	

	/**
	 * 获取远程图片
	 * 
	 * @param urlString
	 *            图片url地址
	 * @return 返回一个图片的Drawable的对象
	 */
	private Drawable loadImageFromWebOperations(String urlString,
			String imgName) {
		InputStream is = null;
		Drawable d = null;
		try {
			try {
				URL imageUrl = new URL(urlString);
				is = (InputStream) imageUrl.getContent();
				// Any exception from building the URL, fetching or decoding is logged, and d stays
				// null.
				d = Drawable.createFromStream(is, imgName);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());

			}
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Log.e(TAG, e.getMessage());
				}
			}
		}
		return d;
	}
	
	/**
	 * 图片加载成功后使用Handler的handleMessage方法对其进行处理
	 */
	@SuppressLint("HandlerLeak")
private	final Handler loadImageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			AppImageViewDrawableBundle bundle = (AppImageViewDrawableBundle) msg.obj;
			ImageView IvScene = bundle.getIvScene();
			Drawable DwForScene = bundle.getDrawableForScene();
			IvScene.setImageDrawable(DwForScene);

		}
	};

	/**
	 * Default callbacks: onImageLoaded does nothing until overridden, and onImageLoadedAndSetView
	 * passes the setImageDrawable call to UiThreadRunnableThrower.doThrow instead of touching the
	 * view on the loading thread.
	 */
	public static class ImageLoadListener {
		public void onImageLoaded(ImageDrawableWrapper imageDrawableWrapper) {

		}

		public void onImageLoadedAndSetView(final Drawable d,
				final ImageView imageView) {
			UiThreadRunnableThrower.doThrow(new Runnable() {
				@Override
				public void run() {
					imageView.setImageDrawable(d);
				}
			});

		}

	}

	/**
	 * Mutable holder for a loaded Drawable and the image name it was requested under.
	 */
	public static class ImageDrawableWrapper {

		private Drawable drawable;
		private String imageName;

		public Drawable getDrawable() {
			return drawable;
		}

		public String getImageName() {
			return imageName;
		}

		public void setDrawable(Drawable drawable) {
			this.drawable = drawable;
		}

		public void setImageName(String imageName) {
			this.imageName = imageName;
		}

	}
}
