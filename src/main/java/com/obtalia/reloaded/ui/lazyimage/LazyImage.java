package com.obtalia.reloaded.ui.lazyimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obtalia.reloaded.networking.HttpDownloadBuffer;
import com.obtalia.reloaded.networking.HttpImageBuffer;

/**
 * An ImageView that shows an image from a link once it is downloaded. Until then (or when the
 * download fails) it keeps what it showed before.
 */
public class LazyImage extends ImageView {

    /** The link asked for last; an image that arrives for an older link is not shown. */
    private String mUrl;

    public LazyImage(Context context) {
        super(context);
    }

    public LazyImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Downloads the image at the link through the buffer (or takes it from its caches) and shows it.
     */
    public void loadBitmap(HttpImageBuffer buffer, String url) {
        mUrl = url;
        if (url == null || url.length() == 0)
            return;
        buffer.load(url, new HttpDownloadBuffer.Callback<Bitmap>() {
            @Override
            public void onDownloaded(String link, Bitmap bitmap) {
                if (bitmap != null && link.equals(mUrl))
                    setImageBitmap(bitmap);
            }
        });
    }
}
