package com.obtalia.reloaded.networking;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obtalia.reloaded.caching.FileCache;
import com.obtalia.reloaded.caching.MemoryCache;

/**
 * An HttpDownloadBuffer for images: the downloaded bytes are decoded with BitmapFactory and, when
 * they make an image, kept in the FileCache, so a link is downloaded once across runs. Decoded
 * bitmaps are also kept in memory.
 */
public class HttpImageBuffer extends HttpDownloadBuffer<Bitmap> {

    private final FileCache<Bitmap> fileCache;

    /**
     * @param threads   how many downloads run at the same time
     * @param attempts  how many times a download that gets no answer is tried
     * @param fileCache where the images' bytes are kept
     */
    public HttpImageBuffer(int threads, int attempts, FileCache<Bitmap> fileCache) {
        super(threads, attempts, new MemoryCache<Bitmap>());
        this.fileCache = fileCache;
    }

    @Override
    protected Bitmap fetch(String url) {
        Bitmap bitmap = decode(fileCache.get(url));
        if (bitmap != null)
            return bitmap;
        byte[] data = download(url);
        bitmap = decode(data);
        if (bitmap != null)
            fileCache.put(url, data);
        return bitmap;
    }

    private static Bitmap decode(byte[] data) {
        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
