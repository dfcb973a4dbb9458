/*
 * Feeds a RecyclerView of community posts: position 0 is always a header that shows a slider of
 * activities, and every later position maps to entry position-1 of a list that mixes section
 * titles and notes. The adapter holds both lists and the unread count, while each
 * CommunityViewHolder binds one of three layouts picked by view type and calls the fragment for
 * strings, images and navigation. Like and unlike requests go through NoteAction; on a reply they
 * update the Note in place and rebind every row. Note text is passed through SmileUtils, then gets
 * link-tag spans and topic highlights.
 */
package com.zaltarex.sport.adatper;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.transformations.CircleTransformation;
import com.bumptech.glide.transformations.TopRoundTransformation;
import com.daimajia.slider.library.BaseSliderView;
import com.daimajia.slider.library.PagerIndicator;
import com.daimajia.slider.library.Slider;
import com.daimajia.slider.library.SliderLayout;
import com.zaltarex.content.Broadcast;
import com.zaltarex.http.Request;
import com.zaltarex.http.ServerError;
import com.zaltarex.http.action.NoteAction;
import com.zaltarex.invitation.SmileUtils;
import com.zaltarex.sport.CommunityDetailActivty_;
import com.zaltarex.sport.CommunityFragment;
import com.zaltarex.sport.CommunityOfMeActivity_;
import com.zaltarex.sport.R;
import com.zaltarex.sport.WebPageActivity_;
import com.zaltarex.sport.bean.Active;
import com.zaltarex.sport.bean.Note;
import com.zaltarex.sport.bean.NoteImage;
import com.zaltarex.text.style.ReplaceSpan;
import com.zaltarex.text.style.StickerSpan;
import com.zaltarex.text.style.TopicSpan;
import com.zaltarex.text.style.URLSpan;
import com.zaltarex.view.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import com.zaltarex.http.action.Urls;

/**
 * The item count is the data size plus one, so the header row exists even with no data, and every
 * data index is the adapter position minus one.
 */
public class CommunityFragmentAdapter extends RecyclerView.Adapter<CommunityFragmentAdapter.CommunityViewHolder> {

    private CommunityFragment fragment;
    /**
     * Read only when a row is bound, so changing it does not by itself redraw anything.
     */
    private int unreadNumber;
    /**
     * Activities for the header slider; when null, the header binds no pages.
     */
    private List<Active> actives;
    /**
     * Rows after the header; a section entry has a non-null section and a note entry has a note.
     * The list passed to setData is held as is, so add and clear change the caller's list too.
     */
    private List<Data> datas;

    public CommunityFragmentAdapter(CommunityFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Finds the first row whose note has the same id: a note whose deleted flag is "y" removes
     * that row, otherwise the held note takes the new values through update. The break limits this
     * to one match. The list is rebound even when nothing matched, but nothing happens when either
     * the note or the list is null.
     */
    public void notifyNoteChanged(Note note) {
        if (note != null && datas != null) {
            Iterator<Data> iterator = datas.iterator();
            while (iterator.hasNext()) {
                Data data = iterator.next();
                Note mine = data.note;
                if (mine != null && mine.getNoteId().equals(note.getNoteId())) {
                    if ("y".equals(note.getIsDeleted())) {
                        iterator.remove();
                    } else {
                        mine.update(note);
                    }

                    break;
                }
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Null is accepted; the adapter then shows only the header.
     */
    public void setData(List<Data> data) {
        datas = data;
        notifyDataSetChanged();
    }

    /**
     * Nothing is added while the list is still null, so a section can only follow a setData or add
     * call.
     */
    public void addSection(String section, String extra) {
        if (datas != null) {
            if (datas == null) datas = new ArrayList<Data>();
            datas.add(convert(section, extra));
            notifyDataSetChanged();
        }
    }

    /**
     * True only when both the rows and the header activities are null or empty; the header row
     * itself is not counted.
     */
    public boolean isEmpty() {
        boolean empty1 = (datas == null || datas.size() == 0);
        boolean empty2 = (actives == null || actives.size() == 0);

        return (empty1 && empty2) ? true : false;
    }

    /**
     * No notify is sent, so the new count shows on section rows only when they are next bound.
     */
    public void setUnreadNumber(int number) {
        if (unreadNumber != number) {
            unreadNumber = number;
        }
    }

    /**
     * Replaces the activity list and rebinds so the header rebuilds its slider pages.
     */
    public void setSliders(List<Active> datas) {
        actives = datas;
        notifyDataSetChanged();
    }

    /**
     * Notes are wrapped as note rows and appended; a null list is ignored, and the first call
     * creates the list if setData was never called.
     */
    public void add(List<Note> data) {
        if (data != null) {
            if (datas == null) datas = new ArrayList<Data>();
            datas.addAll(convert(data));
            notifyDataSetChanged();
        }
    }

    /**
     * Empties the held list in place rather than dropping it, so later addSection calls still add
     * rows.
     */
    public void clear() {
        if (datas != null) {
            datas.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the header, 1 a section row and 2 a note row; e.g. with rows [section, note],
        // position 1 gives 1 and position 2 gives 2.
        return position == 0 ? 0 : (datas.get(position - 1).isSection()) ? 1 : 2;
    }

    @Override
    public int getItemCount() {
        return datas != null ? datas.size() + 1 : 1;
    }

    @Override
    public void onBindViewHolder(CommunityViewHolder holder, int pos) {
        // The header only gets the activities; other rows get their entry at pos-1 plus the unread
        // count, which section rows display.
        int type = getItemViewType(pos);
        if (type == 0) {
            holder.setSliders(actives);
        } else {
            holder.setData(datas.get(pos - 1), unreadNumber);
        }
    }

    @Override
    public CommunityViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // Each type inflates its own layout, and the holder looks up only the views of that
        // layout.
        return type == 0 ? new CommunityViewHolder(fragment, this, LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_community_item_header, parent, false), type) :
                type == 1 ? new CommunityViewHolder(fragment, this, LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_community_item_section, parent, false), type) :
                        new CommunityViewHolder(fragment, this, LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_community_item_note, parent, false), type);
    }

    /**
     * One list row: a section title with optional extra text, or a note.
     */
    public static class Data {

        public String section = null;
        public Note   note;
        public String extra   = null;

        public boolean isSection() {
            return section != null;
        }
    }

    /**
     * A null section yields null instead of a row; a null extra leaves extra null.
     */
    public static Data convert(String section, String extra) {
        Data data = null;
        if (section != null) {
            data = new Data();
            data.section = section;
            if (extra != null) data.extra = extra;
        }

        return data;
    }

    /**
     * Wraps each note in its own row in the same order; a null list gives null, not an empty list.
     */
    public static List<Data> convert(List<Note> notes) {
        List<Data> datas = null;
        if (notes != null) {
            datas = new ArrayList<Data>();
            int size = notes.size();
            for (int i = 0; i < size; i++) {
                Data data = new Data();
                data.note = notes.get(i);
                datas.add(data);
            }
        }

        return datas;
    }

    /**
     * A holder serves one view type for its life and the views of other types stay null, so
     * setSliders and setUnreadNumber fit only the header, setSection only section rows and the
     * note branch of setData only note rows.
     */
    public static class CommunityViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private View         itemView;
        private LinearLayout textWrapper;
        private TextView     text;
        private TextView     text1;
        private SliderLayout slider;
        private ImageView    image;
        private Button       favor;
        private Button       comment;
        private ImageView    head;
        private TextView     content;

        /**
         * Created on the first like or unlike and reused by this holder after that.
         */
        private NoteAction         action;
        CommunityFragmentAdapter   adapter;
        CommunityFragment          fragment;

        public CommunityViewHolder(CommunityFragment fragment, CommunityFragmentAdapter adapter, View itemView, int viewType) {
            super(itemView);

            this.fragment = fragment;
            this.itemView = itemView;
            this.adapter = adapter;

            if (viewType == 0) {
                textWrapper = (LinearLayout) itemView.findViewById(R.id.textWrapper);
                text = (TextView) itemView.findViewById(R.id.text);
                slider = (SliderLayout) itemView.findViewById(R.id.slider);
                PagerIndicator indicator = slider.getPagerIndicator();
                // Unselected dots of the header slider are opaque white.
                indicator.setUnSelectedColor(0xffffffff);
                indicator.setIndicatorStyle(PagerIndicator.Style.Fill, PagerIndicator.Style.Stroke);
            } else if (viewType == 1) {
                text = (TextView) itemView.findViewById(R.id.text);
                text1 = (TextView) itemView.findViewById(R.id.text1);
            } else {
                image = (ImageView) itemView.findViewById(R.id.image);
                favor = (Button) itemView.findViewById(R.id.favor);
                comment = (Button) itemView.findViewById(R.id.comment);
                head = (ImageView) itemView.findViewById(R.id.head);
                text = (TextView) itemView.findViewById(R.id.text);
                content = (TextView) itemView.findViewById(R.id.content);

                ViewUtils.setDrawableLeft(favor, R.drawable.favor_not, 15);
                ViewUtils.setDrawableLeft(comment, R.drawable.comment, 15);
            }
        }

        /**
         * Holders are recycled, so the unread label is hidden and its click listener removed when
         * the count is zero or less; INVISIBLE keeps its space in the layout.
         */
        public void setSection(String section, int unread) {
            if (unread > 0) {
                text1.setVisibility(View.VISIBLE);
                text1.setText(fragment.getString(R.string.cm_unread, unread));
                text1.setOnClickListener(this);
            } else {
                text1.setVisibility(View.INVISIBLE);
                text1.setOnClickListener(null);
            }
            text.setText(section);
        }

        public void setSlider(List<String> urls) {
            Slider.setImageUrl(slider, urls);
        }

        /**
         * Builds one slider page per activity at index i, storing the activity name and URL as
         * extras so the click listener can read them back from that page's bundle.
         */
        public void setSliders(List<Active> actives) {
            if (actives != null) {
                int size = actives.size();
                for (int i = 0; i < size; i++) {
                    Slider.Setter t = new Slider.Setter(slider, i);
                    t.extra("activeName", actives.get(i).name);
                    t.extra("activeUrl", actives.get(i).url);
                    t.clickListener(new BaseSliderView.OnSliderClickListener() {
                        @Override
                        public void onSliderClick(BaseSliderView slider) {
                            // The parameter shadows the holder's slider field, so the bundle comes
                            // from the clicked page.
                            Bundle bundle = slider.getBundle();
                            String url = null;
                            String title = null;
                            String id = null;

                            if (bundle != null) {
                                url = bundle.getString("activeUrl");
                                title = bundle.getString("activeName");
                                id = bundle.getString("activeId");
                            }

                            // The web page screen opens only when both URL and title are present;
                            // an id is passed along only if the bundle holds "activeId".
                            if (url != null && title != null) {
                                if (id != null) {
                                    WebPageActivity_.intent(fragment).extra("title", title).extra("url", url).extra("id", id).start();
                                } else {
                                    WebPageActivity_.intent(fragment).extra("title", title).extra("url", url).start();
                                }
                            }
                        }
                    });
                    // The image address is Urls.DOWNLOAD_IMG followed by the activity's image
                    // name.
                    t.url(Urls.DOWNLOAD_IMG + actives.get(i).image).set();
                }
            }
        }

        /**
         * Shows the header's unread bar with the count and makes it clickable; zero or less
         * removes it from the layout with GONE.
         */
        public void setUnreadNumber(int unread) {
            if (unread > 0) {
                textWrapper.setVisibility(View.VISIBLE);
                text.setText(fragment.getString(R.string.cm_unread, unread));
                textWrapper.setOnClickListener(this);
            } else {
                textWrapper.setVisibility(View.GONE);
            }
        }

        /**
         * Section rows go to setSection; note rows get counts, author name and content first, then
         * their images.
         */
        public void setData(Data data, int unread) {
            if (data.isSection()) {
                setSection(data.section, unread);
            } else {
                Note note = data.note;

                favor.setText(String.valueOf(note.getLikeSize()));
                comment.setText(String.valueOf(note.getReplySize()));
                text.setText(note.getUserName());
                setContent(content, note, note.getNoteContent());
                // The top image prefers the cover, then the first note image; with neither, the
                // pending load is cleared and the drawable removed so a recycled row neither keeps
                // nor later receives the previous note's picture.
                if (!TextUtils.isEmpty(note.getCover())) {
                    Glide.with(fragment).load(Urls.DOWNLOAD_IMG + note.getCover()).transform(new TopRoundTransformation(fragment.getActivity(), 5)).into(image);
                } else if (note.getNoteImage() != null && note.getNoteImage().size() > 0) {
                    String imgName = note.getNoteImage().get(0).getName();
                    Glide.with(fragment).load(Urls.DOWNLOAD_IMG + imgName).transform(new TopRoundTransformation(fragment.getActivity(), 5)).into(image);
                } else {
                    Glide.clear(image);
                    image.setImageDrawable(null);
                }

                Glide.with(fragment).load(Urls.DOWNLOAD_IMG + note.getUserIcon()).transform(new CircleTransformation(fragment.getActivity())).into(head);

                // The icon is set on every bind because a recycled button may still show the other
                // state.
                if (note.isLike()) {
                    ViewUtils.setDrawableLeft(favor, R.drawable.favor, 15);
                } else {
                    ViewUtils.setDrawableLeft(favor, R.drawable.favor_not, 15);
                }

                // Each clickable view carries its note under R.integer.tag so onClick gets it back
                // without a position lookup.
                image.setTag(R.integer.tag, note);
                image.setOnClickListener(this);
                favor.setTag(R.integer.tag, note);
                favor.setOnClickListener(this);
                comment.setTag(R.integer.tag, note);
                comment.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            // Image and comment clicks open the note's detail screen for result with request code
            // 123, started from the fragment's activity.
            switch (v.getId()) {
                case R.id.image:
                case R.id.image1:
                case R.id.comment: {
                    CommunityDetailActivty_.intent(fragment.getActivity()).extra("note", (Note) v.getTag(R.integer.tag)).startForResult(123);

                    break;
                }
                // The tagged note's liked state picks whether an unlike or a like request is sent.
                case R.id.favor: {
                    Note note = (Note) v.getTag(R.integer.tag);
                    if (note.isLike()) unfavor((Button) v, note);
                    else favor((Button) v, note);

                    break;
                }
                // The unread label sends the refresh broadcast, clears the fragment's unread
                // state, starts CommunityOfMeActivity_ and hides itself.
                case R.id.text1: {
                    Broadcast.Builder builder = new Broadcast.Builder("com.zaltarex.sport.ACTION_REFRESH_UNREAD_NOTE");
                    builder.send(fragment.getActivity());
                    fragment.clearUnread();
                    CommunityOfMeActivity_.intent(fragment).start();
                    v.setVisibility(View.INVISIBLE);

                    break;
                }
            }
        }

        /**
         * isFavoring on the note blocks a second request for that note while one is pending, and
         * it is reset on any reply, error included. A non-null result is taken as the new like
         * count: a reply of 8 sets the button text to "8", stores 8 as the like size and marks the
         * note liked, then every row is rebound. A null result leaves note and button unchanged.
         */
        public void favor(final Button favor, final Note note) {
            if (!note.isFavoring) {
                if (action == null) action = new NoteAction(fragment.getActivity());
                note.isFavoring = true;
                action.favor(note.getNoteId(), new Request.OnResultListener<Integer>() {
                    @Override
                    public void onResult(int what, ServerError error, Integer result, Object... params) {
                        note.isFavoring = false;
                        if (result != null) {
                            ViewUtils.setDrawableLeft(favor, R.drawable.favor, 15);
                            favor.setText(String.valueOf(result));
                            note.setLikeSize(result);
                            note.setIsLike(true);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }

        /**
         * Works like favor, but a reply marks the note not liked and restores the favor_not icon.
         */
        public void unfavor(final Button favor, final Note note) {
            if (!note.isFavoring) {
                if (action == null) action = new NoteAction(fragment.getActivity());
                note.isFavoring = true;
                action.unfavor(note.getNoteId(), new Request.OnResultListener<Integer>() {
                    @Override
                    public void onResult(int what, ServerError error, Integer result, Object... params) {
                        note.isFavoring = false;
                        if (result != null) {
                            ViewUtils.setDrawableLeft(favor, R.drawable.favor_not, 15);
                            favor.setText(String.valueOf(result));
                            note.setLikeSize(result);
                            note.setIsLike(false);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }

        /**
         * Empty text clears the view. The text is passed through SmileUtils first, then
         * link spans are added (only when "[url=" occurs), then topic colors.
         */
        protected void setContent(TextView tv, Note note, String trueText) {
            if (!TextUtils.isEmpty(trueText)) {
                String text = trueText;
                if (text.indexOf("[url=") < 0) {
                    // Topics come from the note's topic list and go through the list overload of
                    // addTopicSpan.
                    Spannable span = SmileUtils.getSmiledText(fragment.getActivity(), text, 10);

                    // Auto-linking is turned off so the TextView adds no link spans of its own
                    // over these spans.
                    tv.setAutoLinkMask(0);
                    span = addTopicSpan(span, note.getTopic(), tv.getTextSize());
                    tv.setText(span);
                } else {
                    tv.setAutoLinkMask(0);
                    Spannable span = SmileUtils.getSmiledText(fragment.getActivity(), text, 10);

                    // Offset 0 makes the scan cover every link tag in the text.
                    span = addUrlSpan(span, 0, tv.getTextSize());
                    span = addTopicSpan(span, note.getTopic(), tv.getTextSize());
                    tv.setText(span);
                }
                // LinkMovementMethod is what delivers taps to clickable spans in a TextView.
                tv.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                // Clearing matters because the view may be recycled from a note that had text.
                tv.setText(null);
            }
        }

        // Turns each "[url=...]" link tag into a clickable span with a link icon, hiding the closing tag
        private Spannable addUrlSpan(Spannable text, int startOffSet, float textSize) {
            try {
                // Both closing markers are 12 characters long (a bracket, the infinity sign, a
                // four-character label and "[/url]"), so end1.length() serves for either.
                String start = "[url=";
                String end1 = "]∞网页链接[/url]";
                String end2 = "]∞Link[/url]";
                if (startOffSet < text.length()) {
                    if (text.toString().indexOf(start, startOffSet) >= 0) {
                        int ss = text.toString().indexOf(start, startOffSet);
                        int ee1 = text.toString().indexOf(end1, startOffSet);
                        int ee2 = text.toString().indexOf(end2, startOffSet);
                        // ee is the index of the closing marker's first bracket, searched from
                        // startOffSet; the second marker wins whenever it is found.
                        int ee = ee2 > 0 ? ee2 : ee1;
                        if (ee > ss) {
                            // In "[url=a.b]∞Link[/url]" ss is 0 and ee is 8, so the URL is "a.b";
                            // the URL span covers 0 to 20, the icon covers "[url=a.b]∞" (0 to 10),
                            // the label "Link" (10 to 14) stays visible and the replace span
                            // covers "[/url]" (14 to 20).
                            URLSpan myURLSpan = new URLSpan(text.toString().substring(ss + start.length(), ee));
                            text.setSpan(myURLSpan, ss, ee + end1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                            Drawable drawable = fragment.getResources().getDrawable(R.drawable.link_icon);
                            // The icon is a square two dp smaller than the text size.
                            drawable.setBounds(0, 0, (int) textSize - (int) ViewUtils.dp2px(fragment.getActivity(), 2), (int) textSize - (int) ViewUtils.dp2px(fragment.getActivity(), 2));
                            StickerSpan drawableSpanIcon = new StickerSpan(drawable);
                            text.setSpan(drawableSpanIcon, ss, ee + 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                            ReplaceSpan replaceSpan = new ReplaceSpan();
                            text.setSpan(replaceSpan, ee + 6, ee + end1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                            // Scanning goes on after this tag's bracket; when no closing marker
                            // follows ss, it restarts five characters on, past "[url=".
                            text = addUrlSpan(text, ee + 1, textSize);
                        } else {
                            text = addUrlSpan(text, ss + 5, textSize);
                        }
                    }
                }
            } catch (Exception e) {
                // An exception stops the scan but the spans already set are kept and returned.
                e.printStackTrace();
            }

            return text;
        }

        /**
         * Colors every non-overlapping occurrence of each non-empty topic string, e.g. topic "#a#"
         * in "#a# x #a#" marks 0 to 3 and 6 to 9. Each search resumes at the end of the last
         * match, and the loop stops once indexOf returns -1.
         */
        private Spannable addTopicSpan(Spannable text, ArrayList<String> list, float textSize) {
            if (list == null || list.size() <= 0)
                return text;
            String txt = text.toString();
            int size = list.size();
            for (int i = 0; i < size; i++) {
                String str = list.get(i);
                if (!TextUtils.isEmpty(str)) {
                    int startIndex = 0;
                    int endIndex = 0;
                    while (startIndex >= 0) {
                        startIndex = txt.indexOf(str, endIndex);
                        endIndex = startIndex + str.length();
                        // This test fails only after a failed search (-1) when the topic is more
                        // than one character longer than the text, and the loop then ends.
                        if (startIndex + str.length() <= txt.length()) {
                            if (startIndex >= 0) {
                                text.setSpan(new ForegroundColorSpan(0xff0079d2), startIndex, startIndex + str.length(), Spannable.SPAN_MARK_MARK);
                            }
                        } else {
                            break;
                        }
                    }
                }
            }

            return text;
        }

        /**
         * Pairs each '#' with the next '#' and spans the pair inclusively with a TopicSpan holding
         * that text, e.g. "#run# now" gets a span over "#run#" (0 to 5). An unmatched '#' makes
         * the search resume one character later, so it gets no span. Exceptions are printed and
         * the spans set so far are kept.
         */
        private Spannable addTopicSpan(Spannable text, int startOffSet, float textSize) {
            try {
                String start = "#";
                String end = "#";
                if (startOffSet < text.length()) {
                    if (text.toString().indexOf(start, startOffSet) >= 0) {
                        int ss = text.toString().indexOf(start, startOffSet);
                        int ee = text.toString().indexOf(end, ss + 1);
                        if (ee > ss) {
                            TopicSpan mytopicspan = new TopicSpan(text.toString().substring(ss, ee + 1), null);
                            text.setSpan(mytopicspan, ss, ee + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            text = addTopicSpan(text, ee + 1, textSize);
                        } else {
                            text = addTopicSpan(text, ss + 1, textSize);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return text;
        }
    }
}
