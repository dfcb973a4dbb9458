/*
 * Shifts pages at or right of position zero left by width times position; pages left of it stay
 * unshifted.
 */
package com.daimajia.slider.library;

import android.view.View;

public class StackTransformer extends BaseTransformer {
    @Override
    protected void onTransform(View page, float position) {
        page.setTranslationX(position < 0 ? 0f : (-page.getWidth()) * position);
    }
}
