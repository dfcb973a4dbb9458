/*
 * Shows a course's questions and their replies in one RecyclerView list, where each element of a
 * single Parcelable list is either a CourseQuestion or a NoteReply. getItemViewType picks the row
 * kind from the element's class. onCreateViewHolder inflates one shared layout and shrinks and
 * indents the avatar for replies. onBindViewHolder fills in the text, a relative time, the avatar
 * and the click handlers. The hasReply flag, set on every addData or setData call, decides whether
 * a question row opens the reply screen or reports its author to the OnItemReplyUserClickListener.
 * Rows written by the current user get a delete icon that asks for confirmation through one shared
 * dialog and, once the server accepts, drops the element and redraws the list.
 */
package com.zaltarex.sport.adatper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.transformations.CircleTransformation;
import com.zaltarex.dialog.AlertDialog;
import com.zaltarex.http.Request;
import com.zaltarex.http.ServerError;
import com.zaltarex.http.action.CourseAction;
import com.zaltarex.invitation.SmileUtils;
import com.zaltarex.sport.CourseCommentActivity_;
import com.zaltarex.sport.R;
import com.zaltarex.sport.ZKApplication;
import com.zaltarex.sport.bean.CourseQuestion;
import com.zaltarex.sport.bean.NoteReply;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;
import com.zaltarex.http.action.Urls;

/**
 * clearData, addData and setData do not notify the RecyclerView, so callers must call
 * notifyDataSetChanged after them; only a successful delete redraws the list by itself.
 */
public class CourseCommentAdapter extends RecyclerView.Adapter<CourseCommentAdapter.Holder> {

    /**
     * View type for CourseQuestion elements, and also the fallback, since RecyclerView.Adapter's
     * default getItemViewType returns 0.
     */
    public static final int TYPE_QUESTION = 0;
    public static final int TYPE_REPLY = 1;
    public static final Pattern WEB_URL = Pattern.compile("(http:\\/\\/|ftp:\\/\\/|https:\\/\\/|www.)[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.,@?^=%&amp;:/~\\+#]*[\\w\\-\\@?^=%&amp;/~\\+#])?");


    /* 评论集合*/
    private List<Parcelable> datas;

    /* 课程Activity 对象 */
    Activity activity;

    /**
     * Keeps a second delete request from starting while one is pending. Question rows and reply
     * rows share it, so only one delete of either kind runs at a time. The server callback clears
     * it whatever the result.
     */
    private boolean isOnDelete = false; //false 没有删除
    /**
     * True when the list shows a question with its replies. In that mode question rows are white,
     * do not open the reply screen, and pass their author to lis instead.
     */
    private boolean hasReply = false;
    /**
     * Confirmation dialog built on the first delete click and reused after that; each delete click
     * replaces its click listener so that it acts on the row just tapped.
     */
    private AlertDialog dialog;

    /** 回复用户监听*/
    private OnItemReplyUserClickListener lis;

    public void setOnItemReplyUserClickListener(OnItemReplyUserClickListener lis){
        this.lis = lis;
    }

    public CourseCommentAdapter(Activity activity) {
        this.activity = activity;
        datas = new ArrayList<>();
    }

    public void clearData(){
        datas.clear();
    }

    /**
     * Appends without notifying. hasReple replaces the mode for the whole list, including rows
     * that are already shown.
     */
    public void addData(List<Parcelable> datas,boolean hasReple) {
        this.hasReply = hasReple;
        this.datas.addAll(datas);
    }

    /**
     * Replaces every element; the same rules on hasReple and notifying apply as in addData.
     */
    public void setData(List<Parcelable> datas,boolean hasReple){
        this.hasReply = hasReple;
        this.datas.clear();
        this.datas.addAll(datas);
    }

    @Override
    public int getItemViewType(int position) {
        Parcelable data = datas.get(position);
        if (data instanceof CourseQuestion) return TYPE_QUESTION;
        if (data instanceof NoteReply) return TYPE_REPLY;
        // Elements of any other class fall back to type 0, but onBindViewHolder binds them as
        // neither kind, so the row's views keep their old contents.
        return super.getItemViewType(position);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {

        View root = null;
        if (viewType == TYPE_QUESTION) {
            root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_course_comment, parent, false);
        }
        // Replies reuse the question layout but halve the avatar and triple its left margin so
        // that they sit indented under the question; for example a 40x40 avatar with a left margin
        // of 10 becomes 20x20 with a margin of 30. The cast requires the avatar's parent to be a
        // LinearLayout.
        if (viewType == TYPE_REPLY) {
            root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_course_comment, parent, false);
            ImageView iv = (ImageView) root.findViewById(R.id.iv_head);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iv.getLayoutParams();
            layoutParams.width /= 2;
            layoutParams.height /= 2;
            layoutParams.leftMargin *= 3;
            iv.setLayoutParams(layoutParams);
        }

        return new Holder(root);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final Parcelable item = datas.get(position);
        //　问题
        if (item instanceof CourseQuestion) {
            final CourseQuestion data = (CourseQuestion) item;
            // Author and content are joined with a colon, and setContent renders the result with
            // smileys and web links.
            setContent(activity,holder.tv,data.userName + ":" + data.content);

            /* 设置 时间 */
            Date today = new Date(),day = new Date(data.gmtCreate);
            // Relative time rules: on the same calendar day and hour it shows the minutes elapsed,
            // so now 14:37 and posted 14:05 gives 32分钟前. On the same day but another hour it shows
            // H:mm, such as 9:05. On any other day it shows month-day, shifting getMonth's 0-based
            // month by one, so March 7 shows as 3-7, with no year.
            if (today.getYear() == day.getYear() && today.getMonth() == day.getMonth() && today.getDate() == day.getDate()) {
                if (today.getHours() == day.getHours()) {
                    holder.time.setText((today.getMinutes() - day.getMinutes()) + "分钟前");
                } else {
                    holder.time.setText(day.getHours() + ":" + String.format("%02d",day.getMinutes()));
                }
            } else {
                holder.time.setText((day.getMonth() + 1) + "-" + day.getDate());
            }
            // Outside reply mode a question row links to the reply screen for that question.
            if (!hasReply) {
                holder.itemView.setBackgroundResource(R.drawable.rectangle_button_selector);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // GOTO 回复
                        if (!hasReply) {
                            CourseCommentActivity_.intent(holder.itemView.getContext())
                                    .extra("title", "问题回复")
                                    .extra("courseQuestion",data)
                                    .start();
                        }
                    }
                });
                // Only the current user's own questions get a working delete icon; for other
                // authors the icon is made INVISIBLE, so it still takes space, and is not
                // clickable.
                if (data.userId.equals(ZKApplication.getUser_2().userId)) {
                        // 删除自己的评论
                        holder.delete.setVisibility(View.VISIBLE);
                        holder.delete.setClickable(true);
                        holder.delete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (dialog == null) {
                                    dialog = new AlertDialog(CourseCommentAdapter.this.activity);
                                    dialog.setTitle(R.string.notice);
                                    dialog.setMessageGravity(Gravity.CENTER);
                                    dialog.setMessage(R.string.cm_delete_comment);
                                    dialog.setCancelable(false);
                                }
                                // The listener is set on every click, not only when the dialog is
                                // created, so the shared dialog deletes the row tapped last rather
                                // than the first one.
                                dialog.setOnClickListener(new AlertDialog.OnClickListener() {

                                    @Override
                                    public void onClick(int which, String message) {
                                        // which == 1 counts as confirmation; any other value
                                        // leaves the row alone.
                                        if (which == 1) {
                                            /* 发送服务请求，刷新评论列表 */
                                            if (!isOnDelete){
                                                isOnDelete = true;
                                                CourseAction action = new CourseAction(holder.itemView.getContext());
                                                action.deleteCourseQuestion(data.id, new Request.OnResultListener<Boolean>() {
                                                    @Override
                                                    public void onResult(int i, ServerError serverError, Boolean aBoolean, Object... objects) {
                                                        isOnDelete = false;
                                                        // On result code 1 the element is removed from datas
                                                        // by equals and the whole list is redrawn. On any
                                                        // other code the row stays, and because isOnDelete
                                                        // was already cleared the user can try again.
                                                        if (i == 1){
                                                            datas.remove(data);
                                                            notifyDataSetChanged();
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    }
                                });
                                dialog.show();
                            }
                        });
                    }else{
                    holder.delete.setVisibility(View.INVISIBLE);
                    holder.delete.setClickable(false);
                }
            }else{
                // In reply mode the question row is a plain white row; a click passes its author's
                // id and name to lis and does nothing when no listener is set.
                holder.itemView.setBackgroundColor(Color.WHITE);
                /* 设置Item 点击事件 */
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (lis != null) lis.onItemUserClick(data.userId,data.userName);
                    }
                });
            }

            /* 设置头像 */
            Glide.with(holder.itemView.getContext())
                    .load(Urls.DOWNLOAD_IMG + data.userIcon)
                    .placeholder(R.drawable.loader)
                    .error(R.drawable.loader)
                    .transform(new CircleTransformation(holder.itemView.getContext()))
                    .into(holder.iv);

        }
        // 回复
        if (item instanceof NoteReply) {
            final NoteReply data = (NoteReply) item;
            // A reply with no target user reads "name 回复:text"; a reply with a target reads "name
            // 回复 target:text".
            if (data.getToUserName() == null){
                setContent(activity,holder.tv,data.getUserName() + " 回复:" + data.getReplyContent());
            } else {
                setContent(activity,holder.tv,data.getUserName() + " 回复 " +
                        data.getToUserName() + ":" + data.getReplyContent());
            }

            // Uses the same relative-time rules as questions, applied to the reply's creation
            // time.
            Date today = new Date(),day = new Date(data.getGmtCreate());
            if (today.getYear() == day.getYear() && today.getMonth() == day.getMonth() && today.getDate() == day.getDate()) {
                if (today.getHours() == day.getHours()) {
                    holder.time.setText((today.getMinutes() - day.getMinutes()) + "分钟前");
                } else {
                    holder.time.setText(day.getHours() + ":" + String.format("%02d",day.getMinutes()));
                }
            } else {
                holder.time.setText((day.getMonth() + 1) + "-" + day.getDate());
            }

            /* 设置 Item 点击事件 */
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (lis != null) lis.onItemUserClick(data.getUserId(),data.getUserName());
                }
            });


            // 删除
            if (data.getUserId().equals(ZKApplication.getUser_2().userId)) {
                // Reply rows get the same owner check as questions, but they get it in both modes,
                // whatever hasReply is.
                holder.delete.setVisibility(View.VISIBLE);
                holder.delete.setClickable(true);
                holder.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog == null) {
                            dialog = new AlertDialog(CourseCommentAdapter.this.activity);
                            dialog.setTitle(R.string.notice);
                            dialog.setMessageGravity(Gravity.CENTER);
                            dialog.setMessage(R.string.cm_delete_comment);
                            dialog.setCancelable(false);
                        }
                        dialog.setOnClickListener(new AlertDialog.OnClickListener() {

                            @Override
                            public void onClick(int which, String message) {
                                if (which == 1) {
                                    /* 发送服务请求，刷新评论列表 */
                                    if (!isOnDelete){
                                        isOnDelete = true;
                                        CourseAction action = new CourseAction(holder.itemView.getContext());
                                        // Deletes through the reply call using the reply's id; the
                                        // result is handled the same way as in the question
                                        // branch.
                                        action.deleteCourseQuestionReply(data.getId(), new Request.OnResultListener<Boolean>() {
                                            @Override
                                            public void onResult(int i, ServerError serverError, Boolean aBoolean, Object... objects) {
                                                isOnDelete = false;
                                                if (i == 1){
                                                    datas.remove(data);
                                                    notifyDataSetChanged();
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        });
                        dialog.show();
                    }
                });
            }else {
                holder.delete.setVisibility(View.INVISIBLE);
                holder.delete.setClickable(false);
            }


            // 头像
            Glide.with(holder.itemView.getContext())
                    .load(Urls.DOWNLOAD_IMG + data.getUserAvatar())
                    .placeholder(R.drawable.loader)
                    .error(R.drawable.loader)
                    .transform(new CircleTransformation(holder.itemView.getContext()))
                    .into(holder.iv);
        }
    }

    /** 监听 点击事件 */
    public static interface OnItemReplyUserClickListener{
        /** 用户点击的回调函数
         * @param userId 用户id
         * @param userName 用户 name
         * */
        public void onItemUserClick(String userId, String userName);

    }


    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Caches the four views of item_course_comment; both row kinds use it because they share that
     * layout.
     */
    static class Holder extends RecyclerView.ViewHolder {

        ImageView iv;
        TextView tv;
        TextView time;
        ImageView delete;
        public Holder(View itemView) {
            super(itemView);

            iv = (ImageView) itemView.findViewById(R.id.iv_head);
            tv = (TextView) itemView.findViewById(R.id.tv_text);
            time = (TextView) itemView.findViewById(R.id.tv_time);
            delete = (ImageView) itemView.findViewById(R.id.iv_delete);
        }
    }

    /**
     * SmileUtils turns emoticon codes into images at size 14, and then Linkify adds links for
     * WEB_URL matches in the resulting text.
     */
    private void setContent(Context context,TextView comment, String content) {
        Spannable commentTextSpan = SmileUtils.getSmiledText(context,content, 14);
        comment.setText(commentTextSpan);
        /* 设置 超链接*/
        Linkify.addLinks(comment, WEB_URL,null);
    }
}
