// Stand-in for the chat UI library's EaseChatFragment (com.easemob.easeui.ui): a conversation's messages, a text box and a send button.
package com.easemob.easeui.ui;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.easeui.EaseConstant;
import com.easemob.chat.utils.ChatUtils;
import com.zaltarex.sport.bean.User;

/**
 * Shows the conversation with the "userId" argument, oldest message first, and marks it read.
 * Text to a "chatUser" goes through the app's ChatUtils, which puts both users on the message.
 */
public class EaseChatFragment extends Fragment {
	private String toChatUsername;
	private ArrayAdapter<String> adapter;
	private EditText input;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Builds its views in code and shows text only, where the library inflates its own layout
		// with voice, emoji and picture input.
		toChatUsername = getArguments() == null ? null : getArguments().getString(EaseConstant.EXTRA_USER_ID);
		FragmentActivity context = getActivity();
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		ListView list = new ListView(context);
		list.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
		list.setAdapter(adapter);
		root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		LinearLayout bar = new LinearLayout(context);
		input = new EditText(context);
		input.setHint("Message");
		bar.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		Button send = new Button(context);
		send.setText("Send");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendText(input.getText().toString().trim());
			}
		});
		bar.addView(send);
		root.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		showMessages();
	}

	public void onBackPressed() {
		if (getActivity() != null) {
			getActivity().finish();
		}
	}

	private void showMessages() {
		if (toChatUsername == null || adapter == null) {
			return;
		}
		EMConversation conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		conversation.markAllMessagesAsRead();
		adapter.clear();
		for (EMMessage m : conversation.getAllMessages()) {
			String text = m.getBody() == null ? "" : ((TextMessageBody) m.getBody()).getMessage();
			adapter.add(m.direct == EMMessage.Direct.SEND ? "> " + text : text);
		}
	}

	private void sendText(String text) {
		if (text.length() == 0 || toChatUsername == null) {
			return;
		}
		EMCallBack callBack = new EMCallBack() {
			@Override
			public void onSuccess() {
				done(null);
			}

			@Override
			public void onError(int code, String error) {
				done(error);
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		};
		Parcelable chatUser = getArguments().getParcelable(EaseConstant.EXTRA_CHAT_USER);
		if (chatUser instanceof User) {
			// the app's own sending, which puts both users' profiles on the message
			ChatUtils.sendText(text, (User) chatUser, callBack);
			return;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(text));
		message.setReceipt(toChatUsername);
		EMChatManager.getInstance().sendMessage(message, callBack);
	}

	private void done(final String error) {
		final FragmentActivity activity = getActivity();
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (error == null) {
					input.setText("");
				} else {
					Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
				}
				showMessages();
			}
		});
	}
}
