/*
 * Lets the signed-in user enter a body weight, checks it and saves it. When the value changed, it
 * also updates the stored user profile. afterViews prepares the header, a label with today's date
 * and a font loaded from assets. save validates the text, writes through UserDao and SportCenter,
 * broadcasts a user update and closes the screen. suggest opens an advice page in WebPageActivity.
 */
package com.zaltarex.sport;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltarex.content.BroadcastUtil;
import com.zaltarex.sport.bean.User;
import com.zaltarex.sport.dao.DaoFactory;
import com.zaltarex.sport.dao.UserDao;
import com.zaltarex.sport.model.SportCenter;
import com.zaltarex.view.utils.TopBarUtil;
import com.zaltarex.view.utils.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_weight_record)
public class WeightRecordActivity extends BaseActivity {

	@ViewById(R.id.topbarLeft)
	protected ImageView topbarLeft;
	@ViewById(R.id.topbarRight)
	protected ImageView topbarRight;
	@ViewById(R.id.topbarText)
	protected TextView topbarText;
	@ViewById(R.id.save)
	protected Button save;
	@ViewById(R.id.suggest)
	protected TextView suggest;
	@ViewById(R.id.selectLabel)
	protected TextView selectLabel;
	@ViewById(R.id.editText)
	protected EditText editText;
	@ViewById(R.id.editTextUnit)
	protected TextView editTextUnit;

	@AfterViews
	protected void afterViews() {
		topbarText.setText(R.string.title_weight_record);
		topbarRight.setVisibility(View.INVISIBLE);
		TopBarUtil.setTopbarIcon(this, topbarLeft, R.drawable.top_bar_back);
		ViewUtils
				.setDrawableLeft(selectLabel, R.drawable.type_weight_white, 20);
		// The label only shows today's month and day; save passes no date of its own to addWeight.
		SimpleDateFormat df = new SimpleDateFormat("MM.dd", Locale.getDefault());
		selectLabel.setText(df.format(new Date()));
		// Puts the cursor after any text already in the field.
		editText.setSelection(editText.getText().length());
		Typeface typeFace = Typeface.createFromAsset(getAssets(),
				"fonts/square.ttf");
		editText.setTypeface(typeFace);
		selectLabel.setTypeface(typeFace);
		editTextUnit.setTypeface(typeFace);
	}

	@Click(R.id.topbarLeft)
	protected void clickBack(View view) {
		finish();
	}

	@Click
	protected void suggest(View view) {
		// The current time in milliseconds is added as a query so each request URL is different.
		// Because the URL already has "?", WebPageActivity appends userId with "&" for this host.
		Intent detail = new Intent(this, WebPageActivity.class);
		detail.putExtra(
				"url",
				"http://www.sportsite-a.example/fatburn/bathroom_scale.html?"
						+ System.currentTimeMillis());
		startActivity(detail);
	}

	@Click
	protected void save(View view) {
		// Checks run in order. Empty text, unparsable text and values of zero or less show the
		// input tip. Values above 200 show the too-big tip and leave the screen open. For example,
		// 200 is saved and 200.5 is rejected. With no signed-in user the click does nothing.
		String input = editText.getText().toString();
		if (!TextUtils.isEmpty(input)) {
			User user = ZKApplication.getUser_2();
			if (user != null) {
				float weight;
				try {
					weight = Float.parseFloat(input);
				} catch (NumberFormatException e) {
					Toast.makeText(this, R.string.sport_weight_input_tip,
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (weight > 0) {
					if (weight > 200) {
						Toast.makeText(this,
								R.string.sport_weight_input_tobig_tip,
								Toast.LENGTH_SHORT).show();
					} else {
						// 记录体重，也修改用户信息
						if (ZKApplication.getUser_2().weight != weight) {
							ZKApplication.getUser_2().weight = weight;
							UserDao userdao = DaoFactory.createUserDao(this,
									ZKApplication.getUser_2().userId);
							userdao.updateWeight(
									ZKApplication.getUser_2().userId, weight);
							// 广播通知刷新
							Intent borad = new Intent(
									"com.zaltarex.sport.USER_UPDATE");
							BroadcastUtil.sendBroadcast(this, borad);
						}
						// The weight record is added on every valid save, whether or not it
						// changed.
						SportCenter.getInstance(this).addWeight(weight, null);
						// 保存成功，提示并关闭
						Toast.makeText(this, R.string.sport_has_saved,
								Toast.LENGTH_SHORT).show();
						finish();
					}
				} else {
					Toast.makeText(this, R.string.sport_weight_input_tip,
							Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			Toast.makeText(this, R.string.sport_weight_input_tip,
					Toast.LENGTH_SHORT).show();
		}
	}
}
