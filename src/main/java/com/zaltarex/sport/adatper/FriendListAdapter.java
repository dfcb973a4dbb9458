/*
 * Lists friends in a ListView grouped under letter headers by turning a source list of Friend
 * objects into FriendItemBean rows, each either a friend or a header. Most mutators change the
 * friends list and then call sortList, which sorts it and rebuilds all rows from scratch.
 * addDataNonSort and addDataNonSortAndStack instead append rows directly and skip friends, so the
 * next sortList drops those rows. getView reads each row's type to inflate or recycle the matching
 * layout. Only hasHeader notifies the view, so callers must call notifyDataSetChanged after any
 * other change.
 */
package com.zaltarex.sport.adatper;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltarex.sport.R;
import com.zaltarex.sport.bean.Friend;
import com.zaltarex.sport.bean.utils.FriendComparator;
import com.zaltarex.utils.AppUtil;
import com.zaltarex.view.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import com.zaltarex.http.action.Urls;

public class FriendListAdapter extends BaseAdapter {

	public static final int TYPE_FRIENDS = 0;
	public static final int TYPE_WORDS = 1;
	
	private Context context;
	private Date date;
	/**
	 * Rows actually shown, in order; sortList builds them from friends, or addNonSort appends
	 * them.
	 */
	private List<FriendItemBean> friendItemBeans; 
	/**
	 * Source friends; only sortList turns them into rows.
	 */
	private List<Friend> friends;
	private boolean hasHeader = false; //  顶部是否需要一个表头
	
	
	public FriendListAdapter(Context context){
		this.context = context;
		date = new Date();
		friendItemBeans = new ArrayList<FriendItemBean>();
		friends = new ArrayList<Friend>();
	}
	
	public void removeData(Friend data){
		friends.remove(data);
		sortList();
	}
	
	public void clearData(){
		friends.clear();
		sortList();
	}
	
	public void removeDatas(List<Friend> datas){
		friends.removeAll(datas);
		sortList();
	}
	
	public synchronized void addData(Friend data){
		friends.add(data);
		sortList();
	}
	
	public synchronized void addDataNonSort(List<Friend> datas){
		addNonSort(true,datas);

	}
	
	public synchronized void addDataNonSortAndStack(List<Friend> datas){
		addNonSort(false,datas);
	}

	public synchronized void setData(List<Friend> datas){
		friends.clear();
		if (datas != null){
			friends.addAll(datas);
		}
		sortList();
	}
	
	/**
	 * Empties both lists directly without running sortList; the result is the same as clearData,
	 * which leaves no rows either.
	 */
	public synchronized void clear(){
		friends.clear();
		friendItemBeans.clear();
	}
	
	/**
	 * Appends friends as rows after the current ones, with no sorting or grouping. When stack is
	 * true an other-account header row comes first. A null list adds nothing, not even the header.
	 */
	private void addNonSort(boolean stack,List<Friend> friends){
		
		if (friends != null){
			
			if (stack){
				FriendItemBean headerBean = new FriendItemBean();
				headerBean.data = context.getString(R.string.other_account);
				headerBean.type = TYPE_WORDS;
				friendItemBeans.add(headerBean);
			}

			for (Friend friend : friends){
				FriendItemBean friendBean = new FriendItemBean();
				friendBean.data = friend;
				friendBean.type = TYPE_FRIENDS;
				friendItemBeans.add(friendBean);
			}
		}
	}
	
	
    /**
     * Rebuilds every row from friends. It sorts them with FriendComparator and starts a new header
     * whenever a friend's first upper-cased pinyin character is greater than the last header's. A
     * friend with null or empty pinyin is keyed by a space.
     */
    public void sortList() {
        friendItemBeans.clear();
        if (friends != null) {
            Collections.sort(friends, new FriendComparator());
            char lastWord = 0;
            boolean hasSpecial = false;
            for (Friend friend : friends) {
                String pingyin = friend.pinyin;
                if (TextUtils.isEmpty(pingyin)) {
                    pingyin = " ";
                } else {
                    pingyin = pingyin.toUpperCase(Locale.getDefault());
                }
                char first = pingyin.toCharArray()[0];
                // Grouping only holds if the comparator orders friends by this character; a friend
                // whose character is not above lastWord is appended at the end, under whatever
                // header came last.
                if (first > lastWord) {
                    lastWord = first;
                    FriendItemBean letterBean = new FriendItemBean();
                    if (lastWord >= 'A' && lastWord <= 'Z') {
                        letterBean.data = lastWord;
                        letterBean.type = TYPE_WORDS;
                        friendItemBeans.add(letterBean);
                        FriendItemBean itemBean = new FriendItemBean();
                        itemBean.data = friend;
                        itemBean.type = TYPE_FRIENDS;
                        friendItemBeans.add(itemBean);
                    }else{
                        if (!hasSpecial){
                            letterBean.data = '#';
                            letterBean.type = TYPE_WORDS;
                            friendItemBeans.add(0,letterBean);
                            hasSpecial = true;
                        }
                        FriendItemBean itemBean = new FriendItemBean();
                        itemBean.data = friend;
                        itemBean.type = TYPE_FRIENDS;
                        friendItemBeans.add(1,itemBean);
                    }
                } else {
                    FriendItemBean itemBean = new FriendItemBean();
                    itemBean.data = friend;
                    itemBean.type = TYPE_FRIENDS;
                    friendItemBeans.add(itemBean);
                }
            }
        }
    }
	
	
	 private void sortList1() {
    	 friendItemBeans.clear();
         if (friends != null) {
        	Collections.sort(friends, new FriendComparator());
    		char lastWord = '#';
    		for (Friend friend : friends){
    			String pingyin = friend.pinyin;
    			pingyin = pingyin.toUpperCase();
    			if (pingyin.toCharArray().length != 0){
    				char first = pingyin.toCharArray()[0];
    				if (first > lastWord){
    					lastWord = first;
    					FriendItemBean itemBean = new FriendItemBean();
        				if(lastWord >= 'A' && lastWord <= 'Z'){
        					itemBean.data = lastWord;
        				}else{
        					itemBean.data = '#';
        				}
        				itemBean.type = TYPE_WORDS;
        				friendItemBeans.add(itemBean);
    				}
    				FriendItemBean itemBean = new FriendItemBean();
    				itemBean.data = friend;
    				itemBean.type = TYPE_FRIENDS;
    				friendItemBeans.add(itemBean);
    			}
    		}
         }
    }
	
	/**
	 * 	true 需要标头
	 * @param hasHeader
	 */
	public void hasHeader(boolean hasHeader){
		this.hasHeader = hasHeader;
		notifyDataSetChanged();
	}
	
	@Override
	public boolean isEmpty() {
		// When a header is requested the adapter never reports empty, so the list does not switch
		// to its empty view even with no rows; otherwise it is empty when getCount() is 0.
		return hasHeader ? false : super.isEmpty();
	}
	

	@Override
	public int getCount() {
		return friendItemBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return friendItemBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id, so ids change whenever the rows are rebuilt.
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		return friendItemBeans.get(position).type;
	}

	@Override
	public int getViewTypeCount() {
		// Must cover both type constants, which also serve as the view-type indexes 0 and 1 that
		// ListView expects.
		return 2;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		int itemType = getItemViewType(position);
		
		// A recycled convertView already has the layout and holder for itemType, because ListView
		// only recycles views within the same type.
		if (convertView == null){
			switch (itemType){
			  case TYPE_FRIENDS:
				  convertView = View.inflate(parent.getContext(), R.layout.activity_search_list_item, null);
		          Holder itemHolder = new Holder(convertView);
		          convertView.setTag(itemHolder);
				  break;
			  case TYPE_WORDS:
				  convertView = View.inflate(parent.getContext(), R.layout.activity_search_list_section, null);
				  SectionHolder sectionHolder = new SectionHolder(convertView);
				  convertView.setTag(sectionHolder);
				  break;
			}

		}
		
		switch (itemType){
		  case TYPE_FRIENDS:

			  FriendItemBean friendItemBean = friendItemBeans.get(position);
			  Friend friend = (Friend) friendItemBean.data;
			  Holder itemHolder = (Holder) convertView.getTag();

			  itemHolder.tvName.setText("" + friend.userName);

			  if(date == null) date = new Date();
			  itemHolder.tvAge.setText(friend.age + context.getString(R.string.unit_age));
			  itemHolder.tvStep.setText(friend.totalSteps + context.getString(R.string.unit_step));
			  itemHolder.tvLocation.setText("" + friend.address);

			  String flag = AppUtil.getTimeString(context,friend.gmtModify);
			  // Distance and last-modified time share the flag line, separated by three spaces;
			  // distance must not be null, because doubleValue is called on it.
			  itemHolder.flag.setText(AppUtil.getDistanceString(friend.distance.doubleValue()) + "   " + flag);

			  Glide.with(context)
					  .load(Urls.DOWNLOAD_IMG + friend.headIcon)
					  .into(itemHolder.ivHead);
			  break;
		  case TYPE_WORDS:
			  // Header data is a Character for letters and '#', or the other-account String from
			  // addNonSort; toString handles both.
			  String letter = friendItemBeans.get(position).data.toString();
			  SectionHolder sectionHolder = (SectionHolder) convertView.getTag();
			  sectionHolder.tvLetter.setText("" + letter);
			  break;
		}

		return convertView;
	}
	
	private class Holder{

		ImageView ivHead;
		TextView tvName;
		TextView tvAge;
		TextView tvStep;
		TextView tvLocation;
		TextView flag;
		
		public Holder (View convertView){
			ivHead = (ImageView) convertView.findViewById(R.id.iv_frienditem_head);
			tvName = (TextView) convertView.findViewById(R.id.tv_frienditem_name);
			tvAge = (TextView) convertView.findViewById(R.id.tv_frienditem_age);
			tvStep = (TextView) convertView.findViewById(R.id.tv_frienditem_step);
			tvLocation = (TextView) convertView.findViewById(R.id.tv_frienditem_location);
			flag = (TextView) convertView.findViewById(R.id.tv_frienditem_flag);
		    // Puts the location icon to the left of the flag text at size 12, once for each
		    // inflated row.
		    ViewUtils.setDrawableLeft(flag, R.drawable.location_y, 12);
			
		}
	}
	
	private class SectionHolder{
		TextView tvLetter;
		public SectionHolder(View convertView){
			tvLetter = (TextView) convertView.findViewById(R.id.tv_applysection_letter);
		}
	}
	
	/**
	 * One displayed row: either TYPE_FRIENDS with a Friend in data, or TYPE_WORDS with a header
	 * label in data.
	 */
	public static class FriendItemBean{

		private int type;
		private Object data;
		
		public int getType(){
			return type;
		}
		
		public Object getData(){
			return data;
		}
	}
}
