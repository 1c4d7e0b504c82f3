/*
 * Shows the remote shopping cart in a list, deletes an item when the user swipes it, and sends the
 * edited quantities to the server before opening checkout. onCreate builds a Retrofit client on an
 * OkHttp client that carries two cookie interceptors. onCreateView highlights the cart tab in the
 * host activity's bottom bar, and onViewCreated wires the tab clicks and starts the first cart
 * fetch. Eight parallel lists hold one entry per cart line at the same index: getCartDetails fills
 * them and the static Util.confirm_* lists, the adapter reads them, and swipe deletion and
 * updateCart must keep them aligned. Util.shouldReload is set when checkout starts, so that
 * onResume replaces this fragment with a fresh one on return.
 */
package com.app.gmcollin.Fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.gmcollin.Adapter.MyCartListAdapter;
import com.app.gmcollin.AddCookiesInterceptor;
import com.app.gmcollin.CheckoutActivity;
import com.app.gmcollin.Interfaces.CartUpdate;
import com.app.gmcollin.Interfaces.DeleteItem;
import com.app.gmcollin.Interfaces.Records;
import com.app.gmcollin.LoginOrRegister;
import com.app.gmcollin.R;
import com.app.gmcollin.ReceivedCookiesInterceptor;
import com.app.gmcollin.ResponseAndInputClasses.CartDatum;
import com.app.gmcollin.ResponseAndInputClasses.CartRecord;
import com.app.gmcollin.ResponseAndInputClasses.CartUpdateResponse;
import com.app.gmcollin.ResponseAndInputClasses.DataCart;
import com.app.gmcollin.ResponseAndInputClasses.DeleteResponse;
import com.app.gmcollin.ResponseAndInputClasses.UpdateRequest;
import com.app.gmcollin.SwipeHelper;
import com.app.gmcollin.Utility.BaseActivity;
import com.app.gmcollin.Utility.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Expects to be hosted in an activity whose layout has root_container, MainTitle and the home,
 * cart, search and profile tab views, because it looks all of these up through getActivity().
 */
public class CartFragment extends Fragment {

    /**
     * These tab containers and labels belong to the host activity's layout, not to this fragment's
     * view, and are found in onCreateView.
     */
    LinearLayout home,cart,search,profile;
    TextView txtHome,txtCart,txtSearch,txtProfile, MainTitle;
    LinearLayoutManager linearLayoutManager;
    AlertDialog.Builder dialogBuilder;
    AlertDialog alertDialog;
    public static final String TAG = "CartFragment";
    Retrofit retrofit;
    /**
     * Index i in every list is the same cart line. product_quantity keeps the quantity the server
     * returned and is the divisor for per-item prices. itemQuantity starts equal to it and is
     * replaced by the adapter's list in updateCart. keys holds the server's cart item keys that
     * delete and update requests use.
     */
    ArrayList<String> product_name,product_quantity,product_sale_price,
            product_regular_price,product_id,product_image,itemQuantity, keys;
    RecyclerView mCartList;
    MyCartListAdapter adapter;
    Button mPlaceOrder;
    View progress;
    /**
     * Scratch object for updateCart, replaced after each add so that every entry in the request
     * list is a separate object.
     */
    DataCart dataCart = new DataCart();
    UpdateRequest updateRequest = new UpdateRequest();
    SharedPreferences preferences, cookiePrefs;
    /**
     * Filled by the fetch response and overwritten by a successful update response, then passed to
     * checkout as the "totalAmount" extra.
     */
    String totalAmount;

    SharedPreferences.Editor editor;

    ImageView emptyImage;
    OkHttpClient client;

    /**
     * Connect timeout is 15 seconds and read and write timeouts are 60 seconds; the interceptors
     * are added in onCreate before build().
     */
    OkHttpClient.Builder builder = new OkHttpClient.Builder().connectTimeout(15 , TimeUnit.SECONDS)
            .readTimeout(60 , TimeUnit.SECONDS).writeTimeout(60 , TimeUnit.SECONDS);


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireNonNull throws if the fragment has no context, but onCreate runs after attach.
        // "settPrefs" holds the user_id that the profile tab checks.
        preferences = Objects.requireNonNull(getContext()).getSharedPreferences("settPrefs", Context.MODE_PRIVATE);
        // The fragment clears the PREF_COOKIES entry of these default preferences once the cart
        // turns out to be empty.
        cookiePrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        builder.addInterceptor(new AddCookiesInterceptor (getContext()));
        builder.addInterceptor(new ReceivedCookiesInterceptor (getContext()));
        // Built only after both interceptors are added, so every call made through retrofit passes
        // through them.
        client = builder.build();
        // Retrofit requires the base URL to end with "/" so that relative endpoint paths resolve
        // under it.
        retrofit = new Retrofit.Builder().baseUrl("https://shop.example/wp-json/wc/v2/cart/")
                .client(client).addConverterFactory(GsonConverterFactory.create()).build();

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mycart_fragment,container, false);

        if (getActivity() != null){
            MainTitle = getActivity().findViewById(R.id.MainTitle);

            home = getActivity().findViewById(R.id.home);
            cart = getActivity().findViewById(R.id.cart);
            search = getActivity().findViewById(R.id.search);
            profile = getActivity().findViewById(R.id.profile);

            txtHome = getActivity().findViewById(R.id.txtHome);
            txtCart = getActivity().findViewById(R.id.txtCart);
            txtSearch = getActivity().findViewById(R.id.txtSearch);
            txtProfile = getActivity().findViewById(R.id.txtProfile);

            // The cart tab gets the primary color and white text while the other three tabs get
            // bg_color and gray, marking cart as the current tab.
            home.setBackgroundColor(getResources().getColor(R.color.bg_color));
            cart.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            search.setBackgroundColor(getResources().getColor(R.color.bg_color));
            profile.setBackgroundColor(getResources().getColor(R.color.bg_color));

            txtHome.setTextColor(getResources().getColor(R.color.default_gray));
            txtCart.setTextColor(getResources().getColor(R.color.white));
            txtSearch.setTextColor(getResources().getColor(R.color.default_gray));
            txtProfile.setTextColor(getResources().getColor(R.color.default_gray));

            Util.setTextViewDrawableColor (txtHome, R.color.default_gray);
            Util.setTextViewDrawableColor (txtCart, R.color.white);
            Util.setTextViewDrawableColor (txtSearch, R.color.default_gray);
            Util.setTextViewDrawableColor (txtProfile, R.color.default_gray);

        }

        mPlaceOrder = view.findViewById(R.id.placeOrder);
        mCartList = view.findViewById(R.id.cartList);
        emptyImage = view.findViewById(R.id.emptyImage);

        // Shown while a request is running, and also when a delete empties the list, until the
        // server answers.
        progress = view.findViewById(R.id.progress);
        //Creating an linearlayoutmanager
        linearLayoutManager= new LinearLayoutManager(getContext());

        //Setting the layoutmanager
        mCartList.setLayoutManager(linearLayoutManager);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Initializing the cart item lists
        product_name =  new ArrayList<>();
        product_quantity =  new ArrayList<>();
        product_sale_price =  new ArrayList<>();
        product_regular_price =  new ArrayList<>();
        product_id =  new ArrayList<>();
        product_image =  new ArrayList<>();
        itemQuantity = new ArrayList<>();
        keys = new ArrayList<>();

        profile.setOnClickListener(v -> {
            // An empty or whitespace-only user_id counts as logged out, so the login screen opens
            // with a "showBack" extra instead of the profile.
            final String userID = preferences.getString ("user_id", "");
            if(!userID.trim().isEmpty()){
                loadFragment(new ProfileFragment());
            }
            else{
                Intent intent = new Intent (getContext(), LoginOrRegister.class);
                intent.putExtra("showBack", true);
                startActivity(intent);
            }
        });

        search.setOnClickListener(v -> loadFragment(new SearchFragment()));

        home.setOnClickListener(v -> {
            loadFragment (new HomeFragment());
        });

        // Orders need the network because updateCart must push the quantities to the server before
        // checkout can open.
        mPlaceOrder.setOnClickListener(v -> {
            if (BaseActivity.isInternetAvailable(Objects.requireNonNull(getContext
                    ()))) {
                updateCart();
            } else {
                Util.alertDialogShow(getContext(), getString(R.string.networkMsg));
            }
        });

        // shouldReload is cleared before the fetch because onResume runs right after this method.
        // A leftover true would make onResume replace the fragment again at once.
        if (BaseActivity.isInternetAvailable(Objects.requireNonNull(getContext()))) {
            Util.shouldReload = false;
            getCartDetails ();
        } else {
            Util.alertDialogShow(getContext(), getString(R.string.networkMsg));
        }

        // The helper receives mCartList in its constructor and is not kept by this fragment.
        enableSwipeToDelete();
    }

    @Override
    public void onResume() {
        // Set the adapter
        adapter = new MyCartListAdapter(getActivity(), product_name, product_sale_price, product_regular_price,
                product_quantity, product_image, product_id, itemQuantity);
        mCartList.setAdapter(adapter);

        // When checkout was started, swapping in a new CartFragment re-runs onViewCreated and so
        // fetches the server's cart anew.
        if(Util.shouldReload) {
            Util.shouldReload = false;
            loadFragment(new CartFragment());
        }

        super.onResume();
    }

    /**
     * Replaces whatever occupies root_container, including this fragment, without adding to the
     * back stack; nothing happens if the fragment manager is null.
     */
    private void loadFragment(Fragment fragment) {
        // create a FragmentManager
        if (getFragmentManager() != null){
            FragmentTransaction transaction = getFragmentManager().beginTransaction();

            // replace fragment
            transaction.replace(R.id.root_container, fragment);

            // Commit changes
            transaction.commit();
        }
    }

    private void enableSwipeToDelete() {
        SwipeHelper swipeToDeleteCallback = new SwipeHelper(getContext(), mCartList) {
            @Override
            public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {
                // Adds a single red "Delete" underlay button whose action receives the swiped row
                // position pos.
                underlayButtons.add(new SwipeHelper.UnderlayButton(
                        "Delete",
                        0,
                        Color.parseColor("#FF3C30"),
                        pos -> {
                            if (BaseActivity.isInternetAvailable(Objects.requireNonNull(getContext
                                    ()))) {
                                // Removes index pos from every parallel list and from the static
                                // confirm lists so that all of them stay aligned; keys is
                                // shortened below, where its removed value also becomes the
                                // request argument.
                                product_name.remove(pos);
                                product_regular_price.remove(pos);
                                product_sale_price.remove(pos);
                                product_image.remove(pos);
                                product_quantity.remove(pos);
                                product_id.remove(pos);
                                itemQuantity.remove(pos);

                                Util.confirm_product_name.remove(pos);
                                Util.confirm_product_price.remove(pos);
                                Util.confirm_product_image.remove(pos);
                                Util.confirm_product_quantity.remove(pos);


                                // Notifies the removal, then notifies the row now at pos with the
                                // new list size as payload.
                                adapter.notifyItemRemoved(pos);
                                adapter.notifyItemChanged(pos, product_name.size());

                                // After the last row goes, the progress view replaces the order
                                // button until the server confirms the delete.
                                if (adapter.getItemCount() == 0) {
                                    progress.setVisibility(View.VISIBLE);
                                    mPlaceOrder.setVisibility(View.GONE);
                                }
                                DeleteItem deleteItem = retrofit.create (DeleteItem.class);
                                // keys.remove(pos) both shortens the list and returns the key to
                                // delete; for example, keys [a, b, c] with pos 1 sends "b" and
                                // leaves [a, c], matching the other lists.
                                Call<DeleteResponse> deleteResponseCall = deleteItem.deleteProduct (keys.remove (pos));
                                deleteResponseCall.enqueue (new Callback<DeleteResponse> () {
                                    @Override
                                    public void onResponse(@NonNull Call<DeleteResponse> call, @NonNull Response<DeleteResponse> response) {
                                        try {
                                            if ((response.body () != null) && response.isSuccessful()) {
                                                Log.d("delete", Objects.requireNonNull (response.body ()).getStatus () + " " +
                                                        Objects.requireNonNull (response.body ()).getMessage ());
                                                // A case-insensitive "yes" status means the item was
                                                // deleted. If nothing is left, the empty image is
                                                // shown and the stored PREF_COOKIES entry is
                                                // removed.
                                                if (Objects.requireNonNull (response.body ()).getStatus ().equalsIgnoreCase ("yes")) {
                                                    Log.d (TAG, response.body ().getMessage ());
                                                    progress.setVisibility(View.GONE);
                                                    if(adapter.getItemCount () == 0){
                                                        mCartList.setVisibility(View.GONE);
                                                        emptyImage.setVisibility(View.VISIBLE);
                                                        mPlaceOrder.setVisibility(View.GONE);
                                                        editor = cookiePrefs.edit();
                                                        editor.remove("PREF_COOKIES");
                                                        editor.apply();
                                                    }
                                                } else {
                                                    // Any other status shows the server's message.
                                                    // Pressing Ok refetches the cart, so the lists,
                                                    // which were already shortened locally, are rebuilt
                                                    // from the server's state.
                                                    progress.setVisibility(View.GONE);
                                                    dialogBuilder = new AlertDialog.Builder(getContext());
                                                    dialogBuilder.setTitle("Alert")
                                                            .setIcon(R.mipmap.ic_launcher)
                                                            .setMessage(response.body().getMessage())
                                                            .setCancelable(false)
                                                            .setPositiveButton("Ok",
                                                                    (dialog, id) -> {
                                                                        dialog.dismiss();
                                                                        getCartDetails();
                                                                    });
                                                    alertDialog = dialogBuilder.create();
                                                    alertDialog.show();
                                                }
                                            }
                                        }catch (Exception e){
                                            // Any exception while handling the reply, such as a
                                            // null status, hides the progress view and shows a
                                            // toast.
                                            progress.setVisibility(View.GONE);
                                            e.printStackTrace ();
                                            Toast.makeText(getContext(), "Some Problem Occurred... Please try later", Toast.LENGTH_SHORT).show();
                                        }

                                    }

                                    @Override
                                    public void onFailure(@NonNull Call<DeleteResponse> call, @NonNull Throwable t) {
                                        // A network failure hides the progress view and shows a
                                        // toast; the local removal stays in effect.
                                        progress.setVisibility(View.GONE);
                                        Toast.makeText(getContext(), "Some failure occurred...Please try later", Toast.LENGTH_SHORT).show();
                                        t.printStackTrace();
                                    }
                                });
                            } else {
                                Util.alertDialogShow(getContext(), getContext().getString(R.string.networkMsg));
                            }
                        }));
            }
        };
    }

    //Method to get cart details from server
    final void getCartDetails() {
        // Every list is cleared first, the static confirm lists included, so that a refetch
        // replaces the entries rather than appending to them.
        progress.setVisibility(View.VISIBLE);
        product_name.clear();
        product_quantity.clear();
        product_sale_price.clear();
        product_regular_price.clear();
        product_id.clear();
        product_image.clear();

        Util.confirm_product_name.clear();
        Util.confirm_product_price.clear();
        Util.confirm_product_quantity.clear();
        Util.confirm_product_image.clear();
        keys.clear();
        itemQuantity.clear();

        // The same address as the base URL, passed to the Records endpoint as its URL.
        final String url = "https://shop.example/wp-json/wc/v2/cart/";
        Records records = retrofit.create (Records.class);
        Call<CartRecord> call = records.getCartRecord (url);
        call.enqueue(new Callback<CartRecord> () {
            @Override
            public void onResponse(@NonNull Call<CartRecord> call, @NonNull Response<CartRecord> response) {
                if ((response.body() != null) && (response.isSuccessful())) {
                    // On a "yes" status the lines are appended in server order, one entry per list
                    // for each cart line.
                    if(Objects.requireNonNull (response.body ()).getStatus ().equalsIgnoreCase ("yes")){
                        progress.setVisibility(View.GONE);
                        for(int i = 0; i< response.body ().getCartData().size(); i++){
                            keys.add(response.body ().getCartData ().get (i).getKey ());
                            product_id.add(String.valueOf(response.body().getCartData().get(i).getProductId()));

                            product_quantity.add(response.body ().getCartData ().get (i).getQuantity ());
                            // The confirm list keeps a display form; for example, quantity "2"
                            // becomes "Qty: 2".
                            Util.confirm_product_quantity.add("Qty: " + response.body ().getCartData ().get (i).getQuantity ());

                            product_name.add(response.body().getCartData().get(i).getProductName());
                            Util.confirm_product_name.add(response.body().getCartData().get(i).getProductName());

                            product_sale_price.add(response.body().getCartData().get(i).getSalePrice());
                            Util.confirm_product_price.add(response.body().getCartData().get(i).getSalePrice());

                            product_regular_price.add(response.body().getCartData().get(i).getRegularPrice());
                            product_image.add(response.body().getCartData().get(i).getProductImage());
                            Util.confirm_product_image.add(response.body ().getCartData ().get (i).getProductImage ());
                            itemQuantity.add(response.body ().getCartData ().get (i).getQuantity ());
                            // Assigned on every iteration from the same response. With zero cart
                            // lines it is not assigned, so it keeps its previous value.
                            totalAmount = response.body (). getTotalAmount ();
                        }

                        // Tells the adapter built in onResume that the shared lists were refilled.
                        adapter.notifyDataSetChanged();
                        mPlaceOrder.setVisibility(View.VISIBLE);

                    }
                    else{
                        // A status other than "yes" is treated as an empty cart only when the
                        // adapter shows no rows; in that case the cookie entry is cleared as well.
                        progress.setVisibility(View.GONE);
                        if(adapter.getItemCount() == 0){
                            mCartList.setVisibility(View.GONE);
                            emptyImage.setVisibility(View.VISIBLE);
                            mPlaceOrder.setVisibility(View.GONE);
                            editor = cookiePrefs.edit();
                            editor.remove("PREF_COOKIES");
                            editor.apply();
                        }
                    }
                } else {
                    // An unsuccessful reply or a reply without a body shows the empty state
                    // whatever the adapter holds.
                    progress.setVisibility(View.GONE);
                    mCartList.setVisibility(View.GONE);
                    emptyImage.setVisibility(View.VISIBLE);
                    mPlaceOrder.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(@NonNull Call<CartRecord> call, @NonNull Throwable t) {
                t.printStackTrace ();
                // A failed request shows the empty state in the same way as an unsuccessful reply.
                progress.setVisibility(View.GONE);
                mCartList.setVisibility(View.GONE);
                emptyImage.setVisibility(View.VISIBLE);
                mPlaceOrder.setVisibility(View.GONE);
            }
        });
    }

    private void updateCart(){
        // With no quantities collected, the server's quantities are sent unchanged. Otherwise the
        // adapter's list, which holds the quantities shown for editing, is used.
        if(itemQuantity.isEmpty()){
            itemQuantity = product_quantity;
        }else{
            itemQuantity = adapter.getArrayList ();
        }
        ArrayList<DataCart> arrayList = new ArrayList<>();

        // Builds one DataCart per key with that line's chosen quantity and refreshes the confirm
        // lists for the checkout screen.
        for(int i = 0; i< keys.size(); i++){
            dataCart.setCartItemKey(keys.get(i));
            dataCart.setQuantity(itemQuantity.get(i));
            Util.confirm_product_quantity.set(i, "Qty: " + itemQuantity.get(i));
            // product_sale_price holds the line total, so the unit price is that total with "$"
            // stripped, divided by the server quantity. For example, "$30.00" with quantity "3"
            // gives 10.0.
            float perItemPrice = Float.parseFloat(product_sale_price.get(i).replaceAll("[$]", "")) / Integer.parseInt(product_quantity.get(i));
            // The new line total is the unit price times the chosen quantity. For example, 10.0
            // times 5 gives "$50.00"; Locale.US keeps "." as the decimal mark.
            Util.confirm_product_price.set(i, String.format(Locale.US, "$%.2f", perItemPrice * Integer.parseInt(itemQuantity.get(i))));
            Log.d("msg", dataCart.getCartItemKey() + " " + dataCart.getQuantity());
            arrayList.add(dataCart);
            // A fresh object is needed so that the next iteration does not overwrite the entry
            // just added.
            dataCart = new DataCart();
        }
        updateRequest.setDataCart(arrayList);
        CartUpdate cartUpdate = retrofit.create(CartUpdate.class);
        final Call<CartUpdateResponse> call = cartUpdate.updateCartDetails(updateRequest);
        // A non-cancelable progress dialog blocks the screen until the callback dismisses it,
        // which every path below does.
        dialogBuilder = new AlertDialog.Builder(getContext());
        dialogBuilder.setView (R.layout.progress_dialog);
        dialogBuilder.setCancelable(false);
        alertDialog = dialogBuilder.create();
        alertDialog.show();

        call.enqueue(new Callback<CartUpdateResponse>() {
            @Override
            public void onResponse(@NonNull Call<CartUpdateResponse> call, @NonNull Response<CartUpdateResponse> response) {
                try{
                    if ((response.body() != null) && (response.isSuccessful())) {
                        if(Objects
                                .requireNonNull (response.body ()).getStatus ().equalsIgnoreCase ("yes")){
                            // The total is replaced by the server's figure for the updated
                            // quantities before it is passed to checkout.
                            totalAmount = response.body ().getTotalAmount ();
                            alertDialog.dismiss();
                        }else{
                            alertDialog.dismiss();
                            Util.alertDialogShow(getContext(), response.body().getMessage());
                            return; // the server kept its quantities: no checkout
                        }

                        // Reached only on a "yes" status. Checkout gets the latest total, and
                        // shouldReload makes onResume rebuild this fragment when the user comes
                        // back.
                        Intent checkout = new Intent (getContext(), CheckoutActivity.class);
                        checkout.putExtra ("totalAmount", totalAmount);
                        Util.shouldReload = true; // the server's cart has changed, so it is shown anew on return
                        startActivity(checkout);
                    } else {
                        alertDialog.dismiss();
                        Toast.makeText(getContext(), "Some error occurred...Please try later", Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    // Any exception, such as a null status, dismisses the dialog and shows a
                    // toast, so the screen is not left blocked.
                    alertDialog.dismiss();
                    Toast.makeText(getContext(), "Some error occurred...Please try later", Toast.LENGTH_SHORT).show();
                    e.printStackTrace ();
                }
            }

            @Override
            public void onFailure(@NonNull Call<CartUpdateResponse> call, @NonNull Throwable t) {
                // A network failure or timeout also dismisses the blocking dialog before the toast
                // is shown.
                alertDialog.dismiss();
                Toast.makeText(getContext(), "Server timeout occurred...Please try again", Toast.LENGTH_SHORT).show();
                t.printStackTrace();
            }
        });
    }
}
