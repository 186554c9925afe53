/*
 * Builds two download buffers for one context: one for images backed by a file cache of Bitmaps,
 * and one for raw data backed by an in-memory cache of byte arrays. Callers reach them through the
 * getters. Each BufferProvider makes its own caches, so two instances share nothing.
 */
package com.selnenia.jawwal.server;

import android.content.Context;
import android.graphics.Bitmap;

import com.obtalia.reloaded.caching.FileCache;
import com.obtalia.reloaded.caching.MemoryCache;
import com.obtalia.reloaded.networking.HttpDownloadBuffer;
import com.obtalia.reloaded.networking.HttpImageBuffer;

public class BufferProvider {

	private FileCache<Bitmap> mImageCache;
	private MemoryCache<byte[]> mMemoryCache;

	private HttpImageBuffer mImageBuffer;
	private HttpDownloadBuffer<byte[]> mDataBuffer;

	public BufferProvider(Context context) {
		this.mImageCache = new FileCache<Bitmap>(context);
		this.mMemoryCache = new MemoryCache<byte[]>();
		this.mImageBuffer = new HttpImageBuffer(1, 5, mImageCache);
		this.mDataBuffer = new HttpDownloadBuffer<byte[]>(1, 5, mMemoryCache);
	}

	public HttpImageBuffer getImageBuffer() {
		return mImageBuffer;
	}

	public HttpDownloadBuffer<byte[]> getDataBuffer() {
		return mDataBuffer;
	}
}
