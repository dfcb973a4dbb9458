/*
 * Four-tab bottom navigation bar that inflates its own layout, shows a tinted icon and label per
 * tab, and tracks which tab is selected. A tap on a tab goes through onClick, which closes an
 * expanded ActionMenu, restyles the tabs through changeBottomButtonState, updates selectId and
 * notifies the two listener interfaces. The selectButton record holds the previous selection so
 * that it can be restored to its unselected look. setSelect changes the selection from code
 * without notifying anyone. showNotice and hideNotice drive the count badges and dot markers that
 * sit on each tab.
 */
package com.zaltarex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltarex.sport.R;

/**
 *主界面下面的通用按钮
 *通过点击这些按钮，切换主界面 
 */
public class BottomButton  extends LinearLayout implements View.OnClickListener{
	
	private FrameLayout button_0,button_1,button_2,button_3;
	private TextView button0_text,button1_text,button2_text,button3_text;
	/**
	 * Index 0–3 of the selected tab. It starts at 0 to match the visual selection that init
	 * applies to button 0.
	 */
	private int selectId = 0;
	/**
	 * Holds the currently selected tab's frame, its label and the drawable to restore on
	 * deselection. It is null only until init's first changeBottomButtonState call.
	 */
	private SelectButton selectButton;
	private TextView image0,image1,image2,image3;
	private View point0,point1,point2,point3;
	/**
	 * Found by id inside the inflated layout, so it is null if that layout has no actionMenu view.
	 * Every use below checks for that.
	 */
	private ActionMenu actionMenu;
	
	/**
	 * Icon pairs per tab. initDrawable builds them, and setDrawable can replace them later. They
	 * already have bounds, because setCompoundDrawables draws with each drawable's own bounds.
	 */
	private Drawable button0_unselect;
	private Drawable button0_select;
	private Drawable button1_unselect;
	private Drawable button1_select;
	private Drawable button2_unselect;
	private Drawable button2_select;
	private Drawable button3_unselect;
	private Drawable button3_select;
	
	/**
	 * Filled by initDrawable. Each value is taken from the theme attribute when the theme defines
	 * it, and otherwise falls back to a color resource.
	 */
	private int buttonSelectBackgroundColor;
	private int buttonUnselectBackgroundColor;
	private int buttonUnselectTextColor;
	private int buttonSelectTextColor;
	private int iconSelectColor;
	private int iconUnselectColor;
	
	
	/**
	 * All constructors run the same init, so the bar looks the same whether it is created from XML
	 * or from code.
	 */
	public BottomButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public BottomButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BottomButton(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Order matters here: views must be found before initDrawable puts icons on their labels, and
	 * the initial selection must come last so that it overrides button 0's unselected icon.
	 */
	private void init(Context context){
		LayoutInflater.from(context).inflate(R.layout.custom_bottom_button, this, true);
		button_0 = (FrameLayout)findViewById(R.id.bottom_button_0);
		button_1 = (FrameLayout)findViewById(R.id.bottom_button_1);
		button_2 = (FrameLayout)findViewById(R.id.bottom_button_2);
		button_3 = (FrameLayout)findViewById(R.id.bottom_button_3);
		
		button0_text = (TextView)findViewById(R.id.bottom_button_0_inner_text);
		button1_text = (TextView)findViewById(R.id.bottom_button_1_inner_text);
		button2_text = (TextView)findViewById(R.id.bottom_button_2_inner_text);
		button3_text = (TextView)findViewById(R.id.bottom_button_3_inner_text);
		
		image0 = (TextView)findViewById(R.id.bottom_button_0_inner_news);
		image1 = (TextView)findViewById(R.id.bottom_button_1_inner_news);
		image2 = (TextView)findViewById(R.id.bottom_button_2_inner_news);
		image3 = (TextView)findViewById(R.id.bottom_button_3_inner_news);
		point0 = findViewById(R.id.bottom_button_0_inner_news_point);
		point1 = findViewById(R.id.bottom_button_1_inner_news_point);
		point2 = findViewById(R.id.bottom_button_2_inner_news_point);
		point3 = findViewById(R.id.bottom_button_3_inner_news_point);
		
		actionMenu = (ActionMenu)findViewById(R.id.actionMenu);
		
		initDrawable();


		button_0.setOnClickListener(this);
		button_1.setOnClickListener(this);
		button_2.setOnClickListener(this);
		button_3.setOnClickListener(this);
		// Marks tab 0 as selected without notifying any listener, because none can be registered
		// yet.
		changeBottomButtonState(button_0, button0_text, button0_select , button0_unselect);
		
	}
	
	/**
	 * 改变最新选择的按钮的状态
	 */
	private void changeBottomButtonState(FrameLayout button,TextView target,Drawable select,Drawable unselect){

		//改变之前选择的按钮的背景,背景颜色,图片和字体颜色
		if(selectButton != null){
			// Restores the old tab using the unselect drawable saved when it was chosen. The saved
			// drawable is used, rather than looking the tab up again, so a drawable replaced
			// through setDrawable is also restored correctly.
			selectButton.button.setBackgroundColor(buttonUnselectBackgroundColor);
			selectButton.lastChoosed.setTextColor(buttonUnselectTextColor);
			selectButton.lastChoosed.setCompoundDrawables(null, selectButton.unselectDrawable, null, null);
		}
		//改变最新选择按钮的图片和字体颜色
		target.setCompoundDrawables(null,select, null, null);		
		target.setTextColor(buttonSelectTextColor);
		selectButton  = new SelectButton(button,target,unselect);
	}
	
	/**
	 * 初始化需要使用到的图标
	 */
	private void initDrawable(){
		// Icon edge of 32dp in pixels. For example, at a density of 2.0 it comes to 64 px.
		int dp_32 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getContext().getResources().getDisplayMetrics());
		
		// The indices 0–5 used in the a.getColor calls below follow this array's order. For
		// example, index 2 is bottomBarButtonBackgroundColor, which becomes the unselected
		// background color. Reordering the array would swap the colors.
		TypedArray a = getContext().obtainStyledAttributes(new int[]{R.attr.bottomBarTextColor,
				R.attr.bottomBarSelectTextColor,R.attr.bottomBarButtonBackgroundColor,
				R.attr.bottomBarSelectButtonBackgroundColor,R.attr.bottomBarIconColor,
				R.attr.bottomBarSelectIconColor});
		buttonUnselectTextColor = getContext().getResources().getColor(R.color.bottom_button_group_textcolor_unselect);
		buttonSelectTextColor = getContext().getResources().getColor(R.color.bottom_button_group_textcolor_select);
		buttonSelectBackgroundColor = getContext().getResources().getColor(R.color.bottom_button_group_framecolor_select);
		buttonUnselectBackgroundColor = getContext().getResources().getColor(R.color.bottom_button_group_framecolor_unselect);
		iconUnselectColor = getContext().getResources().getColor(R.color.bottom_button_group_iconcolor_unselect);
		iconSelectColor = getContext().getResources().getColor(R.color.bottom_button_group_iconcolor_select);
		// The theme attributes override the resource colors that were just loaded. Those resource
		// values serve only as defaults when the theme leaves an attribute unset.
		buttonUnselectTextColor = a.getColor(0, buttonUnselectTextColor);
		buttonSelectTextColor = a.getColor(1, buttonSelectTextColor);
		buttonUnselectBackgroundColor = a.getColor(2, buttonUnselectBackgroundColor);
		buttonSelectBackgroundColor = a.getColor(3, buttonSelectBackgroundColor);
		iconUnselectColor = a.getColor(4, iconUnselectColor);
		iconSelectColor = a.getColor(5, iconSelectColor);
		// The TypedArray is recycled right after the last read, so it must not be used beyond this
		// point.
		a.recycle();
		
		button0_unselect = getContext().getResources().getDrawable(R.drawable.button1);
		button0_unselect.setBounds(0,0,dp_32,dp_32);
		// SRC_ATOP paints the tint only over the icon's own pixels, so every icon takes the
		// unselected color while keeping its shape.
		button0_unselect.setColorFilter(new PorterDuffColorFilter(iconUnselectColor, PorterDuff.Mode.SRC_ATOP));
		
		button0_select = getContext().getResources().getDrawable(R.drawable.button1_selected);
		button0_select.setBounds(0,0,dp_32,dp_32);
		button0_select.setColorFilter(new PorterDuffColorFilter(iconSelectColor, PorterDuff.Mode.SRC_ATOP));
		
		button1_unselect = getContext().getResources().getDrawable(R.drawable.button2);
		button1_unselect.setBounds(0,0,dp_32,dp_32);
		button1_unselect.setColorFilter(new PorterDuffColorFilter(iconUnselectColor, PorterDuff.Mode.SRC_ATOP));
		
		button1_select = getContext().getResources().getDrawable(R.drawable.button2_selected);
		button1_select.setBounds(0,0,dp_32,dp_32);
		button1_select.setColorFilter(new PorterDuffColorFilter(iconSelectColor, PorterDuff.Mode.SRC_ATOP));
		
		button2_unselect = getContext().getResources().getDrawable(R.drawable.button3);
		button2_unselect.setBounds(0,0,dp_32,dp_32);
		button2_unselect.setColorFilter(new PorterDuffColorFilter(iconUnselectColor, PorterDuff.Mode.SRC_ATOP));
		
		button2_select = getContext().getResources().getDrawable(R.drawable.button3_selected);
		button2_select.setBounds(0,0,dp_32,dp_32);
		button2_select.setColorFilter(new PorterDuffColorFilter(iconSelectColor, PorterDuff.Mode.SRC_ATOP));
		
		button3_unselect = getContext().getResources().getDrawable(R.drawable.button4);
		button3_unselect.setBounds(0,0,dp_32,dp_32);
		button3_unselect.setColorFilter(new PorterDuffColorFilter(iconUnselectColor, PorterDuff.Mode.SRC_ATOP));
		
		button3_select = getContext().getResources().getDrawable(R.drawable.button4_selected);
		button3_select.setBounds(0,0,dp_32,dp_32);
		button3_select.setColorFilter(new PorterDuffColorFilter(iconSelectColor, PorterDuff.Mode.SRC_ATOP));
		
		// All four tabs start out unselected. init then switches tab 0 to its selected look.
		button0_text.setCompoundDrawables(null, button0_unselect, null, null);
		button1_text.setCompoundDrawables(null, button1_unselect, null, null);
		button2_text.setCompoundDrawables(null, button2_unselect, null, null);
		button3_text.setCompoundDrawables(null, button3_unselect, null, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bottom_button_0:
			dismissActionMenu();
			if(selectId != 0){
				changeBottomButtonState(button_0,button0_text,button0_select, button0_unselect);
				selectId = 0;
				if(listener != null)
					listener.onSelectChange(0);
			}
			if(clickListener != null){
				clickListener.onClick(0);
			}
			break;
		case R.id.bottom_button_1:
			dismissActionMenu();
			if(selectId != 1){
				changeBottomButtonState(button_1,button1_text,button1_select, button1_unselect);
				selectId = 1;
				if(listener != null)
					listener.onSelectChange(1);
			}
			if(clickListener != null){
				clickListener.onClick(1);
			}
			break;
		case R.id.bottom_button_2:
			dismissActionMenu();
			if(selectId != 2){
				changeBottomButtonState(button_2,button2_text,button2_select, button2_unselect);				
				selectId = 2;
				if(listener != null)
					listener.onSelectChange(2);
			}
			if(clickListener != null){
				clickListener.onClick(2);
			}
			break;
		case R.id.bottom_button_3:
			dismissActionMenu();
			if(selectId != 3){
				changeBottomButtonState(button_3,button3_text,button3_select, button3_unselect);
				selectId = 3;
				if(listener != null)
					listener.onSelectChange(3);
			}
			if(clickListener != null){
				clickListener.onClick(3);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Selects a tab from code. It restyles the tab even if it is already selected, and it never
	 * calls either listener. Ids outside 0–3 are ignored.
	 */
	public void setSelect(int id){
		switch (id) {
		case 0:
			changeBottomButtonState(button_0,button0_text,button0_select, button0_unselect);
			selectId = 0;
			break;
		case 1:
			changeBottomButtonState(button_1,button1_text,button1_select, button1_unselect);
			selectId = 1;
			break;
		case 2:
			changeBottomButtonState(button_2,button2_text,button2_select, button2_unselect);
			selectId = 2;
			break;
		case 3:
			changeBottomButtonState(button_3,button3_text,button3_select, button3_unselect);
			selectId = 3;
			break;
		default:
			break;
		}
	}
	
	public int getSelectId(){
		return selectId;
	}
	
	/**
	 * Sets the count badge on a tab. Counts above 99 show as "99+", so 150 displays "99+" and 7
	 * displays "7". A count of 0 or less hides the badge. INVISIBLE keeps the badge's space in the
	 * layout. Positions outside 0–3 do nothing.
	 */
	public void showNotice(int position,int count){
		String text = ""+count;
		if(count > 99)
			text = "99+";
		switch (position) {
		case 0:
			if(count > 0){
				image0.setVisibility(View.VISIBLE);
				image0.setText(text);
			}else{
				image0.setVisibility(View.INVISIBLE);
			}
			break;
		case 1:
			if(count > 0){
				image1.setVisibility(View.VISIBLE);
				image1.setText(text);
			}else{
				image1.setVisibility(View.INVISIBLE);
			}
			break;
		case 2:
			if(count > 0){
				image2.setVisibility(View.VISIBLE);
				image2.setText(text);
			}else{
				image2.setVisibility(View.INVISIBLE);
			}
			break;
		case 3:
			if(count > 0){
				image3.setVisibility(View.VISIBLE);
				image3.setText(text);
			}else{
				image3.setVisibility(View.INVISIBLE);				
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Shows the dot marker for a tab. It is separate from the count badge, and out-of-range
	 * positions are ignored.
	 */
	public void showNotice(int position){
		switch (position) {
		case 0:
			point0.setVisibility(View.VISIBLE);
			break;
		case 1:
			point1.setVisibility(View.VISIBLE);
			break;
		case 2:
			point2.setVisibility(View.VISIBLE);
			break;
		case 3:
			point3.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Hides the dot marker, again keeping its layout space. Out-of-range positions are ignored.
	 */
	public void hideNotice(int position){
		switch (position) {
		case 0:
			point0.setVisibility(View.INVISIBLE);
			break;
		case 1:
			point1.setVisibility(View.INVISIBLE);
			break;
		case 2:
			point2.setVisibility(View.INVISIBLE);
			break;
		case 3:
			point3.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Called only when a tap changes the selection. setSelect does not call it.
	 */
	OnSelectChangeListener listener;
	
	public void setOnSelectChangeListener(OnSelectChangeListener listener){
		this.listener = listener;
	}
	
	public interface OnSelectChangeListener{
		
		public void onSelectChange(int position);
	}
	
	
	
	/**
	 * 自定义一个类重新该View的选中状态，包括按钮的背景颜色，上面的图片，还有字体颜色，
	 * 里面的unselectDrawable用来设置未选中的状态的时候，把之前设置的selectedDrawable设置
	 * 该变量
	 */
	private class SelectButton{
		/**
		 * The three values are captured together, so deselection later needs no lookup by
		 * position.
		 */
		FrameLayout button;
		TextView lastChoosed;
		Drawable unselectDrawable;
		public SelectButton(FrameLayout buttonView , TextView textView, Drawable unselect) {
			this.button = buttonView;
			this.lastChoosed = textView;
			this.unselectDrawable = unselect;
		}
	}
	
	/**
	 * Called on every tab tap, including repeated taps on the selected tab.
	 */
	OnClickListener clickListener;
	/**
	 * The parameter is the nested OnClickListener below, not View.OnClickListener. This method is
	 * therefore an overload and leaves View's own click handling for the bar itself unchanged.
	 */
	public void setOnClickListener(OnClickListener listener){
		this.clickListener = listener;
	}
	
	public interface OnClickListener{
		public void onClick(int position);
	}
	
	/**
	 * 自定义设置BottonButton样式
	 * @param position 按钮位置,参数小于4，从左到右依次为0，1，2，3
	 * @param selectDrawable 按钮选中的Drawable
	 * @param unselectDrawable 按钮未选中的Drawable
	 */
	public void setDrawable(int position,Drawable selectDrawable,Drawable unselectDrawable){
		//设置bounds,统一使用32dp的图标
		int dp_40 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getContext().getResources().getDisplayMetrics());
		// Both drawables must be non-null, since bounds are set on them at once. They receive the
		// same 32dp bounds as the built-in icons, but no tint, so they are drawn as given.
		selectDrawable.setBounds(0, 0, dp_40, dp_40);
		unselectDrawable.setBounds(0, 0, dp_40, dp_40);
		
		switch (position) {
		case 0:
			button0_select = selectDrawable;
			button0_unselect = unselectDrawable;
			// If the replaced tab is the current one, it shows the new select icon. The saved
			// unselect drawable is also updated so that a later deselection restores the new icon,
			// not the old one.
			if(selectId == position){
				button0_text.setCompoundDrawables(null, button0_select, null, null);
				selectButton.unselectDrawable = button0_unselect;
			}else{
				button0_text.setCompoundDrawables(null, button0_unselect, null, null);
			}
			break;
		case 1:
			button1_select = selectDrawable;
			button1_unselect = unselectDrawable;
			if(selectId == position){
				button1_text.setCompoundDrawables(null, button1_select, null, null);
				selectButton.unselectDrawable = button1_unselect;
			}else{
				button1_text.setCompoundDrawables(null, button1_unselect, null, null);
			}
			break;
		case 2:
			button2_select = selectDrawable;
			button2_unselect = unselectDrawable;
			if(selectId == position){
				button2_text.setCompoundDrawables(null, button2_select, null, null);
				selectButton.unselectDrawable = button2_unselect;
			}else{
				button2_text.setCompoundDrawables(null, button2_unselect, null, null);
			}
			break;
		case 3:
			button3_select = selectDrawable;
			button3_unselect = unselectDrawable;
			if(selectId == position){
				button3_text.setCompoundDrawables(null, button3_select, null, null);
				selectButton.unselectDrawable = button3_unselect;
			}else{
				button3_text.setCompoundDrawables(null, button3_unselect, null, null);
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Collapses the menu only when it is expanded. Calling toggle on a collapsed menu would open
	 * it instead.
	 */
	public void dismissActionMenu(){
		//如果有菜单展开以后，点击了按钮，那么取消菜单显示
		if(actionMenu != null&&actionMenu.isExpanded()){
			actionMenu.toggle();
		}
	}
	
	public void setOnActionItemClickListener(ActionMenu.OnActionItemClickListener onActionItemClickListener){
		if(actionMenu != null){
			actionMenu.setOnActionItemClickListener(onActionItemClickListener);
		}
	}
	
	/**
	 * May return null when the inflated layout has no actionMenu view.
	 */
	public ActionMenu getActionMenu(){
		return actionMenu;
	}
}
