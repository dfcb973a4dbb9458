/*
 * Shows a web page from the url extra in a BridgeWebView and lets page scripts call back into
 * native screens and read live exercise-device values. afterViews sets up the view, adds the
 * signed-in user's id for two known hosts, loads the page and registers three bridge handlers. The
 * page's own title replaces the top-bar text once it arrives. The device handler builds its reply
 * in getConnectionJsonString from AudioService, Bike and Treadmill state, with an MD5 check value
 * attached. Back walks the web history before leaving the screen, and the right icon shares the
 * page.
 */
package com.zaltarex.sport;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zaltarex.connect.auconnect.AudioService;
import com.zaltarex.connect.auconnect.device.Bike;
import com.zaltarex.connect.auconnect.device.Treadmill;
import com.zaltarex.encrypt.MD5;
import com.zaltarex.sport.bean.Note;
import com.zaltarex.sport.bean.User;
import com.zaltarex.utils.Share;
import com.zaltarex.view.utils.TopBarUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_webpage)
public class WebPageActivity extends BaseActivity {

	@ViewById(R.id.topbarLeft)
	protected ImageView topbarLeft;
	@ViewById(R.id.topbarRight)
	protected ImageView topbarRight;
	@ViewById(R.id.topbarText)
	protected TextView topbarText;
	@ViewById(R.id.webView)
	protected BridgeWebView webView;

	@ViewById(R.id.fontsize)
	protected FrameLayout fontsize;
	@ViewById(R.id.fontsizeCancel)
	protected ImageButton fontsizeCancel;
	@ViewById(R.id.textzoomLabel)
	protected TextView textzoomLabel;
	@ViewById(R.id.textzoom)
	protected SeekBar textzoom;

	/**
	 * Filled from the launching intent's extras before afterViews runs; if url stays null,
	 * afterViews sets up nothing and no page is loaded.
	 */
	@Extra
	protected String url = null; // 页面地址
	@Extra
	protected String title = null; // 页面标题
	@Extra
	protected String id = null; // 文章id
	/**
	 * Text used when sharing; topbarRight builds a default from the user name when it is null.
	 */
	@Extra
	protected String info = null;
	@Extra
	protected boolean shareable = false;
	@Extra
	protected String shareImageUrl = null;

	@SuppressLint("SetJavaScriptEnabled")
	@AfterViews
	protected void afterViews() {
		// Everything in this method depends on url, including the top-bar icons and the title
		// text.
		if (url != null) {

			TopBarUtil.setTopbarIcon(this, topbarLeft, R.drawable.top_bar_back,
					topbarRight, R.drawable.top_bar_share_yellow);
			if (title != null) {
				topbarText.setText(title);
			} else {
				topbarText.setText(R.string.news_detail_title1);
			}

			// A wide viewport together with overview mode scales the page to fit the screen width.
			webView.getSettings().setJavaScriptEnabled(true);
			// 支持大部分页面
			webView.getSettings().setUseWideViewPort(true);
			webView.getSettings().setLayoutAlgorithm(
					WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			webView.getSettings().setLoadWithOverviewMode(true);

			// The DefaultHandler answers bridge messages whose name has no handler registered
			// below.
			webView.setDefaultHandler(new DefaultHandler());

			// Downloads are not saved here; the URI goes to whatever app handles ACTION_VIEW for
			// it, and any exception from the launch (for example no matching app) is caught and
			// printed.
			webView.setDownloadListener(new DownloadListener() {

				@Override
				public void onDownloadStart(String url, String userAgent,
						String contentDisposition, String mimetype,
						long contentLength) {
					try {
						Uri uri = Uri.parse(url);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			webView.setWebChromeClient(new WebChromeClient() {

				@Override
				public void onReceivedTitle(WebView view, String title) {
					super.onReceivedTitle(view, title);
					// Empty titles are ignored so the title extra, or the default string, stays
					// visible.
					if (!TextUtils.isEmpty(title)) {
						topbarText.setText(title);
					}
				}

				public void openFileChooser(ValueCallback<Uri> valueCallback) {
				}

				public void openFileChooser(ValueCallback<Uri> valueCallback,
						String acceptType) {
					openFileChooser(valueCallback);
				}

				public void openFileChooser(ValueCallback<Uri> valueCallback,
						String acceptType, String capture) {
					openFileChooser(valueCallback);
				}

				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					super.onProgressChanged(view, newProgress);
				}
			});

			// userId is appended only for these two hosts and only when a user is signed in. For
			// example, a url ending in ?a=1 becomes ?a=1&userId=42, and one with no query gets
			// ?userId=42. The url field itself is changed, so a later share also sends the id.
			String host = Uri.parse(url).getHost();
			if ("www.sportsite-a.example".equalsIgnoreCase(host)
					|| "www.sportsite-b.example".equalsIgnoreCase(host)) {
				User user = ZKApplication.getUser_2();
				if (user != null) {
					if (url.indexOf("?") > 0) {
						url += "&userId=" + user.userId;
					} else {
						url += "?userId=" + user.userId;
					}
				}
			}

			webView.loadUrl(url);

			// Expects JSON that Gson can read as a User; only userId is used. The handler replies
			// "ok" after starting the profile screen, and with null data it sends no reply at all.
			webView.registerHandler("addFriend", new BridgeHandler() {

				@Override
				public void handler(String data, CallBackFunction function) {
					if (data != null) {
						Gson gson = new Gson();
						User user = gson.fromJson(data, User.class);
						UserInfoActivity_.intent(WebPageActivity.this)
								.extra("userId", user.userId).start();
						function.onCallBack("ok");
					}
				}
			});
			
			// Expects an object whose "note" member is a string that itself holds Note JSON. It
			// opens the note detail for result with request code 123. Parse errors are caught, and
			// no callback is sent in any case.
			webView.registerHandler("toNoteDetail", new BridgeHandler() {
				
				@Override
				public void handler(String data, CallBackFunction function) {
					if (data != null) {
						try {
							JsonParser jp = new JsonParser();
							JsonElement je = jp.parse(data);
							JsonObject job = je.getAsJsonObject();
							JsonElement jne = job == null ? null :job.get("note");
							String noteJson = jne == null ? null : jne.getAsString();
							Gson gson = new Gson();
							Note note = gson.fromJson(noteJson, Note.class);
							if (note != null) {
								CommunityDetailActivty_.intent(WebPageActivity.this).extra("note", note).extra("fromWeb", true).startForResult(123);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});

			// Ignores the incoming data and replies with the device snapshot, which is an empty
			// string if building it failed.
			webView.registerHandler("ArenaPushDeviceData",
					new BridgeHandler() {

						@Override
						public void handler(String data, CallBackFunction function) {
							function.onCallBack(getConnectionJsonString());
						}
					});
		}
	}

	final class InJavaScriptLocalObj {
		@JavascriptInterface
		public void showSource(String html) {
		}
	}

	public class ConnectionData {
		public double[] data;
		public String type;
		public boolean isConnect; // true:连接正常，false:连接断开
		public float calorie; // 已消耗热量
	}

	public class Connection {
		public ConnectionData data;
		public String check;
	}

	/**
	 * Builds the JSON reply {data, check} for the page. data is a ConnectionData whose field names
	 * become the JSON keys. Any exception, including an array shorter than five elements, is
	 * printed and yields "".
	 */
	private String getConnectionJsonString() {
		try {
			double[] data = AudioService.getConnectionValues();
			String type = null;
			// data[4] picks the device: 0 means treadmill and 1 means bike. Any other value leaves
			// type null, isConnect false and calorie 0.
			if (data[4] == 0) {
				type = "treadmill";
			} else if (data[4] == 1) {
				type = "bike";
			}

			boolean isConnect = false;
			float calorie = 0;
			if ("bike".equals(type)) {
				isConnect = Bike.isConnected();
				calorie = Bike.getCalorie();
			} else if ("treadmill".equals(type)) {
				isConnect = Treadmill.isConnected();
				calorie = Treadmill.getCalorie();
			}

			ConnectionData connectionData = new ConnectionData();
			connectionData.type = type;
			connectionData.calorie = calorie;
			connectionData.data = data;
			connectionData.isConnect = isConnect;

			// check is the MD5 of the data JSON, plus today's date as yyyyMMdd in the default
			// locale, plus "fatburn". A reader must rebuild the same string from the nested data
			// object to compare. The value changes at midnight in local time.
			DateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
			Gson gson = new Gson();
			String jdata = gson.toJson(connectionData);
			// 校验值：数据 + 当天日期 + 固定后缀的MD5
			String check = MD5.getMessageDigest((jdata + df.format(new Date()) + "fatburn").getBytes());
			Connection connection = new Connection();
			connection.data = connectionData;
			connection.check = check;
			return gson.toJson(connection);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	@Override
	public void onBackPressed() {
		// Back first steps through the WebView history and only closes the screen when there is
		// none.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Click(R.id.topbarLeft)
	protected void clickBack(View view) {
		onBackPressed();
	}

	@Click(R.id.topbarRight)
	protected void topbarRight(View view) {
		// The default text is computed once and kept in the field, so later shares reuse it even
		// if the user changes.
		if (info == null) {
			User user = ZKApplication.getUser_2();
			if (user != null) {
				info = "来自燃脂部落" + user.userName + "用户的分享";
			} else {
				info = "来自燃脂部落用户的分享";
			}
		}
		// Shares the current url, which may include the appended userId.
		Share.onekeyshare(this, true, title, info, url, null, null);
	}

}
