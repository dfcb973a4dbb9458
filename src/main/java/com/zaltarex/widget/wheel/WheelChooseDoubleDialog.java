/*
 * Two-column form of the wheel dialog: two wheels sit side by side, each with its own data and
 * start index, and a confirm button hands both settled indexes to OnItemChooseListener in one
 * call. The setters must run before the dialog is first shown, since onCreate reads the fields
 * once to build the views. The window is pinned to the bottom and stretched to full width, as in
 * the single-wheel dialog.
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

public class WheelChooseDoubleDialog extends Dialog{

    private ZkRecycleView recycleView;
    private ZkRecycleView recycleViewNext;
    private Button sure;
    private TextView title;
    private String titleStr = "";
    /**
     * datas feeds the left wheel and datasNext the right one; position and positionNext pair up
     * the same way.
     */
    private String[] datas,datasNext;
    private int position,positionNext;
    private OnItemChooseListener listener;

    public WheelChooseDoubleDialog(Context context) {
        super(context, R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choose_double);

        recycleView = (ZkRecycleView) findViewById(R.id.recycle);
        recycleViewNext = (ZkRecycleView) findViewById(R.id.recycle_2);
        title = (TextView) findViewById(R.id.title);
        sure = (Button) findViewById(R.id.sure);
        title.setText(titleStr);

        //在底部弹出，适配title
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);

        recycleView.setPosition(position);
        // Gravity is set before setWheelData because the adapter reads it only when it creates row
        // views. Right-aligning the left column and left-aligning the right column draws the two
        // texts toward the shared middle.
        recycleView.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
        recycleView.setWheelData(datas);
        recycleViewNext.setPosition(positionNext);
        recycleViewNext.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
        recycleViewNext.setWheelData(datasNext);

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each wheel reports its own settled index. The two wheels are independent, so
                // turning one column never moves the other.
                if(listener != null) listener.onItemChoose(recycleView.getPositionNow(),recycleViewNext.getPositionNow());
                cancel();
            }
        });
    }

    /**
     * 设置选定时的回调
     * */
    public void setOnItemChooseListener(OnItemChooseListener lis){ listener = lis;}

    public void setTitleStr(String title) { this.titleStr = title; }

    public void setData(String[] datas) {this.datas = datas;}

    public void setPosition(int position) {this.position = position;}

    /**
     * setData and setDatas both fill the left wheel; only setDataNext fills the right one.
     */
    public void setDataNext(String[] datas) {this.datasNext = datas;}

    public void setPositionNext(int position) {this.positionNext = position;}

    public void setDatas(String[] datas) {this.datas = datas;}

    public interface OnItemChooseListener{
        public void onItemChoose(int position,int positionNext);
    }
}
