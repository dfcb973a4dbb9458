package com.zaltarex.sport;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.google.gson.Gson;
import com.zaltarex.sport.bean.CmdConversation;
import com.zaltarex.sport.bean.CmdMessage;
import com.zaltarex.sport.bean.InviteMessage;
import com.zaltarex.sport.bean.User;
import com.zaltarex.sport.bean.ZkConversation;
import com.zaltarex.sport.dao.DaoFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The chat list: the logged-in user's chat conversations, newest first, then the stored command
 * messages by sender (gyms), followed by the entries a subclass adds (friend invites). initView and setUpView run in onViewCreated, so the
 * list exists before a subclass's own onViewCreated code. While no chat user is logged in, the
 * error item shows and onConnectionDisconnected is called.
 */
public abstract class ZkBaseConversationListFragment extends Fragment {
	protected ViewGroup errorItemContainer;
	protected ConversationListView conversationListView;
	protected List<ZkConversation> conversationList = new ArrayList<ZkConversation>();
	private View searchBar;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final EMConnectionListener connectionListener = new EMConnectionListener() {
		@Override
		public void onConnected() {
			refreshLater();
		}

		@Override
		public void onDisconnected(int error) {
			refreshLater();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_conversation_list, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView();
		setUpView();
	}

	protected void initView() {
		View root = getView();
		conversationListView = (ConversationListView) root.findViewById(R.id.list);
		searchBar = root.findViewById(R.id.searchWrapper);
		errorItemContainer = new FrameLayout(getActivity());
		errorItemContainer.setVisibility(View.GONE);
		ViewGroup parent = (ViewGroup) conversationListView.getParent();
		parent.addView(errorItemContainer, parent.indexOfChild(conversationListView),
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	protected void setUpView() {
		EMChatManager.getInstance().addConnectionListener(connectionListener);
		refresh();
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	@Override
	public void onDestroyView() {
		EMChatManager.getInstance().removeConnectionListener(connectionListener);
		super.onDestroyView();
	}

	public void setSearchBarVisibility(int visibility) {
		if (searchBar != null) {
			searchBar.setVisibility(visibility);
		}
	}

	protected void onConnectionDisconnected() {
		errorItemContainer.setVisibility(View.VISIBLE);
	}

	/** Reloads the chat and command conversations; the other entries stay. */
	public void refresh() {
		if (conversationListView == null) {
			return;
		}
		List<EMConversation> chats = new ArrayList<EMConversation>();
		for (EMConversation c : EMChatManager.getInstance().getAllConversations().values()) {
			if (c.getLastMessage() != null) {
				chats.add(c);
			}
		}
		Collections.sort(chats, new Comparator<EMConversation>() {
			@Override
			public int compare(EMConversation a, EMConversation b) {
				long ta = a.getLastMessage().getMsgTime(), tb = b.getLastMessage().getMsgTime();
				return ta == tb ? 0 : (ta < tb ? 1 : -1);
			}
		});
		User me = ZKApplication.getUser_2();
		List<CmdConversation> cmds = me == null ? null
				: DaoFactory.createCmdMessageDao(getActivity(), me.userId).loadCmdMessageConversationsLazy(me.userId);
		List<ZkConversation> others = new ArrayList<ZkConversation>();
		for (ZkConversation z : conversationList) {
			if (z.inviteconversation != null) {
				others.add(z);
			}
		}
		conversationList.clear();
		for (EMConversation c : chats) {
			conversationList.add(new ZkConversation(c));
		}
		for (int i = 0; cmds != null && i < cmds.size(); i++) {
			conversationList.add(new ZkConversation(cmds.get(i)));
		}
		conversationList.addAll(others);
		conversationListView.setData(conversationList);
		if (EMChat.getInstance().isLoggedIn()) {
			errorItemContainer.setVisibility(View.GONE);
		} else {
			onConnectionDisconnected();
		}
	}

	private void refreshLater() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (getView() != null) {
					refresh();
				}
			}
		});
	}

	/** A list of ZkConversation rows: name, then the last message and the unread count. */
	public static class ConversationListView extends ListView {
		private final List<ZkConversation> items = new ArrayList<ZkConversation>();
		private final BaseAdapter adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return items.size();
			}

			@Override
			public Object getItem(int position) {
				return items.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = convertView != null ? convertView : LayoutInflater.from(parent.getContext())
						.inflate(android.R.layout.simple_list_item_2, parent, false);
				String[] text = describe(items.get(position));
				((TextView) row.findViewById(android.R.id.text1)).setText(text[0]);
				((TextView) row.findViewById(android.R.id.text2)).setText(text[1]);
				return row;
			}
		};

		public ConversationListView(Context context, AttributeSet attrs) {
			super(context, attrs);
			setAdapter(adapter);
		}

		public void setData(List<ZkConversation> list) {
			items.clear();
			items.addAll(list);
			adapter.notifyDataSetChanged();
		}

		private static String[] describe(ZkConversation z) {
			String name = "", text = "";
			int unread = 0;
			if (z.emconversation != null) {
				EMMessage last = z.emconversation.getLastMessage();
				name = z.emconversation.getUserName();
				try {
					User user = new Gson().fromJson(last.getStringAttribute(
							last.direct == EMMessage.Direct.RECEIVE ? "from" : "to"), User.class);
					if (user != null && user.userName != null && user.userName.length() > 0) {
						name = user.userName;
					}
				} catch (EaseMobException e) {
					// no profile on the message: the chat id stands as the name
				}
				text = last.getBody() == null ? "" : ((TextMessageBody) last.getBody()).getMessage();
				unread = z.emconversation.getUnreadMsgCount();
			} else if (z.cmdconversation != null) {
				CmdMessage last = z.cmdconversation.getLastMessage();
				if (last != null) {
					name = last.fromName;
					text = last.messageContent;
				}
				unread = (int) z.cmdconversation.getUnreadMsgCount();
			} else if (z.inviteconversation != null) {
				InviteMessage last = z.inviteconversation.getLastMessage();
				if (last != null) {
					name = last.userName;
					text = last.content;
				}
				unread = z.inviteconversation.getUnreadMsgCount();
			}
			return new String[] { name, unread > 0 ? "(" + unread + ") " + text : text };
		}
	}
}
