/*
 * Subclass of Fragment1 that binds its view fields and click handlers and then runs
 * Fragment1.afterViews. Creating the fragment registers it with its own OnViewChangedNotifier.
 * When the view has been created, that notifier calls back into onViewChanged, which looks up each
 * field in the content view before afterViews runs. A nested builder creates instances with
 * arguments attached.
 */
package com.zaltarex.sport;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltarex.view.DialView;
import com.zaltarex.view.LineChart;
import com.zaltarex.view.SportListView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Fragment1_ extends Fragment1 implements HasViews, OnViewChangedListener {
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public Fragment1_() {
    }

    /**
     * Swaps in this fragment's notifier so that init_ registers the fragment with it, then puts
     * the previous notifier back so other components are unaffected.
     */
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        this.init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Looks only inside this fragment's content view and returns null before onCreateView or after
     * onDestroyView.
     */
    public View findViewById(int id) {
        return this.contentView_ == null?null:this.contentView_.findViewById(id);
    }

    /**
     * Uses the superclass view if one is returned; otherwise it inflates the home layout without
     * attaching it to the container.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if(this.contentView_ == null) {
            this.contentView_ = inflater.inflate(R.layout.fragment_layout1, container, false);
        }

        return this.contentView_;
    }

    public void onDestroyView() {
        // Drops the view reference before the superclass teardown, so later lookups return null
        // instead of stale views.
        this.contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Runs after the superclass has handled the view, then fires the notifier, which leads to
     * onViewChanged.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    /**
     * Looks up every field first, attaches click listeners only to views that exist, and calls
     * afterViews last so it sees the bound fields.
     */
    public void onViewChanged(HasViews hasViews) {
        this.part2 = (FrameLayout)hasViews.findViewById(R.id.part2);
        this.topbarLeft = (ImageView)hasViews.findViewById(R.id.topbarLeft);
        this.topbarRight = (ImageView)hasViews.findViewById(R.id.topbarRight);
        this.part3 = (FrameLayout)hasViews.findViewById(R.id.part3);
        this.part1 = (FrameLayout)hasViews.findViewById(R.id.part1);
        this.list = (SportListView)hasViews.findViewById(R.id.list);
        this.mark = (ImageView)hasViews.findViewById(R.id.mark);
        this.topbarText = (TextView)hasViews.findViewById(R.id.topbarText);
        this.weather = (ImageView)hasViews.findViewById(R.id.weather);
        this.linechart = (LineChart)hasViews.findViewById(R.id.linechart);
        this.dialView = (DialView)hasViews.findViewById(R.id.dialView);
        if(this.topbarRight != null) {
            this.topbarRight.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Fragment1_.this.clickTopbarRight(view);
                }
            });
        }

        if(this.topbarLeft != null) {
            this.topbarLeft.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Fragment1_.this.clickTopbarLeft(view);
                }
            });
        }

        if(this.linechart != null) {
            this.linechart.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Fragment1_.this.toSportData();
                }
            });
        }

        if(this.mark != null) {
            this.mark.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Fragment1_.this.clickMark(view);
                }
            });
        }

        if(this.weather != null) {
            this.weather.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Fragment1_.this.clickWeather(view);
                }
            });
        }

        this.afterViews();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, Fragment1> {
        public FragmentBuilder_() {
        }

        /**
         * Always returns this subclass, not plain Fragment1, so the view binding runs; the
         * builder's arguments are attached before it is returned.
         */
        public Fragment1 build() {
            Fragment1_ fragment_ = new Fragment1_();
            fragment_.setArguments(this.args);
            return fragment_;
        }
    }
}
