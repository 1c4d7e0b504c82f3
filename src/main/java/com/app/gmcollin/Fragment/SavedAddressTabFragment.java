/*
 * Loads the signed-in user's saved billing and shipping addresses with a POST request and shows
 * them as two rows in a RecyclerView. The reply is copied into static Util fields and static name
 * strings. It also fills parallel lists that the adapter holds by reference, so each load clears
 * and refills those same lists and then notifies the adapter. A load starts in onViewCreated and
 * again on resume when the static needToRefresh flag is set. Requests carry TAG so onDestroyView
 * can cancel them, and the progress view is hidden again in every outcome.
 */
package com.app.gmcollin.Fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.gmcollin.Adapter.SavedAddressAdapter;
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

public class SavedAddressTabFragment extends Fragment {
    public static final String TAG = SavedAddressTabFragment.class.getSimpleName();
    View progress;
    LinearLayoutManager linearLayoutManager;
    /**
     * Public static flag that this class only reads and clears, in onResume; when it is true at
     * resume, the saved addresses are fetched again.
     */
    public static boolean needToRefresh;
    RecyclerView mSavedAddressList;
    JSONObject billing,shipping;
    SavedAddressAdapter mAdapter;
    ArrayList<String> billing_state_key, billing_state_value, shipping_state_key, shipping_state_value;
    JSONArray billing_state_list,shipping_state_list;
    /**
     * Placeholder labels shown until a successful reply replaces them with the server's country
     * and state names; being static, the last loaded values outlive this fragment instance.
     */
    public static String billing_country_name= "Pick country",billing_state_name= "Pick state"
            ,shipping_country_name= "Pick country",shipping_state_name= "Pick state";
    HashMap<String, String> params;
    SharedPreferences preferences;
    /**
     * Parallel lists shared by reference with the adapter: after a successful load, index 0 holds
     * the billing entry and index 1 the shipping entry.
     */
    private ArrayList<String> person_name, person_address, person_mobile, address_type;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireNonNull throws if the fragment has no context yet; these preferences supply the
        // user_id sent with each fetch.
        preferences = Objects.requireNonNull(getContext()).getSharedPreferences("settPrefs", Context.MODE_PRIVATE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.saved_address_tab, container, false);
        mSavedAddressList=view.findViewById(R.id.savedAddressList);
        linearLayoutManager = new LinearLayoutManager(getContext());
        mSavedAddressList.setLayoutManager(linearLayoutManager);
        progress=view.findViewById(R.id.progress);
        // The lists are created here, before onViewCreated hands them to the adapter, so they
        // exist when the adapter is built.
        person_name=new ArrayList<>();
        person_address=new ArrayList<>();
        person_mobile=new ArrayList<>();
        address_type=new ArrayList<>();

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        billing_state_key = new ArrayList<>();
        billing_state_value = new ArrayList<>();
        shipping_state_key = new ArrayList<>();
        shipping_state_value = new ArrayList<>();
        // The adapter keeps these exact list objects, so later updates must clear and refill them
        // in place rather than assign new lists, or the adapter would go on showing the old data.
        mAdapter = new SavedAddressAdapter
                (getActivity(), person_name, person_address, person_mobile,address_type, billing_state_key, billing_state_value, shipping_state_key, shipping_state_value);
        mSavedAddressList.setAdapter(mAdapter);
        // First load; onResume runs afterwards but only fetches when needToRefresh is set, so a
        // normal start makes one request.
        getSavedAddresses();
    }

    @Override
    public void onResume() {
        if (needToRefresh) {
            // Cleared before fetching so that one setting of the flag triggers exactly one reload.
            needToRefresh = false;
            getSavedAddresses();
        }
        super.onResume();
    }


    private void getSavedAddresses() {
        progress.setVisibility(View.VISIBLE);
        params = new HashMap<>();
        // A missing user_id is sent as an empty string, and the server's reply to that decides
        // which branch below runs.
        params.put("user_id", preferences.getString("user_id", ""));
        Log.d(TAG, params.toString());
        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, "https://shop.example/api/location/SavedAddress",
                new JSONObject(params), response -> {
            try {
                // Status is matched case-insensitively, so "YES" or "yes" also count as success.
                if (response.getString("status").equalsIgnoreCase("Yes")) {
                    // Every list is emptied in place before refilling, so a repeated fetch
                    // replaces the rows instead of appending to them.
                    person_name.clear();
                    person_address.clear();
                    person_mobile.clear();
                    address_type.clear();
                    billing_state_key.clear();
                    billing_state_value.clear();
                    shipping_state_key.clear();
                    shipping_state_value.clear();
                    // getJSONObject and getString throw JSONException when a key is missing or of
                    // the wrong kind, which lands in the catch below and shows the
                    // connection-problem message.
                    billing=response.getJSONObject("billing");
                    shipping=response.getJSONObject("shipping");
                    // Billing and shipping fields are copied into static Util fields, where they
                    // stay after this fragment is gone.
                    Util.billFirstName=billing.getString("billing_first_name");
                    Util.billLastName=billing.getString("billing_last_name");
                    Util.billCompName=billing.getString("billing_company");
                    // The two address lines are joined by one space, so "12 Main St" and "Apt 4"
                    // give "12 Main St Apt 4", and an empty second line leaves a trailing space.
                    Util.billAddress=billing.getString("billing_address_1")+" "+billing.getString("billing_address_2");
                    Util.billCity=billing.getString("billing_city");
                    Util.billZipCode=billing.getString("billing_postcode");
                    Util.billPhone=billing.getString("billing_phone");
                    Util.billEmail=billing.getString("billing_email");
                    Util.shipFirstName=shipping.getString("shipping_first_name");
                    Util.shipLastName=shipping.getString("shipping_last_name");
                    Util.shipCompName=shipping.getString("shipping_company");
                    Util.shipAddress=shipping.getString("shipping_address_1")+" "+shipping.getString("shipping_address_2");
                    Util.shipCity=shipping.getString("shipping_city");
                    Util.shipZipCode=shipping.getString("shipping_postcode");
                    Util.billStateCode=billing.getString("billing_state");
                    Util.billCountryCode=billing.getString("billing_country");
                    Util.shipStateCode=shipping.getString("shipping_state");
                    Util.shipCountryCode=shipping.getString("shipping_country");
                    billing_country_name=billing.getString("billing_country_name");
                    shipping_country_name=shipping.getString("shipping_country_name");
                    billing_state_name=billing.getString("billing_state_name");
                    shipping_state_name=shipping.getString("shipping_state_name");
                    // Each state list entry is an object with a key and a display value.
                    billing_state_list=billing.getJSONArray("billing_state_list");
                    shipping_state_list=shipping.getJSONArray("shipping_state_list");
                    if(billing_state_list.length()>0){
                        for(int i=0;i<billing_state_list.length();i++){
                            // Html.fromHtml turns markup or character entities in the state name
                            // into plain text; key and value are added in the same pass so both
                            // lists stay index-aligned, e.g. the key at index 3 pairs with the
                            // value at index 3.
                            billing_state_value.add(String.valueOf(Html.fromHtml(billing_state_list.getJSONObject(i).getString("value"))));
                            billing_state_key.add(billing_state_list.getJSONObject(i).getString("key"));
                        }
                    }
                    if(shipping_state_list.length()>0){
                        for(int i=0;i<shipping_state_list.length();i++){
                            shipping_state_value.add(String.valueOf(Html.fromHtml(shipping_state_list.getJSONObject(i).getString("value"))));
                            shipping_state_key.add(shipping_state_list.getJSONObject(i).getString("key"));
                        }
                    }
                    // Billing is added first and shipping second on each list, which fixes the
                    // order of the two rows.
                    person_name.add(Util.billFirstName+" "+Util.billLastName);
                    person_name.add(Util.shipFirstName+" "+Util.shipLastName);
                    // With address "12 Main St Apt 4" and postcode "90210" the row text is "12
                    // Main St Apt 4, 90210".
                    person_address.add(Util.billAddress+", "+Util.billZipCode);
                    person_address.add(Util.shipAddress+", "+Util.shipZipCode);
                    person_mobile.add(Util.billPhone);
                    // No phone is read for shipping, so an empty string fills index 1 to keep this
                    // list the same length as the name and address lists.
                    person_mobile.add("");
                    // The row labels come from each object's type field, compared
                    // case-insensitively.
                    if(billing.getString("type").equalsIgnoreCase("billing")){
                        address_type.add("Billing Address");
                    }
                    if(shipping.getString("type").equalsIgnoreCase("shipping")){
                        address_type.add("Shipping Address");
                    }

                    // One notify after all lists are refilled redraws both rows.
                    mAdapter.notifyDataSetChanged();
                    progress.setVisibility(View.GONE);
                    mSavedAddressList.setVisibility(View.VISIBLE);
                } else {
                    progress.setVisibility(View.GONE);
                    // When status is not success, the server's own message is shown and the list
                    // keeps whatever it showed before.
                    Util.alertDialogShow(getContext(), response.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                progress.setVisibility(View.GONE);
                Util.alertDialogShow(getContext(), getString(R.string.InternetProblem));
            }
        }, error -> {
            VolleyLog.d(TAG, "Error: " + error.getMessage());
            progress.setVisibility(View.GONE);
            // On a network or server error the list is hidden, whereas the non-success branch
            // leaves it as it was.
            mSavedAddressList.setVisibility(View.GONE);
            Util.alertDialogShow(getContext(), getString(R.string.InternetProblem));
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };

        // Each attempt has a 15000 ms timeout, with Volley's default retry count and backoff
        // multiplier.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Caching is turned off so each call asks the server afresh instead of reusing a stored
        // reply.
        postRequest.setShouldCache(false);
        // Tagging with TAG lets onDestroyView cancel this request by the same tag.
        AppController.getInstance().addToRequestQueue(postRequest, TAG);
    }



    @Override
    public void onDestroyView() {
        // Cancels any fetch still in flight so its callbacks do not run against the destroyed
        // views.
        AppController.getInstance().cancelPendingRequests(TAG);
        // Writes this fragment's tag into ProfileFragment's static TAG_PROFILE field.
        ProfileFragment.TAG_PROFILE = TAG;
        super.onDestroyView();
    }
}
