/*
 * Wires the fragment_layout4 views into Fragment4's fields and click handler through the
 * AndroidAnnotations notifier. During onCreate this fragment registers as a listener on its own
 * OnViewChangedNotifier. In onViewCreated the notifier calls onViewChanged, which fills the
 * nineteen view fields, sends the clicks of ten of them to Fragment4.click, and then calls
 * afterViews. contentView_ holds the root view from onCreateView until onDestroyView and backs
 * findViewById. builder() returns a FragmentBuilder_ whose build() hands its collected arguments
 * to a new Fragment4_.
 */
package com.zaltarex.sport;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ecloud.pulltozoomview.PullToZoomScrollView;
import com.zaltarex.view.CircleImageView;
import com.zaltarex.view.ItemView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Fragment4_
    extends Fragment4
    implements HasViews, OnViewChangedListener
{

    /**
     * Owned by this fragment; listeners land here only while onCreate has installed it as the
     * current notifier.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    public void onCreate(Bundle savedInstanceState) {
        // The swap must surround both init_ and super.onCreate, so that registrations made inside
        // them go to this fragment's notifier. Restoring the previous notifier afterwards keeps
        // later registrations elsewhere from landing here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public View findViewById(int id) {
        // Gives null outside the window from onCreateView to onDestroyView, which would leave the
        // fields null if onViewChanged ran then.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view already built by the parent class is kept. Otherwise fragment_layout4 is inflated
        // without attaching, because the fragment manager attaches the returned view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_layout4, container, false);
        }
        return contentView_;
    }

    public void onDestroyView() {
        // Cleared first, so lookups made during super.onDestroyView and after it return null
        // instead of views from the torn-down tree.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is current, which onCreate has just set to
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after the parent's onViewCreated. It runs for each new view, so fields, listeners
        // and the afterViews step repeat whenever the view is rebuilt.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static Fragment4_.FragmentBuilder_ builder() {
        return new Fragment4_.FragmentBuilder_();
    }

    /**
     * Each lookup is cast to the field's declared type, so a layout view of another class fails
     * here with ClassCastException. A missing id leaves its field null and skips its listener.
     */
    public void onViewChanged(HasViews hasViews) {
        gym = ((ItemView) hasViews.findViewById(R.id.gym));
        name = ((TextView) hasViews.findViewById(R.id.name));
        data = ((ItemView) hasViews.findViewById(R.id.data));
        address = ((TextView) hasViews.findViewById(R.id.address));
        course = ((ItemView) hasViews.findViewById(R.id.course));
        topbarText = ((TextView) hasViews.findViewById(R.id.topbarText));
        weight = ((TextView) hasViews.findViewById(R.id.weight));
        topbarLeft = ((ImageView) hasViews.findViewById(R.id.topbarLeft));
        topbarRight = ((ImageView) hasViews.findViewById(R.id.topbarRight));
        setting = ((ItemView) hasViews.findViewById(R.id.setting));
        identity = ((ItemView) hasViews.findViewById(R.id.identity));
        note = ((ItemView) hasViews.findViewById(R.id.note));
        pullToZoomScrollView = ((PullToZoomScrollView) hasViews.findViewById(R.id.pullToZoomScrollView));
        status = ((TextView) hasViews.findViewById(R.id.status));
        bmi = ((TextView) hasViews.findViewById(R.id.bmi));
        devices = ((ItemView) hasViews.findViewById(R.id.devices));
        mycard = ((ItemView) hasViews.findViewById(R.id.mycard));
        headIcon = ((CircleImageView) hasViews.findViewById(R.id.headIcon));
        edit = ((CircleImageView) hasViews.findViewById(R.id.edit));
        if (note!= null) {
            note.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // All ten listeners forward to the single click method, which tells the views
                    // apart by id.
                    Fragment4_.this.click(view);
                }

            }
            );
        }
        if (course!= null) {
            course.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    Fragment4_.this.click(view);
                }

            }
            );
        }
        if (gym!= null) {
            gym.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    Fragment4_.this.click(view);
                }

            }
            );
        }
        if (mycard!= null) {
            mycard.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    Fragment4_.this.click(view);
                }

            }
            );
        }
        if (devices!= null) {
            devices.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    Fragment4_.this.click(view);
                }

            }
            );
        }
        if (identity!= null) {
            identity.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    Fragment4_.this.click(view);
                }

            }
            );
        }
        if (data!= null) {
            data.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    Fragment4_.this.click(view);
                }

            }
            );
        }
        if (headIcon!= null) {
            headIcon.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    Fragment4_.this.click(view);
                }

            }
            );
        }
        if (edit!= null) {
            edit.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    Fragment4_.this.click(view);
                }

            }
            );
        }
        if (setting!= null) {
            setting.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    Fragment4_.this.click(view);
                }

            }
            );
        }
        // Called only once every field is set, because afterViews uses the top bar, scroll view,
        // icons and text fields straight away.
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<Fragment4_.FragmentBuilder_, Fragment4>
    {


        @Override
        public Fragment4 build() {
            Fragment4_ fragment_ = new Fragment4_();
            // Passes the arguments gathered by the builder, so the fragment can read them through
            // getArguments.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
