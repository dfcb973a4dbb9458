/*
 * Sets up the city screen's top bar: a back icon that finishes the activity, and a hidden right
 * icon. The city ListView is bound, but nothing shown here fills it.
 */
package com.zaltarex.sport;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltarex.view.utils.TopBarUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_choose_city)
public class ChooseCityActivity extends BaseActivity {

    @ViewById(R.id.top_bar)
    protected FrameLayout top_bar;
    @ViewById(R.id.topbarLeft)
    protected ImageView topbarLeft;
    @ViewById(R.id.topbarRight)
    protected ImageView topbarRight;
    @ViewById(R.id.topbarText)
    protected TextView topbarText;
    @ViewById(R.id.locationLists)
    protected ListView locationLists;

    @AfterViews
    protected void afterViews() {
        TopBarUtil.setTopbarIcon(this, topbarLeft, R.drawable.top_bar_back);
        // INVISIBLE rather than GONE, so the icon keeps its space in the top bar layout.
        topbarRight.setVisibility(View.INVISIBLE);
    }

    @Click(R.id.topbarLeft)
    protected void clickBack(View view) {
        finish();
    }
}
