/*
 * Binds shopping-cart rows, each with image, name, price, struck-through original price, quantity
 * and plus/minus buttons, from index-parallel string lists. The plus and minus handlers derive a
 * unit price from the row's shown total and shown quantity, change the quantity, and redisplay the
 * total for the new quantity. They then write the new quantity into the itemQuantity list, which
 * callers read back through getArrayList(). The handlers share the itemIncrease, itemDecrease,
 * value and itemPrice fields, but these only carry values within a single click.
 */
package com.app.gmcollin.Adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.gmcollin.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class MyCartListAdapter extends RecyclerView.Adapter<MyCartListAdapter.MyViewHolder> {

	private Context context;
	/**
	 * Scratch values that each click handler overwrites before reading, so they hold no state
	 * between clicks.
	 */
	private int itemIncrease, itemDecrease, value;
	private float itemPrice;
	/**
	 * All lists are indexed by adapter position. product_name sets the row count, and itemQuantity
	 * is rewritten in place by the plus/minus handlers.
	 */
	private ArrayList<String> product_name, product_price, product_org_price, quantity, product_image, product_id, itemQuantity;

	public MyCartListAdapter(Context context,
			ArrayList<String> product_name,
			ArrayList<String> product_price,
			ArrayList<String> product_org_price,
			ArrayList<String> quantity,
			ArrayList<String> product_image,
			ArrayList<String> product_id,
			ArrayList<String> itemQuantity) {
		this.context = context;
		this.product_name = product_name;
		this.product_price = product_price;
		this.product_org_price = product_org_price;
		this.quantity = quantity;
		this.product_image = product_image;
		this.product_id = product_id;
		this.itemQuantity = itemQuantity;
	}

	@NonNull @Override
	public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
		View view = layoutInflater.inflate(R.layout.cart_item_design, parent, false);
		return new MyViewHolder(view);
	}

	@Override public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {

		// A blank URL clears the ImageView so the row shows no image instead of an earlier load.
		if (!product_image.get(position).trim().isEmpty())
			Glide.with(context).load(product_image.get(position))
					.apply(new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888))
					.into(holder.mProductImage);
		else
			Glide.with(context).clear(holder.mProductImage);

		holder.mProductName.setText(Html.fromHtml(product_name.get(position)));

		holder.mPrice.setText(product_price.get(position));
		holder.mOrgPrice.setText(product_org_price.get(position));
		// OR-ing in the strike-through flag keeps the TextView's other paint flags intact.
		holder.mOrgPrice.setPaintFlags(holder.mOrgPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		holder.mNoOfItems.setText(quantity.get(position));

		holder.mAdd.setOnClickListener(v -> {
			// The quantity TextView is the source of truth here, not the quantity list. The
			// handler works from whatever the row currently shows.
			itemIncrease = Integer.parseInt(holder.mNoOfItems.getText().toString());

			value = Integer.parseInt(holder.mNoOfItems.getText().toString());
			// Each '$' is replaced by the digit 0 rather than removed. For example "$12.50"
			// becomes "012.50", which parses to 12.5, so the leading zero does not change the
			// number.
			itemPrice = Float.parseFloat(holder.mPrice.getText().toString().replaceAll("[$]", "0"));
			// Unit price = shown total ÷ shown quantity. For example, 12.5 for 2 items gives 6.25,
			// and after the increment to 3 the total becomes 18.75.
			float perItemPrice = itemPrice / value;

			holder.mNoOfItems.setText(String.valueOf(itemIncrease + 1));
			value = Integer.parseInt(holder.mNoOfItems.getText().toString());

			// The pattern "###.##" keeps at most two decimals and drops trailing zeros, so 18.75
			// shows as "$18.75" and 18.0 as "$18".
			DecimalFormat format = new DecimalFormat("###.##");
			holder.mPrice.setText("$" + format.format(perItemPrice * value));
			// Removing and reinserting at the same index replaces that row's quantity entry
			// without changing the list's size.
			itemQuantity.remove(position);
			itemQuantity.add(position, holder.mNoOfItems.getText().toString());
		});

		holder.mSub.setOnClickListener(v -> {
			itemDecrease = Integer.parseInt(holder.mNoOfItems.getText().toString());

			value = Integer.parseInt(holder.mNoOfItems.getText().toString());
			itemPrice = Float.parseFloat(holder.mPrice.getText().toString().replaceAll("[$]", "0"));
			float price = itemPrice / value;

			// The quantity never drops below 1. At "1" the count is left alone, and the total is
			// redrawn at one unit price.
			if (!holder.mNoOfItems.getText().toString().equals("1"))
				holder.mNoOfItems.setText(String.valueOf(itemDecrease - 1));
			value = Integer.parseInt(holder.mNoOfItems.getText().toString());

			DecimalFormat format = new DecimalFormat("###.##");
			holder.mPrice.setText("$" + format.format(price * value));
			itemQuantity.remove(position);
			itemQuantity.add(position, holder.mNoOfItems.getText().toString());
		});

	}

	@Override public int getItemCount() {
		return product_name.size();
	}

	/**
	 * Returns the same list object the handlers update, so callers see every quantity change made
	 * so far.
	 */
	public ArrayList<String> getArrayList() {
		return itemQuantity;
	}

	@Override public int getItemViewType(int position) {
		// Returning the position makes every row its own view type. RecyclerView then only reuses
		// a holder for the same position, which keeps click listeners and shown totals from moving
		// between rows.
		return position;
	}

	class MyViewHolder extends RecyclerView.ViewHolder {
		ImageView mProductImage;
		TextView mProductName, mPrice, mOrgPrice, mNoOfItems;
		Button mAdd, mSub;

		MyViewHolder(View view) {
			super(view);
			mProductImage = view.findViewById(R.id.imgProduct);
			mProductName = view.findViewById(R.id.nameProduct);

			mPrice = view.findViewById(R.id.cartItemPrice);
			mOrgPrice = view.findViewById(R.id.cartItemOrgPrice);
			mNoOfItems = view.findViewById(R.id.noOfItems);
			mAdd = view.findViewById(R.id.add);
			mSub = view.findViewById(R.id.sub);

		}
	}
}
