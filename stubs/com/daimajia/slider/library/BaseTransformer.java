// Stand-in for the image slider library's BaseTransformer (a page transformer for the slider's pager).
package com.daimajia.slider.library;

import android.support.v4.view.ViewPager;
import android.view.View;

public abstract class BaseTransformer implements ViewPager.PageTransformer {

    protected abstract void onTransform(View page, float position);

    @Override
    public void transformPage(View page, float position) {
        // Skips the library's reset of the page before onTransform.
        onTransform(page, position);
    }
}
