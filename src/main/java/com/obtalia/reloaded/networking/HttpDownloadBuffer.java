package com.obtalia.reloaded.networking;

import android.os.Handler;
import android.os.Looper;

import com.obtalia.reloaded.caching.MemoryCache;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Downloads links (HTTP GET) on background threads and hands each value back on the main thread,
 * keeping the values in a MemoryCache so a link is downloaded once. This plain buffer hands back
 * the body's bytes, so T is byte[]; subclasses that read other values override {@link #fetch}.
 */
public class HttpDownloadBuffer<T> {

    /**
     * Receives a downloaded value on the main thread; the value is null when the download failed.
     */
    public interface Callback<T> {
        void onDownloaded(String url, T value);
    }

    private static final short METHOD_GET = 1;
    private static final int RESULT_TERMINATED = -2;

    private final ThreadPoolExecutor executor;
    private final int attempts;
    private final MemoryCache<T> memoryCache;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * @param threads     how many downloads run at the same time (at least 1)
     * @param attempts    how many times a download that gets no answer is tried (at least 1)
     * @param memoryCache where downloaded values are kept
     */
    public HttpDownloadBuffer(int threads, int attempts, MemoryCache<T> memoryCache) {
        int count = Math.max(1, threads);
        this.executor = new ThreadPoolExecutor(count, count, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "HttpDownloadBuffer");
                thread.setDaemon(true);
                return thread;
            }
        });
        this.executor.allowCoreThreadTimeOut(true);
        this.attempts = Math.max(1, attempts);
        this.memoryCache = memoryCache;
    }

    /**
     * Hands the value of the link to the callback on the main thread: at once when it is in
     * memory, otherwise after a background download.
     */
    public void load(final String url, final Callback<T> callback) {
        T cached = memoryCache.get(url);
        if (cached != null) {
            callback.onDownloaded(url, cached);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final T value = fetch(url);
                if (value != null)
                    memoryCache.put(url, value);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onDownloaded(url, value);
                    }
                });
            }
        });
    }

    /**
     * Gets the value of the link; runs on a background thread. Null when it cannot be had.
     */
    @SuppressWarnings("unchecked")
    protected T fetch(String url) {
        return (T) download(url);
    }

    /**
     * The body of the link when the server answers 2xx, otherwise null. A download that gets no
     * answer is tried again, up to the number of attempts; a terminated one is not.
     */
    protected byte[] download(String url) {
        for (int i = 0; i < attempts; i++) {
            HttpDownload.HttpDownloadResult result =
                    new HttpDownload(new HttpDownload.HttpDownloadRequest(url, METHOD_GET)).startSync();
            if (result.getSuccess()) {
                int status = result.getResultCode();
                return status >= 200 && status < 300 ? result.getData() : null;
            }
            if (result.getResultCode() == RESULT_TERMINATED)
                return null;
        }
        return null;
    }
}
