package com.ralsadex.ota.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.ralsadex.ota.downloadengine.AsyncImageLoader;

public class BaseImageView extends ImageView {
    private int index;
    private Context context;
    /**
     * Created only on the first draw failure that finds a URL in the tag, then reused for later
     * failures on this view.
     */
    private AsyncImageLoader imageLoader;

    public BaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public BaseImageView(Context context) {
        super(context);
        this.context = context;
    }

    public int getIndex() {
        return this.index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Any exception from the framework draw is caught, so this frame is skipped instead of
     * crashing, and a reload is requested on every draw that fails.
     */
    protected void onDraw(Canvas canvas) {
        String url;
        try {
            super.onDraw(canvas);
        } catch (Exception e) {
            Log.e("BaseImageView", "trying to use a recycled bitmap");
            // Reload the image from the URL stored in the tag
            if (getTag() != null) {
                String tag_url = getTag().toString();
                if (tag_url.contains("http://")) {
                    if (this.imageLoader == null) {
                        this.imageLoader = new AsyncImageLoader(this.context, true);
                    }
                    url = tag_url.substring(tag_url.indexOf("http://"));
                    this.imageLoader.getBitmap(this.context, this, url, 1);
                }
            }
        }
    }
}
