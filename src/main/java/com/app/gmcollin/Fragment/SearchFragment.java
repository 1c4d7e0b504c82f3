/*
 * Runs the product search screen. It marks the search tab as selected in the host activity's
 * bottom bar and makes the home, cart and profile tabs swap fragments in root_container. A
 * submitted query is posted to the search endpoint, and the results fill three parallel lists that
 * SearchListAdapter holds by reference, so each reply clears and refills them in place before
 * notifying the adapter. The bar views are looked up in onCreateView, so onViewCreated must run
 * after it to attach their click listeners. Pending searches are cancelled by tag in
 * onDestroyView.
 */
package com.app.gmcollin.Fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.gmcollin.Adapter.SearchListAdapter;
import com.app.gmcollin.AppController;
import com.app.gmcollin.LoginOrRegister;
import com.app.gmcollin.R;
import com.app.gmcollin.Utility.BaseActivity;
import com.app.gmcollin.Utility.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends Fragment
{
    LinearLayoutManager linearLayoutManager;
    RecyclerView mSearchList;
    public static final String TAG = SearchFragment.class.getSimpleName();
    View progress;
    ArrayList<String> product_id, product_title, product_image;
    JSONArray product_data;
    SearchListAdapter adapter;
    SearchView searchView;
    SharedPreferences preferences;
    /**
     * These are views of the host activity's bottom tab bar, not of this fragment's own layout.
     */
    TextView MainTitle, txtHome, txtCart, txtSearch, txtProfile;
    LinearLayout home, cart, search, profile, root_layout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = Objects.requireNonNull(getContext()).getSharedPreferences("settPrefs", Context.MODE_PRIVATE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_fragment, container, false);
        // The bar lookups need an attached activity; without one they are skipped and these fields
        // stay null.
        if (getActivity() != null) {
            MainTitle = getActivity().findViewById(R.id.MainTitle);
            home = getActivity().findViewById(R.id.home);
            cart = getActivity().findViewById(R.id.cart);
            search = getActivity().findViewById(R.id.search);
            profile = getActivity().findViewById(R.id.profile);
            txtHome = getActivity().findViewById(R.id.txtHome);
            txtCart = getActivity().findViewById(R.id.txtCart);
            txtSearch = getActivity().findViewById(R.id.txtSearch);
            txtProfile = getActivity().findViewById(R.id.txtProfile);
            home.setBackgroundColor(getResources().getColor(R.color.bg_color));
            cart.setBackgroundColor(getResources().getColor(R.color.bg_color));
            // The search tab is drawn as selected, with a primary background and white text and
            // icon, while the other three tabs get the plain background and gray.
            search.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            profile.setBackgroundColor(getResources().getColor(R.color.bg_color));
            txtHome.setTextColor(getResources().getColor(R.color.default_gray));
            txtCart.setTextColor(getResources().getColor(R.color.default_gray));
            txtSearch.setTextColor(getResources().getColor(R.color.white));
            txtProfile.setTextColor(getResources().getColor(R.color.default_gray));
            Util.setTextViewDrawableColor(txtSearch, R.color.white);
            Util.setTextViewDrawableColor(txtHome, R.color.default_gray);
            Util.setTextViewDrawableColor(txtCart, R.color.default_gray);
            Util.setTextViewDrawableColor(txtProfile, R.color.default_gray);
        }
        progress = view.findViewById(R.id.progress);
        searchView = view.findViewById(R.id.searchBar);
        mSearchList = view.findViewById(R.id.searchProductList);
        root_layout = view.findViewById(R.id.root_layout);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        product_id = new ArrayList<>();
        product_title = new ArrayList<>();
        product_image = new ArrayList<>();
        linearLayoutManager = new LinearLayoutManager(getContext());
        mSearchList.setLayoutManager(linearLayoutManager);
        profile.setOnClickListener(v -> {
            // A blank or whitespace-only user_id counts as logged out, so the login screen opens
            // with the showBack extra instead of the profile.
            if (!preferences.getString("user_id", "").trim().isEmpty()) {
                loadFragment(new ProfileFragment());
            } else {
                Intent intent = new Intent(getContext(), LoginOrRegister.class);
                intent.putExtra("showBack", true);
                startActivity(intent);
            }
        });
        home.setOnClickListener(v -> loadFragment(new HomeFragment()));
        cart.setOnClickListener(v -> loadFragment(new CartFragment()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Connectivity is checked before the query text, so an offline user gets the
                // network message even for a blank query.
                if (BaseActivity.isInternetAvailable(Objects.requireNonNull(getContext()))) {
                    // Whitespace-only input is rejected with the required-field message and sends
                    // no request.
                    if (!query.trim().isEmpty()) {
                        SearchFragment.this.getQueriedList(query);
                    } else Util.alertDialogShow(getContext(), getString(R.string.required_msg));
                } else Util.alertDialogShow(getContext(), getString(R.string.networkMsg));
                // Returning false leaves the default submit handling to the SearchView.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // There is no live search: typing does nothing until the query is submitted.
                return false;
            }
        });
        // The adapter takes the title list before the id list, and it holds these list objects,
        // which getQueriedList refills in place.
        adapter = new SearchListAdapter(getContext(), product_title, product_id, product_image);
        mSearchList.setAdapter(adapter);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On each resume the query text is cleared without submitting it, and focus moves to the
        // root layout, away from the search field.
        searchView.setQuery("", false);
        root_layout.requestFocus();
    }

    private void loadFragment(Fragment nextFrag) {
        if (getFragmentManager() != null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // replace swaps the content of root_container, and because addToBackStack is not
            // called, the back button does not return to this screen.
            transaction.replace(R.id.root_container, nextFrag);
            transaction.commit();
        }

    }

    private void getQueriedList(String queryData) {
        progress.setVisibility(View.VISIBLE);
        Map<String, String> params = new HashMap<>();
        // The query is sent as typed, untrimmed, under the search key.
        params.put("search", queryData);
        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, "https://shop.example/api/product/gmSearch",
                new JSONObject(params), response -> {
            try {
                if (response.getString("status").equalsIgnoreCase("Yes")) {
                    product_data = response.getJSONArray("product_data");
                    // Lists are cleared only after product_data is read, so a reply without it
                    // throws before the old results are lost; an empty array leaves the results
                    // empty.
                    product_id.clear();
                    product_title.clear();
                    product_image.clear();
                    // Each product adds one entry to all three lists, keeping them index-aligned:
                    // product i's id, title and image all sit at index i.
                    for (int i = 0; i < product_data.length(); i++) {
                        product_id.add(product_data.getJSONObject(i).getString("product_id"));
                        product_title.add(product_data.getJSONObject(i).getString("product_title"));
                        product_image.add(product_data.getJSONObject(i).getString("product_image"));
                    }
                    adapter.notifyDataSetChanged();
                    progress.setVisibility(View.GONE);
                    root_layout.requestFocus();
                } else {
                    progress.setVisibility(View.GONE);
                    root_layout.requestFocus();
                    // On a non-success status the previous results stay on screen and the server's
                    // message is shown.
                    Util.alertDialogShow(getContext(), response.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                progress.setVisibility(View.GONE);
                root_layout.requestFocus();
                Util.alertDialogShow(getContext(), getString(R.string.InternetProblem));
            }
        }, error -> {
            VolleyLog.d(TAG, "Error: " + error.getMessage());
            progress.setVisibility(View.GONE);
            root_layout.requestFocus();
            // A network or server error also leaves the previous results on screen.
            Util.alertDialogShow(getContext(), getString(R.string.InternetProblem));
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };

        // Each attempt has a 15000 ms timeout, with Volley's default retry count and backoff, and
        // no cached reply is reused.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        postRequest.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(postRequest, TAG);
    }

    @Override
    public void onDestroyView() {
        // Cancels any search still in flight so its callbacks do not touch the destroyed views.
        AppController.getInstance().cancelPendingRequests(TAG);
        super.onDestroyView();
    }
}
