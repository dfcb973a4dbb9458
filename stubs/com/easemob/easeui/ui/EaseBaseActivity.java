// Stand-in for the chat UI library's EaseBaseActivity (com.easemob.easeui.ui): a plain FragmentActivity.
package com.easemob.easeui.ui;

import android.support.v4.app.FragmentActivity;

public class EaseBaseActivity extends FragmentActivity {
}
