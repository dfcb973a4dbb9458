/*
 * Shows one order passed in as a fragment argument and pays for it with the wechat method in two
 * steps. First makeOrder sends the products and buyer details to the server. On success,
 * PayClient.pay takes the returned prepay id and an amount. The pay button stays disabled from the
 * tap until the order step fails, so one tap places one order. When payment reports back,
 * showResult lays a result page over this view and, if the host activity implements ResultHandler,
 * calls it with PAY_TYPE_WECHAT.
 */
package com.zaltarex.sport;

import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zaltarex.billing.PayClient;
import com.zaltarex.http.Request;
import com.zaltarex.http.ServerError;
import com.zaltarex.http.action.OrderAction;
import com.zaltarex.http.action.Urls;
import com.zaltarex.sport.bean.Order;
import com.zaltarex.view.utils.TopBarUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

/**
 * Pays for an order, laid over the host's content: the order is placed with the server, which
 * answers a prepay id, and the payment step takes that id. The result page follows, and a host
 * that implements ResultHandler hears the outcome.
 */
@EFragment(R.layout.activity_pay)
public class PayFragment extends BaseFragment {
	/**
	 * Given to ResultHandler as the payment type; it is the only type this page offers.
	 */
	public static final int PAY_TYPE_WECHAT = 1;
	/**
	 * The pay-type name sent to the server with the order.
	 */
	private static final String PAY_TYPE_WECHAT_NAME = "wechat";

	/**
	 * Looked up on the host activity through instanceof in showResult, so a host that does not
	 * implement it gets no callback.
	 */
	public interface ResultHandler {
		void onSuccess(int type);

		void onFailure(int type);
	}

	/**
	 * Without an order, afterViews disables the pay button and pay returns at once.
	 */
	@FragmentArg
	protected Order order;

	@ViewById(R.id.topbarLeft)
	protected ImageView topbarLeft;
	@ViewById(R.id.topbarText)
	protected TextView topbarText;
	@ViewById(R.id.topbarRight)
	protected ImageView topbarRight;
	@ViewById(R.id.image)
	protected ImageView image;
	@ViewById(R.id.title)
	protected TextView title;
	@ViewById(R.id.text1)
	protected TextView price;
	@ViewById(R.id.content)
	protected TextView content;
	@ViewById(R.id.wechat)
	protected RadioButton wechat;
	@ViewById(R.id.wechatPay)
	protected Button wechatPay;

	/**
	 * Created on the first tap and reused for later ones.
	 */
	private OrderAction orderAction;

	@AfterViews
	protected void afterViews() {
		topbarText.setText(R.string.title_buy);
		TopBarUtil.setTopbarIcon(getActivity(), topbarLeft, R.drawable.top_bar_back);
		topbarRight.setVisibility(View.INVISIBLE);
		wechat.setChecked(true);
		// A missing order leaves title, price, description and picture unset.
		if (order == null) {
			wechatPay.setEnabled(false);
			return;
		}
		title.setText(order.tradeName);
		price.setText(getString(R.string.pay_price, order.price));
		content.setText(order.description);
		if (!TextUtils.isEmpty(order.image)) {
			// The server's image path is appended to the download prefix before loading.
			Glide.with(this).load(Urls.DOWNLOAD_IMG + order.image).into(image);
		}
	}

	@Click(R.id.topbarLeft)
	protected void clickBack(View view) {
		close();
	}

	@Click(R.id.wechatPay)
	protected void pay(View view) {
		// afterViews checks the wechat option and it is the only method. An unchecked option or a
		// missing order makes the tap do nothing.
		if (order == null || !wechat.isChecked()) return;
		if (orderAction == null) {
			orderAction = new OrderAction(getActivity());
		}
		// Disabled before the request goes out, so a second tap cannot place a second order. It is
		// enabled again only when ordering fails.
		wechatPay.setEnabled(false);
		show(false, getString(R.string.pay_ordering));
		orderAction.makeOrder(order.getProducts(), order.buyerName, order.buyerPhone, PAY_TYPE_WECHAT_NAME,
				new Request.OnResultListener<String>() {
					@Override
					public void onResult(int status, ServerError error, String prepayId, Object... extra) {
						// The progress dialog is dismissed before the isAdded check, so it never
						// outlives the request even after the page is gone.
						dismiss();
						// The page may have been removed while the order was sent, and
						// getActivity() could then be null.
						if (!isAdded()) return;
						// Status 1 with a prepay id is the only success. Anything else re-enables
						// the button so the user can retry.
						if (status != 1 || prepayId == null) {
							wechatPay.setEnabled(true);
							Toast.makeText(getActivity(), R.string.pay_order_failure, Toast.LENGTH_SHORT).show();
							return;
						}
						// The first extra, when it is a Float, is the amount charged; otherwise
						// the order's price is used. For example, extra {99.0f} pays 99.0 whatever
						// order.price holds.
						float totalFee = extra != null && extra.length > 0 && extra[0] instanceof Float ? (Float) extra[0] : order.price;
						PayClient.pay(getActivity(), prepayId, totalFee, order.notifyUrl, new PayClient.Callback() {
							@Override
							public void onPayResult(PayClient.Result result) {
								// The payment result can arrive after the page is gone, and
								// nothing is shown then.
								if (isAdded()) {
									showResult(result == PayClient.Result.PAID);
								}
							}
						});
					}
				});
	}

	/**
	 * Covers the order with the result page and tells the host.
	 */
	private void showResult(boolean paid) {
		// The result page is added to the fragment's root, which must therefore be a ViewGroup. It
		// stays on top until close.
		ViewGroup root = (ViewGroup) getView();
		View result = LayoutInflater.from(getActivity()).inflate(R.layout.activity_pay_result, root, false);
		((ImageView) result.findViewById(R.id.icon)).setImageResource(paid ? R.drawable.pay_success : R.drawable.pay_failure);
		((TextView) result.findViewById(R.id.resultText1)).setText(paid ? R.string.pay_success : R.string.pay_failure);
		((TextView) result.findViewById(R.id.resultText2)).setText(order.tradeName);
		result.findViewById(R.id.complete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		root.addView(result);

		// The host hears the outcome after the result page is on screen.
		if (getActivity() instanceof ResultHandler) {
			ResultHandler handler = (ResultHandler) getActivity();
			if (paid) handler.onSuccess(PAY_TYPE_WECHAT);
			else handler.onFailure(PAY_TYPE_WECHAT);
		}
	}

	private void close() {
		FragmentManager fm = getFragmentManager();
		// Any other host pushed this page onto the back stack, so popping returns to what lay
		// beneath. A null manager means nothing happens.
		if (getActivity() instanceof PayActivity) {
			getActivity().finish(); // PayActivity shows nothing but this page
		} else if (fm != null) {
			fm.popBackStack();
		}
	}
}
