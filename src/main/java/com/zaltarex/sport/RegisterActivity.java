/*
 * Runs a two-page sign-up screen in a ViewPager: page 0 collects phone number, password, SMS code
 * and invite code, and page 1 collects nickname, sex, age, height and weight. The avatar either
 * cycles through bundled defaults or comes from the camera or album and goes through a 1:1 crop,
 * with headFile holding the picture to upload and customHeadFile the last cropped one. The phone
 * number is checked on the server, which may also send an SMS code, both when the field loses
 * focus and when the code button is pressed; a sent code starts a 60-second countdown. Commit
 * validates page 1, registers with either the picture file or a default avatar name, then logs in
 * and opens MainActivity.
 */
package com.zaltarex.sport;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltarex.dialog.NoticeDialog;
import com.zaltarex.dialog.NumberPicker;
import com.zaltarex.dialog.ProgressDialog;
import com.zaltarex.http.Request;
import com.zaltarex.http.ServerError;
import com.zaltarex.http.action.UserAction;
import com.zaltarex.sport.bean.User;
import com.zaltarex.utils.ImageUtil;
import com.zaltarex.utils.StringUtil;
import com.zaltarex.view.CircleImageView;
import com.zaltarex.view.LabelTextView;
import com.zaltarex.view.utils.ViewUtils;
import com.zaltarex.widget.PopupList;
import com.zaltarex.widget.PopupMenu;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import com.zaltarex.http.action.Urls;

@EActivity(R.layout.activity_register)
public class RegisterActivity extends Activity implements View.OnTouchListener, View.OnClickListener {
	private final static String TAG=RegisterActivity.class.getSimpleName();
	
	private ViewPagerAdapter viewPagerAdapter;
	@ViewById(R.id.viewpager)
	protected ViewPager viewpager;
	@ViewById(R.id.background)
	protected ImageView background;
	
	@ViewById(R.id.selectHeadIcon)
	protected CircleImageView selectHeadIcon;
	@ViewById(R.id.nextHeadIcon)
	protected CircleImageView nextHeadIcon;
	@ViewById(R.id.headView)
	protected ImageView headView;
	@ViewById(R.id.headtip)
	protected TextView headtip;
	@ViewById(R.id.serviceClause)
	protected TextView serviceClause;
	@ViewById(R.id.privacyClause)
	protected TextView privacyClause;
	@ViewById(R.id.registerClause)
	protected TextView registerClause;
	
	@ViewById(R.id.register)
	protected LinearLayout register;
	
	// 第一步
	/**
	 * 获得验证码
	 */
	private Button fatchMsg;
	/**
	 * 下一步按钮
	 */
	private View next;
	/**
	 * 用户帐号
	 */
	private EditText username;
	/**
	 * 密码
	 */
	private EditText password;
	/**
	 * 验证码
	 */
	private EditText msg;
	/**
	 * 下一步的字样。
	 */
	private TextView nexttext;
	/**
	 * 注册返回
	 */
	private TextView registered;
	/**
	 * 推荐码
	 */
	private EditText inviteCode;
	
	// 第二步
	/**
	 * 昵称
	 */
	private EditText nickname;
	/**
	 * 上一步
	 */
	private TextView prev;
	/**
	 * 提交
	 */
	private Button commit;
	/**
	 * 下拉框
	 */
	private PopupMenu popupWind;
	
	/**
	 * 性别
	 */
	private LabelTextView sex;
	/**
	 * 年龄
	 */
	private LabelTextView age;
	/**
	 * 身高
	 */
	private LabelTextView height;
	/**
	 * 体重
	 */
	private LabelTextView weight;
	
	/**
	 * Page views are inflated once in afterViews() and reused by the adapter for the whole life of
	 * the activity; view0's window token is also used to hide the keyboard.
	 */
	private View view0;
	private View view1;
	
	/** 注册进度框。 */
	ProgressDialog progressDialog;
	
	/** 头像文件。 */
	private File headFile;
	/** 最近一次裁切完成的头像文件。 */
	private File customHeadFile;
	
	private UserAction userAction;
	/** 提示框。 */
	private NoticeDialog notice;
	
	/** 性别男。 */
	private String sex_male;
	/** 性别女。 */
	private String sex_female;
	/** 年龄单位。 */
	private String unit_age;
	/** 身高单位。 */
	private String unit_cm;
	/** 体重单位。 */
	private String unit_kg;
	
	/**
	 * Position in DEFAULT_HEAD, not a resource id; keyAt and valueAt read the same position, so
	 * the shown drawable and the file name sent to the server stay paired.
	 */
	private int defaultHeadIconIndex = 0; // 默认头像选择。
	/**
	 * Maps each bundled avatar drawable to the server-side file name sent as user.headIcon when no
	 * custom picture is chosen; SparseArray keeps entries sorted by key, so positions follow
	 * resource id order rather than insertion order.
	 */
	private SparseArray<String> DEFAULT_HEAD = new SparseArray<String>() {
		{
			put(R.drawable.zks_default_avatar_1, "201641-114340983.png");
			put(R.drawable.zks_default_avatar_2, "201641-114341102.png");
			put(R.drawable.zks_default_avatar_3, "201641-114341206.png");
			put(R.drawable.zks_default_avatar_4, "201641-114341322.png");
			put(R.drawable.zks_default_avatar_5, "201641-114341424.png");
			put(R.drawable.zks_default_avatar_6, "201641-114341535.png");
			put(R.drawable.zks_default_avatar_7, "201641-114341637.png");
			put(R.drawable.zks_default_avatar_8, "201641-114341744.png");
			put(R.drawable.zks_default_avatar_9, "201641-114341853.png");
			put(R.drawable.zks_default_avatar_10, "201641-114341962.png");
			put(R.drawable.zks_default_avatar_11, "201641-11434272.png");
			put(R.drawable.zks_default_avatar_12, "201641-114342192.png");
			put(R.drawable.zks_default_avatar_13, "201641-114342296.png");
			put(R.drawable.zks_default_avatar_14, "201641-114342402.png");
			put(R.drawable.zks_default_avatar_15, "201641-114342509.png");
			put(R.drawable.zks_default_avatar_16, "201641-114342619.png");

		}
	};

	/** 该用户是否已经注册。 */
	private boolean isExist = false;
	
	/** 是否正在向服务器检查。 */
	private boolean checking = false;
	
	/** 是否已自动检查过一次。 */
	private boolean isAutoChecked = false;

	/**
	 * Last number passed to checkExist(); starting empty means the first check always takes the
	 * reset branch.
	 */
	private String phoneNumber = "";

	/**
	 * Value shown on the code button at the next tick; onFinish() puts it back to 59.
	 */
	private int countdownSeconds = 59;
	/**
	 * Non-null only while a countdown runs, which stops tick() from starting a second one.
	 */
	private CountDownTimer timer = null;
	
	/**
	 * Both pages must be inflated and bound by initStep0/initStep1 before bindClick(), which
	 * registers listeners on their fields.
	 */
	@SuppressLint("ClickableViewAccessibility") @AfterViews
	protected void afterViews() {
		
		ViewUtils.setDrawableBottom(headtip, R.drawable.down_arrow_white, 8);

		view0 = View.inflate(this, R.layout.activity_register_step0, null);
		view1 = View.inflate(this, R.layout.activity_register_step1, null);

		initStep0(view0);
		initStep1(view1);

		selectHeadIcon.setBackgroundColor(0xff414753);
		nextHeadIcon.setBackgroundColor(0xff414753);
		headView.setImageResource(R.drawable.zks_default_avatar_1);

		viewPagerAdapter = new ViewPagerAdapter(view0, view1);
		viewpager.setAdapter(viewPagerAdapter);

		register.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hides the keyboard on the first touch of empty space; returning false lets the
				// touch still reach other handlers.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// 点击空白的时候隐藏键盘。
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view0.getWindowToken(), 0);
				}
				return false;
			}
		});

		bindClick();
	}



	/**
	 * 初始化第一页的UI
	 * @param view
	 */
	private void initStep0(View view) {
		username = (EditText) view.findViewById(R.id.username);
		password = (EditText) view.findViewById(R.id.password);
		inviteCode = (EditText) view.findViewById(R.id.inviteCode);
		msg = (EditText) view.findViewById(R.id.msg);
		fatchMsg = (Button) view.findViewById(R.id.fatchMsg);
		next = view.findViewById(R.id.next);
		nexttext = (TextView) view.findViewById(R.id.nexttext);
		registered = (TextView) view.findViewById(R.id.registered);
		
		// Field references stay valid because the adapter reuses these same view objects.
		ViewUtils.setDrawableLeft(username,R.drawable.textfield_drawable_username_selector,16);
		ViewUtils.setDrawableLeft(password,R.drawable.textfield_drawable_pwd_selector,16);
		ViewUtils.setDrawableLeft(msg,R.drawable.textfield_drawable_msg_selector,14);
		ViewUtils.setDrawableLeft(inviteCode, R.drawable.textfield_drawable_invitecode_selector, 14);
		ViewUtils.setDrawableLeft(registered,R.drawable.left_arrow_yellow,10);
	}

	/**
	 * 初始化第二页的UI
	 * @param view
	 */
	private void initStep1(View view){
		nickname = (EditText) view.findViewById(R.id.nickname);
		sex = (LabelTextView) view.findViewById(R.id.sex);
		age = (LabelTextView) view.findViewById(R.id.age);
		height = (LabelTextView) view.findViewById(R.id.height);
		weight = (LabelTextView) view.findViewById(R.id.weight);
		commit = (Button) view.findViewById(R.id.commit);
		prev = (TextView) view.findViewById(R.id.prev);
		
		// Unit and sex strings are loaded lazily here and rechecked in onTouch() and
		// createSexArray(), so every path that reads them sees a loaded value.
		if (sex_male == null) {
			sex_male = this.getString(R.string.sex_male);
		}
		if (sex_female == null) {
			sex_female = this.getString(R.string.sex_female);
		}
		if (unit_age == null) {
			unit_age = this.getString(R.string.unit_age);
		}
		if (unit_cm == null) {
			unit_cm = this.getString(R.string.unit_cm);
		}
		if (unit_kg == null) {
			unit_kg = this.getString(R.string.unit_kg);
		}

		// These defaults match the picker defaults in onTouch() and have the number-then-unit form
		// that popupPicker() and register() parse back.
		sex.setText(sex_male);
		age.setText("20" + unit_age);
		height.setText("170" + unit_cm);
		weight.setText("55" + unit_kg);
		
		ViewUtils.setDrawableRight(sex,R.drawable.textfield_drawable_dropdown_selector,20);
		ViewUtils.setDrawableRight(age,R.drawable.textfield_drawable_dropdown_selector,20);
		ViewUtils.setDrawableRight(height,R.drawable.textfield_drawable_dropdown_selector,20);
		ViewUtils.setDrawableRight(weight,R.drawable.textfield_drawable_dropdown_selector,20);
		
		// nexttext belongs to page 0, so this depends on initStep0() having run first.
		ViewUtils.setDrawableRight(nexttext, R.drawable.right_arrow_black, 10);
		ViewUtils.setDrawableLeft(prev, R.drawable.left_arrow_yellow, 10);
	}

	@SuppressLint("ClickableViewAccessibility") private void bindClick() {
		
		serviceClause.setOnClickListener(this);
		privacyClause.setOnClickListener(this);
		
		// The four selectors open pickers on touch instead of click; see onTouch().
		sex.setOnTouchListener(this);
		age.setOnTouchListener(this);
		height.setOnTouchListener(this);
		weight.setOnTouchListener(this);
		next.setOnClickListener(this);
		fatchMsg.setOnClickListener(this);
		registered.setOnClickListener(this);
		prev.setOnClickListener(this);
		commit.setOnClickListener(this);
		selectHeadIcon.setOnClickListener(this);
		nextHeadIcon.setOnClickListener(this);
		fatchMsg.setOnClickListener(this);
		// Leaving the phone field starts an automatic check; checkExist(true) runs at most one
		// automatic request per distinct number.
		username.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					checkExist(true);
				}
			}
		});
	}


	/**
	 * Acts only on ACTION_UP, so one tap opens one picker; returning false leaves the view's own
	 * touch handling in place.
	 */
	@SuppressLint("ClickableViewAccessibility") @Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			switch (v.getId()) {
			case R.id.sex:
				popuWindow(sex, createSexArray());
				break;
			case R.id.age:
				if (unit_age == null) {
					unit_age = this.getString(R.string.unit_age);
				}
				popupPicker("选择年龄", unit_age, 10, 100, 20, age);
				break;
			case R.id.height:
				if (unit_cm == null) {
					unit_cm = this.getString(R.string.unit_cm);
				}
				popupPicker("选择身高", unit_cm, 100, 230, 170, height);
				break;
			case R.id.weight:
				if (unit_kg == null) {
					unit_kg = this.getString(R.string.unit_kg);
				}
				popupPicker("选择体重", unit_kg, 20, 150, 55, weight);
				break;

			default:break;
			}
		}
		return false;
	}
	
	/**
	 * Shows a number dialog over [min, max] and writes the choice back as the number followed by
	 * unit, e.g. 175 becomes "175" + unit_cm.
	 */
	private void popupPicker(String label, final String unit, int min, int max, int defaultValue, final LabelTextView view) {
		NumberPicker weightPicker = new NumberPicker(this, label, unit, min, max);
		weightPicker.setOnPickListener(new NumberPicker.OnNumberPickListener() {
			
			@Override
			public void onNumberPick(int number) {
				view.setText(number + unit);
			}
		});
		
		// Preselects the current value by removing the unit text, e.g. "170" + unit_cm gives 170;
		// this expects the text to be a whole number plus the unit, as this class always sets it.
		if ((view.getText() != null) && !TextUtils.isEmpty(view.getText().toString())) {
			int value = Integer.parseInt(view.getText().replace(unit, ""));
			weightPicker.setValue(value);
		} else {
			weightPicker.setValue(defaultValue);
		}
		weightPicker.show();
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.prev:
			viewpager.setCurrentItem(0, true);
			break;
		case R.id.next:
			// isEmpty() returns true on the first failed check, so the page turns only when all
			// page-0 fields pass.
			if (!isEmpty()) {
				viewpager.setCurrentItem(1, true);
			}
			break;
		case R.id.commit:
			if (!isInValide()) {
				register();
			}
			break;
		case R.id.selectHeadIcon:
			selectImage();
			break;
		case R.id.nextHeadIcon:
			// Wraps around: with 16 entries, position 15 goes back to 0.
			defaultHeadIconIndex = (defaultHeadIconIndex + 1) % DEFAULT_HEAD.size();
			int key = DEFAULT_HEAD.keyAt(defaultHeadIconIndex);
			headView.setImageResource(key);
			// Clearing both files makes register() send the default name, and a later cancelled
			// pick restores null instead of an older cropped picture.
			headFile = null;
			customHeadFile = null;
			break;
		case R.id.serviceClause:
				WebPageActivity_.intent(this).extra("url", Urls.URL_ROOT_ADDRESS + "/fatburn_service.html").extra("title", "服务条款").start();
			break;
		case R.id.privacyClause:
				WebPageActivity_.intent(this).extra("url", Urls.URL_ROOT_ADDRESS + "/fatburn_private.html").extra("title", "隐私政策").start();
			break;
		// Requires a non-empty number in valid phone format before the manual check;
		// checkExist(false) is not limited by the one-automatic-check rule.
		case R.id.fatchMsg:
			if (TextUtils.isEmpty(username.getText().toString())) {
				showNotice(getString(R.string.register_notphone));
				break;
			}
			if (!isPhoneNumber(username.getText().toString())) {
				showNotice(getString(R.string.register_phoneerr));
				break;
			}
			checkExist(false); // 检查手机号是否已经注册。
			break;
		case R.id.registered:
			finish();
			break;
		default:break;
		}
	}
	
	
	/**
	 * Checks run in order and stop at the first failure, which gets a toast and a shake on that
	 * field; password length must be 6 to 18 inclusive, so 5 characters gives the short message
	 * and 19 the long one.
	 */
	private boolean isEmpty() {
		boolean flag = false;

		String username = this.username.getText().toString();
		String password = this.password.getText().toString();
		String msg = this.msg.getText().toString();

		if (TextUtils.isEmpty(username)) {
			flag = true;
			Toast.makeText(this, R.string.register_username_empty,
					Toast.LENGTH_SHORT).show();
			playJumpAnimation(this.username);
		} else if (TextUtils.isEmpty(password)) {
			flag = true;
			Toast.makeText(this, R.string.register_pwd_empty,
					Toast.LENGTH_SHORT).show();
			playJumpAnimation(this.password);
		} else if (password.length() < 6) {
			flag = true;
			Toast.makeText(this, R.string.register_pwd_short,
					Toast.LENGTH_SHORT).show();
			playJumpAnimation(this.password);
		} else if (password.length() > 18) {
			flag = true;
			Toast.makeText(this, R.string.register_pwd_long, Toast.LENGTH_SHORT)
					.show();
			playJumpAnimation(this.password);
		} else if (TextUtils.isEmpty(msg)) {
			flag = true;
			Toast.makeText(this, R.string.register_code_empty,
					Toast.LENGTH_SHORT).show();
			playJumpAnimation(this.msg);
		}
		return flag;
	}

	/**
	 * Same first-failure pattern for page 1; LabelTextView.getText() returns a String here, so
	 * TextUtils.isEmpty covers null and "".
	 */
	private boolean isInValide() {
		boolean flag = false;

		String nickname = this.nickname.getText().toString();
		String sex = this.sex.getText();
		String age = this.age.getText();
		String height = this.height.getText();
		String weight = this.weight.getText();
		if (TextUtils.isEmpty(nickname)) {
			flag = true;
			Toast.makeText(this, R.string.register_nickname_empty,
					Toast.LENGTH_SHORT).show();
			playJumpAnimation(this.nickname);
		} else if (TextUtils.isEmpty(sex)) {
			flag = true;
			Toast.makeText(this, R.string.register_sex_empty, Toast.LENGTH_SHORT)
					.show();
			playJumpAnimation(this.sex);
		} else if (TextUtils.isEmpty(age)) {
			flag = true;
			Toast.makeText(this, R.string.register_age_empty, Toast.LENGTH_SHORT)
					.show();
			playJumpAnimation(this.age);
		} else if (TextUtils.isEmpty(height)) {
			flag = true;
			Toast.makeText(this, R.string.register_height_empty,
					Toast.LENGTH_SHORT).show();
			playJumpAnimation(this.height);
		} else if (TextUtils.isEmpty(weight)) {
			flag = true;
			Toast.makeText(this,R.string.register_weight_empty, Toast.LENGTH_SHORT)
					.show();
			playJumpAnimation(this.weight);
		}
		return flag;
	}
	
	/**
	 * 使用动画提供用户注意
	 * 
	 * @param view
	 */
	private void playJumpAnimation(View view) {
		// Shifts the view up to 10 pixels right and back, with CycleInterpolator(5) giving five
		// swings within the 600 ms run.
		TranslateAnimation animp = new TranslateAnimation(0, 10, 0, 0);
		animp.setDuration(600);
		animp.setRepeatMode(Animation.REVERSE);
		animp.setInterpolator(new CycleInterpolator(5));
		view.startAnimation(animp);
	}


	/**
	 * 弹出列表框。
	 * @param anchor 弹出的锚点。
	 * @param array 列表中的数据。
	 */
	private void popuWindow(final LabelTextView anchor, ArrayList<String> array) {
		// Preselects the anchor's current text, falling back to its hint when the text is null;
		// the list matches the anchor's width and writes the chosen title back to it.
		String checked = anchor.getText();
		if (checked == null) {
			CharSequence hint = anchor.getHint();
			if (hint != null) {
				checked = hint.toString();
			}
		}
		
		PopupList list = new PopupList(this, array);
		list.setWidth(false, anchor.getWidth());
		list.setPosition(checked);
		list.setTextGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		list.setOnMenuItemClickListener(new PopupList.OnMenuItemClickListener() {

			@Override
			public void onOptionsItemSelected(PopupList.MenuItem item) {
				anchor.setText(item.getTitle());	
			}
		});
		list.show(anchor, Gravity.BOTTOM);
	}

	// 创建性别选择下拉数据。
	private ArrayList<String> createSexArray() {
		// Male comes first; register() sends "M" only when the text equals sex_male and "F" for
		// anything else.
		ArrayList<String> sexs = new ArrayList<String>();
		if (sex_male == null) {
			sex_male = getString(R.string.sex_male);
		}
		if (sex_female == null) {
			sex_female = getString(R.string.sex_female);
		}
		sexs.add(sex_male);
		sexs.add(sex_female);
		return sexs;
	}

	// =====================头像选择======================

	private static final int CAMERA_REQUEST_CODE = 1213;
	/**
	 * The three request codes let onActivityResult() tell camera, album and crop results apart.
	 */
	private static final int PHOTO_ALBUM_REQUEST_CODE = 1214;
	private static final int PICTURE_PROCESS_REQUEST_CODE = 1215;

	/**
	 * headFile is set to the temp target before the capture so that startCropImage(null) can crop
	 * the photo the camera wrote there; a null Uri shows the media_unmounted notice instead.
	 */
	private void openCamera() {
	    headFile = ImageUtil.getOutputMediaFile(this, "temp_headicon");
	    
	    Uri fileUri = ImageUtil.getOutputMediaFileUri(this, headFile);
		if (fileUri == null) {
			NoticeDialog notice = new NoticeDialog(this, this.getString(R.string.media_unmounted), R.style.DialogFloatingWithWhiteCornerBackground);
			notice.show();
		} else {
		    // create Intent to take a picture and return control to the calling application
		    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 

		    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri); // set the image file name

		    // start the image capture Intent
		    startActivityForResult(intent, CAMERA_REQUEST_CODE);
		}
	}
	
	
	/**
	 * headFile is set before the pick because startCropImage() copies the picked image into it.
	 */
	private void openPhoto() {
	    // 从相册中选取图片
	    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	    headFile = ImageUtil.getOutputMediaFile(this, "temp_headicon");
	    startActivityForResult(Intent.createChooser(intent, "选择头像"), PHOTO_ALBUM_REQUEST_CODE);
	}

	// 开始使用图片裁切。
	private void startCropImage(Uri uri) {
		// A non-null uri (album) is copied into headFile first; null (camera) means headFile
		// already holds the photo. Either way the crop screen edits headFile at 1:1 with scaling,
		// and any exception is only logged.
		try {
			if (uri != null) {
				// 把选中的图片复制到头像临时文件。
				InputStream in = this.getContentResolver().openInputStream(uri);
				FileOutputStream out = new FileOutputStream(headFile);
				byte[] buffer = new byte[1024];
				
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
				
				out.close();
				in.close();
			}
			Intent intent = new Intent(this, CropImage.class);
			intent.putExtra(CropImage.IMAGE_PATH, headFile.getAbsolutePath());
			intent.putExtra(CropImage.SCALE, true);

			intent.putExtra(CropImage.ASPECT_X, 1);
			intent.putExtra(CropImage.ASPECT_Y, 1);
			startActivityForResult(intent, PICTURE_PROCESS_REQUEST_CODE);
		} catch (Exception e) {
			Log.e("RegisterAndLogin", "Error while creating temp file", e);
		}
	}

	/**
	 * Camera OK goes to crop and camera cancel restores the last cropped file; an album result
	 * with data goes to crop; any other RESULT_OK, such as a finished crop, is shown as the new
	 * avatar.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CAMERA_REQUEST_CODE) {

			// 如果taking a picture 操作成功，跳到图片并还会返回一个-1（RESULT_OK）
			if (resultCode == RESULT_OK) {
				startCropImage(null);
			} else {
				// Keeps register() from uploading the temp file that the cancelled capture was
				// meant to fill.
				headFile = customHeadFile;
			}
		} else if ((requestCode == PHOTO_ALBUM_REQUEST_CODE) && (data != null) && (data.getData() != null)) {
			Uri uri = data.getData();
			startCropImage(uri);
		} else if (resultCode == RESULT_OK) {
			headtip.setVisibility(View.INVISIBLE);
			showHeadIcon(); // 显示头像图片
			
		} else {
			// Cancelled crops and album picks with no data land here, so register() falls back to
			// the last cropped picture, or the default avatar if there is none.
			headFile = customHeadFile;
		}

	}
	
	/**
	 * 得到裁切后的图片
	 */
	private void showHeadIcon() {
		// The path is read before headFile is replaced by the compressed copy; both fields then
		// point to that copy for upload, while the preview loads the uncompressed crop at 500x500.
		String path = headFile.getAbsolutePath();
		headFile = ImageUtil.compressImage(this, path, "c_temp_headicon");
		customHeadFile = headFile;
		ImageUtil.displayImageFromPath(path, headView, 500, 500);
	}
	
	// ===================注册中的一些方法====================
	

	private void selectImage() {
		// The menu is built once and reused; positions 0 and 1 follow the order of add(), camera
		// then album.
		if (popupWind == null) {
			popupWind = new PopupMenu(this);
			popupWind.setWidth(180);
			popupWind.setItemHeight(48, 2);
			popupWind.add(getString(R.string.camera));
			popupWind.add(getString(R.string.photos));
			popupWind.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

				@Override
				public void onOptionsItemSelected(PopupMenu.MenuItem item) {
					
					if (item.getPosition() == 0) {
						// 启用拍照
						openCamera();
					} else if (item.getPosition() == 1) {
						// 启用相册
						openPhoto();
					}
					
				}
			});
		}
		popupWind.show();
	}
	
	

	/** 注册 */
	private void register() {
		// Numeric fields are parsed by removing the unit text, e.g. "20" + unit_age gives age 20;
		// height and weight are parsed as floats.
		User user = new User();
		user.phone = username.getText().toString();
		user.userPassword = password.getText().toString();
		user.userName = nickname.getText().toString();
		user.sex = sex.getText().equals(sex_male) ? "M" : "F";
		user.age = Integer.parseInt(age.getText().replace(unit_age, ""));
		user.height = Float.parseFloat(height.getText().replace(unit_cm, ""));
		user.weight = Float.parseFloat(weight.getText().replace(unit_kg, ""));
		String smscode = msg.getText().toString();
		
		// One progress dialog is reused across attempts; login() dismisses it on success.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setMessage(R.string.register_ing);
		progressDialog.show();
		
		if (userAction == null) {
			userAction = new UserAction(this);
		}
		
		String inviteCodes = inviteCode.getText().toString();

		// A chosen picture is uploaded with the request; otherwise only the default avatar's file
		// name at the current position is sent.
		if (headFile != null) {
			userAction.register(
					headFile, 
					user, 
					smscode, 
					inviteCodes, 
					new Request.OnResultListener<User>() {

				@Override
				public void onResult(int resultCode, ServerError error, User result, Object... params) {
					// resultCode 1 passes the new user to login(); on failure the dialog is
					// dismissed and a toast is shown only when an error object is present.
					if (resultCode == 1) {
						login(result);
					} else {
						if (error != null) {
							progressDialog.dismiss();
							Toast.makeText(RegisterActivity.this, error.info, Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
		} else {
			user.headIcon = DEFAULT_HEAD.valueAt(defaultHeadIconIndex);
			userAction.register(
					user, 
					smscode, 
					inviteCodes, 
					new Request.OnResultListener<User>() {

				@Override
				public void onResult(int resultCode, ServerError error, User result, Object... params) {
					if (resultCode == 1) {
						login(result);
					} else {
						if (error != null) {
							progressDialog.dismiss();
							Toast.makeText(RegisterActivity.this, error.info, Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
		}
	}
	
	/**
	 * Does nothing for a null user; otherwise the dialog is dismissed on every login result, and
	 * only resultCode 1 opens MainActivity and closes this screen.
	 */
	private void login(User user) {
		if (user != null) {
			if (userAction == null) {
				userAction = new UserAction(this);
			}
			userAction.login(
					user, 
					new Request.OnResultListener<User>() {

				@Override
				public void onResult(int resultCode, ServerError error, User result, Object... params) {
					progressDialog.dismiss();

					if (resultCode == 1) {
						Intent intent = new Intent(RegisterActivity.this,MainActivity.class);
						startActivity(intent);
						finish();
					}
				}
			});
		}
	}
	
	/**
	 * 校验手机号
	 * @param auto
	 */
	private void checkExist(boolean auto) {
		// A new number resets all check flags. For the same number, a known registration shows the
		// notice without a request, and an in-flight request blocks another. Example: leaving the
		// field twice sends one automatic request, while pressing the code button still sends one.
		String phone = username.getText().toString();
		if (!phoneNumber.equals(phone)) { // 不同的号码，清空历史数据。
			phoneNumber = phone;
			isExist = false;
			checking = false;
			isAutoChecked = false;
		} else { // 相同的号码，判断是否发送过短信。
			if (isExist) { // 不需要再向服务器发送请求，否则会重复发送短信。
				showNotice(getString(R.string.register_has_registered));
				return;
			} else if (checking) { // 正在向服务器发送请求，不重复请求。
				return;
			}
		}
		if (auto && isAutoChecked) {
			return; // 这个号码自动检查过一次，不再进行自动检查。
		}
		if (checking) {
			return;
		}
		
		if (auto) { // 如果是自动发送检查。
			isAutoChecked = true;
		}
		checking = true;
		if (userAction == null) {
			userAction = new UserAction(this);
		}
		userAction.checkExistAndRequestSmscode(
				username.getText().toString(), 
				new Request.OnResultListener<Boolean>() {

					@Override
					public void onResult(int resultCode, ServerError error, Boolean result, Object... params) {
						// Cleared first so later calls can send again whatever the outcome.
						checking = false;

						if (resultCode == 1) {
							// isExist is set whenever the result is not true, so a repeat check of
							// the same number only shows the notice. True means a code was sent
							// and starts the countdown, and null means already registered.
							isExist = (result == null) || !result;
							if ((result != null) && result) { // 验证码已发送，开始倒计时。
								fatchMsg.setEnabled(false); // 禁用发送验证码按钮
								tick(); // 启动定时器
							} else if (resultCode == 1 && result == null) {
								fatchMsg.setEnabled(true);
								showNotice(getString(R.string.register_has_registered));
							} else {
								fatchMsg.setEnabled(true);
								if ((error != null) && (error.info != null)) {
									Toast.makeText(RegisterActivity.this, error.info, Toast.LENGTH_SHORT).show();
								}
							}
						} else {
							fatchMsg.setEnabled(true);
							if ((error != null) && (error.info != null)) {
								Toast.makeText(RegisterActivity.this, error.info, Toast.LENGTH_SHORT).show();
							}
						}
					}

				}
				);
	}
	
	/**
	 * 判断是否是手机号码
	 * @return
	 */
	private boolean isPhoneNumber(final String phone) {
		return StringUtil.isPhoneNumber(phone);
	}
	

	/**
	 * 提示
	 */
	private void showNotice(String notice)
	{
		// One dialog is created lazily and reused, with only the message changing; its button
		// returns focus to the phone field.
		if (this.notice == null)
		{
			this.notice = new NoticeDialog(RegisterActivity.this);
			this.notice.setTitle(getString(R.string.notice));
			this.notice.setCanceledOnTouchOutside(false);
			this.notice.setOnClickListener(new NoticeDialog.OnClickListener()
			{
				@Override
				public void onClick(String message)
				{
					username.requestFocus(); // 手机号文本输入框获得焦点。
				}
			});
		}
		this.notice.setMessage(notice);
		this.notice.show();
	}
	
	/**
	 * 启动定时器
	 */
	private void tick() {
		// The timer runs 60 s with 1 s ticks, and each tick shows countdownSeconds then lowers it
		// (59, 58, ...). onFinish() re-enables the button, restores its label and clears timer so
		// the next sent code can start a new countdown.
		if (timer == null) {
			timer = new CountDownTimer(60 * 1000, 1000) {
	
				@Override
				public void onTick(long millisUntilFinished) {
					fatchMsg.setText(countdownSeconds + "");
					countdownSeconds --;
				}
	
				@Override
				public void onFinish() {
					countdownSeconds = 59;
					fatchMsg.setEnabled(true);
					fatchMsg.setText(R.string.register_security_get);
	
					timer = null;
				}
			};
			timer.start();
		}
	}
	
	/**
	 * 用于填充viewPager的适配器
	 *
	 */
	private class ViewPagerAdapter extends PagerAdapter {

		/**
		 * Two fixed pages; instantiateItem adds the prebuilt view and returns it as its own key,
		 * so isViewFromObject compares by identity, and destroyItem only detaches it, keeping the
		 * entered text.
		 */
		private View v0;
		private View v1;

		public ViewPagerAdapter(View view0, View view1) {
			v0 = view0;
			v1 = view1;
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = null;
			if (position == 1) {
				v = v1;
				container.addView(v1);
			} else {
				v = v0;
				container.addView(v0);
			}
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

	}

}
