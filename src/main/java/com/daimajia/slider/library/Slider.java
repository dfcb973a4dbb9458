/*
 * Fills a SliderLayout by position from URLs, drawable resources or files. Setter is a builder:
 * its chained methods record one image source plus description, extras, scale type and click
 * listener, and set() then either adds a new DefaultSliderView or updates the slider already at
 * that position. The static helpers build one Setter per list index, so element i always targets
 * position i.
 */
package com.daimajia.slider.library;

import android.os.Bundle;

import java.io.File;
import java.util.List;

public class Slider {

    /**
     * Callers chain the setters and end with set(); nothing touches the layout before set() runs.
     */
    public static class Setter {
        private SliderLayout sliderLayout;
        private String url;
        private File file;
        private int res;
        private String description;
        private Bundle extra;
        private BaseSliderView.OnSliderClickListener listener;
        /**
         * -1 means no position, and set() does nothing while it stays -1.
         */
        private int position = -1;
        /**
         * Used unless scaleType is called, so helpers without a scale type still get
         * FitCenterCrop.
         */
        private BaseSliderView.ScaleType scaleType = BaseSliderView.ScaleType.FitCenterCrop;

        public Setter(SliderLayout sliderLayout, int position) {
            this.sliderLayout = sliderLayout;
            this.position = position;
        }

        public Setter url(String url) {
            this.url = url;
            return this;
        }

        public Setter resourse(int res) {
            this.res = res;
            return this;
        }

        public Setter file(File file) {
            this.file = file;
            return this;
        }

        public Setter description(String description) {
            this.description = description;
            return this;
        }

        /**
         * Extras accumulate across calls into one Bundle created on first use; a later value under
         * the same key replaces the earlier one.
         */
        public Setter extra(Bundle extra) {
            if (this.extra == null) {
                this.extra = new Bundle();
            }
            this.extra.putAll(extra);
            return this;
        }

        public Setter extra(String key, String value) {
            if (this.extra == null) {
                this.extra = new Bundle();
            }
            this.extra.putString(key, value);
            return this;
        }

        public Setter extra(String key, int value) {
            if (this.extra == null) {
                this.extra = new Bundle();
            }
            this.extra.putInt(key, value);
            return this;
        }

        public Setter scaleType(BaseSliderView.ScaleType scaleType) {
            this.scaleType = scaleType;
            return this;
        }

        public Setter clickListener(BaseSliderView.OnSliderClickListener listener) {
            this.listener = listener;
            return this;
        }

        public Setter position(int position) {
            this.position = position;
            return this;
        }

        /**
         * Only one source is used, in the order URL, then resource, then file; a resource id of 0
         * counts as unset, and with no source set nothing happens.
         */
        public void set() {
            if (this.position != -1) {
                if (this.url != null) {
                    setImage(this.url);
                } else if (this.res != 0) {
                    setImage(this.res);
                } else if (this.file != null) {
                    setImage(this.file);
                }
            }
        }

        /**
         * Creates and adds a new slider when the position is empty, otherwise updates the existing
         * one in place and refreshes it.
         */
        private void setImage(String imageUrl) {
            if (this.sliderLayout != null && imageUrl != null) {
                BaseSliderView _slider = this.sliderLayout.getSliderAt(this.position);
                if (_slider == null) {
                    BaseSliderView textSliderView = new DefaultSliderView(this.sliderLayout.getContext());
                    if (this.description != null) {
                        textSliderView.description(this.description);
                    }
                    textSliderView.image(imageUrl);
                    textSliderView.setScaleType(this.scaleType);
                    if (this.extra != null) {
                        textSliderView.bundle(this.extra);
                    }
                    if (this.listener != null) {
                        textSliderView.setOnSliderClickListener(this.listener);
                    }
                    // The new slider is appended by addSlider, not inserted at this.position, so
                    // positions line up only when the layout's sliders are filled in index order.
                    this.sliderLayout.addSlider(textSliderView);
                } else {
                    // A matching URL skips the update unless the existing slider has a description
                    // that differs from this one. For example, the same URL with an existing null
                    // description returns early even when a new description was given, while the
                    // same URL with description "a" and new "b" goes on to update.
                    String _url = _slider.getUrl();
                    if (imageUrl.equals(_url)) {
                        String _des = _slider.getDescription();
                        if (_des != null && !_des.equals(this.description)) {
                            //DO NOTHING
                        } else {
                            return;
                        }
                    }
                    // A null description leaves the slider's current description unchanged rather
                    // than clearing it.
                    if (this.description != null) {
                        _slider.description(this.description);
                    }
                    _slider.image(imageUrl);
                    // The update branch does not set the click listener, so an existing slider
                    // keeps whatever listener it already had.
                    _slider.setScaleType(this.scaleType);
                    if (this.extra != null) {
                        _slider.bundle(this.extra);
                    }
                    // refresh is needed because the slider already exists and its new image, scale
                    // type or description would not otherwise be shown.
                    _slider.refresh();
                }
            }
        }

        /**
         * Same flow as the URL version, with the resource id compared by value; an id of 0 is
         * never applied.
         */
        private void setImage(int res) {
            if (this.sliderLayout != null && res != 0) {
                BaseSliderView _slider = this.sliderLayout.getSliderAt(this.position);
                if (_slider == null) {
                    BaseSliderView textSliderView = new DefaultSliderView(this.sliderLayout.getContext());
                    if (this.description != null) {
                        textSliderView.description(this.description);
                    }
                    textSliderView.image(res);
                    textSliderView.setScaleType(this.scaleType);
                    if (this.extra != null) {
                        textSliderView.bundle(this.extra);
                    }
                    if (this.listener != null) {
                        textSliderView.setOnSliderClickListener(this.listener);
                    }
                    this.sliderLayout.addSlider(textSliderView);
                } else {
                    // As with URLs, an equal id skips the update unless the existing description
                    // is non-null and differs.
                    int _res = _slider.getImageResourseId();
                    if (res == _res) {
                        String _des = _slider.getDescription();
                        if (_des != null && !_des.equals(this.description)) {
                            //DO NOTHING
                        } else {
                            return;
                        }
                    }
                    if (this.description != null) {
                        _slider.description(this.description);
                    }
                    _slider.image(res);
                    _slider.setScaleType(this.scaleType);
                    if (this.extra != null) {
                        _slider.bundle(this.extra);
                    }
                    _slider.refresh();
                }
            }
        }

        /**
         * Same flow again, but a file that does not exist on disk is ignored entirely, so neither
         * a new slider nor an update happens.
         */
        private void setImage(File file) {
            if (this.sliderLayout != null && file != null && file.exists()) {
                BaseSliderView _slider = this.sliderLayout.getSliderAt(this.position);
                if (_slider == null) {
                    BaseSliderView textSliderView = new DefaultSliderView(this.sliderLayout.getContext());
                    if (this.description != null) {
                        textSliderView.description(this.description);
                    }
                    textSliderView.image(file);
                    textSliderView.setScaleType(this.scaleType);
                    if (this.extra != null) {
                        textSliderView.bundle(this.extra);
                    }
                    if (this.listener != null) {
                        textSliderView.setOnSliderClickListener(this.listener);
                    }
                    this.sliderLayout.addSlider(textSliderView);
                } else {
                    File _file = _slider.getImageFile();
                    // The skip check needs the existing slider's file; if it has none, the slider
                    // is always updated with the new file.
                    if (_file != null) {
                        String _path_file = file.getAbsolutePath();
                        // Files are compared by absolute path, so two File objects naming the same
                        // path count as equal.
                        if (_path_file.equals(_file.getAbsolutePath())) {
                            String _des = _slider.getDescription();
                            if (_des != null && !_des.equals(this.description)) {
                                //DO NOTHING
                            } else {
                                return;
                            }
                        }
                    }
                    if (this.description != null) {
                        _slider.description(this.description);
                    }
                    _slider.image(file);
                    _slider.setScaleType(this.scaleType);
                    if (this.extra != null) {
                        _slider.bundle(this.extra);
                    }
                    _slider.refresh();
                }
            }
        }
    }


    /**
     * Applies the given scale type to every slider it creates or updates; a null or empty list
     * does nothing.
     */
    public static void setImageUrl(SliderLayout sliderLayout, List<String> imgUrls, BaseSliderView.ScaleType scaleType) {
        if (imgUrls != null && imgUrls.size() > 0) {
            int size = imgUrls.size();
            // Each index gets a fresh Setter, so settings from one element never carry into the
            // next, and a null URL element is skipped by setImage's null check.
            for (int i = 0; i < size; i++) {
                Setter setter = new Setter(sliderLayout, i);
                setter.scaleType(scaleType);
                setter.url(imgUrls.get(i)).set();
            }
        }
    }


    /**
     * Same as the overload above, but with the default FitCenterCrop scale type.
     */
    public static void setImageUrl(SliderLayout sliderLayout, List<String> imgUrls) {
        if (imgUrls != null && imgUrls.size() > 0) {
            int size = imgUrls.size();
            for (int i = 0; i < size; i++) {
                Setter setter = new Setter(sliderLayout, i);
                setter.url(imgUrls.get(i)).set();
            }
        }
    }

    /**
     * Varargs form of the URL loop; passing no URLs leaves the layout untouched.
     */
    public static void setImageUrl(SliderLayout sliderLayout, String... imgUrls) {
        if (imgUrls != null && imgUrls.length > 0) {
            int size = imgUrls.length;
            for (int i = 0; i < size; i++) {
                Setter setter = new Setter(sliderLayout, i);
                setter.url(imgUrls[i]).set();
            }
        }
    }

    /**
     * Each boxed id is unboxed for resourse(), and an id of 0 is treated as no image.
     */
    public static void setImageResourse(SliderLayout sliderLayout, List<Integer> imgResources) {
        if (imgResources != null && imgResources.size() > 0) {
            int size = imgResources.size();
            for (int i = 0; i < size; i++) {
                Setter setter = new Setter(sliderLayout, i);
                setter.resourse(imgResources.get(i)).set();
            }
        }
    }

    /**
     * Varargs form of the resource loop, where a 0 element likewise sets nothing.
     */
    public static void setImageResourse(SliderLayout sliderLayout, int... imgResources) {
        if (imgResources != null && imgResources.length > 0) {
            int size = imgResources.length;
            for (int i = 0; i < size; i++) {
                Setter setter = new Setter(sliderLayout, i);
                setter.resourse(imgResources[i]).set();
            }
        }
    }

    /**
     * Files that are null or missing on disk are skipped at their index, and the loop goes on with
     * the next one.
     */
    public static void setImageFile(SliderLayout sliderLayout, List<File> imgFiles) {
        if (imgFiles != null && imgFiles.size() > 0) {
            int size = imgFiles.size();
            for (int i = 0; i < size; i++) {
                Setter setter = new Setter(sliderLayout, i);
                setter.file(imgFiles.get(i)).set();
            }
        }
    }

    /**
     * Varargs form of the file loop, with the same null and existence checks per element.
     */
    public static void setImageFile(SliderLayout sliderLayout, File... imgFiles) {
        if (imgFiles != null && imgFiles.length > 0) {
            int size = imgFiles.length;
            for (int i = 0; i < size; i++) {
                Setter setter = new Setter(sliderLayout, i);
                setter.file(imgFiles[i]).set();
            }
        }
    }

}
