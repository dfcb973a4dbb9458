/*
 * Four View hooks: prepare the current item's exit and the next item's entry, then react as each
 * disappears or appears.
 */
package com.daimajia.slider.library;

import android.view.View;

public interface BaseAnimationInterface {

    void onPrepareCurrentItemLeaveScreen(View current);

    void onPrepareNextItemShowInScreen(View next);

    void onCurrentItemDisappear(View view);

    void onNextItemAppear(View view);

}
