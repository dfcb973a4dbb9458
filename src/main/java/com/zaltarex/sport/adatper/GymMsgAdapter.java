/*
 * Shows gym notification messages in a RecyclerView, one card per CmdMessage. The adapter only
 * passes the activity and the message to each holder's setData, which fills the title, body,
 * optional link and sender icon. The holder keeps both so that a tap on the link can open
 * WebPageActivity_ with the message's title and url.
 */
package com.zaltarex.sport.adatper;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltarex.sport.R;
import com.zaltarex.sport.WebPageActivity_;
import com.zaltarex.sport.bean.CmdMessage;

import java.util.List;
import com.zaltarex.http.action.Urls;

public class GymMsgAdapter extends RecyclerView.Adapter<GymMsgAdapter.GymMsgViewHolder> {
	private List<CmdMessage> messages;
	private Activity activity;

	public GymMsgAdapter(Activity activity) {
		this.activity = activity;
	}

	public void setData(List<CmdMessage> messages) {
		// A null list is ignored and the previous one stays shown.
		if (messages != null) {
			this.messages = messages;
			notifyDataSetChanged();
		}
	}

	@Override
	public GymMsgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new GymMsgViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gym_msg, parent, false));
	}

	@Override
	public void onBindViewHolder(GymMsgViewHolder holder, int position) {
		holder.setData(activity, messages.get(position));
	}

	@Override
	public int getItemCount() {
		return messages != null ? messages.size() : 0;
	}

	static class GymMsgViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		private Activity activity;
		private CmdMessage msg;

		private ImageView icon;
		private TextView unreadMsgCount;
		private TextView title;
		private TextView info;
		private TextView urlText;

		public GymMsgViewHolder(View itemView) {
			super(itemView);
			icon = (ImageView) itemView.findViewById(R.id.icon);
			unreadMsgCount = (TextView) itemView.findViewById(R.id.unreadMsgCount);
			title = (TextView) itemView.findViewById(R.id.title);
			info = (TextView) itemView.findViewById(R.id.info);
			urlText = (TextView) itemView.findViewById(R.id.urlText);
		}

		public void setData(Activity activity, CmdMessage msg) {
			this.activity = activity;
			this.msg = msg;

			// The card shows the sender's name when the message has no title.
			if (!TextUtils.isEmpty(msg.messageTitle)) {
				title.setText(msg.messageTitle);
			} else {
				title.setText(msg.fromName);
			}
			info.setText(msg.messageContent);
			// The link row is hidden when there is no url, and only a visible link gets the click
			// handler during this bind.
			if (!TextUtils.isEmpty(msg.url)) {
				urlText.setVisibility(View.VISIBLE);
				urlText.setText(msg.url);
				urlText.setOnClickListener(this);
			} else {
				urlText.setVisibility(View.GONE);
			}
			if (msg.fromIcon != null) {
				if (msg.fromIcon.startsWith("drawable://")) {
					String resStr = msg.fromIcon.substring("drawable://".length());
					if (TextUtils.isDigitsOnly(resStr)) {
						int resId = Integer.valueOf(resStr);
						Glide.with(activity).load(resId).placeholder(R.drawable.message_notice).error(R.drawable.message_notice).into(icon);
					} else {
						Glide.with(activity).load(Urls.DOWNLOAD_IMG + msg.fromIcon).placeholder(R.drawable.message_notice).error(R.drawable.message_notice).into(icon);
					}
				} else {
					Glide.with(activity).load(Urls.DOWNLOAD_IMG + msg.fromIcon).placeholder(R.drawable.message_notice).error(R.drawable.message_notice).into(icon);
				}
			} else {
				// Without an icon the notice drawable is loaded directly.
				Glide.with(activity).load(R.drawable.message_notice).into(icon);
			}
		}

		@Override
		public void onClick(View v) {
			if (msg != null) {
				switch (v.getId()) {
					// The holder listens only on urlText, so this is the one case handled. The
					// page title passed is messageTitle even when the card shows fromName.
					case R.id.urlText:

						WebPageActivity_.intent(activity).extra("title", msg.messageTitle).extra("url", msg.url).start();
						break;

				}
			}
		}
	}
}
