/*
 * Shows the details of the Card extra and finishes at once when the extra is null. The buy button
 * takes one of two paths. A card priced above zero gets a PayFragment carrying an Order built from
 * the card. Any other card is claimed through OrderAction.getFreeCard. The free-card path calls
 * onSuccess itself, and onSuccess opens the VIP center. onFailure is empty.
 */
package com.zaltarex.sport;

import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltarex.http.Request;
import com.zaltarex.http.ServerError;
import com.zaltarex.http.action.OrderAction;
import com.zaltarex.sport.bean.Card;
import com.zaltarex.sport.bean.Order;
import com.zaltarex.view.utils.TopBarUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import com.zaltarex.http.action.Urls;

@EActivity(R.layout.activity_vip_card_info)
public class VipCardInfoActivity extends BaseActivity implements PayFragment.ResultHandler
{
	@ViewById(R.id.top_bar)
	protected FrameLayout topbar;

	@ViewById(R.id.topbarLeft)
	protected ImageView topbarLeft;

	@ViewById(R.id.topbarText)
	protected TextView topbarText;

	@ViewById(R.id.topbarRight)
	protected ImageView topbarRight;

	@ViewById(R.id.cardName)
	protected TextView cardName;

	@ViewById(R.id.cardPrice)
	protected TextView cardPrice;

	@ViewById(R.id.cardIssuerArea)
	protected TextView cardIssuerArea;

	@ViewById(R.id.cardAvailableLabel)
	protected TextView cardAvailableLabel;

	@ViewById(R.id.cardAvailableTime)
	protected TextView cardAvailableTime;

	@ViewById(R.id.serviceFacilities)
	protected TextView serviceFacilities;

	@ViewById(R.id.cardInstructions)
	protected TextView cardInstructions;

	@ViewById(R.id.buyVipCard)
	protected Button buyVipCard;

	/**
	 * Required extra; afterViews finishes the activity when it is null.
	 */
	@Extra
	protected Card card;

	@AfterViews
	protected void afterViews()
	{
		topbarText.setText(R.string.title_vip_card_detail);
		TopBarUtil.setTopbarIcon(this, topbarLeft, R.drawable.top_bar_back);
		topbarRight.setVisibility(View.INVISIBLE);
		if (card != null)
		{
			cardName.setText(card.name);
			cardPrice.setText(String.valueOf(card.getPrice()));
			cardIssuerArea.setText(card.gymName);
			// When both flags are set, the cycle label and text win. When neither is set, both
			// views keep their layout text.
			if (card.typeOfCycle)
			{
				cardAvailableLabel.setText(R.string.vip_card_available_time);
				cardAvailableTime.setText(card.getCycle());
			}
			else if (card.typeOfTimes)
			{
				cardAvailableLabel.setText(R.string.vip_card_available_times);
				cardAvailableTime.setText(String.valueOf(card.getTimes()));
			}
			
			serviceFacilities.setText(card.getServiceFacility());
			
			cardInstructions.setText(card.description);
		}
		else
		{
			finish();
		}

	}

	@Click(R.id.topbarLeft)
	protected void clickBack(View view)
	{
		finish();
	}

	@Click(R.id.buyVipCard)
	protected void buyVipCard(View view)
	{
		// Cards with a price field of zero or less show no payment step: the card is taken for free.
		if (card.price > 0)
		{
			// The order has one unit of product "card" with this card's id, its price, name, image
			// and description, and the payment notify URL.
			Order.Builder builder = new Order.Builder();
			builder.product("card", card.id, 1);
			builder.price(card.getPrice());
			builder.tradeName(card.getName());
			builder.image(card.getImage());
			builder.description(card.description);
			builder.notifyUrl(Urls.ALIPAY_NOTIFY_URL);
			Order order = builder.build();
			PayFragment_.FragmentBuilder_ fbuilder = new PayFragment_.FragmentBuilder_();
			fbuilder.order(order);
			PayFragment payFragment = fbuilder.build();
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			// Enter, exit, pop-enter and pop-exit animations, so going back plays the slide in
			// reverse.
			transaction.setCustomAnimations(	
												R.anim.activity_transition_right_to_left_in,
												R.anim.activity_transition_back_left_to_right_out,
												R.anim.activity_transition_right_to_left_in,
												R.anim.activity_transition_back_left_to_right_out
											);
			// Added over android.R.id.content so it covers the whole activity; the back-stack
			// entry lets Back remove it.
			transaction.add(android.R.id.content, payFragment, "payFragment");
			transaction.addToBackStack("payFragment");
			transaction.commit();
		}
		else
		{
			new OrderAction(this).getFreeCard(card.getId(), new Request.OnResultListener<Boolean>() {
				@Override
				public void onResult(int status, ServerError error, Boolean result, Object... extra) {
					// Only status 1 calls onSuccess(0); any other response leaves the user on this
					// screen.
					if (status == 1) onSuccess(0);
				}
			});
		}
	}

	@Override
	public void onSuccess(int type)
	{
		// The type argument is ignored: both the paid and free paths open the VIP center.
		MyVipCenterActivity_.intent(this).start();
	}

	@Override
	public void onFailure(int type)
	{
	}
}
