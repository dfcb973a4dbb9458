/*
 * Shows a one-button notice built from the dialog_notice layout: a title row, a divider, a message
 * and a confirm button. Every constructor runs init first, which inflates the layout and caches
 * the views, so the setters can be called right after construction and before show. Pressing
 * confirm dismisses the dialog and then passes the message's current text to the optional
 * OnClickListener. Constructors that take only a message hide the title row, while those given a
 * title keep it. The back key can be switched off with setBackEnable.
 */
package com.zaltarex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaltarex.sport.R;

/**
 * 一个普通的通知提示框
 */
public class NoticeDialog extends Dialog {
    TextView title;
    TextView message;
    Button confirm;
    View divider;
    /**
     * When false, onBackPressed does nothing, so the back key cannot close the dialog.
     */
    boolean backEnable = true;

    /**
     * Optional; while null, confirm only dismisses.
     */
    private OnClickListener listener;

    public NoticeDialog(Context context) {
        super(context, R.style.DialogFloatingWithWhiteCornerBackground);
        init();
    }

    public NoticeDialog(Context context, int theme) {
        super(context, theme);
        init();
    }

    public NoticeDialog(Context context, String title, String message) {
        super(context, R.style.DialogFloatingWithWhiteCornerBackground);
        init();
        setTitle(title);
        setMessage(message);
        setCanceledOnTouchOutside(true);
    }

    public NoticeDialog(Context context, String title, String message, OnClickListener listener) {
        super(context, R.style.DialogFloatingWithWhiteCornerBackground);
        init();
        setTitle(title);
        setMessage(message);
        setCanceledOnTouchOutside(true);
        setOnClickListener(listener);
    }

    public NoticeDialog(Context context, String title, OnClickListener listener) {
        super(context, R.style.DialogFloatingWithWhiteCornerBackground);
        init();
        setTitle(title);
        setCanceledOnTouchOutside(true);
        setOnClickListener(listener);
    }

    /**
     * Message-only variant with a caller-chosen theme; the title and divider are hidden.
     */
    public NoticeDialog(Context context, String message, int theme) {
        super(context, theme);
        init();
        setTitleVisibility(View.GONE);
        setMessage(message);
        setCanceledOnTouchOutside(true);
    }

    public NoticeDialog(Context context, String message, int theme, OnClickListener listener) {
        super(context, theme);
        init();
        setTitleVisibility(View.GONE);
        setMessage(message);
        setCanceledOnTouchOutside(true);
        setOnClickListener(listener);
    }

    public NoticeDialog(Context context, String message) {
        super(context, R.style.DialogFloatingWithWhiteCornerBackground);
        init();
        setTitleVisibility(View.GONE);
        setMessage(message);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Goes through Dialog's cancelable/cancel-listener constructor, so the dialog gets the
     * platform default theme rather than the floating white-corner style.
     */
    protected NoticeDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    private void init() {
        // The layout must be set before the findViewById calls below, or they return null and
        // every setter would then fail.
        setContentView(R.layout.dialog_notice);
        title = (TextView) findViewById(R.id.title);
        divider = findViewById(R.id.divider);
        message = (TextView) findViewById(R.id.message);
        confirm = (Button) findViewById(R.id.confirm);

        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                if(listener != null) {
                    // The listener receives the text shown at the moment of the click, which
                    // includes any change made through setMessage after construction.
                    listener.onClick(NoticeDialog.this.message.getText().toString());
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Returning without calling super keeps the dialog open.
        if (backEnable) {
            super.onBackPressed();
        }
    }

    public void setBackEnable(boolean enable) {
        this.backEnable = enable;
    }

    public void setTitleVisibility(int visibility) {
        // INVISIBLE is turned into GONE so a hidden title never leaves an empty gap above the
        // message; VISIBLE and GONE pass through unchanged.
        if (visibility == View.INVISIBLE) {
            visibility = View.GONE;
        }
        title.setVisibility(visibility);
        divider.setVisibility(visibility);
    }

    public void setMessage(String text) {
        message.setText(text);
    }

    public void setMessage(int resid) {
        message.setText(resid);
    }

    public void setMessage(CharSequence text) {
        message.setText(text);
    }

    /**
     * Writes to the layout's title view rather than to the Dialog window title.
     */
    public void setTitle(String title) {
        this.title.setText(title);
    }

    /**
     * Overrides Dialog's version so that a title given as a resource also lands in the layout's
     * title view.
     */
    @Override
    public void setTitle(int resid) {
        this.title.setText(resid);
    }

    public void setButtonText(String text) {
        confirm.setText(text);
    }

    public void setOnClickListener(OnClickListener l) {
        this.listener = l;
    }

    /**
     * Uses the two-argument-free default constructor, so the title row stays visible with the
     * layout's own text and touch-outside cancelling keeps the Dialog default.
     */
    public static NoticeDialog newInstance(Context context, String message) {
        NoticeDialog dialog = new NoticeDialog(context);
        dialog.setMessage(message);
        return dialog;
    }

    static public interface OnClickListener {
        public void onClick(String message);
    }
}
