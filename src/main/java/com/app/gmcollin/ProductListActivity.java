/*
 * Lists the products of a category, with sorting and sub-category tabs. onCreate hands the same
 * ArrayList objects to ProductListAdapter, so each response clears and refills them in place and
 * then calls notifyDataSetChanged. getProducts posts the slug, category id, saved user id and sort
 * order, then fills the product lists. On the first successful response it also builds the tabs
 * from the category array. The sort menu and tab selection both call getProducts again, and
 * clickedTab and pos record which category is current.
 */
package com.app.gmcollin;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.gmcollin.Adapter.ProductListAdapter;
import com.app.gmcollin.Utility.BaseActivity;
import com.app.gmcollin.Utility.Util;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductListActivity extends AppCompatActivity {

    public static final String TAG = ProductListActivity.class.getSimpleName();
    ImageButton back;
    TextView titleTxt;
    ImageButton sortButton;
    View progress;
    RecyclerView mProductList;
    TabLayout mTabLayout;
    SharedPreferences preferences;

    /* Array list */
    ArrayList<String> product_name;
    /**
     * Parallel lists: index i in each describes the same product, in response order.
     */
    ArrayList<String> product_price;
    ArrayList<String> product_regular_price;
    ArrayList<String> product_image;
    ArrayList<String> product_id;
    /**
     * category_id and category_slug are indexed by tab position minus one when a placeholder tab
     * exists.
     */
    ArrayList<String> category_id;
    ArrayList<String> category_slug;
    ArrayList<String> tabItemsList;
    ArrayList<String> wishlist_status;

    /* Adapter and LayoutManager */
    ProductListAdapter mAdapter;
    LinearLayoutManager linearLayoutManager;

    /* Params */
    HashMap<String, String> params;

    /**
     * True until the first successful response, so tabs are added only once.
     */
    boolean invokeMenu = true;
    /**
     * Empty means no ordering is sent; the sort menu and tab selection set it.
     */
    String orderBy = "";
    /**
     * Index into category_id and category_slug; it is -1 until a tab other than position 0 is
     * chosen.
     */
    int pos = -1;
    boolean clickedTab = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_list);
        progress = findViewById(R.id.progress);

        preferences = getSharedPreferences("settPrefs", MODE_PRIVATE);

        back = findViewById(R.id.back);
        titleTxt = findViewById(R.id.titletxt);
        sortButton = findViewById(R.id.sortButton);
        mTabLayout = findViewById(R.id.tabLayout);
        mProductList = findViewById(R.id.productListing);

        product_name = new ArrayList<>();
        product_price = new ArrayList<>();
        product_regular_price = new ArrayList<>();
        product_image = new ArrayList<>();
        product_id = new ArrayList<>();
        category_id = new ArrayList<>();
        category_slug = new ArrayList<>();
        tabItemsList = new ArrayList<>();
        wishlist_status = new ArrayList<>();

        // The adapter gets these list instances, so they must be mutated, never reassigned, for
        // notifyDataSetChanged to show new data.
        mAdapter = new ProductListAdapter(this, product_name, product_price, product_regular_price, product_image, product_id, wishlist_status);
        linearLayoutManager = new LinearLayoutManager(this);
        mProductList.setLayoutManager(linearLayoutManager);
        mProductList.setAdapter(mAdapter);

        sortButton.setOnClickListener(v -> {
            PopupMenu popupMenu = new PopupMenu(ProductListActivity.this, sortButton);
            popupMenu.getMenuInflater().inflate(R.menu.popup_menu_sort, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(item -> {
                if (BaseActivity.isInternetAvailable(this)) {
                    // Menu item titles are matched as text to the server's orderby values; an
                    // unknown title sends "".
                    if (item.getTitle().toString().equalsIgnoreCase("Popularity")) {
                        orderBy = "popularity";
                    } else if (item.getTitle().toString().equalsIgnoreCase("Sort by latest")) {
                        orderBy = "date";
                    } else if (item.getTitle().toString().equalsIgnoreCase("Sort by price : low to high")) {
                        orderBy = "price";
                    } else if (item.getTitle().toString().equalsIgnoreCase("Sort by price : high to low")) {
                        orderBy = "price-desc";
                    } else {
                        orderBy = "";
                    }
                    // Reloads whichever category is showing: the intent's category until a tab is
                    // clicked, then the selected tab's category.
                    if (!clickedTab) {
                        getProducts(getIntent().getStringExtra("slug"), getIntent().getStringExtra("id"));
                    } else {
                        getProducts(category_slug.get(pos), category_id.get(pos));
                    }
                } else {
                    Util.alertDialogShow(ProductListActivity.this, getString(R.string.networkMsg));
                    // Returning false when offline leaves the click unconsumed.
                    return false;
                }
                return true;
            });
            popupMenu.show();
        });

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 is skipped because it is either the hidden placeholder or the only
                // tab. The first tab added, which TabLayout selects by itself, therefore triggers
                // no fetch. For example, tab 2 gives pos 1 and loads category_slug.get(1).
                if (tab.getPosition() != 0) {
                    clickedTab = true;
                    pos = tab.getPosition() - 1;
                    // Changing category resets sorting to none.
                    orderBy = "";
                    getProducts(category_slug.get(pos), category_id.get(pos));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        if (BaseActivity.isInternetAvailable(this)) {
            getProducts(getIntent().getStringExtra("slug"), getIntent().getStringExtra("id"));
        } else {
            Util.alertDialogShow(ProductListActivity.this, getResources().getString(R.string.networkMsg));
        }
    }

    @Override
    protected void onResume() {
        // The back handler is attached on every resume.
        back.setOnClickListener(v -> Util.goBack(this));
        super.onResume();
    }

    private void getProducts(String slug, String id) {
        // Every branch below hides this progress view again.
        progress.setVisibility(View.VISIBLE);

        params = new HashMap<>();
        params.put("slug", slug);
        params.put("category_id", id);
        // Falls back to "" when no user_id is saved in settPrefs.
        params.put("user_id", preferences.getString("user_id", ""));
        params.put("orderby", orderBy);

        Log.d(TAG, params.toString());

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://store.example/api/product/getProduct",
                new JSONObject(params),
                response -> {

                    try {

                        if (response.getString("status").equalsIgnoreCase("Yes")) {

                            JSONArray data = response.getJSONArray("data");
                            JSONArray category = response.getJSONArray("category");

                            // Product lists and tab titles are cleared before refilling;
                            // category_id and category_slug are not cleared here.
                            product_price.clear();
                            product_name.clear();
                            product_regular_price.clear();
                            product_image.clear();
                            product_id.clear();
                            tabItemsList.clear();
                            wishlist_status.clear();

                            if (data.length() > 0) {
                                for (int i = 0; i < data.length(); i++) {

                                    // getInt throws for a non-numeric id, which goes to the catch
                                    // below.
                                    product_id.add(String.valueOf(data.getJSONObject(i).getInt("product_id")));
                                    product_name.add(data.getJSONObject(i).getString("product_title"));
                                    product_regular_price.add(data.getJSONObject(i).getString("product_regular_price"));
                                    product_price.add(data.getJSONObject(i).getString("product_sale_price"));
                                    product_image.add(data.getJSONObject(i).getString("product_featured_src"));
                                    wishlist_status.add(data.getJSONObject(i).getString("wishlist_status"));
                                }
                            }

                            if (category.length() > 0) {

                                // With more than one category, an empty title goes first so tab k
                                // maps to category k-1. For example, three categories give tabs
                                // "", A, B, C.
                                if (category.length() > 1) {
                                    tabItemsList.add("");
                                }

                                for (int j = 0; j < category.length(); j++) {

                                    category_id.add(String.valueOf(category.getJSONObject(j).getInt("id")));
                                    if (category.length() > 1) {
                                        // Index j+1 is always the list's current size, so each
                                        // name is appended after the placeholder; with a single
                                        // category it goes at index 0.
                                        tabItemsList.add(j + 1, category.getJSONObject(j).getString("name"));
                                    } else {
                                        tabItemsList.add(j, category.getJSONObject(j).getString("name"));
                                    }
                                    category_slug.add(category.getJSONObject(j).getString("slug"));

                                }

                                if (invokeMenu) {
                                    for (int i = 0; i < tabItemsList.size(); i++)
                                        mTabLayout.addTab(mTabLayout.newTab().setText(tabItemsList.get(i)));
                                }

                                // The TabLayout's first child is its tab strip, and that strip's
                                // first child is the placeholder tab, which is hidden so only real
                                // categories show.
                                if (category.length() > 1) {
                                    // hide the empty placeholder tab at position 0
                                    ViewGroup tabStrip = (ViewGroup) mTabLayout.getChildAt(0);
                                    View placeholderTab = tabStrip.getChildAt(0);
                                    placeholderTab.setVisibility(View.GONE);
                                    mTabLayout.setVisibility(View.VISIBLE);
                                } else if (invokeMenu) {
                                    mTabLayout.setVisibility(View.GONE);
                                }

                                // The title comes from the intent's category_name, with HTML
                                // markup and entities parsed.
                                titleTxt.setText(Html.fromHtml(getIntent().getStringExtra("category_name")));
                            }

                            // Cleared after any successful response, even one with no categories,
                            // so later loads never add tabs.
                            invokeMenu = false;
                            mAdapter.notifyDataSetChanged();
                            progress.setVisibility(View.GONE);

                        } else {
                            progress.setVisibility(View.GONE);
                            Util.alertDialogShow(ProductListActivity.this, response.getString("message"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        progress.setVisibility(View.GONE);
                        Util.alertDialogShow(ProductListActivity.this, getString(R.string.InternetProblem));
                    }

                }, error -> {
            progress.setVisibility(View.GONE);
            VolleyLog.d(TAG, "Error: " + error.getMessage());
            Util.alertDialogShow(ProductListActivity.this, getString(R.string.InternetProblem));
        }) {

            @Override
            public Map<String, String> getHeaders() {

                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                return headers;

            }
        };

        // Each try waits 15 seconds, with Volley's default retries and backoff.
        request.setRetryPolicy(new DefaultRetryPolicy(
                15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Caching is off so each sort or tab change fetches fresh results.
        request.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(request, TAG);

    }

    @Override
    protected void onDestroy() {
        // Clears Glide's memory cache and cancels requests tagged TAG before the screen is
        // destroyed.
        Glide.get(this).clearMemory();
        AppController.getInstance().cancelPendingRequests(TAG);
        super.onDestroy();
    }

}
