/*
 * Lists search results as rows with a title and a thumbnail, taken from three parallel lists
 * indexed by position, and opens ProductDetails for the tapped product. onCreateViewHolder
 * inflates a row, MyViewHolder caches its views, and onBindViewHolder fills them and sets the
 * click handler.
 */
package com.app.gmcollin.Adapter;

import android.content.Context;
import android.content.Intent;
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

public class SearchListAdapter extends RecyclerView.Adapter<SearchListAdapter.MyViewHolder>{

    private Context context;
    private ArrayList<String> product_id;
    private ArrayList<String> product_title;
    private ArrayList<String> product_image;

    /**
     * Argument order is title, id, then image, unlike the field order. The three lists must match
     * in length and order, since getItemCount uses product_title.
     */
    public SearchListAdapter(Context context, ArrayList<String> product_title,
                             ArrayList<String> product_id, ArrayList<String> product_image) {

        this.context = context;
        this.product_title = product_title;
        this.product_id = product_id;
        this.product_image = product_image;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_list_item_design,parent,false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Titles are parsed as HTML, so an entity such as "&amp;" shows as "&" and tags are
        // rendered rather than printed.
        holder.listItemButton.setText(Html.fromHtml(product_title.get(position)));
        holder.listItemButton.setCompoundDrawablePadding(0);
        holder.listItemButton.setOnClickListener(v -> {
            Intent intent = new Intent(context, ProductDetails.class);
            // Only the product id is passed, under the "product_id" extra.
            intent.putExtra("product_id",product_id.get(position));
            context.startActivity(intent);
        });
        // A blank or whitespace-only URL loads nothing and clears the row's image. PREFER_ARGB_8888
        // asks Glide to decode with full colour rather than a lower-precision format.
        if(!product_image.get(position).trim().isEmpty())
            Glide.with(context)
                    .load(product_image.get(position))
                    .apply(new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888))
                    .into(holder.mProductImage);
        else
            Glide.with(context).clear(holder.mProductImage);
    }

    @Override
    public int getItemCount() {
        return product_title.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView listItemButton;
        ImageView mProductImage;

        MyViewHolder(View itemView) {
            super(itemView);
            listItemButton = itemView.findViewById(R.id.listItemButton);
            mProductImage = itemView.findViewById(R.id.img);
        }
    }
}
