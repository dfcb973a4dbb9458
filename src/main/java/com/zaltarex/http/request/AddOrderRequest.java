/*
 * Places an order at Urls.ADD_ORDER and turns the reply into a prepay id string, passing the total
 * fee on through setExtra. The two constructors differ only in whether billContent is set. convert
 * reads two optional reply fields and falls back to null and 0 when they are absent.
 */
package com.zaltarex.http.request;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zaltarex.http.Request;

import java.util.HashMap;
import java.util.Map;
import com.zaltarex.http.action.Urls;

public class AddOrderRequest extends Request<String> {
	private String products;
	private String buyerName;
	private String buyerPhone;
	private String billContent;
	private String payType;
	
	public AddOrderRequest(Context context, String products, String buyerName, String buyerPhone, String billContent, String payType) {
		super(context, Urls.ADD_ORDER);
		this.products = products;
		this.buyerName = buyerName;
		this.buyerPhone = buyerPhone;
		this.billContent = billContent;
		this.payType = payType;
	}
	
	/**
	 * Leaves billContent null, so buildParams omits the billContent key for orders built this way.
	 */
	public AddOrderRequest(Context context, String products, String buyerName, String buyerPhone, String payType) {
		super(context, Urls.ADD_ORDER);
		this.products = products;
		this.buyerName = buyerName;
		this.buyerPhone = buyerPhone;
		this.payType = payType;
	}

	@Override
	public Map<String, String> buildParams(Map<String, String> params) {
		Map<String, String> param = new HashMap<String, String>();
		// products and payType are always put, even when null. buyerName, buyerPhone and
		// billContent are added only when they are non-null.
		param.put("products", products);
		if (buyerName != null) param.put("buyerName", buyerName);
		if (buyerPhone != null) param.put("buyerPhone", buyerPhone);
		if (billContent != null) param.put("billContent", billContent);
		param.put("payType", payType);

		return param;
	}

	@Override
	public String convert(JsonObject json) {
		// json.get returns null for a missing key, so both lookups are checked before conversion.
		JsonElement jprepayid = json.get("prepayid");
		JsonElement jtotalfee = json.get("totalfee");
		String prepayid = null;
		if (jprepayid != null) {
			prepayid = jprepayid.getAsString();
		}

		float totalfee = 0f;
		if (jtotalfee != null) {
			totalfee = jtotalfee.getAsFloat();
		}
		// setExtra is called on every reply, so callers see 0.0 when totalfee was absent. For
		// example, a reply holding only prepayid returns that id and sets the extra to 0f.
		setExtra(totalfee);
		return prepayid;
	}
}
