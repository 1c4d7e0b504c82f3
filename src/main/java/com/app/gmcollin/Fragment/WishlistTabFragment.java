/*
 * Shows the user's wishlist and adds items to the cart. onCreateView fills six parallel lists
 * through Util.getUserList and notifies the adapter, which is also given this fragment.
 * addProductToCart posts one product to the cart API with Retrofit, over an OkHttp client that
 * attaches the stored cart cookies. A successful add sets Util.shouldReload. Pending Volley
 * requests tagged TAG are cancelled when the view goes.
 */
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

import com.app.gmcollin.Adapter.WishlistAdapter;
import com.app.gmcollin.AddCookiesInterceptor;
import com.app.gmcollin.AppController;
import com.app.gmcollin.Interfaces.AddToCart;
import com.app.gmcollin.R;
import com.app.gmcollin.ReceivedCookiesInterceptor;
import com.app.gmcollin.ResponseAndInputClasses.CartInfo;
import com.app.gmcollin.Utility.Util;

import java.util.ArrayList;
import java.util.Objects;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** The profile's Wishlist tab: the signed-in user's wishlist; add to bag puts a product in the cart. */
public class WishlistTabFragment extends Fragment {

    public static final String TAG = WishlistTabFragment.class.getSimpleName();
    RecyclerView mWishlist;
    View progress;
    /**
     * Handed to the adapter by reference, so a refill must clear and add in place rather than
     * replace the lists.
     */
    ArrayList<String> product_title = new ArrayList<>(), product_stock = new ArrayList<>(),
            product_sale_price = new ArrayList<>(), product_regular_price = new ArrayList<>(),
            product_featured_src = new ArrayList<>(), product_id = new ArrayList<>();
    WishlistAdapter mAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wishlist_tab, container, false);
        mWishlist = view.findViewById(R.id.wishlistList);
        progress = view.findViewById(R.id.progress);
        mWishlist.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new WishlistAdapter(getContext(), product_title, product_stock, product_sale_price,
                product_regular_price, product_featured_src, product_id, this);
        mWishlist.setAdapter(mAdapter);
        // Tagged TAG for onDestroyView to cancel. requireNonNull fails at once if the fragment has
        // no context.
        Util.getUserList(Objects.requireNonNull(getContext()), "https://shop.example/api/user/wishlist", TAG, progress, data -> {
            // Cleared first so a reload replaces the rows rather than appending to them.
            product_title.clear();
            product_stock.clear();
            product_sale_price.clear();
            product_regular_price.clear();
            product_featured_src.clear();
            product_id.clear();
            for (int i = 0; i < data.length(); i++) {
                JSONObject product = data.optJSONObject(i);
                // optString yields "" for a missing field, keeping all six lists the same length.
                // A product without a sale price, for example, stores "".
                product_title.add(product.optString("product_title"));
                product_stock.add(product.optString("stock_status"));
                product_sale_price.add(product.optString("product_sale_price"));
                product_regular_price.add(product.optString("product_regular_price"));
                product_featured_src.add(product.optString("product_featured_src"));
                product_id.add(product.optString("product_id"));
            }
            mAdapter.notifyDataSetChanged();
        });
        return view;
    }

    /** Adds the product at this row to the cart session, as ProductDetails does. */
    public void addProductToCart(int position) {
        // Fails at once if the fragment has no context, since the cookie interceptors are built
        // from it.
        Context context = Objects.requireNonNull(getContext());
        // A new client is built per call. AddCookiesInterceptor sends the cookies stored under
        // PREF_COOKIES with the request.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new AddCookiesInterceptor(context))
                .addInterceptor(new ReceivedCookiesInterceptor(context))
                .build();
        // Retrofit requires the base URL to end in "/" so relative paths resolve under cart.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://store.example/wp-json/wc/v2/cart/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        // Stays shown until one of the two callbacks hides it.
        progress.setVisibility(View.VISIBLE);
        // Sends the id at this position with a quantity of "1", so the list must still hold the
        // row that was tapped.
        retrofit.create(AddToCart.class).sendProductDetails(product_id.get(position), "1").enqueue(new Callback<CartInfo>() {
            @Override
            public void onResponse(@NonNull Call<CartInfo> call, @NonNull Response<CartInfo> response) {
                progress.setVisibility(View.GONE);
                // A non-success status or empty body only hides the progress, with no message.
                if (response.body() != null && response.isSuccessful()) {
                    if (response.body().getStatus().equalsIgnoreCase("yes")) {
                        // Set only on a "yes" status, so a refused add does not mark the cart for
                        // reload. The server's message shows either way.
                        Util.shouldReload = true;
                    }
                    Util.alertDialogShow(context, response.body().getMessage());
                }
            }

            @Override
            public void onFailure(@NonNull Call<CartInfo> call, @NonNull Throwable t) {
                progress.setVisibility(View.GONE);
                // Any call failure gets this fixed message rather than the error's own text.
                Util.alertDialogShow(context, "Server error... Please try later");
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Cancels Volley requests tagged TAG, which includes the wishlist load started in
        // onCreateView.
        AppController.getInstance().cancelPendingRequests(TAG);
        super.onDestroyView();
    }
}
