/*
 * Runs the login screen and decides, from stored preferences, which of three views to show. On
 * first launch it shows an intro slider until loginButton reveals the form and clears the "first"
 * flag. On later launches, if auto-login is on and ZKApplication.getLastUser() returns a user, it
 * shows a splash image and opens MainActivity; otherwise it shows the login form. Leaving the
 * username field loads an avatar, first from the local UserDao and then from the server. commit
 * checks the fields, calls UserAction.login and opens MainActivity on success.
 */
package com.zaltarex.sport;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.transformations.CircleTransformation;
import com.daimajia.slider.library.PagerIndicator;
import com.daimajia.slider.library.Slider;
import com.daimajia.slider.library.SliderLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zaltarex.http.Request;
import com.zaltarex.http.RequestBuilder;
import com.zaltarex.http.RequestManager;
import com.zaltarex.http.ServerError;
import com.zaltarex.http.action.UserAction;
import com.zaltarex.sport.bean.User;
import com.zaltarex.sport.dao.DaoFactory;
import com.zaltarex.sport.dao.UserDao;
import com.zaltarex.sport.service.LauncherImageDownloadService;
import com.zaltarex.utils.PreferencesUtils;
import com.zaltarex.view.utils.ViewUtils;

import java.io.File;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.FocusChange;
import org.androidannotations.annotations.ViewById;
import com.zaltarex.http.action.Urls;

@EActivity(R.layout.activity_login)
public class LoginActivity extends BaseActivity {
	/**
	 * Read from the "autologin" preference only on non-first launches, so it stays false while the
	 * intro slider is showing.
	 */
	private boolean autoLogin;
	
	@ViewById(R.id.wrapper)
	protected FrameLayout wrapper;
	@ViewById(R.id.username)
	protected EditText username;
	@ViewById(R.id.password)
	protected EditText password;
	@ViewById(R.id.register)
	protected TextView register;
	@ViewById(R.id.forgotpwd)
	protected TextView forgotpwd;
	@ViewById(R.id.commit)
	protected Button commit;
	@ViewById(R.id.background)
	protected ImageView background;
	@ViewById(R.id.loginWrapper)
	protected FrameLayout loginWrapper;
	@ViewById(R.id.sliderLayout)
	protected SliderLayout sliderLayout;
	@ViewById(R.id.loginQQ)
	protected ImageView loginQQ;
	@ViewById(R.id.loginWechat)
	protected ImageView loginWechat;
	@ViewById(R.id.headIcon)
	protected ImageView headIcon;
	@ViewById(R.id.bottomButtons)
	protected LinearLayout bottomButtons;
	@ViewById(R.id.loginButton)
	protected Button loginButton;
	@ViewById(R.id.registerButton)
	protected Button registerButton;
	@ViewById(R.id.indicator1)
	protected PagerIndicator indicator1;
	@ViewById(R.id.indicator2)
	protected PagerIndicator indicator2;
	
	@AfterViews
	protected void afterViews(){
		ViewUtils.setDrawableLeft(username, R.drawable.textfield_drawable_username_selector, 16);
		ViewUtils.setDrawableLeft(password, R.drawable.textfield_drawable_pwd_selector, 16);
		ViewUtils.setDrawableRight(register, R.drawable.right_arrow_yellow, 8);
		// The default is true, so a fresh install with nothing stored gets the intro; only the end
		// of loginButton's animation stores false.
		boolean first = PreferencesUtils.getBoolean(this, "first", true);
		if(first){
			sliderLayout.setCustomIndicator(indicator1);
			Slider.setImageResourse(sliderLayout, R.drawable.first1, R.drawable.first2, R.drawable.first3);
		}else{
			autoLogin = PreferencesUtils.getBoolean(this, "autologin", false);
			if(autoLogin){
				// Auto-login needs both the preference and a last user; without a stored user the
				// normal form is shown instead.
				if(ZKApplication.getLastUser() != null){
					wrapper.setVisibility(View.VISIBLE);
					loginWrapper.setVisibility(View.INVISIBLE);
					bottomButtons.setVisibility(View.INVISIBLE);
					setBackground(background);
					// The splash stays up for 1200 ms before switching; finish() drops this
					// activity so Back from MainActivity does not return here.
					background.postDelayed(new Runnable() {
						@Override
						public void run() {
							Intent tomain = new Intent(LoginActivity.this, MainActivity.class);
							startActivity(tomain);
							finish();
						}
					}, 1200);
				}else{
					wrapper.setVisibility(View.VISIBLE);
					loginWrapper.setVisibility(View.VISIBLE);
				}
			}else{
				wrapper.setVisibility(View.VISIBLE);
				loginWrapper.setVisibility(View.VISIBLE);
			}
		}
		startService(new Intent(this, LauncherImageDownloadService.class)); // the launch image for the next start
		// Any touch-down inside wrapper hides the soft keyboard; returning false lets the touch
		// still reach the fields and buttons underneath.
		wrapper.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(wrapper.getWindowToken(), 0);
				}
				return false;
			}
		});
	}
	
	/**
	 * The background resource is always set on the background field, while the image goes to the
	 * given view. The image comes from the "launcher_image" file in internal storage when it is a
	 * regular file, else from the same bundled drawable.
	 */
	private void setBackground(ImageView view){
		background.setBackgroundResource(R.drawable.app_slash);
		if(view != null){
			File file = new File(getFilesDir(), "launcher_image");
			if(file.isFile() && file.exists()){
				view.setImageDrawable(BitmapDrawable.createFromPath(file.getAbsolutePath()));
			}else{
				view.setImageResource(R.drawable.app_slash);
			}
		}
	}
	
	/**
	 * Acts only when the field loses focus and its trimmed text is not empty.
	 */
	@FocusChange(R.id.username)
	protected void focusChange(View v, boolean hasFocus){
		if(!hasFocus){
			String uStr = username.getText().toString().trim();
			if(!TextUtils.isEmpty(uStr)){
				// The icon is reset to the default only when the number differs from the last one
				// seen, so blurring the same number again does not flash the default; the lookup
				// below still runs every time.
				if(!uStr.equals(phone)){
					phone = uStr;
					showHeadIcon(null);
				}
				// look up the locally stored user first, otherwise ask the server for the avatar
				new AsyncTask<String, String, User>(){
					@Override
					protected User doInBackground(String... param) {
						UserDao userdao = DaoFactory.createUserDao(getApplicationContext(), null);
						User u = userdao.loadById(param[0]);
						return u;
					}

					@Override
					protected void onPostExecute(User result) {
						if(result != null){
							showHeadIcon(result.headIcon);
						}else{
							getHeadIcon(username.getText().toString().trim());
						}
					}
				}.execute(username.getText().toString().trim());
			}
		}
	}
	
	/**
	 * The avatar is shown only when STATUS is true, "exist" is present and true, and "avatar" is
	 * present. A missing STATUS throws inside the try, is printed, and leaves the current icon
	 * unchanged.
	 */
	private void getHeadIcon(String phone){
		RequestBuilder builder = new RequestBuilder();
		builder.url(Urls.HEADICON);
		builder.addParameter("userId", phone);
		builder.listener(new RequestBuilder.Listener() {
			@Override
			public void onResponse(JsonObject response) {
				try{
					boolean status = response.get("STATUS").getAsBoolean();
					if(status){
						JsonElement je = response.get("exist");
						if(je != null?je.getAsBoolean():false){
							JsonElement jel = response.get("avatar");
							if(jel != null){
								showHeadIcon(jel.getAsString());
							}
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		RequestManager.add(this, builder.buildJsonObjectRequest());
	}
	
	/**
	 * Null or empty names load the bundled head_icon without cropping. Any other value is appended
	 * to Urls.DOWNLOAD_IMG and cropped to a circle.
	 */
	private void showHeadIcon(String headicon){
		if(TextUtils.isEmpty(headicon)){
			Glide.with(this).load(R.drawable.head_icon).into(headIcon);
		}else{
			Glide.with(this).load(Urls.DOWNLOAD_IMG+headicon)
				.transform(new CircleTransformation(this)).into(headIcon);
		}
	}
	
	@Click
	protected void commit(View view) {
		if (!isEmpty()) {
			if(action == null){
				action = new UserAction(this);
			}
			show(false, getString(R.string.login_ing));
			User user = new User();
			user.phone = username.getText().toString();
			user.userPassword = password.getText().toString();
			action.login(user, new Request.OnResultListener<User>() {
				@Override
				public void onResult(int status, ServerError error, User result, Object... objects) {
					if (status == 1) {
						dismiss();
						Intent tomain = new Intent(LoginActivity.this, MainActivity.class);
						startActivity(tomain);
						finish();
					}else{
						if(error != null){
							failure(true, error.info);
							Toast.makeText(LoginActivity.this, error.info, Toast.LENGTH_SHORT).show();
						}else{
							failure(true, getString(R.string.login_failure));
						}
					}
				}
			});
		}
	}
	
	private UserAction action;
	/**
	 * Holds the last trimmed username whose icon was reset; it starts null, so the first blur with
	 * text always resets the icon.
	 */
	private String phone;

	@Click
	protected void register(View view){
		RegisterActivity_.intent(this).start();
	}
	
	@Click
	protected void forgotpwd(View view){
		FindPasswordActivity_.intent(this).start();
	}
	
	/**
	 * Returns true when login must be blocked. The username is checked first, so only one field is
	 * flagged and shaken per call. The texts are not trimmed, so a field holding only spaces
	 * passes.
	 */
	private boolean isEmpty() {
		boolean empty = false;
		String name = username.getText().toString();
		String pwd = password.getText().toString();
		if (TextUtils.isEmpty(name)) {
			empty = true;
			Toast.makeText(this, R.string.register_username_empty, Toast.LENGTH_SHORT).show();
			playJumpAnimation(username);
		} else if (TextUtils.isEmpty(pwd)) {
			empty = true;
			Toast.makeText(this, R.string.register_pwd_empty, Toast.LENGTH_SHORT).show();
			playJumpAnimation(password);
		}
		return empty;
	}
	
	private void playJumpAnimation(View view) {
		// Moves the view up to 10 px to the right over 600 ms. CycleInterpolator(5) turns this
		// into five back-and-forth shakes that end where they started.
		TranslateAnimation anim = new TranslateAnimation(0.0f, 10.0f, 0.0f, 0.0f);
		anim.setDuration(600);
		anim.setRepeatMode(TranslateAnimation.REVERSE);
		anim.setInterpolator(new CycleInterpolator(5.0f));
		view.startAnimation(anim);
	}
	
	@Click
	protected void loginButton(View view){
		bottomButtons.setVisibility(View.INVISIBLE);
		wrapper.setVisibility(View.VISIBLE);
		loginWrapper.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_totop);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				PreferencesUtils.putBoolean(LoginActivity.this, "first", false);
			}
		});
		wrapper.startAnimation(animation);
	}
	
	@Click
	protected void registerButton(View view){
		RegisterActivity_.intent(this).start();
	}
}
