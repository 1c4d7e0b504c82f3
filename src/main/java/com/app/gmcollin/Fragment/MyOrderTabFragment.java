package com.app.gmcollin.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.gmcollin.Adapter.MyOrderListAdapter;
import com.app.gmcollin.AppController;
import com.app.gmcollin.R;
import com.app.gmcollin.Utility.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The profile's My Orders tab: the signed-in user's orders. An empty answer leaves the list empty. */
public class MyOrderTabFragment extends Fragment {

    public static final String TAG = MyOrderTabFragment.class.getSimpleName();
    RecyclerView mOrderList;
    View progress;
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
        getOrders();
        return view;
    }

    private void getOrders() {
        progress.setVisibility(View.VISIBLE);
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", Objects.requireNonNull(getContext())
                .getSharedPreferences("settPrefs", Context.MODE_PRIVATE).getString("user_id", ""));

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://shop.example/api/user/myOrders",
                new JSONObject(params), response -> {
            progress.setVisibility(View.GONE);
            try {
                order_date.clear();
                order_status.clear();
                order_id.clear();
                order_number.clear();
                if (response.getString("status").equalsIgnoreCase("Yes")) {
                    JSONArray data = response.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        order_date.add(data.getJSONObject(i).getString("order_date"));
                        order_status.add(data.getJSONObject(i).getString("order_status"));
                        order_id.add(data.getJSONObject(i).getString("order_id"));
                        order_number.add(data.getJSONObject(i).getString("order_number"));
                    }
                }
                mAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
                Util.alertDialogShow(getContext(), getString(R.string.InternetProblem));
            }
        }, error -> {
            VolleyLog.d(TAG, "Error: " + error.getMessage());
            progress.setVisibility(View.GONE);
            Util.alertDialogShow(getContext(), getString(R.string.InternetProblem));
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(request, TAG);
    }

    @Override
    public void onDestroyView() {
        AppController.getInstance().cancelPendingRequests(TAG);
        super.onDestroyView();
    }
}
