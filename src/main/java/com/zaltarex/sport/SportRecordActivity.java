/*
 * Lets the signed-in user log one exercise session: a grid of sport buttons picks a type code,
 * three radio buttons pick an intensity level, and a numeric field takes the amount. The
 * view-injection library wires the fields and handlers, and afterViews runs once the views exist
 * to set up the grid, so the select field already points at a button before any click reaches
 * clickSport. Each sport click moves the highlight and label through select and records the type
 * code, while the CheckedChange handlers record the level. save reads the three values, computes
 * calories through SportModel, stores a Sport through SportCenter and closes the screen.
 */
package com.zaltarex.sport;

import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayout;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltarex.sport.bean.Sport;
import com.zaltarex.sport.bean.User;
import com.zaltarex.sport.model.SportCenter;
import com.zaltarex.sport.model.SportFactory;
import com.zaltarex.sport.model.SportModel;
import com.zaltarex.view.utils.TopBarUtil;
import com.zaltarex.view.utils.ViewUtils;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import com.zaltarex.http.action.Urls;

@EActivity(R.layout.activity_sport_record)
public class SportRecordActivity extends BaseActivity {
	@ViewById(R.id.topbarLeft)
	protected ImageView			topbarLeft;
	@ViewById(R.id.topbarText)
	protected TextView			topbarText;
	@ViewById(R.id.topbarRight)
	protected ImageView			topbarRight;

	@ViewById(R.id.gridLayout)
	protected GridLayout		gridLayout;
	@ViewById(R.id.sportRunning)
	protected Button			sportRunning;
	@ViewById(R.id.sportBicycle)
	protected Button			sportBicycle;
	@ViewById(R.id.sportBasketball)
	protected Button			sportBasketball;
	@ViewById(R.id.sportFootball)
	protected Button			sportFootball;
	@ViewById(R.id.sportBodybuilding)
	protected Button			sportBodybuilding;
	@ViewById(R.id.sportYoga)
	protected Button			sportYoga;
	@ViewById(R.id.sportSwim)
	protected Button			sportSwim;
	@ViewById(R.id.sportBadminton)
	protected Button			sportBadminton;
	@ViewById(R.id.sportPingpong)
	protected Button			sportPingpong;
	@ViewById(R.id.sportTennis)
	protected Button			sportTennis;
	@ViewById(R.id.sportSitup)
	protected Button			sportSitup;
	@ViewById(R.id.sportPushup)
	protected Button			sportPushup;
	@ViewById(R.id.sportOther)
	protected Button			sportOther;
	
	@ViewById(R.id.selectLabel)
	protected TextView			selectLabel;
	@ViewById(R.id.editText)
	protected EditText			editText;
	@ViewById(R.id.editTextUnit)
	protected TextView			editTextUnit;
	
	@ViewById(R.id.levelGroup)
	protected RadioGroup		levelGroup;
	@ViewById(R.id.level1)
	protected RadioButton		level1;
	@ViewById(R.id.level2)
	protected RadioButton		level2;
	@ViewById(R.id.level3)
	protected RadioButton		level3;
	
	@ViewById(R.id.suggest)
	protected TextView			suggest;
	@ViewById(R.id.save)
	protected Button			save;
	
	/**
	 * Type code of the highlighted sport. It starts as the running code because initButtons
	 * highlights the running button first, and save passes it to both the calorie formula and
	 * SportFactory.
	 */
	private int					typeSelected		= 4;
	/**
	 * Intensity level from 1 to 3, kept in step with the checked radio button by the three
	 * CheckedChange handlers; it starts at 1.
	 */
	private int					levelSelected 		= 1;
	/**
	 * Button currently drawn as selected; select() reads it to undo the old highlight, so it must
	 * be set (initButtons does this) before the first click.
	 */
	protected Button 			select;
	
	/**
	 * Highlight color for the chosen sport's text and icon; afterViews replaces this default with
	 * the theme's yellowColor attribute.
	 */
	int 						iconSelectColor 	= 0xffffd600;//黄色
	
	@AfterViews
	protected void afterViews() {
		topbarText.setText(R.string.title_sport_record);
		TopBarUtil.setTopbarIcon(this, topbarLeft, R.drawable.top_bar_back);
		topbarRight.setVisibility(View.INVISIBLE);
		
		// Reads the theme attribute and falls back to the yellow color resource when the theme
		// does not define it; recycle() returns the TypedArray to the framework after the read.
		TypedArray ta = obtainStyledAttributes(new int[]{R.attr.yellowColor});
		iconSelectColor = ta.getColor(0, getResources().getColor(R.color.yellow));
		ta.recycle();
		
		// Hides the extra button, so the grid offers the twelve named sports.
		sportOther.setVisibility(View.GONE);
		// 初始化布局数据
		initButtons();
		//光标移到其当前文本内容的尾部
		editText.setSelection(editText.getText().length()); 
	}
	
	@Click(R.id.topbarLeft)
	protected void clickBack(View view) {
		finish();
	}
	
	@Click(value={R.id.sportRunning, R.id.sportBicycle, R.id.sportBasketball, R.id.sportFootball, R.id.sportBodybuilding,
			R.id.sportYoga, R.id.sportSwim, R.id.sportBadminton, R.id.sportPingpong, 
			R.id.sportTennis, R.id.sportSitup, R.id.sportPushup, R.id.sportOther})
	protected void clickSport(View view) {
		// The highlight moves first, from the previously selected button to this one; clicking the
		// already selected button whitens it and then recolors it, so it stays highlighted.
		select(select, (Button)view);
		// Maps each button id to the type code that save later hands to SportModel and
		// SportFactory.
		switch (view.getId()) {
			case R.id.sportRunning:
				typeSelected = 4;
				break;
			case R.id.sportBicycle:
				typeSelected = 2;
				break;
			case R.id.sportBasketball:
				typeSelected = 7;
				break;
			case R.id.sportFootball:
				typeSelected = 8;
				break;
			case R.id.sportBodybuilding:
				typeSelected = 9;
				break;
			case R.id.sportYoga:
				typeSelected = 10;
				break;
			case R.id.sportSwim:
				typeSelected = 11;
				break;
			case R.id.sportBadminton:
				typeSelected = 12;
				break;
			case R.id.sportPingpong:
				typeSelected = 13;
				break;
			case R.id.sportTennis:
				typeSelected = 14;
				break;
			case R.id.sportSitup:
				typeSelected = 16;
				break;
			case R.id.sportPushup:
				typeSelected = 17;
				break;
			case R.id.sportOther:
				typeSelected = 0;
				break;
		}
	}
	
	@CheckedChange(R.id.level1)
	protected void checkedLevel1(CompoundButton radioDay, boolean isChecked) {
		// A RadioGroup also reports the button that loses its check, so only a checked event sets
		// the level; an unchecked event never overwrites it.
		if (isChecked) {
			levelSelected = 1;
		}
	}
	
	@CheckedChange(R.id.level2)
	protected void checkedLevel2(CompoundButton radioDay, boolean isChecked) {
		if (isChecked) {
			levelSelected = 2;
		}
	}
	
	@CheckedChange(R.id.level3)
	protected void checkedLevel3(CompoundButton radioDay, boolean isChecked) {
		if (isChecked) {
			levelSelected = 3;
		}
	}
	
	@AfterTextChange(R.id.editText)
	void afterTextChangedOnEditText(Editable text, TextView hello) {
	}
	
	@Click
	protected void save(View view) {
		String timeStr = editText.getText().toString();
		// Empty text shows the input tip. Non-empty text goes on only with a signed-in user; with
		// no user the method returns without any message.
		if (!TextUtils.isEmpty(timeStr)) {
			User user = ZKApplication.getUser_2();
			if (user != null) {
				float time;
				try {
					// Example: "45.5" parses to 45.5, while "abc" fails and becomes 0, which the
					// check below treats like empty input.
					time = Float.parseFloat(timeStr);
				} catch (NumberFormatException e) {
					// 无法解析的输入按无效处理
					time = 0;
				}
				// The accepted range is above 0 and at most 300. For example, 45.5 is saved, 0 or
				// a negative value shows the input tip, and 300.5 shows the too-big tip and keeps
				// the screen open.
				if (time > 0) {
					if (time > 300) {//输入上限值
						Toast.makeText(this, R.string.sport_input_tobig_tip, Toast.LENGTH_SHORT).show();
					} else {
						// Calories depend on the selected type code, the user's weight, the
						// entered amount and the intensity level. The Sport is then built from the
						// user id, type, amount and calories, with 0 and null for its remaining
						// two arguments.
						float calorie = SportModel.calorie(typeSelected, user.weight, time, levelSelected);
						Sport sport = SportFactory.create(user.userId, typeSelected, time, 0, null, calorie);
						
						Toast.makeText(this, R.string.sport_has_saved, Toast.LENGTH_SHORT).show();
						// The confirmation toast is shown before the record is handed to
						// SportCenter, and the screen closes right after.
						SportCenter.getInstance(this).addSport(sport);
						
						finish();
					}
				} else {
					Toast.makeText(this, R.string.sport_input_tip, Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			Toast.makeText(this, R.string.sport_input_tip, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 选中一样运动
	 * @param oldSelect 旧选中按钮
	 * @param newSelect 新选中按钮
	 */
	private void select(Button oldSelect, Button newSelect) {
		// Resets the old button to white text and a white-tinted top icon.
		oldSelect.setTextColor(0xffffffff);
		Drawable[] drawables = oldSelect.getCompoundDrawables();
		// getCompoundDrawables returns left, top, right and bottom in that order; only the top
		// icon is tinted. setCompoundDrawables reuses the bounds the drawable already has, so the
		// icon keeps the size it was given in initButtons.
		if (drawables != null && drawables.length == 4 && drawables[1] != null) {
			// SRC_ATOP paints the filter color over the icon's visible pixels only, so transparent
			// areas stay transparent.
			drawables[1].setColorFilter(new PorterDuffColorFilter(0xffffffff, PorterDuff.Mode.SRC_ATOP));
			oldSelect.setCompoundDrawables(null, drawables[1], null, null);
		}
		
		newSelect.setTextColor(iconSelectColor);
		drawables = newSelect.getCompoundDrawables();
		if (drawables != null && drawables.length == 4 && drawables[1] != null) {
			drawables[1].setColorFilter(new PorterDuffColorFilter(iconSelectColor, PorterDuff.Mode.SRC_ATOP));
			newSelect.setCompoundDrawables(null, drawables[1], null, null);
		}
		
		// Size of the label's left icon, the same value initButtons uses.
		int dsize = 30;
		// Recorded here so the next call can undo this highlight.
		select = newSelect;
		// The input type is set back to decimal numbers on every selection, matching initButtons.
		editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		// Shows the chosen sport's white icon and name in the label above the input field.
		switch (newSelect.getId()) {
			case R.id.sportRunning:
				ViewUtils.setDrawableLeft(selectLabel, R.drawable.type_running_white, dsize);
				selectLabel.setText(R.string.TYPE_RUNNING);
				break;
			case R.id.sportBicycle:
				ViewUtils.setDrawableLeft(selectLabel, R.drawable.type_bicycle_white, dsize);
				selectLabel.setText(R.string.TYPE_BICYCLE);
				break;
			case R.id.sportBasketball:
				ViewUtils.setDrawableLeft(selectLabel, R.drawable.type_basketball_white, dsize);
				selectLabel.setText(R.string.TYPE_BASKETBALL);
				break;
			case R.id.sportFootball:
				ViewUtils.setDrawableLeft(selectLabel, R.drawable.type_football_white, dsize);
				selectLabel.setText(R.string.TYPE_FOOTBALL);
				break;
			case R.id.sportBodybuilding:
				ViewUtils.setDrawableLeft(selectLabel, R.drawable.type_bodybuilding_white, dsize);
				selectLabel.setText(R.string.TYPE_BODYBUILDING);
				break;
			case R.id.sportYoga:
				ViewUtils.setDrawableLeft(selectLabel, R.drawable.type_yoga_white, dsize);
				selectLabel.setText(R.string.TYPE_YOGA);
				break;
			case R.id.sportSwim:
				ViewUtils.setDrawableLeft(selectLabel, R.drawable.type_swim_white, dsize);
				selectLabel.setText(R.string.TYPE_SWIM);
				break;
			case R.id.sportBadminton:
				ViewUtils.setDrawableLeft(selectLabel, R.drawable.type_badminton_white, dsize);
				selectLabel.setText(R.string.TYPE_BADMINTON);
				break;
			case R.id.sportPingpong:
				ViewUtils.setDrawableLeft(selectLabel, R.drawable.type_pingpong_white, dsize);
				selectLabel.setText(R.string.TYPE_PINGPONG);
				break;
			case R.id.sportTennis:
				ViewUtils.setDrawableLeft(selectLabel, R.drawable.type_tennis_white, dsize);
				selectLabel.setText(R.string.TYPE_TENNIS);
				break;
			case R.id.sportSitup:
				ViewUtils.setDrawableLeft(selectLabel, R.drawable.type_situp_white, dsize);
				selectLabel.setText(R.string.TYPE_SITUP);
				break;
			case R.id.sportPushup:
				ViewUtils.setDrawableLeft(selectLabel, R.drawable.type_pushup_white, dsize);
				selectLabel.setText(R.string.TYPE_PUSHUP);
				break;
			case R.id.sportOther:
				ViewUtils.setDrawableLeft(selectLabel, R.drawable.type_other_white, dsize);
				selectLabel.setText(R.string.TYPE_OTHER);
				break;
		}
	}
	
	/**
	 * 初始化运动按钮
	 * 
	 */
	private void initButtons() {
		sportRunning.setText(R.string.TYPE_RUNNING);
		sportBicycle.setText(R.string.TYPE_BICYCLE);
		sportBasketball.setText(R.string.TYPE_BASKETBALL);
		sportFootball.setText(R.string.TYPE_FOOTBALL);
		sportBodybuilding.setText(R.string.TYPE_BODYBUILDING);
		
		sportYoga.setText(R.string.TYPE_YOGA);
		sportSwim.setText(R.string.TYPE_SWIM);
		sportBadminton.setText(R.string.TYPE_BADMINTON);
		sportPingpong.setText(R.string.TYPE_PINGPONG);
		sportTennis.setText(R.string.TYPE_TENNIS);
		
		sportSitup.setText(R.string.TYPE_SITUP);
		sportPushup.setText(R.string.TYPE_PUSHUP);
		sportOther.setText(R.string.TYPE_OTHER);
		
		int dsize = 30;
		// Running starts highlighted, matching the default typeSelected and the select field set
		// below; every other icon starts tinted white.
		ViewUtils.setDrawableTop(sportRunning, R.drawable.type_running_cf, dsize, dsize, iconSelectColor);
		sportRunning.setTextColor(iconSelectColor);
		ViewUtils.setDrawableTop(sportBicycle, R.drawable.type_bicycle_cf, dsize, dsize, 0xffffffff);
		ViewUtils.setDrawableTop(sportBasketball, R.drawable.type_basketball_cf, dsize, dsize, 0xffffffff);
		ViewUtils.setDrawableTop(sportFootball, R.drawable.type_football_cf, dsize, dsize, 0xffffffff);
		ViewUtils.setDrawableTop(sportBodybuilding, R.drawable.type_bodybuilding_cf, dsize, dsize, 0xffffffff);
		
		ViewUtils.setDrawableTop(sportYoga, R.drawable.type_yoga_cf, dsize, dsize, 0xffffffff);
		ViewUtils.setDrawableTop(sportSwim, R.drawable.type_swim_cf, dsize, dsize, 0xffffffff);
		ViewUtils.setDrawableTop(sportBadminton, R.drawable.type_badminton_cf, dsize, dsize, 0xffffffff);
		ViewUtils.setDrawableTop(sportPingpong, R.drawable.type_pingpong_cf, dsize, dsize, 0xffffffff);
		ViewUtils.setDrawableTop(sportTennis, R.drawable.type_tennis_cf, dsize, dsize, 0xffffffff);
		
		ViewUtils.setDrawableTop(sportSitup, R.drawable.type_situp_cf, dsize, dsize, 0xffffffff);
		ViewUtils.setDrawableTop(sportPushup, R.drawable.type_pushup_cf, dsize, dsize, 0xffffffff);
		ViewUtils.setDrawableTop(sportOther, R.drawable.type_other_cf, dsize, dsize, 0xffffffff);
		
		editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		ViewUtils.setDrawableLeft(selectLabel, R.drawable.type_running_white, dsize);
		selectLabel.setText(R.string.TYPE_RUNNING);
		// Must be set before any click, because select() dereferences it as the old button.
		select = sportRunning;
		
		// Loads the custom font from the app's assets each time the screen is built and applies it
		// to the number field and its unit label.
		Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/square.ttf");
		editText.setTypeface(typeFace);
		editTextUnit.setTypeface(typeFace);
	}
	
	
	@Click
	protected void suggest(View view) {
		// The current time in milliseconds is appended as the query, so each opening requests a
		// different URL; the page opens in WebPageActivity_ under the "url" extra.
		WebPageActivity_.intent(this).extra("url", Urls.URL_ROOT + "fitness_shop.html?"+System.currentTimeMillis()).start();
	}

}
