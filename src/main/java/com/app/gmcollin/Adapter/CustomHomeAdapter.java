/*
 * Drives a home-screen RecyclerView that shows a header with an image slider at position 0 and
 * best-seller tiles after it. getItemViewType picks the header type only for position 0,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills either the slider or
 * a tile. The header holder's constructor builds the slider's pager adapter and links the tab
 * dots, and stores that adapter in this adapter's field. Tapping a tile's image opens
 * ProductDetails with that product's id.
 */
package com.app.gmcollin.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.gmcollin.ProductDetails;
import com.app.gmcollin.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class CustomHomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	// Widgets
	private Context context;
	/**
	 * Assigned only when a HeaderViewHolder is constructed, so it stays null until the header row
	 * has been created.
	 */
	private HomePagerAdapter mAdapter;

	// Private Array List
	private ArrayList<String> sliderImages;
	/**
	 * Indexed by adapter position in onBindViewHolder, so it must be at least as long as
	 * best_seller_image, which sets the item count.
	 */
	private ArrayList<String> best_seller_title;
	private ArrayList<String> best_seller_image;
	private ArrayList<String> best_seller_id;

	// Integer
	public static final int TYPE_HEADER = 0;
	/**
	 * Any view type other than TYPE_HEADER or TYPE_ITEM makes onCreateViewHolder throw.
	 */
	public static final int TYPE_ITEM = 1;

	public CustomHomeAdapter(Context context, ArrayList<String> best_seller_image,
			ArrayList<String> sliderImages, ArrayList<String> best_seller_title,
			ArrayList<String> best_seller_id) {
		this.context = context;
		this.best_seller_image = best_seller_image;
		this.sliderImages = sliderImages;
		this.best_seller_title = best_seller_title;
		this.best_seller_id = best_seller_id;
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
		switch (viewType) {
			case TYPE_HEADER: {
				View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_header_layout, parent, false);
				return new HeaderViewHolder(v);
			}
			case TYPE_ITEM: {
				View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_row_layout, parent, false);
				return new MyViewHolder(v);
			}
		}
		// Reached only when viewType is neither constant. getItemViewType never produces such a
		// value.
		throw new RuntimeException("No match for " + viewType + ".");
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
		// Keeping every slider page offscreen (limit = number of slider images) stops the
		// ViewPager from destroying and reloading pages while the user pages through them.
		if (holder instanceof HeaderViewHolder)
			((HeaderViewHolder) holder).mImageSlider.setOffscreenPageLimit(sliderImages.size());
		else if (holder instanceof MyViewHolder) {
			// Tile rows read the best-seller lists at the adapter position itself, so position n
			// shows entry n. Position 0 is always taken by the header.
			Glide.with(context).load(best_seller_image.get(position))
					.apply(new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888).fitCenter())
					.into(((MyViewHolder) holder).imageView);

			((MyViewHolder) holder).nameOfProduct.setText(Html.fromHtml(best_seller_title.get(position)));
			((MyViewHolder) holder).imageView.setOnClickListener(v ->
			{
				Intent intent = new Intent(context, ProductDetails.class);
				// The id is read through the captured position when the tap happens, and
				// ProductDetails receives it under the key "product_id".
				intent.putExtra("product_id", best_seller_id.get(position));
				context.startActivity(intent);
			});
		}
	}

	@Override
	public int getItemCount() {
		// The header is not added on top: the total equals the number of best-seller images, and
		// the header takes the first slot.
		return best_seller_image.size();
	}

	@Override
	public int getItemViewType(int position) {
		if (isPositionHeader(position))
			return TYPE_HEADER;
		return TYPE_ITEM;
	}

	private boolean isPositionHeader(int position) {
		return position == 0;
	}

	public class MyViewHolder extends RecyclerView.ViewHolder {
		ImageView imageView;
		TextView nameOfProduct;

		MyViewHolder(View view) {
			super(view);
			imageView = view.findViewById(R.id.image);
			nameOfProduct = view.findViewById(R.id.nameOfProduct);
		}
	}

	public class HeaderViewHolder extends RecyclerView.ViewHolder {
		ViewPager mImageSlider;
		TabLayout tabHome;

		HeaderViewHolder(View view) {
			super(view);
			mImageSlider = view.findViewById(R.id.imageSlider);
			tabHome = view.findViewById(R.id.tab_layout);

			// Building the pager adapter inside the holder constructor means the slider gets its
			// data once per header holder creation. setupWithViewPager(…, true) then lets the tabs
			// follow any later changes to the adapter.
			mAdapter = new HomePagerAdapter(context, sliderImages);
			mImageSlider.setAdapter(mAdapter);
			tabHome.setupWithViewPager(mImageSlider, true);
		}
	}
}
