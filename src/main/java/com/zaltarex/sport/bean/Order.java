/*
 * Holds a purchase order (buyer, payment type, product lines and price) that can be passed between
 * Android components as a Parcelable. Builder writes straight into one Order instance, and
 * getProducts turns the product lines into a JSON string with Gson. Parcel writing and reading
 * walk the fields in one fixed order, and each Product travels through its own CREATOR.
 */
package com.zaltarex.sport.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.ArrayList;

public class Order implements Parcelable {

	public ArrayList<Product> products = null;
	public String buyerName = null;
	public String buyerPhone = null;
	public String payType = null;
	public String tradeName = null;
	public String image = null;
	public String description = null;
	public float price = 0;
	public String notifyUrl;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// createFromParcel must read the fields in exactly this order, since a Parcel is read back
		// by position.
		dest.writeList(products);
		dest.writeString(buyerName);
		dest.writeString(buyerPhone);
		dest.writeString(payType);
		dest.writeString(tradeName);
		dest.writeString(image);
		dest.writeString(description);
		dest.writeFloat(price);
		dest.writeString(notifyUrl);
	}

	public static final Parcelable.Creator<Order> CREATOR = new Parcelable.Creator<Order>() {

		@Override
		public Order[] newArray(int size) {
			return new Order[size];
		}

		@Override
		public Order createFromParcel(Parcel in) {
			Order order = new Order();
			// readList appends into the list it is given, so a fresh one is created first;
			// Product's class loader lets the elements be rebuilt.
			order.products = new ArrayList<Product>();
			in.readList(order.products, Product.class.getClassLoader());
			order.buyerName = in.readString();
			order.buyerPhone = in.readString();
			order.payType = in.readString();
			order.tradeName = in.readString();
			order.image = in.readString();
			order.description = in.readString();
			order.price = in.readFloat();
			order.notifyUrl = in.readString();
			return order;
		}
	};

	public static class Product implements Parcelable{
		public String type;
		public String id;
		public int number;

		public Product() {
		}
		
		public Product(String type, String id, int number) {
			super();
			this.type = type;
			this.id = id;
			this.number = number;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(type);
			dest.writeString(id);
			dest.writeInt(number);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {

			@Override
			public Product[] newArray(int size) {
				return new Product[size];
			}

			@Override
			public Product createFromParcel(Parcel in) {
				Product product = new Product();
				product.type = in.readString();
				product.id = in.readString();
				product.number = in.readInt();
				return product;
			}
		};
	}

	/**
	 * Serialises the lines as a JSON array, e.g. one line ("a", "7", 2) gives
	 * [{"type":"a","id":"7","number":2}]; null when no line was added.
	 */
	public String getProducts() {
		if (products != null) {
			return new Gson().toJson(products);
		}
		return null;
	}

	/**
	 * Setters write straight into the wrapped Order and return void, so calls can't be chained;
	 * build returns that same instance, so later setter calls still change it. Builder(Order)
	 * edits an existing order in place.
	 */
	public static class Builder {
		Order order;

		public Builder() {
			order = new Order();
		}

		public Builder(Order order) {
			this.order = order;
		}

		/**
		 * Creates the list on first use; adding the same id twice gives two lines, not a summed
		 * quantity.
		 */
		public void product(String type, String id, int number) {
			Product product = new Product(type, id, number);
			if (order.products == null) {
				order.products = new ArrayList<Order.Product>();
			}
			order.products.add(product);
		}

		public void purchaser(String purchaser) {
			order.buyerName = purchaser;
		}

		public void phone(String phone) {
			order.buyerPhone = phone;
		}

		public void tradeName(String tradeName) {
			order.tradeName = tradeName;
		}

		public void image(String image) {
			order.image = image;
		}

		public void notifyUrl(String notifyUrl) {
			order.notifyUrl = notifyUrl;
		}
		
		public void description(String description) {
			order.description = description;
		}

		public void price(float price) {
			order.price = price;
		}

		public void payType(String payType) {
			order.payType = payType;
		}

		public Order build() {
			return order;
		}
	}

}
