/*
 * Shows the messages of one conversation in a RecyclerView and marks loaded messages read.
 * loadAllMessagesAsync first uses the messages already held by the cmdConversation extra. If there
 * are none, it takes toId and fromId from the conversation's last message, or keeps the extras,
 * and loads from the per-user message store through a loader with id 0. The background load flags
 * each loaded message read and deleted and saves them in one transaction before handing them to
 * the adapter.
 */
package com.zaltarex.sport;

import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Loader;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltarex.sport.adatper.GymMsgAdapter;
import com.zaltarex.sport.bean.CmdConversation;
import com.zaltarex.sport.bean.CmdMessage;
import com.zaltarex.sport.bean.User;
import com.zaltarex.sport.dao.CmdMessageDao;
import com.zaltarex.sport.dao.DaoFactory;
import com.zaltarex.view.utils.TopBarUtil;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_gym_msg)
public class GymMessageActivity extends BaseActivity {

    public static final String EXTRA_FROM_ID = "fromId";
    public static final String EXTRA_TO_ID = "toId";

    @ViewById(R.id.topbarLeft)
    protected ImageView topbarLeft;

    @ViewById(R.id.topbarRight)
    protected ImageView topbarRight;

    @ViewById(R.id.topbarText)
    protected TextView topbarText;

    @ViewById(R.id.msgList)
    protected RecyclerView msgList;

    @Extra
    protected String toId;

    @Extra
    protected String fromId;

    @Extra
    protected CmdConversation cmdConversation;

    private GymMsgAdapter adapter;

    @AfterViews
    protected void afterViews() {
        topbarText.setText(R.string.title_gym_message);
        topbarRight.setVisibility(View.INVISIBLE);

        TopBarUtil.setTopbarIcon(this, topbarLeft, R.drawable.top_bar_back);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        msgList.setLayoutManager(layoutManager);
        adapter = new GymMsgAdapter(this);
        msgList.setAdapter(adapter);

        loadAllMessagesAsync();
    }

    @Click(R.id.topbarLeft)
    protected void clickBack(View v) {
        finish();
    }

    private void loadAllMessagesAsync() {
        if (cmdConversation != null) {
            List<CmdMessage> messages = cmdConversation.getAllMessages();

            // Messages already in the conversation are shown directly, skipping the store and
            // leaving their read state unchanged.
            if (messages != null && messages.size() > 0) {
                adapter.setData(messages);
                return;
            }

            CmdMessage msg = cmdConversation.getLastMessage();

            // The last message's ids override any ids passed as extras.
            if (msg != null) {
                this.toId = msg.toId;
                this.fromId = msg.fromId;
            }
        }

        // Both ids are needed for the store query; without them the list stays empty.
        if (this.toId == null || this.fromId == null) return;

        // On a later call, loader 0 already exists, so it is forced to rerun the query with the
        // callbacks registered by the first initLoader.
        Loader<List<CmdMessage>> loader = getLoaderManager().getLoader(0);
        if (loader != null)
            loader.forceLoad();
        else {
            getLoaderManager().initLoader(0, null, new LoaderManager.LoaderCallbacks<List<CmdMessage>>() {
                @Override
                public Loader<List<CmdMessage>> onCreateLoader(int id, Bundle args) {
                    Loader<List<CmdMessage>> loader = new AsyncTaskLoader<List<CmdMessage>>(GymMessageActivity.this) {
                        @Override
                        public List<CmdMessage> loadInBackground() {
                            // With no user there is no per-user store to open, so null is returned
                            // and onLoadFinished leaves the list unchanged.
                            User user = ZKApplication.getUser_2();

                            if (user != null) {
                                CmdMessageDao cmdMessageDao = DaoFactory.createCmdMessageDao(getContext(), user.userId);

                                // The ids are read from the activity at load time, so they reflect
                                // any values set in loadAllMessagesAsync.
                                List<CmdMessage> cmdMessages = cmdMessageDao.loadCmdMessages(GymMessageActivity.this.toId, GymMessageActivity.this.fromId);

                                int len = cmdMessages.size();

                                // Each loaded message is flagged read and marked "y" for deleted,
                                // then all are written back in a single transaction by updateInTx,
                                // so the stored rows carry the new flags once the screen has
                                // loaded them.
                                for (int i = 0; i < len; i++) {
                                    CmdMessage item = cmdMessages.get(i);
                                    item.isRead = true;
                                    item.isDeleted = "y";
                                }

                                cmdMessageDao.updateInTx(cmdMessages);

                                return cmdMessages;
                            }

                            return null;
                        }

                        @Override
                        protected void onStartLoading() {
                            super.onStartLoading();
                            // AsyncTaskLoader does not start work by itself; forcing a load here
                            // makes initLoader actually run loadInBackground.
                            forceLoad();
                        }
                    };
                    return loader;
                }

                @Override
                public void onLoadFinished(Loader<List<CmdMessage>> loader, List<CmdMessage> cmdMessages) {
                    // A null or empty result keeps whatever the adapter already shows.
                    if (cmdMessages != null && cmdMessages.size() > 0) {
                        adapter.setData(cmdMessages);
                    }
                }

                @Override
                public void onLoaderReset(Loader<List<CmdMessage>> loader) {

                }
            });
        }
    }
}
