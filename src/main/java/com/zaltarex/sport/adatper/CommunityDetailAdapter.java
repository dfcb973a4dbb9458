/*
 * Feeds a list view with the replies to one community post, showing each reply as a single
 * TextView with the author's name, an optional target name and the reply text, with emoticons
 * substituted, tappable name spans and linked web addresses. The activity supplies the post and
 * the current user's ID, and setData supplies the list and redraws it. Tapping a row either offers
 * to delete it, if the current user wrote it, or passes it to the activity to answer. A confirmed
 * deletion calls the server; on success it lowers the post's reply count, drops the row and has
 * the activity refresh its count.
 */
package com.zaltarex.sport.adatper;

import android.content.Context;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltarex.dialog.AlertDialog;
import com.zaltarex.dialog.ProgressDialog;
import com.zaltarex.http.Request;
import com.zaltarex.http.ServerError;
import com.zaltarex.http.action.NoteAction;
import com.zaltarex.invitation.SmileUtils;
import com.zaltarex.sport.CommunityDetailActivty;
import com.zaltarex.sport.R;
import com.zaltarex.sport.UserInfoActivity_;
import com.zaltarex.sport.ZKApplication;
import com.zaltarex.sport.bean.Note;
import com.zaltarex.sport.bean.NoteReply;
import com.zaltarex.text.style.NameSpan;
import com.zaltarex.view.utils.ViewUtils;

import java.util.List;
import java.util.regex.Pattern;

/**
 * 社区的帖子回复列表
 */
public class CommunityDetailAdapter extends BaseAdapter implements NameSpan.OnNameClickListener {
    /**
     * URL过滤
     */
    public static final Pattern WEB_URL = Pattern.compile("(http:\\/\\/|ftp:\\/\\/|https:\\/\\/|www.)[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.,@?^=%&amp;:/~\\+#]*[\\w\\-\\@?^=%&amp;/~\\+#])?");

    /**
     * Used as the Context for text and dialogs, and called back to show the keyboard, set the
     * reply target and refresh the reply count.
     */
    private CommunityDetailActivty activity;

    /**
     * 话题
     */
    private Note note;

    /**
     * 我的ID
     */
    private String myUserId;

    /**
     * Held by reference, not copied: a successful delete removes from this same list, so the
     * caller's list shrinks too.
     */
    private List<NoteReply> datas;

    public CommunityDetailAdapter(CommunityDetailActivty activity, Note note, String myUserId) {
        this.activity = activity;
        this.note = note;
        this.myUserId = myUserId;
    }

    /**
     * 设置数据
     */
    public void setData(List<NoteReply> datas) {
        // A null list is allowed and shows as an empty list through getCount.
        this.datas = datas;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Zero when no data is set, so getView is never asked for a row while datas is null.
        return datas != null ? datas.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return datas != null ? datas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so IDs shift when a reply is deleted.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so padding is set only once when the TextView is created, and all
        // content, tags and listeners are reset below on every call.
        if(convertView == null){
            convertView = new TextView(parent.getContext());
            // 10dp sideways and a third of that (integer division) top and bottom.
            int padding = (int)ViewUtils.dp2px(parent.getContext(), 10);
            convertView.setPadding(padding, padding / 3, padding, padding / 3);
        }

        setContent(activity, (TextView)convertView, datas.get(position));

        return convertView;
    }

    /**
     * 显示内容
     */
    private void setContent(Context context, TextView comment, final NoteReply r) {
        comment.setMovementMethod(LinkMovementMethod.getInstance());
        Spannable commentTextSpan;
        // A non-empty target user ID marks an answer to someone; otherwise the row is a plain
        // comment on the post.
        if (r.getToUserId() != null && !"".equals(r.getToUserId())) {
            //回复
            String commentText = new StringBuilder().append(r.getUserName()).append(context.getResources().getString(R.string.note_reply)).append(r.getToUserName()).append(":").append(r.getReplyContent()).toString();
            commentTextSpan = SmileUtils.getSmiledText(context, commentText);//以文字替换表情
            NameSpan namespan = new NameSpan(r.getUserName(), r.getUserId(), false, note, r);
            namespan.setOnNameClickListener(this);
            // The first span covers only the author's name, e.g. "Ann" spans 0 to 3.
            commentTextSpan.setSpan(namespan, 0, r.getUserName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The target name's offsets assume a one-character separator when note_reply is "@"
            // and two characters otherwise. With "Ann@Bob:hi" the span runs from 4 to 8, covering
            // "Bob:".
            if ("@".equals(context.getResources().getString(R.string.note_reply))) {
                namespan = new NameSpan(r.getToUserName(), r.getToUserId(), true, note, r);
                namespan.setOnNameClickListener(this);
                commentTextSpan.setSpan(namespan, r.getUserName().length() + 1,
                        r.getUserName().length() + 1 + r.getToUserName().length() + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                namespan = new NameSpan(r.getToUserName(), r.getToUserId(), true, note, r);
                namespan.setOnNameClickListener(this);
                commentTextSpan.setSpan(namespan, r.getUserName().length() + 2,
                        r.getUserName().length() + 2 + r.getToUserName().length() + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else {
            //评论
            String commentText = new StringBuilder().append(r.getUserName()).append(":").append(r.getReplyContent()).toString();
            commentTextSpan = SmileUtils.getSmiledText(context, commentText);//以文字替换表情
            NameSpan namespan = new NameSpan(r.getUserName(), r.getUserId(), false, note, r);
            namespan.setOnNameClickListener(this);
            // Here the span also takes in the colon, e.g. "Ann:hi" spans 0 to 4.
            commentTextSpan.setSpan(namespan, 0, r.getUserName().length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        comment.setText(commentTextSpan);
        // Runs after setText so link spans are added to the text already shown.
        Linkify.addLinks(comment,WEB_URL, null);//匹配网址链接

        comment.setTag(note);
        // The reply is stored under a keyed tag, so a recycled row's click handler reads the reply
        // it currently shows rather than one captured earlier.
        comment.setTag(R.integer.tag, r);

        // Only the current user's own replies get the delete flow, and a null user ID always falls
        // to the reply flow.
        if (myUserId != null && myUserId.equals(r.getUserId())) {
            //可删除
            comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //删除回复

                    if (dialog == null) {
                        dialog = new AlertDialog(activity);
                        dialog.setTitle(R.string.notice);
                        dialog.setMessageGravity(Gravity.CENTER);
                        dialog.setMessage(R.string.cm_delete_comment);
                        dialog.setCancelable(false);
                    }

                    // The dialog is shared, so its listener is replaced on every tap to make the
                    // confirmation act on this row's reply.
                    dialog.setOnClickListener(new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(int which, String string) {
                            // Only button index 1 starts the deletion; any other choice just
                            // closes the dialog.
                            if (which == 1) {
                                NoteAction action = new NoteAction(activity);
                                if (pdialog == null) {
                                    pdialog = new ProgressDialog(activity);
                                }
                                pdialog.setMessage(R.string.deleting);
                                pdialog.show();
                                action.deleteReply(r.getId(), new Request.OnResultListener<Boolean>() {
                                    @Override
                                    public void onResult(int status, ServerError error, Boolean result, Object... objs) {
                                        if (pdialog != null && pdialog.isShowing()){
                                            pdialog.cancel();
                                        }
                                        // A null result counts as failure.
                                        Boolean b = (result == null ? false : result);
                                        if (status == 1 && b) {
                                            //删除回复

                                            note.setReplySize(note.getReplySize() - 1);
                                            // Removal is by object equality with the captured
                                            // reply, not by position, which may have shifted while
                                            // the request ran.
                                            datas.remove(r);
                                            CommunityDetailAdapter.this.notifyDataSetChanged();

                                            //更新回复数量
                                            activity.refreshCommentCount();
                                        } else {//删除失败
                                            Toast.makeText(activity, R.string.delete_failure, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                        }
                    });

                    dialog.show();
                }
            });
        } else {
            comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //回复
                    activity.showKeyboard();
                    NoteReply r = (NoteReply) v.getTag(R.integer.tag);
                    activity.setToReply(r);
                }
            });
        }
    }

    @Override
    public void onNameClick(View view, String userName, String userId, boolean isReplyed, Note note, NoteReply reply) {
        if (ZKApplication.getUser_2() != null) {
            // Opens the tapped name's profile, doing nothing while getUser_2 returns null.
            UserInfoActivity_.intent(activity).extra("userId", userId).start();
        }
    }

    /**
     * Both dialogs are created lazily on first use and then reused by every row.
     */
    private ProgressDialog pdialog = null;
    private AlertDialog dialog = null;
}
