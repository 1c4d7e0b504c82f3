/*
 * Binds one product row per index of six parallel string lists, all read at the same position.
 * Each bind fills the name, prices, wishlist mark and image. It also sets a click that starts
 * ProductDetails with that row's product id. The lists are held by reference, so the caller
 * changes them in place and then notifies the adapter.
 */
package com.app.gmcollin.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.annotation.NonNull;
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

/**
 * Rows of a category's products from parallel lists: name, sale price, struck-through regular
 * price, image and whether the product is in the user's wishlist. A tap opens ProductDetails.
 */
public class ProductListAdapter extends RecyclerView.Adapter<ProductListAdapter.MyViewHolder> {

    private Context context;
    /**
     * All six lists must line up index by index and be at least as long as product_id, which sets
     * the row count.
     */
    private ArrayList<String> product_name, product_price, product_regular_price, product_image, product_id, wishlist_status;

    public ProductListAdapter(Context context, ArrayList<String> product_name, ArrayList<String> product_price,
                              ArrayList<String> product_regular_price, ArrayList<String> product_image,
                              ArrayList<String> product_id, ArrayList<String> wishlist_status) {
        this.context = context;
        this.product_name = product_name;
        this.product_price = product_price;
        this.product_regular_price = product_regular_price;
        this.product_image = product_image;
        this.product_id = product_id;
        this.wishlist_status = wishlist_status;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item_design, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Names may hold HTML entities, which fromHtml decodes for display.
        holder.mProductName.setText(Html.fromHtml(product_name.get(position)));
        // as on the details screen: without a sale price the regular price is the price
        if (product_price.get(position).trim().isEmpty()) {
            holder.mPrice.setText(product_regular_price.get(position));
            holder.mOrgPrice.setText("");
        } else {
            holder.mPrice.setText(product_price.get(position));
            holder.mOrgPrice.setText(product_regular_price.get(position));
        }
        // The flag is ORed in on every bind, so a recycled row that already has it is left the
        // same.
        holder.mOrgPrice.setPaintFlags(holder.mOrgPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // "yes" in any letter case shows the mark. INVISIBLE rather than GONE keeps its space, so
        // rows stay aligned.
        holder.mWishlist.setVisibility(wishlist_status.get(position).equalsIgnoreCase("yes") ? View.VISIBLE : View.INVISIBLE);
        // A blank URL clears the image, so a recycled row does not keep the previous product's
        // picture.
        if (!product_image.get(position).trim().isEmpty())
            Glide.with(context).load(product_image.get(position))
                    .apply(new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888))
                    .into(holder.mProductImage);
        else
            Glide.with(context).clear(holder.mProductImage);
        // The listener is set again on each bind, replacing the one left by the row's previous
        // product.
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, ProductDetails.class);
            intent.putExtra("product_id", product_id.get(position));
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        // The row count comes from the id list alone.
        return product_id.size();
    }

    /**
     * Looks up the row's five views once per inflated row, so binding does not search the layout
     * again.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView mProductImage, mWishlist;
        TextView mProductName, mPrice, mOrgPrice;

        MyViewHolder(View view) {
            super(view);
            mProductImage = view.findViewById(R.id.productImage);
            mProductName = view.findViewById(R.id.productName);
            mPrice = view.findViewById(R.id.price);
            mOrgPrice = view.findViewById(R.id.orgPrice);
            mWishlist = view.findViewById(R.id.wishlistStatus);
        }
    }
}
