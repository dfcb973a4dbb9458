/*
 * Binds the views of fragment_layout3 to the fields of Fragment3 and routes their clicks into it,
 * using the AndroidAnnotations notifier. During onCreate this fragment registers with its own
 * OnViewChangedNotifier. Once Android calls onViewCreated, that notifier calls onViewChanged,
 * which looks up each view through findViewById, attaches click listeners and finally runs
 * afterViews. contentView_ is state shared by several methods: onCreateView sets it, findViewById
 * reads it and onDestroyView clears it, so lookups only work between those two calls. Instances
 * come from builder(), which copies the builder's argument bundle onto a new fragment.
 */
package com.zaltarex.sport;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltarex.view.ItemView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Fragment3_
    extends Fragment3
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this fragment; it only collects listeners registered while it is the
     * current notifier, which onCreate arranges.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this fragment's notifier the static current one and returns the
        // old one, so init_ registers into it. The old notifier is put back after super.onCreate
        // so later registrations elsewhere don't land here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so view lookups outside that
        // window give null rather than a stale view.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent class wins; the layout is inflated only when the parent
        // returns null. attachToRoot is false because the fragment manager adds the returned view
        // to the container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_layout3, container, false);
        }
        return contentView_;
    }

    public void onDestroyView() {
        // Dropped before super.onDestroyView so the old view tree isn't held and findViewById
        // returns null from here on.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged with this fragment as the view source, after the parent has seen
        // the view. It runs on every view creation, so fields and listeners are bound again when
        // the view is recreated.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static Fragment3_.FragmentBuilder_ builder() {
        return new Fragment3_.FragmentBuilder_();
    }

    /**
     * Views missing from the layout leave their fields null, and a listener is attached only when
     * its view was found. Each listener forwards the clicked view to the Fragment3 method of the
     * same name. Thirteen views are bound and eight of them get click listeners.
     */
    public void onViewChanged(HasViews hasViews) {
        inhouseDevice = ((ItemView) hasViews.findViewById(R.id.inhouseDevice));
        topbarRight = ((ImageView) hasViews.findViewById(R.id.topbarRight));
        topbarLeft = ((ImageView) hasViews.findViewById(R.id.topbarLeft));
        topbarText = ((TextView) hasViews.findViewById(R.id.topbarText));
        gym = ((ItemView) hasViews.findViewById(R.id.gym));
        course = ((ItemView) hasViews.findViewById(R.id.course));
        nearby = ((ItemView) hasViews.findViewById(R.id.nearby));
        coupe = ((ItemView) hasViews.findViewById(R.id.coupe));
        store = ((ItemView) hasViews.findViewById(R.id.store));
        monitorDevice = ((ItemView) hasViews.findViewById(R.id.monitorDevice));
        now = ((ItemView) hasViews.findViewById(R.id.now));
        unreadNoteNumber = ((TextView) hasViews.findViewById(R.id.unreadNoteNumber));
        circle = ((ItemView) hasViews.findViewById(R.id.circle));
        if (inhouseDevice!= null) {
            inhouseDevice.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    Fragment3_.this.inhouseDevice(view);
                }

            }
            );
        }
        if (monitorDevice!= null) {
            monitorDevice.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    Fragment3_.this.monitorDevice(view);
                }

            }
            );
        }
        if (store!= null) {
            store.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    Fragment3_.this.store(view);
                }

            }
            );
        }
        if (coupe!= null) {
            coupe.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    Fragment3_.this.coupe(view);
                }

            }
            );
        }
        if (gym!= null) {
            gym.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    Fragment3_.this.gym(view);
                }

            }
            );
        }
        if (nearby!= null) {
            nearby.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    Fragment3_.this.nearby(view);
                }

            }
            );
        }
        if (course!= null) {
            course.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    Fragment3_.this.course(view);
                }

            }
            );
        }
        if (circle!= null) {
            circle.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    Fragment3_.this.circle(view);
                }

            }
            );
        }
        // Runs last, so afterViews can rely on every field above being assigned and every listener
        // being in place.
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<Fragment3_.FragmentBuilder_, Fragment3>
    {


        @Override
        public Fragment3 build() {
            Fragment3_ fragment_ = new Fragment3_();
            // args is the Bundle the FragmentBuilder collects; setting it here makes it readable
            // through getArguments, and the framework keeps fragment arguments across recreation.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
