/*
 * Shows one fragment, built with Fragment1_2_'s generated builder, in R.id.container once the
 * layout is ready. The activity closes when the top bar's left button is clicked.
 */
package com.zaltarex.sport;

import android.support.v4.app.FragmentTransaction;
import android.view.View;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_aatest)
public class AActivityTemplate extends BaseActivity{
    @AfterViews
    protected void afterViews(){
        Fragment1_2_.FragmentBuilder_ fBuilder =   new Fragment1_2_.FragmentBuilder_();
        Fragment1_2 fragment  = fBuilder.build();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // The "fragment1_2" tag lets the fragment manager find this fragment again with
        // findFragmentByTag.
        ft.add(R.id.container ,  fragment, "fragment1_2");
        ft.commit();
    }

    @Click(R.id.topbarLeft)
    protected void clickBack( View view){
           finish();
    }
}
