/*
 * Hosts the payment screen as a fragment. It reads the order passed in the intent and builds the
 * fragment with that order. The activity closes at once when no order was passed.
 */
package com.zaltarex.sport;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.zaltarex.sport.bean.Order;

public class PayActivity  extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 Order order=getIntent().getParcelableExtra("order");
		if (order==null) {
			finish();
		}else if (savedInstanceState == null) {
			PayFragment_.FragmentBuilder_ builder=new PayFragment_.FragmentBuilder_(); 
			builder.order(order);
			PayFragment fragment=builder.build();
			FragmentManager fm=getSupportFragmentManager();
			FragmentTransaction ft=fm.beginTransaction();
			ft.setCustomAnimations(R.anim.activity_transition_right_to_left_in,  
				                R.anim.activity_transition_back_left_to_right_out,
						R.anim.activity_transition_right_to_left_in,
						R.anim.activity_transition_back_left_to_right_out);
			 // The fragment goes into the activity's root content view, so no layout file is
			 // needed. The tag "payFragment" lets the fragment be found again later.
			 ft.add(android.R.id.content, fragment,"payFragment");
			 // Because the transaction is on the back stack, pressing Back first pops the fragment
			 // with the reverse animation, leaving this activity with no content.
			 ft.addToBackStack("payFragment");
			 ft.commit();
		}
		
	}
	
}
