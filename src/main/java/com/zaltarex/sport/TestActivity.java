/*
 * Bare FragmentActivity whose onCreate only calls the superclass and sets no layout.
 */
package com.zaltarex.sport;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class TestActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
    }
}
