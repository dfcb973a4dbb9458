// Stand-in for the image slider library's DefaultSliderView (a slide that shows only its image).
package com.daimajia.slider.library;

import android.content.Context;

public class DefaultSliderView extends BaseSliderView {
    public DefaultSliderView(Context context) {
        super(context);
    }
}
