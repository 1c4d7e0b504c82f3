/*
 * Shows one product and lets the user add it to the cart. onCreate reads the product id from the
 * intent and builds an OkHttp client and a Retrofit instance for cart calls. initComponents binds
 * the views and, when online, posts the id through Volley to fetch the product JSON. That response
 * fills the name, prices, image and a row of tab buttons whose HTML descriptions render in a
 * WebView. It also sets product_id, which addProductToCart sends with a quantity of "1", so adding
 * only works after the details have loaded; until then product_id is null.
 */
package com.app.gmcollin;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.gmcollin.Interfaces.AddToCart;
import com.app.gmcollin.ResponseAndInputClasses.CartInfo;
import com.app.gmcollin.Utility.BaseActivity;
import com.app.gmcollin.Utility.Util;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ProductDetails extends AppCompatActivity {

    public static final String TAG = ProductDetails.class.getSimpleName();
    TextView mProductName;
    TextView mSalePrice;
    TextView mOrgPrice;
    ImageButton mGoToCart;
    ImageButton back;
    ImageView mProductImage;
    LinearLayout mButtonContainer;

    Button mAddToCart;

    /**
     * URL of the featured image from the details response, handed to Glide.
     */
    String product_featured_src;
    JSONObject product_data;
    JSONArray product_tabs;
    /**
     * productTabsTitle and productTabsDescription are parallel lists: index i holds tab i, and tab
     * button i is given view id i.
     */
    ArrayList<String> productTabsTitle;
    ArrayList<String> productTabsDescription;
    /**
     * Extra pair read only for a tab titled "Weight" and merged into that tab's description.
     */
    String title_dimension, value_dimension;
    LinearLayout layout;
    HorizontalScrollView horScrollBtn;
    WebView mDescTxt;

    /**
     * Required data for retrofit
     */
    AlertDialog.Builder alertBuilder;
    AlertDialog alertDialog;
    OkHttpClient client;
    /**
     * Interceptors are added to this builder in onCreate, so client must be built only after both
     * are added. Connect times out after one minute, and reads and writes after 60 seconds each.
     */
    OkHttpClient.Builder builder = new OkHttpClient.Builder()
            .connectTimeout(1, TimeUnit.MINUTES)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS);
    Retrofit retrofit;

    /* Intent product Id */
    String idOfProductDetails;

    /* Request params */
    HashMap<String, String> params;
    String product_id;

    /**
     * Index of the selected tab. It starts at 0, so the first tab's description is shown before
     * any click.
     */
    private int EnabledButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_details);

        /* Get intent value */
        idOfProductDetails = getIntent().getStringExtra("product_id");

        /* Attach stored cookies to requests and store cookies received in responses */
        builder.addInterceptor(new AddCookiesInterceptor(this));
        builder.addInterceptor(new ReceivedCookiesInterceptor(this));
        // Retrofit is given this client, so cart requests pass through both interceptors. Paths
        // declared in AddToCart resolve against the base URL below.
        client = builder.build();
        retrofit = new Retrofit.Builder()
                .baseUrl("https://store.example/wp-json/wc/v2/cart/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        initComponents();
    }

    private void initComponents() {
        mButtonContainer = findViewById(R.id.btnContainer);
        horScrollBtn = findViewById(R.id.horScrollBtn);
        back = findViewById(R.id.back);
        mGoToCart = findViewById(R.id.gotToCart);
        mAddToCart = findViewById(R.id.addToCartBtn);
        mProductImage = findViewById(R.id.productImage);
        mSalePrice = findViewById(R.id.sale_price);
        mDescTxt = findViewById(R.id.descTxt);
        mProductName = findViewById(R.id.productName);
        mOrgPrice = findViewById(R.id.org_price);
        layout = new LinearLayout(getApplicationContext());

        productTabsTitle = new ArrayList<>();
        productTabsDescription = new ArrayList<>();

        Log.d("msg", idOfProductDetails);

        /* paint flag on original price */
        mOrgPrice.setPaintFlags(mOrgPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        // When offline, only a dialog is shown and the screen keeps its layout defaults.
        if (BaseActivity.isInternetAvailable(this)) {
            getProductDetails();
        } else {
            Util.alertDialogShow(this, getResources().getString(R.string.networkMsg));
        }

        mGoToCart.setOnClickListener(v -> {
            Intent intent = new Intent(this, BottomMain.class);
            intent.putExtra("showCart", true);
            // NEW_TASK with CLEAR_TASK discards the current task, including this screen, so
            // BottomMain starts as the only activity and receives showCart=true.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        });

        back.setOnClickListener(v -> Util.goBack(ProductDetails.this));

        mAddToCart.setOnClickListener(v -> {
            if (BaseActivity.isInternetAvailable(this)) {
                addProductToCart();
            } else {
                Util.alertDialogShow(ProductDetails.this, getString(R.string.networkMsg));
            }
        });

    }

    @Override
    protected void onResume() {
        // Runs on every resume, so links in the description always go through CustomWebViewClient.
        mDescTxt.setWebViewClient(new CustomWebViewClient());
        super.onResume();
    }

    private void getProductDetails() {

        // The request body becomes the JSON object {"product_id": <intent id>}.
        params = new HashMap<>();
        params.put("product_id", idOfProductDetails);

        Log.d(TAG, params.toString());

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://store.example/api/product/singleProductPage",
                new JSONObject(params),
                response -> {

                    try {

                        // Status is compared case-insensitively; any other value shows the
                        // server's message instead.
                        if (response.getString("status").equalsIgnoreCase("Yes")) {

                            product_data = response.getJSONObject("product_data");

                            product_featured_src = response.getJSONObject("product_data").getString("product_featured_src");
                            // Glide loads with the application context and asks for ARGB_8888
                            // decoding into the product image.
                            Glide.with(getApplicationContext())
                                    .load(product_featured_src)
                                    .apply(new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888))
                                    .into(mProductImage);
                            product_tabs = response.getJSONObject("product_data").getJSONArray("product_tabs");
                            // Kept for addProductToCart; a missing key throws JSONException and
                            // leaves the previous value.
                            product_id = response.getJSONObject("product_data").getString("product_id");

                            mProductName.setText(response.getJSONObject("product_data").getString("product_title"));
                            mOrgPrice.setText(response.getJSONObject("product_data").getString("product_regular_price"));
                            mSalePrice.setText(response.getJSONObject("product_data").getString("product_sale_price"));

                            // With no sale price, the regular price moves into the sale field and
                            // the struck-through field is cleared. For example, sale "" and
                            // regular "20" shows "20" with no crossed-out price.
                            if (mSalePrice.getText().toString().trim().isEmpty()) {
                                mSalePrice.setText(mOrgPrice.getText().toString());
                                mOrgPrice.setText("");
                            }


                            // Cleared before refilling, so a repeated load does not append
                            // duplicate tabs.
                            productTabsTitle.clear();
                            productTabsDescription.clear();
                            if (product_tabs.length() > 0) {

                                for (int i = 0; i < product_tabs.length(); i++) {
                                    productTabsTitle.add(product_tabs.getJSONObject(i).getString("title"));
                                    productTabsDescription.add(product_tabs.getJSONObject(i).getString("description"));

                                    if (productTabsTitle.get(i).equalsIgnoreCase("Weight")) {
                                        title_dimension = product_tabs.getJSONObject(i).getString("title_dimension");
                                        value_dimension = product_tabs.getJSONObject(i).getString("value_dimension");

                                        // For example, Weight "1 kg" with title_dimension "Size"
                                        // and value_dimension "10x5" becomes "Weight : 1
                                        // kg<br>Size : 10x5". If either key is missing, getString
                                        // throws and the catch below shows a dialog.
                                        productTabsDescription.set(i, productTabsTitle.get(i) + " : " + productTabsDescription.get(i) + "<br>" + title_dimension + " : " + value_dimension);
                                    }
                                }

                                // Old tab buttons are removed before new ones are added, so ids
                                // 0..n-1 stay unique in the container.
                                mButtonContainer.removeAllViews();
                                for (int i = 0; i < productTabsTitle.size(); i++) {

                                    layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                    layout.setGravity(Gravity.CENTER);

                                    final Button button = new Button(this);
                                    // Using the index as the view id lets findViewById(j) in the
                                    // click handler reach tab j.
                                    button.setId(i);
                                    button.setTextColor(getResources().getColor(R.color.bg_color));
                                    button.setText(productTabsTitle.get(i));
                                    button.setAllCaps(false);
                                    button.setBackgroundResource(R.drawable.btn_selector);
                                    // The 60 height, the 6 margins and the 24 padding are raw
                                    // pixels, because LayoutParams and setPadding take pixels.
                                    LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 60);
                                    buttonParams.setMargins(6, 0, 6, 0);
                                    button.setLayoutParams(buttonParams);

                                    button.setPadding(24, 0, 24, 0);
                                    mButtonContainer.addView(button, i);

                                    // After the first button is added, findViewById(0) returns it.
                                    // Each pass marks it selected in white and loads the
                                    // description at EnabledButton, initially 0, so the first tab
                                    // ends up shown.
                                    final Button buttonSelect = findViewById(0);
                                    buttonSelect.setSelected(true);
                                    buttonSelect.setTextColor(getResources().getColor(R.color.white));
                                    mDescTxt.loadDataWithBaseURL(null, "<body style=\" text-align:justify; color:#666666; font-size:14\">" + productTabsDescription.get(EnabledButton) + "</body>", "text/html", "utf-8", null);

                                    button.setOnClickListener(v -> {
                                        // Clicking stores this button's index, resets every other
                                        // tab to its unselected style, loads the clicked tab's
                                        // description, then styles this button as selected.
                                        EnabledButton = button.getId();
                                        for (int j = 0; j < productTabsTitle.size(); j++) {
                                            if (EnabledButton != j) {
                                                final Button buttonNotSelect = findViewById(j);
                                                buttonNotSelect.setSelected(false);
                                                buttonNotSelect.setBackgroundResource(R.drawable.btn_selector);
                                                buttonNotSelect.setTextColor(getResources().getColor(R.color.bg_color));
                                                mDescTxt.loadDataWithBaseURL(null, "<body style=\" text-align:justify; color:#666666; font-size:14\">" + productTabsDescription.get(EnabledButton) + "</body>", "text/html", "utf-8", null);
                                            }
                                        }
                                        button.setSelected(true);
                                        button.setBackgroundResource(R.drawable.btn_selector);
                                        button.setTextColor(getResources().getColor(R.color.white));
                                    });
                                }
                            }

                        } else {
                            Util.alertDialogShow(this, response.getString("message"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Util.alertDialogShow(this, getString(R.string.InternetProblem));
                    }

                }, error -> {
            VolleyLog.d(TAG, "Error: " + error.getMessage());
            Util.alertDialogShow(this, getString(R.string.InternetProblem));
        }) {

            @Override
            public Map<String, String> getHeaders() {

                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                return headers;

            }
        };

        // Each try waits 15 seconds, with Volley's default retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(
                15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Caching is turned off so every open fetches current product data.
        request.setShouldCache(false);
        // The request is tagged with TAG so onDestroy can cancel it by that tag.
        AppController.getInstance().addToRequestQueue(request, TAG);

    }

    private void addProductToCart() {
        // The non-cancelable progress dialog blocks the screen until one of the callbacks
        // dismisses it.
        alertBuilder = new AlertDialog.Builder(ProductDetails.this);
        alertBuilder.setView(R.layout.progress_dialog);
        alertBuilder.setCancelable(false);
        alertDialog = alertBuilder.create();
        alertDialog.show();

        // The quantity is always "1"; product_id comes from the details response.
        retrofit.create(AddToCart.class).sendProductDetails(product_id, "1").enqueue(new retrofit2.Callback<CartInfo>() {
            @Override
            public void onResponse(@NonNull Call<CartInfo> call, @NonNull retrofit2.Response<CartInfo> response) {

                alertDialog.dismiss();

                // When the body is null, the dialog is dismissed and no message is shown.
                if (response.body() != null) {
                    if (response.isSuccessful()) {
                        if (response.body().getStatus().equalsIgnoreCase("yes")) {
                            // Util.shouldReload is set only on status "yes", but the server
                            // message is shown in every case with a body.
                            Util.shouldReload = true;
                        }
                        Util.alertDialogShow(ProductDetails.this, response.body().getMessage());
                    }
                }

            }

            @Override
            public void onFailure(@NonNull Call<CartInfo> call, @NonNull Throwable t) {
                alertDialog.dismiss();
                // Called on network or conversion failure; only a fixed message is shown.
                Util.alertDialogShow(ProductDetails.this, "Server error... Please try later");
            }
        });
    }

    /**
     * Any link navigation in the description is passed to an ACTION_VIEW intent. Returning true
     * stops the WebView from loading the link itself, and if no app resolves the link, nothing
     * happens.
     */
    private class CustomWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
            return true;
        }
    }

    @Override
    protected void onDestroy() {
        // Clears Glide's memory cache and asks AppController to cancel requests tagged TAG, so a
        // late response does not update this destroyed screen.
        Glide.get(this).clearMemory();
        AppController.getInstance().cancelPendingRequests(TAG);
        super.onDestroy();
    }
}
