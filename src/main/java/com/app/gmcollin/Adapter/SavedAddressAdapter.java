/*
 * Shows saved addresses as cards built from parallel string lists indexed by position, and starts
 * SaveAddressActivity to edit one. Each card shows the type, name, address and mobile number. Its
 * edit button sends the address type plus the billing or shipping state key and value lists,
 * chosen by that type. RecyclerView inflates rows through onCreateViewHolder, caches views in
 * MyViewHolder and fills them in onBindViewHolder.
 */
package com.app.gmcollin.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.app.gmcollin.R;
import com.app.gmcollin.SaveAddressActivity;

import java.util.ArrayList;

public class SavedAddressAdapter extends RecyclerView.Adapter<SavedAddressAdapter.MyViewHolder>{

    private Context context;
    private ArrayList<String> person_name;
    private ArrayList<String> person_address;
    private ArrayList<String> person_mobile;
    private ArrayList<String> address_type;
    /**
     * Key and value lists are kept separately for billing and shipping, and only the pair that
     * matches the tapped address's type goes to the edit screen.
     */
    private ArrayList<String> billing_state_key;
    private ArrayList<String> billing_state_value;
    private ArrayList<String> shipping_state_key;
    private ArrayList<String> shipping_state_value;

    /**
     * The first four lists must have equal length, since a position indexes each of them;
     * getItemCount uses person_name.
     */
    public SavedAddressAdapter(Context context, ArrayList<String> person_name,
                           ArrayList<String> person_address, ArrayList<String> person_mobile,
                           ArrayList<String> address_type, ArrayList<String> billing_state_key,
                               ArrayList<String> billing_state_value, ArrayList<String> shipping_state_key,
                               ArrayList<String> shipping_state_value) {

        this.context = context;
        this.person_name = person_name;
        this.person_address = person_address;
        this.person_mobile = person_mobile;
        this.address_type = address_type;
        this.billing_state_key = billing_state_key;
        this.billing_state_value = billing_state_value;
        this.shipping_state_key = shipping_state_key;
        this.shipping_state_value = shipping_state_value;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.saved_address_item_design,parent,false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.mAddressType.setText(address_type.get(position));
        holder.mPersonName.setText(person_name.get(position));
        // An address that is only a comma after trimming, such as " , ", is shown blank. Any other
        // text is shown as given.
        if(person_address.get(position).trim().equalsIgnoreCase(","))
            holder.mPersonAddress.setText("");
        else
            holder.mPersonAddress.setText(person_address.get(position));
        // The listener captures this bind's position and is replaced on every bind.
        holder.mEdit.setOnClickListener(v -> {
            Intent intent = new Intent(context,SaveAddressActivity.class);
            intent.putExtra("addressType",address_type.get(position));
            // Any type other than "Billing Address" (case ignored), including an empty type, gets
            // the shipping lists.
            if(address_type.get(position).equalsIgnoreCase("Billing Address")) {
                // The whole lists are passed as extras under the keys "state_key" and
                // "state_value".
                intent.putStringArrayListExtra("state_key",billing_state_key);
                intent.putStringArrayListExtra("state_value",billing_state_value);
            } else {
                intent.putStringArrayListExtra("state_key",shipping_state_key);
                intent.putStringArrayListExtra("state_value",shipping_state_value);
            }
            context.startActivity(intent);
        });
        holder.mMobileNumber.setText(person_mobile.get(position));
    }

    @Override
    public int getItemCount() {
        return person_name.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView mPersonName;
        TextView mPersonAddress;
        TextView mMobileNumber;
        TextView mAddressType;
        Button mEdit;

        MyViewHolder(View itemView) {
            super(itemView);
            mPersonName = itemView.findViewById(R.id.personName);
            mPersonAddress = itemView.findViewById(R.id.address);
            mMobileNumber = itemView.findViewById(R.id.mobileNumber);
            mAddressType = itemView.findViewById(R.id.typeOfAddress);
            mEdit = itemView.findViewById(R.id.edit);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each position has its own view type, so a holder is only reused for its own row.
        return position;
    }

}
