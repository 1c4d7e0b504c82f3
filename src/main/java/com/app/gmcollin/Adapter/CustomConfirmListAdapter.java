/*
 * Builds each row of an order-confirmation list from four index-parallel string lists: product
 * names, quantities, prices and image URLs. The row count comes from the names list handed to
 * ArrayAdapter, so the other three lists must hold at least as many entries. Row views are
 * inflated once and then reused, and a small holder is kept in each view's tag so the child views
 * are not looked up again. Images load through Glide, and names are rendered as HTML.
 */
package com.app.gmcollin.Adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.gmcollin.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class CustomConfirmListAdapter extends ArrayAdapter<String> {

	// Variables
	private final Activity context;
	/**
	 * Holds the row names. The same list is passed to super, so its size sets getCount() and every
	 * index into the other lists.
	 */
	private ArrayList<String> confirm_product_name;
	private ArrayList<String> confirm_product_price;
	private ArrayList<String> confirm_product_quantity;
	private ArrayList<String> confirm_product_image;

	/**
	 * The parameter order is name, quantity, price, image. The fields below are assigned in a
	 * different order, so callers must follow this signature.
	 */
	public CustomConfirmListAdapter(Activity context,
			final ArrayList<String> confirm_product_name,
			final ArrayList<String> confirm_product_quantity,
			final ArrayList<String> confirm_product_price,
			final ArrayList<String> confirm_product_image) {
		super(context, R.layout.confirm_item_design, confirm_product_name);
		this.context = context;
		this.confirm_product_name = confirm_product_name;
		this.confirm_product_price = confirm_product_price;
		this.confirm_product_quantity = confirm_product_quantity;
		this.confirm_product_image = confirm_product_image;
	}

	@NonNull
	@Override
	public View getView(int position, @Nullable View view, @NonNull ViewGroup parent) {

		ViewHolder holder;
		// A null view means nothing can be recycled. The row is inflated and its holder stored
		// with setTag; otherwise the holder is read back from the tag set here earlier.
		if (view == null) {
			holder = new ViewHolder();
			view = context.getLayoutInflater().inflate(R.layout.confirm_item_design, parent, false);
			holder.mProductImage = view.findViewById(R.id.confirmProductImage);
			holder.mProductName = view.findViewById(R.id.productName);
			holder.mProductQuantity = view.findViewById(R.id.productQuant);
			holder.mPrice = view.findViewById(R.id.productPrice);

			view.setTag(holder);
		} else holder = (ViewHolder) view.getTag();

		// A blank or whitespace-only URL clears any pending Glide load on the ImageView. Without
		// this, a recycled row could keep showing the image of the product it held before.
		if (!confirm_product_image.get(position).trim().isEmpty())
			Glide.with(context).load(confirm_product_image.get(position))
					.apply(new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888))
					.into(holder.mProductImage);
		else
			Glide.with(context).clear(holder.mProductImage);

		// Names may contain HTML markup or entities, so they are parsed rather than shown as raw
		// text.
		holder.mProductName.setText(Html.fromHtml(confirm_product_name.get(position)));
		holder.mProductQuantity.setText(confirm_product_quantity.get(position));
		holder.mPrice.setText(confirm_product_price.get(position));

		return view;
	}

	/**
	 * Caches the four child views of one inflated row; one instance lives in each row's tag.
	 */
	class ViewHolder {
		ImageView mProductImage;
		TextView mProductName;
		TextView mProductQuantity;
		TextView mPrice;
	}

}
