/*
 * Feeds a community list whose row 0 is a header slider of Active items and whose later rows are
 * section titles or note cards, all backed by a list of Data wrappers. Callers fill it through
 * setData, add (which wraps notes via convert) and addSection, and keep it current with
 * notifyNoteChanged and setSliders. The nested view holder binds the row type it was created for
 * and starts detail, web and other activities on clicks. It also sends like and unlike requests
 * through a lazily created NoteAction, writing the server's count back into the shared Note and
 * refreshing the adapter.
 */
package com.zaltarex.sport.adatper;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.Spanned;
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
import com.zaltarex.sport.CommunityActivity;
import com.zaltarex.sport.CommunityDetailActivty_;
import com.zaltarex.sport.CommunityOfMeActivity_;
import com.zaltarex.sport.R;
import com.zaltarex.sport.WebPageActivity_;
import com.zaltarex.sport.bean.Active;
import com.zaltarex.sport.bean.Note;
import com.zaltarex.text.style.ReplaceSpan;
import com.zaltarex.text.style.StickerSpan;
import com.zaltarex.text.style.TopicSpan;
import com.zaltarex.text.style.URLSpan;
import com.zaltarex.view.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import com.zaltarex.http.action.Urls;

public class CommunityAdapter extends RecyclerView.Adapter<CommunityAdapter.CommunityViewHolder> {

    /**
     * Rows after the header: the element at index i is shown at adapter position i + 1. Stays null
     * until setData or add supplies a list.
     */
    private List<Data> datas;
    private List<Active> actives;
    /**
     * Handed to every bound section row; setUnreadNumber only stores it, so a new count appears on
     * the next rebind.
     */
    private int unreadNumber;
    private CommunityActivity activity;

    public CommunityAdapter(CommunityActivity activity){
        this.activity = activity;
    }

    /**
     * Finds the first stored note whose id equals the changed note's id. If the changed note has
     * isDeleted "y", the row is removed through the iterator, which avoids a
     * ConcurrentModificationException while looping. Otherwise the stored Note is updated in
     * place, so every holder bound to that object shows the new fields. The list is redrawn even
     * when no id matched.
     */
    public void notifyNoteChanged(Note changed) {
        if (changed != null && datas != null) {
            Iterator<Data> iterator = datas.iterator();

            while (iterator.hasNext()) {
                Data d = iterator.next();
                Note note = d.note;

                if (note != null) {
                    if (note.getNoteId().equals(changed.getNoteId())) {

                        if ("y".equals(changed.getIsDeleted())) {
                            iterator.remove();
                        }
                        else {
                            note.update(changed);
                        }
                        // Only the first matching row is handled; later rows with the same id are
                        // left as they are.
                        break;
                    }

                }
            }
            notifyDataSetChanged();
        }
    }

    public void setData(List<Data> datas) {
        // Keeps the caller's list object itself, so later add and addSection calls modify that
        // same list.
        this.datas = datas;
        notifyDataSetChanged();
    }

    public void addSection(String text, String extra) {

        // Does nothing while no list exists, so a section can only be appended after setData or
        // add has supplied rows.
        if (datas == null) {
            return;
        }

        if (datas == null) {
            datas = new ArrayList<Data>();
        }
        datas.add(convert(text, extra));
        notifyDataSetChanged();
    }

    public boolean isEmpty() {

        // True only when there are neither rows nor sliders; the header row alone does not count
        // as content.
        boolean empty1 = datas == null || datas.size() == 0;
        boolean empty2 = actives == null || actives.size() == 0;

        return empty1 && empty2;
    }

    public void setUnreadNumber(int unreadNumber) {

        if (this.unreadNumber != unreadNumber) {
            this.unreadNumber = unreadNumber;
        }
    }

    public void setSliders(List<Active> actives) {
        this.actives = actives;
        notifyDataSetChanged();
    }

    /**
     * The parameter shadows the field. A null list is ignored, and the row list is created on
     * first use.
     */
    public void add(List<Note> datas) {

        if (datas == null) {
            return;
        }

        if (this.datas == null) {
            this.datas = new ArrayList<Data>();
        }
        this.datas.addAll(convert(datas));
        notifyDataSetChanged();
    }

    public void clear() {

        if (datas != null) {
           datas.clear();
           notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {

        // Position 0 is always the header (type 0). Any other position maps to datas[position -
        // 1], giving 1 for a section and 2 for a note. With datas [section, note], positions 0, 1
        // and 2 give types 0, 1 and 2.
        if (position == 0) {
            return 0;
        }

        Data data = null;
        data = datas.get(position - 1);

        if (data.isSection()) {
            return 1;
        }

        return 2;
    }

    @Override
    public int getItemCount() {
        // The +1 is the header row, which exists even when datas is null.
        return datas != null ? datas.size() + 1 : 1;
    }

    @Override
    public void onBindViewHolder(CommunityViewHolder holder, int position) {

        // Recomputes the type to decide whether this holder gets sliders or a Data row.
        int type = getItemViewType(position);

        if (type == 0) {
            holder.setSliders(actives);
        }
        else {
            holder.setData(datas.get(position - 1), unreadNumber);
        }
    }

    @Override
    public CommunityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Each view type inflates its own layout, and the type is passed to the holder so it looks
        // up only the views that layout contains.
        return viewType == 0 ? new CommunityViewHolder(activity, this, LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_community_item_header, parent, false), viewType) :
               viewType == 1 ? new CommunityViewHolder(activity, this, LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_community_item_section, parent, false), viewType) :
                               new CommunityViewHolder(activity, this, LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_community_item_note, parent, false), viewType);
    }

    /**
     * Returns null when section is null; extra is copied only when it is non-null.
     */
    public static Data convert(String section, String extra) {

        Data data = null;

        if (section != null) {
            data = new Data();
            data.section = section;

            if (extra != null) {
                data.extra   = extra;
            }
        }

        return data;
    }

    /**
     * Wraps each note in a Data with no section, so every one becomes a note row. A null list
     * returns null, which is why add checks for null first.
     */
    public static List<Data> convert(List<Note> datas) {

        if (datas != null) {
            List<Data> list = new ArrayList<Data>();
            int size = datas.size();

            for (int i = 0; i < size; ++i) {

                Data data = new Data();
                data.note = datas.get(i);
                list.add(data);
            }
            return list;
        }
        return null;
    }

    /**
     * One list row: a section title when section is set, otherwise the note card built from note.
     */
    public static class Data {

        public Note note;
        public String section = null;
        public String extra   = null;

        public boolean isSection() {
            return section != null;
        }
    }

    /**
     * Serves all three row types. The header uses slider, text and textWrapper; a section uses
     * text and text1; a note uses the card views. It also handles clicks for its own views.
     */
    public static class CommunityViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private View itemView;
        private TextView text1;
        private TextView text;
        private SliderLayout slider;
        private LinearLayout textWrapper;

        private ImageView head;
        private Button    favor;
        private Button    comment;
        private TextView  content;
        private ImageView image;

        private NoteAction  action;

        CommunityAdapter adapter;
        CommunityActivity activity;

        /**
         * Looks up only the views of its own row type, and the fields for the other types stay
         * null. Because of this, only the setters matching that type can run on this holder. Note
         * holders start with the not-liked icon until setData applies the real state.
         */
        public CommunityViewHolder(CommunityActivity activity, CommunityAdapter adapter, View itemView, int viewType) {
            super(itemView);
            this.activity = activity;
            this.itemView = itemView;
            this.adapter  = adapter;

            if (viewType == 0) {
                textWrapper = (LinearLayout) itemView.findViewById(R.id.textWrapper);
                text        = (TextView)      itemView.findViewById(R.id.text);
                slider      = (SliderLayout)  itemView.findViewById(R.id.slider);
                // Styles the header's page indicator with white for unselected pages and the fill
                // and stroke styles.
                PagerIndicator indicator = slider.getPagerIndicator();
                indicator.setUnSelectedColor(Color.WHITE);
                indicator.setIndicatorStyle(PagerIndicator.Style.Fill, PagerIndicator.Style.Stroke);
            }
            else if (viewType == 1) {
                text        = (TextView)      itemView.findViewById(R.id.text);
                text1       = (TextView)      itemView.findViewById(R.id.text1);
            }
            else {
                image       = (ImageView)     itemView.findViewById(R.id.image);
                favor       = (Button)        itemView.findViewById(R.id.favor);
                comment     = (Button)        itemView.findViewById(R.id.comment);
                head        = (ImageView)     itemView.findViewById(R.id.head);
                text        = (TextView)      itemView.findViewById(R.id.text);
                content     = (TextView)      itemView.findViewById(R.id.content);
                ViewUtils.setDrawableLeft(favor,   R.drawable.favor_not, 22);
                ViewUtils.setDrawableLeft(comment, R.drawable.comment  , 22);
            }
        }

        public void setSection(String section, int unreadNumber) {

            // A positive count shows text1 with the formatted unread string and routes its clicks
            // to onClick.
            if (unreadNumber > 0) {
                text1.setVisibility(View.VISIBLE);
                text1.setText(activity.getString(R.string.cm_unread, unreadNumber));
                text1.setOnClickListener(this);
            }
            else {
                // INVISIBLE keeps the label's space in the layout, and the click listener is
                // removed until the count is positive again.
                text1.setVisibility(View.INVISIBLE);
                text1.setOnClickListener(null);
            }
            text.setText(section);
        }

        public void setSlider(List<String> urls) {
            Slider.setImageUrl(slider, urls);
        }

        public void setSliders(List<Active> actives) {

            // A null list leaves the slider untouched.
            if (actives != null) {
                int size = actives.size();

                for (int idx = 0; idx < size; ++idx) {
                    // Configures the slide at index idx of this slider.
                    Slider.Setter setter = new Slider.Setter(slider, idx);
                    // The fields are stored as extras with the slide, and the click listener reads
                    // them back from slider.getBundle(). It does not capture the loop's Active.
                    setter.extra("activeUrl", actives.get(idx).url);
                    setter.extra("activeName", actives.get(idx).name);
                    setter.extra("activeId", actives.get(idx).id);
                    setter.extra("activeInfo", actives.get(idx).info);
                    setter.clickListener(new BaseSliderView.OnSliderClickListener() {
                        @Override
                        public void onSliderClick(BaseSliderView slider) {

                            String activeName = null;
                            String activeId = null;
                            String activeUrl = null;
                            String activeInfo = null;

                            Bundle b = slider.getBundle();
                            if (b != null) {
                                activeUrl = b.getString("activeUrl");
                                activeName = b.getString("activeName");
                                activeId = b.getString("activeId");
                                activeInfo = b.getString("activeInfo");
                            }
                            // A page is opened only when both the URL and the name are present;
                            // clicks on other slides do nothing.
                            if (activeUrl == null || activeName == null) {
                                return;
                            }
                            // Four branches so that id and info are added as extras only when
                            // non-null, while title and url are always passed.
                            if (activeId != null) {
                                if (activeInfo != null) {
                                    WebPageActivity_.intent(activity).extra("title", activeName).extra("url", activeUrl)
                                            .extra("id", activeId)
                                            .extra("info", activeInfo)
                                            .start();
                                } else {
                                    WebPageActivity_.intent(activity).extra("title", activeName).extra("url", activeUrl)
                                            .extra("id", activeId)
                                            .start();
                                }
                            } else {
                                if (activeInfo != null) {
                                    WebPageActivity_.intent(activity).extra("title", activeName).extra("url", activeUrl)
                                            .extra("info", activeInfo)
                                            .start();
                                } else {
                                    WebPageActivity_.intent(activity).extra("title", activeName).extra("url", activeUrl)
                                            .start();
                                }
                            }
                        }
                    });
                    // The slide image address is DOWNLOAD_IMG followed by the Active's image name;
                    // set() applies everything configured on this setter.
                    setter.url(Urls.DOWNLOAD_IMG + actives.get(idx).image).set();
                }
            }
        }

        public void setUnreadNumber(int unreadNumber) {

            // A positive count shows the wrapper with the formatted count and this holder as click
            // listener. Zero or less hides it with GONE, so it takes no space.
            if (unreadNumber > 0) {
                textWrapper.setVisibility(View.VISIBLE);
                text.setText(activity.getString(R.string.cm_unread, unreadNumber));
                textWrapper.setOnClickListener(this);
            }
            else {
                textWrapper.setVisibility(View.GONE);
            }
        }

        public void setData(Data data, int unreadNumber) {

            // Section rows need only the title and unread count; note rows fill the whole card.
            if (data.isSection()) {
                setSection(data.section, unreadNumber);
            }
            else {
                Note note = data.note;

                // Like and reply counts are shown as plain numbers on the two buttons, and text
                // shows the author's name.
                favor.setText(String.valueOf(note.getLikeSize()));
                comment.setText(String.valueOf(note.getReplySize()));
                text.setText(note.getUserName());
                setContent(content, note, note.getNoteContent());

                // Cover first, then the first attached image. When a note has neither, the image
                // view is cleared.
                if (!TextUtils.isEmpty(note.getCover())) {
                    Glide.with(activity).load(Urls.DOWNLOAD_IMG + note.getCover())
                            .transform(new TopRoundTransformation(activity, 5))
                            .into(image);
                }
                else if (note.getNoteImage() != null && note.getNoteImage().size() > 0) {
                    String name = note.getNoteImage().get(0).getName();
                    Glide.with(activity).load(Urls.DOWNLOAD_IMG + name)
                            .transform(new TopRoundTransformation(activity, 5))
                            .into(image);
                }
                else {
                    // Glide.clear cancels any load still pending from an earlier binding of this
                    // recycled view, so that load cannot later fill the emptied image.
                    Glide.clear(image);
                    image.setImageDrawable(null);
                }
                // The author avatar is loaded on every bind and cropped to a circle.
                Glide.with(activity).load(Urls.DOWNLOAD_IMG + note.getUserIcon())
                        .transform(new CircleTransformation(activity))
                        .into(head);
                // Resets the icon on each bind so a recycled card never keeps another note's like
                // state.
                if (note.isLike()) {
                    ViewUtils.setDrawableLeft(favor,   R.drawable.favor    , 22);
                }
                else {
                    ViewUtils.setDrawableLeft(favor,   R.drawable.favor_not, 22);
                }
                // The Note is stored on each clickable view under R.integer.tag, so onClick acts
                // on the note currently bound to this row rather than on one captured earlier.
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

            switch (v.getId()) {

                case R.id.image:
                case R.id.image1:
                case R.id.comment: {
                    // Opens the note's detail screen for a result with request code 123, passing
                    // the Note read from the clicked view's tag.
                    CommunityDetailActivty_.intent(activity).extra("note", (Note)v.getTag(R.integer.tag)).startForResult(123);
                    break;
                }
                case R.id.text1: {
                    // Broadcasts the refresh action, clears the activity's unread state, opens
                    // CommunityOfMeActivity_ and hides the label.
                    Broadcast.Builder builder = new Broadcast.Builder("com.zaltarex.sport.ACTION_REFRESH_UNREAD_NOTE");
                    builder.send(activity);
                    activity.clearUnread();
                    CommunityOfMeActivity_.intent(activity).start();
                    v.setVisibility(View.INVISIBLE);
                    break;
                }
                case R.id.favor: {
                    final Note note = (Note) v.getTag(R.integer.tag);
                    // The note's current like state decides the direction of the toggle.
                    if (note.isLike()) {
                        unfavor((Button)v, note);
                    }
                    else {
                        favor((Button)v, note);
                    }
                    break;
                }
                default:
                    break;
            }
        }

        public void favor(final Button button, final Note note) {

            // isFavoring is kept on the Note, so a second tap while a like or unlike request for
            // that note is in flight is ignored.
            if (!note.isFavoring) {

                if (action == null) {
                    action = new NoteAction(activity);
                }
                note.isFavoring = true;
                action.favor(note.getNoteId(), new Request.OnResultListener<Integer>() {

                    @Override
                    public void onResult(int code, ServerError error, Integer response, Object... tags) {

                        // Reset on every result, including errors, so the note can be tapped
                        // again.
                        note.isFavoring = false;

                        // A null response leaves the button and the note unchanged. A non-null one
                        // is the server's like count, which replaces the local count.
                        if (response != null) {
                            ViewUtils.setDrawableLeft(button, R.drawable.favor, 22);
                            button.setText(String.valueOf(response));
                            note.setLikeSize(response);
                            note.setIsLike(true);
                            // Rebinds every row, so any other row showing the same Note picks up
                            // the new state.
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }

        public void unfavor(final Button button, final Note note) {

            // Mirrors favor: the same in-flight guard, then on success the not-liked icon, the
            // server's count and isLike false.
            if (!note.isFavoring) {

                if (action == null) {
                    action = new NoteAction(activity);
                }

                note.isFavoring = true;
                action.unfavor(note.getNoteId(), new Request.OnResultListener<Integer>() {

                    @Override
                    public void onResult(int code, ServerError error, Integer response, Object... tags) {

                        note.isFavoring = false;

                        if (response != null) {
                            ViewUtils.setDrawableLeft(button, R.drawable.favor_not, 22);
                            button.setText(String.valueOf(response));
                            note.setLikeSize(response);
                            note.setIsLike(false);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }

        protected void setContent(TextView tv, Note note , String content) {

            // Empty or null content clears the view's previous text.
            if (!TextUtils.isEmpty(content)) {

                String content1 = content;

                // Without "[url=" markup, only smileys and topic colouring are applied.
                if (content1.indexOf("[url=") < 0) {

                    Spannable concontSpan = SmileUtils.getSmiledText(activity, content1, 13);
                    // Turning off auto-link stops the TextView from adding its own link spans over
                    // the processed text.
                    tv.setAutoLinkMask(0);
                    concontSpan = addTopicSpan(concontSpan, note.getTopic(), tv.getTextSize());
                    tv.setText(concontSpan);
                }
                else {

                    tv.setAutoLinkMask(0);
                    Spannable concontSpan = SmileUtils.getSmiledText(activity, content1, 13);
                    // URL markup is processed from offset 0 before topics are coloured; both
                    // passes change the same Spannable.
                    concontSpan = addUrlSpan(concontSpan, 0, tv.getTextSize());
                    concontSpan = addTopicSpan(concontSpan, note.getTopic(), tv.getTextSize());
                    tv.setText(concontSpan);
                }
                // LinkMovementMethod is what lets clickable spans in the text receive touches.
                tv.setMovementMethod(LinkMovementMethod.getInstance());
            }
            else {
                tv.setText(null);
            }
        }

        /**
         * Recursively turns each "[url=ADDRESS]∞…[/url]" block at or after startOffSet into spans
         * and returns the same Spannable. Both accepted end tags are 12 characters: "]", "∞", four
         * characters, then "[/url]".
         */
        private Spannable addUrlSpan(Spannable content, int startOffSet, float fontSize) {

            try {

                String mUrlTag = "[url=";
                String mUrlEndTag = "]∞网页链接[/url]";
                String mUrlEndTag1 = "]∞Link[/url]";

                if (startOffSet < content.length() && content.toString().indexOf(mUrlTag, startOffSet) >= 0) {

                    int st = content.toString().indexOf(mUrlTag, startOffSet);
                    int et = content.toString().indexOf(mUrlEndTag, startOffSet);
                    int et1 = content.toString().indexOf(mUrlEndTag1, startOffSet);
                    // When the second end tag occurs anywhere from the offset on, its position
                    // replaces the first tag's position.
                    if (et1 > 0) {
                        et = et1;
                    }
                    // Example: "a[url=abc]∞Link[/url]" gives st=1 and et=9. URLSpan "abc" covers
                    // 1..21, the icon covers 1..11 ("[url=abc]∞"), and ReplaceSpan covers 15..21
                    // ("[/url]").
                    if (et > st) {

                        URLSpan myURLSpan = new URLSpan(content.toString().substring(st + mUrlTag.length(), et));
                        content.setSpan(myURLSpan, st, et + mUrlEndTag.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                        Drawable d = activity.getResources().getDrawable(R.drawable.link_icon);
                        // The icon is sized as a square two dp smaller than the text size.
                        d.setBounds(0, 0, (int) fontSize - (int) ViewUtils.dp2px(activity, 2), (int) fontSize - (int) ViewUtils.dp2px(activity, 2));

                        StickerSpan urlImg = new StickerSpan(d);
                        content.setSpan(urlImg, st, et + 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                        ReplaceSpan replace = new ReplaceSpan();
                        content.setSpan(replace, et + 2 + 4, et + mUrlEndTag.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                        // Continues the scan just after this block's end-tag position to find
                        // further links.
                        content = addUrlSpan(content, et + 1, fontSize);
                    }
                    else {
                        // No end tag follows this opening tag, so the scan skips past "[url=" and
                        // searches again.
                        content = addUrlSpan(content, st + mUrlTag.length(), fontSize);
                    }
                }
            }
            catch (Exception ex) {
                // Any exception ends the scan; spans already set remain, and content is returned
                // with them.
                ex.printStackTrace();
            }
            return content;
        }

        /**
         * Colours every occurrence of each non-empty topic string. Example: topic "#run#" in
         * "#run# and #run#" is found at 0, then searching from 5 finds it at 10, and then -1 ends
         * the loop.
         */
        private Spannable addTopicSpan(Spannable content, ArrayList<String> topics, float fontSize) {

            if (topics != null && topics.size() > 0) {

                String cont = content.toString();
                int size = topics.size();

                for (int i = 0; i < size; i++) {

                    int start = 0;
                    int end   = 0;
                    String topic  = topics.get(i);

                    if (!TextUtils.isEmpty(topic)) {

                        while (start >= 0) {

                            // Each search resumes at the end of the previous match, so overlapping
                            // occurrences are not coloured twice.
                            start = cont.indexOf(topic, end);
                            end = start + topic.length();

                            // When indexOf returns -1 this test still passes, and the start >= 0
                            // check below skips the span before the loop condition stops.
                            if (topic.length() + start <= cont.length()) {

                                if (start >= 0) {
                                    content.setSpan(new ForegroundColorSpan(0xFF0079D2), start, topic.length() + start,
                                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                }
                            }
                            else {
                                break;
                            }
                        }
                    }
                }
            }
            return content;
        }

        /**
         * Recursively wraps each pair of "#" marks, from startOffSet on, in a TopicSpan covering
         * both marks. In "x #a# y", st=2 and et=4, so the span covers "#a#" (2..5) and the scan
         * resumes at 5. A "#" with no partner is skipped by restarting just after it.
         */
        private Spannable addTopicSpan(Spannable content, int startOffSet, float fontSize) {

            try {

                String mTopicTag = "#";

                if (startOffSet < content.length() && content.toString().indexOf(mTopicTag, startOffSet) >= 0) {

                    int st = content.toString().indexOf(mTopicTag, startOffSet);
                    int et = content.toString().indexOf(mTopicTag, st + mTopicTag.length());

                    if (et > st) {

                        TopicSpan mytopicspan = new TopicSpan(content.toString().substring(st, et + mTopicTag.length()), null);
                        content.setSpan(mytopicspan, st, et + mTopicTag.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        content = addTopicSpan(content, et + mTopicTag.length(), fontSize);
                    }
                    else {
                        content = addTopicSpan(content, st + mTopicTag.length(), fontSize);
                    }
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            return content;
        }
    }
}
