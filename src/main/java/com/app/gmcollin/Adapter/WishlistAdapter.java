/*
 * Shows wishlist products with a name, stock status, sale price, struck-through regular price and
 * an image, all taken from parallel string lists at the same position. The add-to-bag button calls
 * back into WishlistTabFragment with the row position after a network check, so that position
 * refers to the list order the adapter was given. RecyclerView inflates rows through
 * onCreateViewHolder, caches views in MyViewHolder and fills them in onBindViewHolder.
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

import com.app.gmcollin.Fragment.WishlistTabFragment;
import com.app.gmcollin.R;
import com.app.gmcollin.Utility.BaseActivity;
import com.app.gmcollin.Utility.Util;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class WishlistAdapter extends RecyclerView.Adapter<WishlistAdapter.MyViewHolder>{

    private Context context;
    private ArrayList<String> product_id;
    private ArrayList<String> product_title;
    private ArrayList<String> product_stock;
    private ArrayList<String> product_sale_price;
    private ArrayList<String> product_regular_price;
    private ArrayList<String> product_featured_src;
    private WishlistTabFragment wishlistTabFragment;

    /**
     * Parameter order is title, stock, sale, regular, image, id, then fragment. All lists must
     * have equal length, since getItemCount uses product_id.
     */
    public WishlistAdapter(Context context, ArrayList<String> product_title,
                           ArrayList<String> product_stock, ArrayList<String> product_sale_price,
                           ArrayList<String> product_regular_price,ArrayList<String> product_featured_src,
                           ArrayList<String> product_id,WishlistTabFragment wishlistTabFragment) {

        this.context = context;
        this.product_title = product_title;
        this.product_stock = product_stock;
        this.product_sale_price = product_sale_price;
        this.product_regular_price = product_regular_price;
        this.product_featured_src = product_featured_src;
        this.product_id = product_id;
        this.wishlistTabFragment = wishlistTabFragment;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.wishlist_item_design,parent,false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.mProductName.setText(Html.fromHtml(product_title.get(position)));
        holder.mProductStatus.setText(product_stock.get(position));
        // Prices are shown exactly as the given strings, with no formatting or currency added
        // here.
        holder.mPrice.setText(product_sale_price.get(position));
        holder.mOrgPrice.setText(product_regular_price.get(position));
        // Only "Out of stock" (case ignored) turns the status red and hides add-to-bag. Anything
        // else, such as "In stock", shows green with add-to-bag.
        if(product_stock.get(position).equalsIgnoreCase("Out of stock")) {
            holder.mProductStatus.setTextColor(context.getResources().getColor(R.color.red));
            holder.mAddToBag.setVisibility(View.GONE);
        } else {
            holder.mProductStatus.setTextColor(context.getResources().getColor(R.color.green));
            holder.mAddToBag.setVisibility(View.VISIBLE);
        }
        if(!product_featured_src.get(position).trim().isEmpty())
            Glide.with(context)
                    .load(product_featured_src.get(position))
                    .apply(new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888))
                    .into(holder.mProductImage);
        else
            Glide.with(context).clear(holder.mProductImage);
        holder.mAddToBag.setOnClickListener(view -> {
            // Online taps pass the row position, not the product id, to addProductToCart; offline
            // taps show the network message instead.
            if(BaseActivity.isInternetAvailable(context))
                wishlistTabFragment.addProductToCart(position);
            else
                Util.alertDialogShow(context,context.getString(R.string.networkMsg));
        });
        // OR-ing in the flag keeps the view's existing paint flags while adding the strike-through
        // line.
        holder.mOrgPrice.setPaintFlags(holder.mOrgPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    @Override
    public int getItemCount() {
        return product_id.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView mProductName;
        TextView mProductStatus;
        TextView mPrice;
        TextView mOrgPrice;
        ImageView mProductImage;
        Button mAddToBag;

        MyViewHolder(View itemView) {
            super(itemView);
            mProductImage = itemView.findViewById(R.id.product_image);
            mProductName = itemView.findViewById(R.id.productName);
            mProductStatus = itemView.findViewById(R.id.productStatus);
            mPrice = itemView.findViewById(R.id.price);
            mOrgPrice = itemView.findViewById(R.id.orgPrice);
            mAddToBag = itemView.findViewById(R.id.addToBag);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder whose add-to-bag button was hidden is
        // only rebound at its own row and never reused at another.
        return position;
    }

}
