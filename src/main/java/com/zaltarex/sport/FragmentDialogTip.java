/*
 * Shows a small untitled dialog with up to five text slots (prefix, main text, suffix and two
 * result lines), a close button and a confirm button. The newInstance overloads and
 * createArguments pack the strings into the argument Bundle. onViewCreated binds the views through
 * init, then copies each non-empty argument into its slot and leaves the layout's own text in the
 * others. Close dismisses the dialog, while confirm only forwards the click to the listener set by
 * setOnConfirmListener.
 */
package com.zaltarex.sport;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.NumberFormat;

public class FragmentDialogTip extends DialogFragment {
    private TextView prefix;
    private TextView text;
    private TextView suffix;
    private TextView resultText1;
    private TextView resultText2;
    private ImageView image;
    private ImageButton close;
    private Button comfirm;

    private View.OnClickListener comfirmListener;

    /**
     * Any of the strings may be null or empty; their slots then keep the layout text.
     */
    public static FragmentDialogTip newInstance(String prefix, String text, String suffix, String resultText1, String resultText2) {
        Bundle bundle = new Bundle();
        bundle.putString("prefix", prefix);
        bundle.putString("text", text);
        bundle.putString("suffix", suffix);
        bundle.putString("resultText1", resultText1);
        bundle.putString("resultText2", resultText2);

        FragmentDialogTip fragment = new FragmentDialogTip();
        fragment.setArguments(bundle);
        return fragment;
    }

    public static FragmentDialogTip newInstance(String text) {
        Bundle bundle = new Bundle();
        bundle.putString("text", text);

        FragmentDialogTip fragment = new FragmentDialogTip();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Formats the number with at most one decimal and no grouping in the default locale, so
     * 1234.56f becomes 1234.6 and 3.0f becomes 3, and uses the result as the main text.
     */
    public static FragmentDialogTip newInstance(float text) {
        NumberFormat fmt = NumberFormat.getInstance();
        fmt.setMaximumFractionDigits(1);
        fmt.setGroupingUsed(false);
        return newInstance(fmt.format(text));
    }

    /**
     * Gives the same Bundle that newInstance(float) would set, without creating a fragment.
     */
    public static Bundle createArguments(float text) {
        NumberFormat fmt = NumberFormat.getInstance();
        fmt.setMaximumFractionDigits(1);
        fmt.setGroupingUsed(false);

        Bundle bundle = new Bundle();
        bundle.putString("text", fmt.format(text));
        return bundle;
    }

    /**
     * Copies of the arguments, filled again from getArguments on every onViewCreated.
     */
    String prefixStr;
    String textStr;
    String suffixStr;
    String resultText1Str;
    String resultText2Str;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate because the style has to be in place before the dialog itself is
        // created; STYLE_NO_TITLE drops the title area.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogFloatingWithWhiteCornerBackground);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dialog_tip, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init must run first, since the text fields it binds are written just below.
        init(view);

        Bundle b = getArguments();
        if (b != null) {
            prefixStr = b.getString("prefix");
            textStr = b.getString("text");
            suffixStr = b.getString("suffix");
            resultText1Str = b.getString("resultText1");
            resultText2Str = b.getString("resultText2");

            // Empty or null strings are skipped rather than set, so the layout's default text
            // stays.
            if (!TextUtils.isEmpty(prefixStr)) {
                prefix.setText(prefixStr);
            }

            if (!TextUtils.isEmpty(textStr)) {
                text.setText(textStr);
            }

            if (!TextUtils.isEmpty(suffixStr)) {
                suffix.setText(suffixStr);
            }

            if (!TextUtils.isEmpty(resultText1Str)) {
                resultText1.setText(resultText1Str);
            }

            if (!TextUtils.isEmpty(resultText2Str)) {
                resultText2.setText(resultText2Str);
            }
        }
    }

    /**
     * Lookups are cast without checks. close and comfirm must exist in the layout, or the
     * setOnClickListener calls below throw NullPointerException.
     */
    private void init(View view) {
        close = (ImageButton) view.findViewById(R.id.close);
        prefix = (TextView) view.findViewById(R.id.prefix);
        text = (TextView) view.findViewById(R.id.text);
        suffix = (TextView) view.findViewById(R.id.suffix);
        image = (ImageView) view.findViewById(R.id.image);
        resultText1 = (TextView) view.findViewById(R.id.resultText1);
        resultText2 = (TextView) view.findViewById(R.id.resultText2);
        comfirm = (Button) view.findViewById(R.id.comfirm);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Confirm doesn't dismiss the dialog; the listener that was set decides what happens.
        comfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener is not restored when the dialog is recreated, so it may be null.
                if (comfirmListener != null) {
                    comfirmListener.onClick(v);
                }
            }
        });
    }

    /**
     * Replaces any earlier listener; passing null makes confirm do nothing.
     */
    public void setOnConfirmListener(View.OnClickListener l) {
        this.comfirmListener = l;
    }
}
