/*
 * Shows the user's orders. onCreateView sets up the list with an adapter over four parallel lists,
 * then asks Util.getUserList for the orders. The callback refills those same lists and notifies
 * the adapter. Pending requests tagged TAG are cancelled when the view is destroyed.
 */
package com.app.gmcollin.Fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.gmcollin.Adapter.MyOrderListAdapter;
import com.app.gmcollin.AppController;
import com.app.gmcollin.R;
import com.app.gmcollin.Utility.Util;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONObject;

/** The profile's My Orders tab: the signed-in user's orders. */
public class MyOrderTabFragment extends Fragment {

    public static final String TAG = MyOrderTabFragment.class.getSimpleName();
    RecyclerView mOrderList;
    View progress;
    /**
     * Created once with the fragment and handed to the adapter by reference, so they must be
     * cleared and refilled in place, never replaced.
     */
    ArrayList<String> order_date = new ArrayList<>(), order_status = new ArrayList<>(),
            order_id = new ArrayList<>(), order_number = new ArrayList<>();
    MyOrderListAdapter mAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_order_tab, container, false);
        mOrderList = view.findViewById(R.id.orderList);
        progress = view.findViewById(R.id.progress);
        mOrderList.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new MyOrderListAdapter(getContext(), order_date, order_status, order_id, order_number);
        mOrderList.setAdapter(mAdapter);

        // The load is tagged TAG, the same tag onDestroyView cancels. requireNonNull fails at once
        // if the fragment has no context.
        Util.getUserList(Objects.requireNonNull(getContext()), "https://shop.example/api/user/myOrders", TAG, progress, data -> {
            // Cleared first so a repeat load replaces the rows instead of appending duplicates.
            order_date.clear();
            order_status.clear();
            order_id.clear();
            order_number.clear();
            for (int i = 0; i < data.length(); i++) {
                JSONObject order = data.optJSONObject(i);
                // optString gives "" for a missing key, so an order with absent fields still adds
                // to all four lists and keeps them the same length.
                order_date.add(order.optString("order_date"));
                order_status.add(order.optString("order_status"));
                order_id.add(order.optString("order_id"));
                order_number.add(order.optString("order_number"));
            }
            mAdapter.notifyDataSetChanged();
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        // Cancels before the view goes away, so a late reply is not delivered to this screen.
        AppController.getInstance().cancelPendingRequests(TAG);
        super.onDestroyView();
    }
}
