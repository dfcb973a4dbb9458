/*
 * Shows incoming friend requests in a list and lets the user accept or refuse the ones still
 * pending. The owning activity passes the list to setData, which sorts it in place; getView then
 * binds one row per message and picks the text and button visibility from the message state. An
 * accept or refuse click calls UserAction.handleFriendRequest with code 3 or 2. On success it
 * drops the message from the shared list, sends a broadcast, and either refreshes the rows or
 * closes the activity once the list is empty.
 */
package com.zaltarex.sport.adatper;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltarex.content.BroadcastUtil;
import com.zaltarex.http.Request;
import com.zaltarex.http.ServerError;
import com.zaltarex.http.action.UserAction;
import com.zaltarex.sport.FriendMessageListActivity;
import com.zaltarex.sport.R;
import com.zaltarex.sport.bean.InviteMessage;

import java.util.Collections;
import java.util.List;
import com.zaltarex.http.action.Urls;

public class FriendMessageListAdatper extends BaseAdapter {

	private List<InviteMessage> messages;

	/**
	 * Also serves as the Glide context and the source of strings, and the click callbacks call its
	 * show, dismiss and finish.
	 */
	private FriendMessageListActivity activity;

	public FriendMessageListAdatper(FriendMessageListActivity friendApplyActivity) {
		activity = friendApplyActivity;
	}

	public void setData(List<InviteMessage> messages) {
		// Collections.sort reorders the caller's own list, so InviteMessage must be Comparable; a
		// null list is stored without signalling a change.
		this.messages = messages;
		if (this.messages != null) {
			Collections.sort(this.messages);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return messages != null ? messages.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return messages != null ? messages.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are recycled: a row is inflated only when none is offered, and its ViewHolder rides
		// in the view tag so later binds skip the findViewById lookups.
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.activity_friend_message_list_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			final InviteMessage message = messages.get(position);
			// state 2: refused, state 3: accepted
			if (message.state == 2) {
				Glide.with(activity).load(Urls.DOWNLOAD_IMG + message.headIcon).into(holder.headIcon);
				holder.message.setText(activity.getString(R.string.invite_message_berefuse, message.userName));
				// INVISIBLE rather than GONE keeps the space of the button area, so the row layout
				// does not shift between answered and pending states.
				holder.buttons.setVisibility(View.INVISIBLE);
			} else if (message.state == 3) {
				Glide.with(activity).load(Urls.DOWNLOAD_IMG + message.headIcon).into(holder.headIcon);
				holder.message.setText(activity.getString(R.string.invite_message_beaccept, message.userName));
				holder.buttons.setVisibility(View.INVISIBLE);
			} else {
				Glide.with(activity).load(Urls.DOWNLOAD_IMG + message.headIcon).into(holder.headIcon);
				holder.message.setText(activity.getString(R.string.invite_message_beadd, message.userName));
				holder.buttons.setVisibility(View.VISIBLE);
				// The row's current message goes into the button tag because the view is reused,
				// and the click reads it from the tag.
				holder.accept.setTag(message);
				holder.accept.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						activity.show(false, activity.getString(R.string.invite_handle));

						final InviteMessage message = (InviteMessage) v.getTag();
						UserAction action = new UserAction(activity);
						// 3 is the same code the list uses for an accepted request. The callback
						// dismisses the indicator on every outcome, and a null or false result
						// leaves the row in place.
						action.handleFriendRequest(message.id, 3, new Request.OnResultListener<Boolean>() {
							@Override
							public void onResult(int resultCode, ServerError error, Boolean result, Object... tag) {
								activity.dismiss();

								boolean res = result == null ? false : result;
								if (res) {
									messages.remove(message);
									Intent intent = new Intent("com.zaltarex.sport.ACTION_ACCEPTFRIEND");
									BroadcastUtil.sendBroadcast(activity, intent);
									// Once the last request is handled the activity closes instead
									// of showing an empty list.
									if (getCount() == 0) {
										activity.finish();
									} else {
										notifyDataSetChanged();
									}
								}
							}
						});
					}
				});

				holder.refuse.setTag(message);
				holder.refuse.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						activity.show(false, activity.getString(R.string.invite_handle));

						final InviteMessage message = (InviteMessage) v.getTag();
						UserAction action = new UserAction(activity);
						// 2 is the refused code; success mirrors the accept path but broadcasts
						// the refuse action.
						action.handleFriendRequest(message.id, 2, new Request.OnResultListener<Boolean>() {
							@Override
							public void onResult(int resultCode, ServerError error, Boolean result, Object... tag) {
								activity.dismiss();

								boolean res = result == null ? false : result;
								if (res) {
									messages.remove(message);
									Intent intent = new Intent("com.zaltarex.sport.ACTION_REFUSEFRIEND");
									BroadcastUtil.sendBroadcast(activity, intent);
									if (getCount() == 0) {
										activity.finish();
									} else {
										notifyDataSetChanged();
									}
								}
							}
						});
					}
				});
			}

		} catch (Exception e) {
			// Any failure while binding is only logged, and the row is returned as far as it was
			// filled.
			e.printStackTrace();
		}
		return convertView;
	}

	public static class ViewHolder {

		private ImageView headIcon;

		private TextView message;

		private LinearLayout buttons;

		private Button accept;

		private Button refuse;

		InviteMessage inviteMessage;

		public ViewHolder(View view) {
			headIcon = (ImageView) view.findViewById(R.id.headIcon);
			message = (TextView) view.findViewById(R.id.message);
			buttons = (LinearLayout) view.findViewById(R.id.buttons);
			accept = (Button) view.findViewById(R.id.accept);
			refuse = (Button) view.findViewById(R.id.refouse);
		}
	}

}
