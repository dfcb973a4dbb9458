/*
 * Shows a full-width dialog at the bottom of the screen with one scrolling wheel of strings, and
 * reports the chosen index through OnItemChooseListener when the confirm button is pressed.
 * Callers set the title, data and starting index through the setters before the dialog is first
 * shown, because onCreate copies these fields into the views only once.
 */
package com.zaltarex.widget.wheel;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zaltarex.sport.R;

public class WheelChooseDialog extends Dialog{

    private ZkRecycleView recycleView;
    private Button sure;
    private TextView title;
    /**
     * Defaults to empty so title.setText still has text when no title was set.
     */
    private String titleStr = "";
    private String[] datas;
    private int position;
    private OnItemChooseListener listener;

    public WheelChooseDialog(Context context) {
        super(context, R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choose);

        recycleView = (ZkRecycleView) findViewById(R.id.recycle);
        title = (TextView) findViewById(R.id.title);
        sure = (Button) findViewById(R.id.sure);
        title.setText(titleStr);

        //在底部弹出，适配title
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);

        // The index goes in before the data, so it is already stored when the wheel's first layout
        // scrolls to it.
        recycleView.setPosition(position);
        recycleView.setWheelData(datas);

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the index where the wheel last settled, or the preset index if the wheel
                // was never scrolled; the dialog closes whether or not a listener is set.
                if(listener != null) listener.onItemChoose(recycleView.getPositionNow());
                cancel();
            }
        });
    }

    /**
     * 设置选定时的回调
     * */
    public void setOnItemChooseListener(OnItemChooseListener lis){ listener = lis;}

    public void setTitleStr(String title) { this.titleStr = title; }

    /**
     * setData and setDatas store the same array.
     */
    public void setData(String[] datas) {this.datas = datas;}

    public void setPosition(int position) {this.position = position;}

    public void setDatas(String[] datas) {this.datas = datas;}

    public interface OnItemChooseListener{
        public void onItemChoose(int position);
    }
}
