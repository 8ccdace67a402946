/*
 * Image loading helpers. getHttpBitmap downloads and decodes one image synchronously, so it must
 * run off the main thread. displayImage instead hands the load to Universal Image Loader with the
 * options from getDefaultDisplayOptions and shows an optional progress view while loading.
 */
package com.dorvira.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.dorvira.ui.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpBitmap {
	/**
	 * Returns null on any failure: a malformed URL, a connection or read error, or data
	 * BitmapFactory cannot decode. Only the connect timeout is set (6000 ms), so reading can wait
	 * as long as the connection's default allows.
	 */
	public static Bitmap getHttpBitmap(String url) {
		URL myFileURL;
		Bitmap bitmap = null;
		try {
			myFileURL = new URL(url);
			// 获得连接
			HttpURLConnection conn = (HttpURLConnection) myFileURL
					.openConnection();
			// 设置超时时间为6000毫秒
			conn.setConnectTimeout(6000);
			// 连接设置获得数据流
			conn.setDoInput(true);
			// 不使用缓存
			conn.setUseCaches(false);
			// 得到数据流
			InputStream is = conn.getInputStream();
			// 解析得到图片
			bitmap = BitmapFactory.decodeStream(is);
			// 关闭数据流
			is.close();
		} catch (Exception e) {
			// The exception is only printed, so callers learn of a failure solely through the null
			// result.
			e.printStackTrace();
		}

		return bitmap;
	}

	public static void displayImage(ImageLoader imageLoader, Context context,
			String imgUrl, final ImageView mImageView, final View progress) {

		// progress may be null; each callback that changes its visibility checks this first.
		imageLoader.displayImage(imgUrl, mImageView,
				getDefaultDisplayOptions(), new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						if (progress != null)
							progress.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						switch (failReason.getType()) {
						}
						if (progress != null)
							progress.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						if (progress != null)
							progress.setVisibility(View.GONE);
						mImageView.setImageBitmap(loadedImage);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});

	}

	/**
	 * Builds new options on every call: the same placeholder for loading and failure, memory and
	 * disk caching, exact scaling, and RGB_565. RGB_565 stores 2 bytes per pixel instead of the 4
	 * of ARGB_8888, so a 1000x1000 image takes about 2 MB instead of 4 MB. A 20 ms fade-in
	 * follows.
	 */
	public static DisplayImageOptions getDefaultDisplayOptions() {
		DisplayImageOptions mMainPageDisplayImageOptions = new DisplayImageOptions.Builder()
										.showImageOnFail(R.drawable.default_ganxi)
										.showImageOnLoading(R.drawable.default_ganxi)
										.resetViewBeforeLoading(true)
										.cacheInMemory(true)
										.cacheOnDisk(true)
										.imageScaleType(ImageScaleType.EXACTLY)
										.bitmapConfig(Bitmap.Config.RGB_565)
										.displayer(new FadeInBitmapDisplayer(20))  
										.build();
		
		return mMainPageDisplayImageOptions;
	}
}
