// Stand-in for the image slider library's BaseSliderView (one slide of a SliderLayout), written from its callers.
package com.daimajia.slider.library;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

public abstract class BaseSliderView {

    public enum ScaleType { FitCenterCrop }

    public interface OnSliderClickListener {
        void onSliderClick(BaseSliderView slider);
    }

    private final Context context;
    private String url;
    private int res;
    private File file;
    private String description;
    private Bundle bundle;
    private OnSliderClickListener listener;
    private ImageView view;

    protected BaseSliderView(Context context) {
        this.context = context;
    }

    public BaseSliderView description(String description) { this.description = description; return this; }

    public String getDescription() { return description; }

    /**
     * Replaces any earlier source, where the library throws IllegalStateException when a second
     * image source is set.
     */
    public BaseSliderView image(String url) { this.url = url; this.res = 0; this.file = null; return this; }

    public BaseSliderView image(int res) { this.res = res; this.url = null; this.file = null; return this; }

    public BaseSliderView image(File file) { this.file = file; this.url = null; this.res = 0; return this; }

    public String getUrl() { return url; }

    public int getImageResourseId() { return res; }

    public File getImageFile() { return file; }

    /**
     * The scale type is ignored and refresh always centre-crops, where the library applies the
     * type given.
     */
    public void setScaleType(ScaleType scaleType) { }

    public BaseSliderView bundle(Bundle bundle) { this.bundle = bundle; return this; }

    public Bundle getBundle() { return bundle; }

    public void setOnSliderClickListener(OnSliderClickListener listener) { this.listener = listener; }

    /** The slide's view, made on first use. */
    public View getView() {
        if (view == null) {
            view = new ImageView(context);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSliderClick(BaseSliderView.this);
                    }
                }
            });
        }
        refresh();
        return view;
    }

    /** Shows the current image source, centre-cropped. */
    public void refresh() {
        if (view == null) {
            return;
        }
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (res != 0) {
            view.setImageResource(res);
        } else if (url != null) {
            Glide.with(context).load(url).into(view);
        } else if (file != null) {
            Glide.with(context).load(file).into(view);
        }
    }
}
