/*
 * Shows the home screen: a list whose first row is a header image and whose remaining rows are
 * best-selling products fetched from the server. While its view is being created, it recolors the
 * host activity's bottom menu to mark home as active and starts the request. onViewCreated then
 * wires the menu's profile, search and cart buttons and attaches the adapter, which the response
 * later fills. Pending requests are cancelled by tag when the view is destroyed.
 */
package com.app.gmcollin.Fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.gmcollin.Adapter.CustomHomeAdapter;
import com.app.gmcollin.AppController;
import com.app.gmcollin.LoginOrRegister;
import com.app.gmcollin.R;
import com.app.gmcollin.Utility.Util;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;

public class HomeFragment extends Fragment {
    /**
     * This is an instance field, but every HomeFragment gets the same value, so it serves both as
     * the request tag and as the cancel target.
     */
    public final String TAG = HomeFragment.class.getSimpleName();
    RecyclerView mHomeList;
    CustomHomeAdapter customAdapter;
    TextView MainTitle, txtHome, txtSearch, txtCart, txtProfile;
    DrawerLayout drawer;
    ExpandableListView listSliderMenu;
    LinearLayoutManager linearLayoutManager;
    LinearLayout home, cart, search, profile;
    View progress;
    /**
     * The three best_seller lists stay aligned by index with index 0 reserved for the header row,
     * while sliderImages holds the header image.
     */
    ArrayList<String> best_seller_id = new ArrayList<>();
    ArrayList<String> best_seller_title = new ArrayList<>();
    ArrayList<String> best_seller_image = new ArrayList<>();
    ArrayList<String> sliderImages = new ArrayList<>();

    SharedPreferences preferences;
    JSONArray best_seller_product_data;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // settPrefs supplies user_id, which decides where the profile button leads.
        preferences = Objects.requireNonNull(getContext()).getSharedPreferences("settPrefs", Context.MODE_PRIVATE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.home_fragment, container, false);

        // The menu views belong to the host activity, and onViewCreated relies on them having been
        // found here.
        if(getActivity()!=null){
            listSliderMenu = getActivity().findViewById(R.id.list_sliderMenu);
            drawer = getActivity().findViewById(R.id.drawer_layout);

            MainTitle = getActivity().findViewById(R.id.MainTitle);

            // Bottom Menu
            home = getActivity().findViewById(R.id.home);
            cart = getActivity().findViewById(R.id.cart);
            search = getActivity().findViewById(R.id.search);
            profile = getActivity().findViewById(R.id.profile);

            txtHome = getActivity().findViewById(R.id.txtHome);
            txtCart = getActivity().findViewById(R.id.txtCart);
            txtSearch = getActivity().findViewById(R.id.txtSearch);
            txtProfile = getActivity().findViewById(R.id.txtProfile);

            // Home gets the primary background and white text and icon, while the other three get
            // bg_color and default_gray, which marks home as the active tab.
            home.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            cart.setBackgroundColor(getResources().getColor(R.color.bg_color));
            search.setBackgroundColor(getResources().getColor(R.color.bg_color));
            profile.setBackgroundColor(getResources().getColor(R.color.bg_color));

            txtHome.setTextColor(getResources().getColor(R.color.white));
            txtCart.setTextColor(getResources().getColor(R.color.default_gray));
            txtSearch.setTextColor(getResources().getColor(R.color.default_gray));
            txtProfile.setTextColor(getResources().getColor(R.color.default_gray));

            Util.setTextViewDrawableColor(txtHome, R.color.white);
            Util.setTextViewDrawableColor(txtCart, R.color.default_gray);
            Util.setTextViewDrawableColor(txtSearch, R.color.default_gray);
            Util.setTextViewDrawableColor(txtProfile, R.color.default_gray);
        }


        mHomeList = view.findViewById(R.id.homeList);
        progress = view.findViewById(R.id.progress);

        // The request starts before the adapter exists; Volley delivers the response on the main
        // thread later, by which time onViewCreated has created customAdapter.
        getBestSeller();

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        // A non-blank stored user_id opens the profile; otherwise the login screen opens with
        // showBack set.
        profile.setOnClickListener(clicked_view -> {
            String user_uid = preferences.getString("user_id", "");
            if(!user_uid.trim().isEmpty()){
                loadFragment(new ProfileFragment());
            }
            else{
                Intent intent = new Intent(getContext(), LoginOrRegister.class);
                intent.putExtra("showBack", true);
                startActivity(intent);
            }
        });

        search.setOnClickListener(clicked_view -> loadFragment(new SearchFragment()));

        cart.setOnClickListener(clicked_view -> loadFragment(new CartFragment()));

        // The adapter receives the lists that getBestSeller refills, and it is refreshed through
        // notifyDataSetChanged once they change.
        customAdapter = new CustomHomeAdapter(getActivity(), best_seller_image, sliderImages, best_seller_title, best_seller_id);
        linearLayoutManager = new LinearLayoutManager(getContext());
        mHomeList.setLayoutManager(linearLayoutManager);
        mHomeList.setAdapter(customAdapter);

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    private void loadFragment(Fragment fragment) {
        // Swaps the fragment inside root_container and is skipped when no fragment manager is
        // attached.
        if(getFragmentManager()!=null){
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.root_container, fragment);
            transaction.commit();
        }
    }

    /**
     * Shows the spinner, fetches the home data, and rebuilds the lists the adapter reads.
     */
    private void getBestSeller(){
        progress.setVisibility(View.VISIBLE);
        String homeUrl = "https://store.example/api/product/gmHome";
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, homeUrl, null,
                response -> {
                    try {
                        String status = response.getString("status");

                        // status is compared ignoring case; any other value shows the server's
                        // message instead of the list.
                        if(status.equalsIgnoreCase("Yes")){
                            best_seller_product_data = response.getJSONArray("product_data");

                            // Clearing first makes a repeated call replace the data rather than
                            // append to it.
                            sliderImages.clear();
                            best_seller_id.clear();
                            best_seller_title.clear();
                            best_seller_image.clear();

                            sliderImages.add(response.getString("header_image"));
                            // Each product list gets an empty entry at index 0 so that products
                            // line up after the header row; for example, 3 products leave each of
                            // the three lists with 4 entries and sliderImages with 1.
                            best_seller_image.add("");
                            best_seller_id.add("");
                            best_seller_title.add("");
                            for (int i = 0; i < best_seller_product_data.length(); i++) {
                                // product_id is read as an int and stored as its decimal string; a
                                // missing key throws JSONException, which is caught below.
                                best_seller_id.add(String.valueOf(best_seller_product_data.getJSONObject(i).getInt("product_id")));
                                best_seller_title.add(best_seller_product_data.getJSONObject(i).getString("product_title"));
                                best_seller_image.add(best_seller_product_data.getJSONObject(i).getString("product_featured_src"));
                            }
                            progress.setVisibility(View.GONE);
                            mHomeList.setBackgroundColor(Color.parseColor("#F1F1F1"));
                            // The spinner hides and the adapter redraws only after every product
                            // has been read.
                            customAdapter.notifyDataSetChanged();
                        }
                        else{
                            progress.setVisibility(View.GONE);
                            Util.alertDialogShow(getContext(), response.getString("message"));
                        }
                    } catch (JSONException e) {
                        // Malformed or incomplete JSON hides the spinner and shows the
                        // connection-problem message.
                        progress.setVisibility(View.GONE);
                        e.printStackTrace();
                        Util.alertDialogShow(getContext(), getString(R.string.InternetProblem));
                    }
                }, error -> {
                    // Network and HTTP errors show the same message as a parse failure.
                    progress.setVisibility(View.GONE);
                    VolleyLog.d(TAG, "Error: " + error.getMessage());
                    Util.alertDialogShow(getContext(),getString(R.string.InternetProblem));
                })
        {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                // Sends a JSON content-type header on this GET, whose body is null.
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        // Each attempt waits up to 15000 ms, and the retry count and backoff use Volley's
        // defaults.
        int socketTimeout = 15000;// 15 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);
        // Caching is off, so each visit fetches fresh data.
        request.setShouldCache(false);
        // Queued under TAG so that onDestroyView can cancel it.
        AppController.getInstance().addToRequestQueue(request, TAG);
    }

    @Override
    public void onDestroyView() {
        // Cancelling by tag keeps a late response from touching views that are being torn down,
        // after which Glide's memory cache is cleared.
        AppController.getInstance().cancelPendingRequests(TAG);
        Glide.get(Objects.requireNonNull(getContext())).clearMemory();
        super.onDestroyView();
    }
}
