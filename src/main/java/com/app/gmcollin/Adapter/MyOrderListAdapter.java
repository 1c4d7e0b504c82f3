/*
 * Binds four parallel string lists, indexed by row position, into order rows that show a date, a
 * formatted order number and a colour-coded status. RecyclerView calls onCreateViewHolder to
 * inflate a row, MyViewHolder caches its three text views, and onBindViewHolder fills them for
 * each position.
 */
package com.app.gmcollin.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.gmcollin.R;

import java.util.ArrayList;

public class MyOrderListAdapter extends RecyclerView.Adapter<MyOrderListAdapter.MyViewHolder>{

    private Context context;
    private ArrayList<String> order_id;
    private ArrayList<String> order_date;
    private ArrayList<String> order_status;
    private ArrayList<String> order_number;

    /**
     * Parameter order is date, status, id, then number, unlike the field order. All four lists
     * must have equal length, since one position indexes each of them.
     */
    public MyOrderListAdapter(Context context, ArrayList<String> order_date,
                              ArrayList<String> order_status,ArrayList<String> order_id,
                              ArrayList<String> order_number) {

        this.context = context;
        this.order_date = order_date;
        this.order_status = order_status;
        this.order_id = order_id;
        this.order_number = order_number;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_order_list_item_design,parent,false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.date.setText(order_date.get(position));

        // For example, an order number of "1024" is shown as "Order id 1024".
        holder.orderNumber.setText(String.format("Order id %s", order_number.get(position)));
        holder.statusOfOrder.setText(order_status.get(position));
        // The comparison ignores case, so "delivered" also turns green; any other status,
        // including an empty one, turns orange.
        if(order_status.get(position).equalsIgnoreCase("Delivered"))
           holder.statusOfOrder.setTextColor(context.getResources().getColor(R.color.green));
        else
            holder.statusOfOrder.setTextColor(context.getResources().getColor(R.color.orange));
    }

    @Override
    public int getItemCount() {
        // The row count comes from order_id while binding reads the other lists, so a shorter list
        // throws when its row is bound.
        return order_id.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView date;
        TextView orderNumber;
        TextView statusOfOrder;

        MyViewHolder(View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.date);
            orderNumber = itemView.findViewById(R.id.order_number);
            statusOfOrder = itemView.findViewById(R.id.status);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type, so RecyclerView only reuses a
        // holder for the row it was created for.
        return position;
    }

}
