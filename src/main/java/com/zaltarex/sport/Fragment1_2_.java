/*
 * Subclasses Fragment1_2 to do the view work its annotations ask for. During onCreate it installs
 * its own change notifier and registers itself with it, then restores the previous notifier.
 * onCreateView inflates the layout when the parent returns none and keeps the root so findViewById
 * can search it. After onViewCreated the notifier calls onViewChanged, which binds every field,
 * attaches click listeners and finally calls afterViews. The nested builder creates this subclass
 * with the builder's arguments.
 */
package com.zaltarex.sport;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltarex.view.LineView;
import com.zaltarex.view.TaskView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Fragment1_2_
    extends Fragment1_2
    implements HasViews, OnViewChangedListener
{

    /**
     * Receives this fragment's registration in init_ and is fired from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * The root view from onCreateView; null before the view exists and after onDestroyView.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier it replaced; the register call in init_ therefore
        // lands in this fragment's notifier, and the swap is undone once the parent onCreate
        // returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null when no view exists, so lookups made then leave fields null.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager adds the returned view to its
            // container.
            contentView_ = inflater.inflate(R.layout.fragment_layout1_2, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared so findViewById stops searching a view that is being torn down.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fired only after the parent call, when the view is attached, which leads to
        // onViewChanged.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static Fragment1_2_.FragmentBuilder_ builder() {
        return new Fragment1_2_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each cast assumes the layout declares that widget type at the id; a different type
        // throws ClassCastException.
        topbarText = ((TextView) hasViews.findViewById(R.id.topbarText));
        text1 = ((TextView) hasViews.findViewById(R.id.text1));
        history = ((FrameLayout) hasViews.findViewById(R.id.history));
        text3 = ((TextView) hasViews.findViewById(R.id.text3));
        textLabel3 = ((TextView) hasViews.findViewById(R.id.textLabel3));
        currentSportText = ((TextView) hasViews.findViewById(R.id.currentSportText));
        report = ((FrameLayout) hasViews.findViewById(R.id.report));
        topbarLeft = ((ImageView) hasViews.findViewById(R.id.topbarLeft));
        textWrapper3 = ((LinearLayout) hasViews.findViewById(R.id.textWrapper3));
        textWrapper1 = ((LinearLayout) hasViews.findViewById(R.id.textWrapper1));
        divider2 = hasViews.findViewById(R.id.divider2);
        text2 = ((TextView) hasViews.findViewById(R.id.text2));
        divider1 = hasViews.findViewById(R.id.divider1);
        taskView = ((TaskView) hasViews.findViewById(R.id.taskView));
        reportText = ((TextView) hasViews.findViewById(R.id.reportText));
        topbarRight = ((ImageView) hasViews.findViewById(R.id.topbarRight));
        historyText = ((TextView) hasViews.findViewById(R.id.historyText));
        textWrapper2 = ((LinearLayout) hasViews.findViewById(R.id.textWrapper2));
        textLabel2 = ((TextView) hasViews.findViewById(R.id.textLabel2));
        lineView = ((LineView) hasViews.findViewById(R.id.lineView));
        currentSport = ((FrameLayout) hasViews.findViewById(R.id.currentSport));
        textLabel1 = ((TextView) hasViews.findViewById(R.id.textLabel1));
        // Listeners are attached only to views found in the layout, and each one forwards to the
        // matching annotated method in the parent.
        if (history!= null) {
            history.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    Fragment1_2_.this.history(view);
                }

            }
            );
        }
        if (topbarRight!= null) {
            topbarRight.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    Fragment1_2_.this.clickTopbarRight(view);
                }

            }
            );
        }
        if (topbarLeft!= null) {
            topbarLeft.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    Fragment1_2_.this.clickTopbarLeft(view);
                }

            }
            );
        }
        if (report!= null) {
            report.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    Fragment1_2_.this.report(view);
                }

            }
            );
        }
        if (currentSport!= null) {
            currentSport.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    Fragment1_2_.this.currentSport(view);
                }

            }
            );
        }
        // Called last so every field is bound and every listener set before afterViews touches
        // them; it repeats each time the view is rebuilt.
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<Fragment1_2_.FragmentBuilder_, Fragment1_2>
    {


        @Override
        public Fragment1_2 build() {
            // Creates the generated subclass rather than the parent, so injection still takes
            // place.
            Fragment1_2_ fragment_ = new Fragment1_2_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
