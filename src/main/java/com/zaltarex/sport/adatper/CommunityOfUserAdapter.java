/*
 * Feeds a RecyclerView with a mixed list of section headers and community notes, each wrapped in a
 * Data entry whose non-null section marks it as a header. Callers fill the list through setData,
 * add or addSection; getItemViewType maps each entry to 0 or 1, onCreateViewHolder inflates the
 * matching layout, and CommunityViewHolder.setData binds it. A note row shows counts, author,
 * cover and avatar through Glide, and renders its text with smiley, link and topic spans. It sends
 * like and unlike requests through NoteAction, writing the server's count back into the shared
 * Note object. notifyNoteChanged merges an edited or deleted note back into the list.
 */
package com.zaltarex.sport.adatper;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.transformations.CircleTransformation;
import com.bumptech.glide.transformations.TopRoundTransformation;
import com.daimajia.slider.library.Slider;
import com.daimajia.slider.library.SliderLayout;
import com.zaltarex.http.Request;
import com.zaltarex.http.ServerError;
import com.zaltarex.http.action.NoteAction;
import com.zaltarex.invitation.SmileUtils;
import com.zaltarex.sport.CommunityDetailActivty_;
import com.zaltarex.sport.R;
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

public class CommunityOfUserAdapter extends RecyclerView.Adapter<CommunityOfUserAdapter.CommunityViewHolder> {
    private Context context;
    private List<Data> datas;

    /**
     * One list row: either a header (section set, note null) or a note (note set, section null);
     * isSection decides which layout and binding path is used.
     */
    public static  class Data {
        public Note note;
        public String section = null;
        public String extra = null;

        public boolean isSection() {
            return section != null;
        }
    }

    public CommunityOfUserAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list by reference, so later add, addSection and clear calls change that
     * same list object.
     */
    public void setData(List<Data> datas) {
        this.datas = datas;

        notifyDataSetChanged();
    }

    /**
     * Reports empty only when both the row list and the slider URL list are null or empty; a
     * slider list alone makes it non-empty.
     */
    public boolean isEmpty() {
		boolean flag = true;
		if(datas != null && datas.size() != 0){
			flag = false;
		}
		if(urls != null && urls.size() != 0){
			flag = false;
		}
		return flag;
	}
    
    private List<String> urls;
    
    /**
     * A null title is ignored, which also keeps convert from returning null and inserting a null
     * row.
     */
    public void addSection(String title, String extra) {
    	if(title != null){
    		if(datas == null) {
        		datas = new ArrayList<Data>();
        	}
        	datas.add(convert(title, extra));
        	
        	notifyDataSetChanged();
    	}
    	
    }
    
    public void setSlider(List<String> urls) {
    	this.urls = urls;
    	notifyDataSetChanged();
    }
    
    /**
     * Wraps each note in a Data row and appends it after the existing rows, creating the list on
     * first use.
     */
    public void add(List<Note> datas) {
    	if(datas != null){
    		if(this.datas == null) {
    			this.datas = new ArrayList<Data>();
        	}
        	this.datas.addAll(convert(datas));
        	notifyDataSetChanged();
    	}
    }
    
    public void clear() {
    	if(this.datas != null){
    		datas.clear();
    		notifyDataSetChanged();
    	}
    }
    
    @Override
    public int getItemViewType(int position) {
        // Returns 0 for headers and 1 for notes; onCreateViewHolder and the holder constructor
        // rely on these exact values.
        return datas.get(position).isSection() ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // Returning 0 for a null list keeps RecyclerView from calling getItemViewType or
        // onBindViewHolder before data arrives.
        return datas != null ? datas.size() : 0;
    }

    @Override
    public void onBindViewHolder(CommunityViewHolder holder, int position) {
    	getItemViewType(position);
    	// The holder was built for this row's view type, and setData branches on isSection the
    	// same way, so header holders never touch the note-only views.
    	holder.setData(datas.get(position));
    }

    @Override
    public CommunityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    	if(viewType == 0) {
    		return new CommunityViewHolder(context, LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_community_item_section, parent, false), viewType);
    	}
    	else {
    		return new CommunityViewHolder(context, LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_community_item_note, parent, false), viewType);
    	}
    }

    /**
     * Returns null when section is null; extra is copied only when given, otherwise it keeps its
     * default null.
     */
    public static Data convert(String section, String extra) {
        Data data = null;

        if (section != null) {
            data = new Data();
            data.section = section;

            if (extra != null) {
                data.extra = extra;
            }
        }

        return data;
    }

    /**
     * Keeps the input order one-to-one; a null input yields null rather than an empty list.
     */
    public static List<Data> convert(List<Note> notes) {
        if (notes != null) {
            List<Data> datas = new ArrayList<Data>();
            int count = notes.size();
            for (int i = 0; i < count; i ++) {
                Data data = new Data();
                data.note = notes.get(i);
                datas.add(data);
            }

            return datas;
        }

        return null;
    }

    /**
     * Finds the first row whose note id equals the given note's id, then removes it when isDeleted
     * is "y" or copies the new values into the existing Note. Only that first match is changed,
     * and the stored notes need non-null ids for the comparison. The whole list is refreshed even
     * when nothing matched.
     */
    public void notifyNoteChanged(Note note) {
        if (note != null && datas != null) {
            Iterator<Data> iterator = datas.iterator();
            while (iterator.hasNext()) {
                Data data = iterator.next();
                Note _note = data.note;
                if (_note != null && _note.getNoteId().equals(note.getNoteId())) {
                    if ("y".equals(note.getIsDeleted())) {
                        // Removing through the iterator avoids a ConcurrentModificationException
                        // during the loop.
                        iterator.remove();
                    }
                    else {
                        _note.update(note);
                    }

                    break;
                }
            }

            notifyDataSetChanged();
        }
    }

    public static class CommunityViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Context context;
        private SliderLayout slider;
        private View itemView;
        private TextView text;
        private TextView content;
        private ImageView image;
        private ImageView head;
        private Button favor;
        private Button comment;
        private NoteAction action;

        /**
         * For view type 0 only the text view is looked up, so every other view field stays null in
         * header holders. Note holders start with the "not liked" and comment icons, which setData
         * then adjusts per note.
         */
        public CommunityViewHolder(Context context, final View itemView, int viewType) {
            super(itemView);
            this.context = context;
            this.itemView = itemView;
            if(viewType == 0) {
            	text = (TextView) itemView.findViewById(R.id.text);
            }
            else {
            	image = (ImageView) itemView.findViewById(R.id.image);
            	favor = (Button) itemView.findViewById(R.id.favor);
            	comment = (Button) itemView.findViewById(R.id.comment);
            	head = (ImageView) itemView.findViewById(R.id.head);
            	text = (TextView) itemView.findViewById(R.id.text);
            	content = (TextView)itemView.findViewById(R.id.content);
            	ViewUtils.setDrawableLeft(favor, R.drawable.favor_not, 22);
            	ViewUtils.setDrawableLeft(comment, R.drawable.comment, 22);
            }
        }

        public void setSection(String text) {
        	this.text.setText(text);
        }
        
        public void setSlider(List<String> urls) {
        	Slider.setImageUrl(this.slider, urls);
        }
        
        /**
         * Header rows only set their title and return before any note-only view is used.
         */
        public void setData(Data data) {
        	if (data.isSection()) {
        		setSection(data.section);
        		return;
        	}
        	
        	final Note note = data.note;
            
            favor.setText(String.valueOf(note.getLikeSize()));
            comment.setText(String.valueOf(note.getReplySize()));
            
            text.setText(note.getUserName());
            setContent(content,note, note.getNoteContent());

            //帖子图片
            if (!TextUtils.isEmpty(note.getCover())) {
                Glide.with(context).load(Urls.DOWNLOAD_IMG + note.getCover()).transform(new TopRoundTransformation(context, 5)).into(image);
            }
            else if(note.getNoteImage() != null && note.getNoteImage().size() > 0) {

            	String name = note.getNoteImage().get(0).getName();
            	 Glide.with(context).load(Urls.DOWNLOAD_IMG + name).transform(new TopRoundTransformation(context, 5)).into(image);
            }
            else {
                // Loading null clears the recycled ImageView, so a note without images does not
                // show the previous row's picture.
                Glide.with(context).load((String) null).into(image);
            }
            Glide.with(context).load(Urls.DOWNLOAD_IMG + data.note.getUserIcon()).transform(new CircleTransformation(context)).into(head);
            
            // The icon is reset on every bind because holders are reused across notes with
            // different like states.
            if (note.isLike()) {
                ViewUtils.setDrawableLeft(favor, R.drawable.favor, 22);
            }
            else {
                ViewUtils.setDrawableLeft(favor, R.drawable.favor_not, 22);
            }
            
            //添加事件
            image.setTag(R.integer.tag, note);
            image.setOnClickListener(this);

            favor.setTag(R.integer.tag, note);
            favor.setOnClickListener(this);

            comment.setTag(R.integer.tag, note);
            comment.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Image and comment taps both open the note detail screen for result with request code
            // 123; a like tap toggles according to the note's current isLike flag.
            switch (v.getId()) {
                case R.id.image:
                case R.id.image1: {
                    CommunityDetailActivty_.intent(context).extra("note", (Note) v.getTag(R.integer.tag)).startForResult(123);
                    break;
                }

                case R.id.favor: {
                    Note note = (Note) v.getTag(R.integer.tag);
                    if (note.isLike()) {
                        unfavor((Button) v, note);
                    }
                    else {
                        favor((Button) v, note);
                    }
                    break;
                }

                case R.id.comment: {
                    CommunityDetailActivty_.intent(context).extra("note", (Note) v.getTag(R.integer.tag)).startForResult(123);
                    break;
                }

                default:
                    break;
            }
        }

        /**
         * Creates the NoteAction once per holder and reuses it. When the callback brings a
         * non-null count, the icon, the button label and the shared Note are all updated, so a
         * later rebind shows the same state. A null result leaves everything as it was.
         */
        public void favor(final Button button, final Note note) {
            if (action == null) {
                action = new NoteAction(context);
            }

            action.favor(note.getNoteId(), new Request.OnResultListener<Integer>() {
                @Override
                public void onResult(int status, ServerError error, Integer integer, Object... args) {
                    if (integer != null) {
                        ViewUtils.setDrawableLeft(button, R.drawable.favor, 22);
                        button.setText(String.valueOf(integer));
                        note.setLikeSize(integer);
                        note.setIsLike(true);
                    }
                }
            });
        }

        /**
         * Mirror of favor: on a non-null count it shows the "not liked" icon and clears isLike on
         * the note.
         */
        public void unfavor(final Button button, final Note note) {
            if (action == null) {
                action = new NoteAction(context);
            }

            action.unfavor(note.getNoteId(), new Request.OnResultListener<Integer>() {
                @Override
                public void onResult(int status, ServerError error, Integer integer, Object... args) {
                    if (integer != null) {
                        ViewUtils.setDrawableLeft(button, R.drawable.favor_not, 22);
                        button.setText(String.valueOf(integer));
                        note.setLikeSize(integer);
                        note.setIsLike(false);
                    }
                }
            });
        }
        
        
        
        /**
         * Empty text clears the view and returns early, skipping the movement method. Smiley spans
         * are built at size 13; link markup is converted only when "[url=" occurs, before topics
         * are colored.
         */
        protected void setContent(TextView tv , Note note,String strContent)
    	{
    		if(TextUtils.isEmpty(strContent)){
    			tv.setText("");
    			return;
    		}
    		
    		String temp = strContent;
    		
    		if(temp.indexOf("[url=")<0){
    			Spannable span = SmileUtils.getSmiledText(context, temp,13);
    			// Disabling auto-link keeps only the spans built here clickable.
    			tv.setAutoLinkMask(0);
    			span = addTopicSpan(span, note.getTopic(),tv.getTextSize());
    			tv.setText(span);
    		}else{
    			tv.setAutoLinkMask(0);
    			Spannable span = SmileUtils.getSmiledText(context, temp,13);
    			span = addUrlSpan(span,0,tv.getTextSize());
    			span = addTopicSpan(span,note.getTopic(),tv.getTextSize());
    			tv.setText(span);
    		}
    		
    		
    		// LinkMovementMethod is needed for the clickable spans to receive taps.
    		tv.setMovementMethod(LinkMovementMethod.getInstance());
    		
    	}
    	
    	/**
    	 * 为内容中出现的每个话题文字着色
    	 */
    	private Spannable addTopicSpan(Spannable strContent,ArrayList<String> mDatas,float size)
    	{
    		if(mDatas==null||mDatas.size()<=0){
    			return strContent;
    		}
    		
    		String sContent = strContent.toString();
    		
    		// Each topic string is colored at every non-overlapping occurrence, since the search
    		// resumes at the end of the last match. For text "a #run# b #run#" and topic "#run#":
    		// matches at 2 and 10 get spans 2–7 and 10–15, then indexOf returns -1 and the loop
    		// ends.
    		for(int i = 0,len=mDatas.size();i<len;i++){
    			String temp = mDatas.get(i);
    			int start = 0;
    			// Empty topics are skipped; an empty needle would match at the same index forever
    			// without advancing.
    			if(!TextUtils.isEmpty(temp)){
    				while(start>=0){
        				
        				start = sContent.indexOf(temp, start);
        				int next = start + temp.length();
        				
        				if(temp.length()+start<=sContent.length()){
        					if(start>=0){
            					
            					ForegroundColorSpan span = new ForegroundColorSpan(0xFF0079D2);
            					strContent.setSpan(span, start, start+temp.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            					start = next;
            				}
        				}else{
        					start = -1; 
        				}
        				
            		}
    			}
    		}
    		return strContent;
    	}
    	
    	/**
    	 * 将字符串中的URL转为可点击的标签
    	 */
    	private Spannable addUrlSpan(Spannable strContent,int startOffSet,float size)
    	{
    		
    		try{
    			
    			final String start = "[url=";
    			final String end = "]∞网页链接[/url]";
    			final String end1 = "]∞Link[/url]";
    			if(startOffSet >= strContent.length() || strContent.toString().indexOf(start,startOffSet) < 0){
        			return strContent;
        		}
        		
        		int p = strContent.toString().indexOf(start,startOffSet);
        		int q = strContent.toString().indexOf(end,startOffSet);
        		
        		int q1 = strContent.toString().indexOf(end1,startOffSet);
        		
        		// When the English end marker exists after the offset, its position is used in
        		// place of the other marker's.
        		if(q1>0){
        			q = q1;
        		}
        		
        		if(q > p){
        			URLSpan span = new URLSpan(strContent.toString().substring(p + start.length(), q));
        			strContent.setSpan(span, p, q + end.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        			
        			Drawable drawable = context.getResources().getDrawable(R.drawable.link_icon);
        			// The icon is a square sized to the text size minus 2dp; e.g. a 39px text size
        			// at density 3 gives 39 - 6 = 33px per side.
        			drawable.setBounds(0, 0, (int)(size) - (int)ViewUtils.dp2px(context, 2f), (int)(size) - (int)ViewUtils.dp2px(context, 2f));
                    StickerSpan drawableSpan = new StickerSpan(drawable);
        			strContent.setSpan(drawableSpan, p, q + 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        			
        			
        			ReplaceSpan span2 = new ReplaceSpan();
        			strContent.setSpan(span2, q + 6, q + end.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        			
        			// Recursion handles one link per call, so the call depth grows with the number
        			// of links.
        			return addUrlSpan(strContent,q + 1,size);
        			
        		}else{
        			// No end marker after this opening, so the search resumes just past "[url="
        			// and ends once no more openings are found.
        			return addUrlSpan(strContent,p + start.length(),size);
        		}
    		}catch (Exception e) {
				e.printStackTrace();
			}
    		return strContent;
    		
    		
    	}
    	
    	/**
    	 * Pairs each "#" with the next "#" after it and wraps "#...#" in a TopicSpan, then
    	 * continues after the closing mark. For "#a# and #b": span 0–3, then the lone "#" at 8 has
    	 * no partner, so the search moves to 9 and stops.
    	 */
    	private Spannable addTopicSpan(Spannable strContent,int startOffSet,float size)
    	{
    		try{
    			
    			final String s = "#";
    			final String e = "#";
    			if(startOffSet >= strContent.length() || strContent.toString().indexOf(s,startOffSet) < 0){
        			return strContent;
        		}
        		
        		int p = strContent.toString().indexOf(s,startOffSet);
        		int q = strContent.toString().indexOf(e,p+1);
        		
        		
        		if(q > p){
        			TopicSpan span = new TopicSpan(strContent.toString().substring(p , q + 1),null);
        			strContent.setSpan(span, p, q + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        			
        			return addTopicSpan(strContent,q + 1,size);
        			
        		}else{
        			return addTopicSpan(strContent,p + 1,size);
        		}
    		}catch (Exception e) {
				e.printStackTrace();
			}
    		return strContent;
    		
    		
    	}
    }
}
