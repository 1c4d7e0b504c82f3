/*
 * Shows the order-confirmation step of checkout and takes the payment. When the view is created it
 * fills a list with the cart rows held in Util's static arrays. The list's header shows the
 * billing or shipping name and address, and its footer shows the total read from the host
 * activity's intent. The order button passes a connectivity check and a notice dialog, then
 * launches the Braintree drop-in screen. The nonce that screen returns is posted with the amount
 * to the payment endpoint, and a yes reply leads to a Retrofit call that creates the order from
 * Util's billing and shipping fields before the thank-you screen opens. One alertDialog field is
 * reused for every dialog, so each dismiss closes whichever dialog was assigned to it last.
 */
package com.app.gmcollin.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.app.gmcollin.Adapter.CustomConfirmListAdapter;
import com.app.gmcollin.AddCookiesInterceptor;
import com.app.gmcollin.R;
import com.app.gmcollin.ReceivedCookiesInterceptor;
import com.app.gmcollin.ResponseAndInputClasses.OrderResponse;
import com.app.gmcollin.ThankYouActivity;
import com.app.gmcollin.Utility.BaseActivity;
import com.app.gmcollin.Utility.ExpandableHeightListView;
import com.app.gmcollin.Utility.Util;
import com.app.gmcollin.Interfaces.OrderGenerator;
import com.braintreepayments.api.dropin.DropInRequest;
import com.braintreepayments.api.dropin.DropInResult;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ConfirmFragment extends Fragment {
    public static final String TAG = ConfirmFragment.class.getSimpleName();
    CustomConfirmListAdapter adapter;
    ExpandableHeightListView mConfirmationList;
    LayoutInflater inflater;
    Button mOrder, editBtn;
    TextView total, orderTotal, name, address;
    String confirmNameOfPerson, confirmAddressOfPerson;
    View header, footer;
    TabLayout mTab;

    /**
     * Every new dialog below overwrites this field, and the network callbacks dismiss through it,
     * so a wait dialog must be assigned here before the callback that closes it can run.
     */
    AlertDialog alertDialog;
    AlertDialog.Builder dialogBuilder;

    OkHttpClient client;
    /**
     * Only the timeouts are set at field initialisation; onCreate adds the two cookie interceptors
     * to this same builder before calling build(), because interceptors added after build() would
     * not reach client.
     */
    OkHttpClient.Builder builder = new OkHttpClient.Builder()
            .connectTimeout(1, TimeUnit.MINUTES)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS);

    SharedPreferences preferences, cookiePrefs;
    SharedPreferences.Editor editor;

    /**
     * Ties the drop-in result back to this fragment; onActivityResult ignores results carrying any
     * other code.
     */
    final int REQUEST_CODE = 4949;
    /**
     * Passed to the drop-in request as its client token in onBraintreeSubmit.
     */
    String token = "YOUR_BRAINTREE_TOKENIZATION_KEY";

    final String send_payment_details = "https://store.example/api/payment/payment_details";
    /**
     * Replaced in onCreateView by the intent extra, which is null when the extra is absent;
     * TextView.setText shows null as an empty field.
     */
    String totalAmount = "";
    Retrofit retrofit;


    public ConfirmFragment() { }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // settPrefs supplies user_id for the order request, while the default preferences hold the
        // PREF_COOKIES entry that is removed after a successful order.
        preferences = Objects.requireNonNull(getActivity()).getSharedPreferences("settPrefs", Context.MODE_PRIVATE);
        cookiePrefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        // Both interceptors get the context and are registered before build(), so the Retrofit
        // order call runs through them.
        builder.addInterceptor(new AddCookiesInterceptor(getContext()));
        builder.addInterceptor(new ReceivedCookiesInterceptor(getContext()));
        client = builder.build();

        // The relative paths in OrderGenerator resolve against this base URL, which Retrofit
        // requires to end with a slash.
        retrofit = new Retrofit.Builder()
                .baseUrl("https://store.example/wp-json/wc/v2/cart/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.confirm_fragment, container, false);
        // TabLayout
        if(getActivity()!=null){
            // The tab strip belongs to the host activity, so this step needs an attached activity;
            // tab 1's icon is tinted green and tab 2 is selected to mark the confirm step.
            mTab = getActivity().findViewById(R.id.tab_checkout);
            Objects.requireNonNull(Objects.requireNonNull(mTab.getTabAt(1)).getIcon())
                    .setColorFilter(Color.parseColor("#24c24e"), PorterDuff.Mode.SRC_IN);

            totalAmount = getActivity().getIntent().getStringExtra("totalAmount");

            Objects.requireNonNull(mTab.getTabAt(2)).select(); // TabLayout END
        }

        mConfirmationList = view.findViewById(R.id.confirmProductList);
        // Inflated with no parent and added to the list before onViewCreated sets its adapter,
        // which is the order older ListView versions require.
        header = inflater.inflate(R.layout.confirm_list_header_design, null);
        footer = inflater.inflate(R.layout.confirm_list_footer_design, null);
        mConfirmationList.addHeaderView(header);
        mConfirmationList.addFooterView(footer);

        // Header and footer fields...
        total = footer.findViewById(R.id.total);
        orderTotal = footer.findViewById(R.id.orderTotal);
        name = header.findViewById(R.id.name);
        address = header.findViewById(R.id.address);
        editBtn = header.findViewById(R.id.editBtn);

        mConfirmationList.setExpanded(true);
        mOrder = footer.findViewById(R.id.order);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        // Payment proceeds only when BaseActivity.isInternetAvailable returns true; the notice
        // dialog's Ok button then starts the drop-in screen.
        mOrder.setOnClickListener(clickedView -> {
            if (BaseActivity.isInternetAvailable(Objects.requireNonNull(getContext()))){
                dialogBuilder = new AlertDialog.Builder(getContext());
                dialogBuilder.setIcon(R.mipmap.ic_launcher)
                        .setTitle("Information")
                        .setMessage("We don't store your credit card. Click Ok to proceed")
                        .setPositiveButton("Ok", (dialog, which) -> {
                            dialog.dismiss();
                            onBraintreeSubmit(clickedView);
                        });
                alertDialog = dialogBuilder.create();
                alertDialog.show();
            }else{
                Toast.makeText(getContext(), "Check your Network Connection", Toast.LENGTH_SHORT).show();
            }
        });

        // Replaces this fragment inside container_fragment so the user can change the address
        // shown in the header.
        editBtn.setOnClickListener(clickedView -> loadFragment(new ShippingFragment()));

        adapter = new CustomConfirmListAdapter(getActivity(), Util.confirm_product_name, Util.confirm_product_quantity,
                Util.confirm_product_price, Util.confirm_product_image);

        mConfirmationList.setAdapter(adapter);
        // Both footer fields show the same intent value; sendPaymentDetails later parses the
        // amount back out of total, so the format of this text matters.
        total.setText(totalAmount);
        orderTotal.setText(totalAmount);

        // Billing details if selected, else shipping details...
        if (ShippingFragment.useBillingDetails){
            confirmNameOfPerson = Util.billFirstName + ", " + Util.billLastName;
            confirmAddressOfPerson = Util.billAddress + ", " + Util.billZipCode;
        }else{
            confirmNameOfPerson = Util.shipFirstName + " " + Util.shipLastName;
            confirmAddressOfPerson = Util.shipAddress + ", " + Util.shipZipCode;
        }

        name.setText(confirmNameOfPerson);
        address.setText(confirmAddressOfPerson);

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Starts the drop-in activity for a result; its outcome comes back through onActivityResult
     * under REQUEST_CODE.
     */
    public void onBraintreeSubmit(View view) {
        startActivityForResult(new DropInRequest()
                .clientToken(token)
                .getIntent(getContext()), REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // On RESULT_OK the drop-in result is read from its extra and its nonce goes to
                // sendPaymentDetails; requireNonNull throws if the result carries no nonce.
                DropInResult result = data.getParcelableExtra("com.braintreepayments.api.dropin.EXTRA_DROP_IN_RESULT");
                // send the payment method nonce to the server
                Log.d("msgNonce", "Payment method nonce received");
                sendPaymentDetails(Objects.requireNonNull(result.getPaymentMethodNonce()).getNonce());
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // the user canceled
                Log.d("mylog", "user canceled");
            } else {
                // an exception is delivered in the result data
                Exception error = (Exception) data.getSerializableExtra("com.braintreepayments.api.dropin.EXTRA_ERROR");

                // For any result code other than OK or CANCELED, the extra carries an exception
                // that is only logged, and the user sees no message.
                Log.d("mylog", "Error : " + error.toString());
            }
        }
    }

    /**
     * Posts the amount and nonce to the payment endpoint, and a yes reply then chains the Retrofit
     * order-creation call.
     */
    private void sendPaymentDetails(String nonce) {
        // Splits on a literal dollar sign and sends element 1, so the total text must contain a $
        // followed by the amount; for example, "$49.99" gives ["", "49.99"] and "49.99" is sent.
        String[] newTotal = total.getText().toString().split("[$]");

        // The arguments turn off the no-response workaround and use ports 80 and 443 for http and
        // https.
        AsyncHttpClient client = new AsyncHttpClient(false,80, 443);
        HashMap<String, String> paramsMap = new HashMap<>();

        paramsMap.put("amount", newTotal[1]);
        paramsMap.put("nonce", nonce);

        RequestParams params = new RequestParams(paramsMap);


        // This dialog cannot be cancelled and is stored in alertDialog, so both response callbacks
        // below can dismiss it.
        dialogBuilder = new AlertDialog.Builder(Objects.requireNonNull(getContext()));
        dialogBuilder.setCancelable(false)
                .setTitle("Alert")
                .setMessage("Please wait while transaction processed..")
                .setIcon(R.mipmap.ic_launcher);
        alertDialog = dialogBuilder.create();
        alertDialog.show();

        // Allows up to 5 retries per request; the second argument is in milliseconds.
        client.setMaxRetriesAndTimeout(5, 10000);
        client.post(send_payment_details, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                Log.d("CheckoutStatus", response.toString());
                // The wait dialog is closed first, before any parsing that could throw.
                alertDialog.dismiss();

                try {
                    // Every top-level value is copied into the map as a string and status is read
                    // from there, but message is fetched directly and throws JSONException when
                    // absent, which the outer catch turns into the generic toast.
                    HashMap<String, String> hashMap = new HashMap<>();
                    for (Iterator<String> iter = response.keys(); iter.hasNext();) {
                        String key = iter.next();
                        hashMap.put(key, response.getString(key));
                    }


                    String status = hashMap.get("status");
                    String message = response.getString("message");

                    // With no status key nothing further appears, because the wait dialog is
                    // already closed and no message is shown.
                    if(status!=null){
                        // The comparison ignores case, so "YES" or "Yes" also lead to the order
                        // step.
                        if (status.equalsIgnoreCase("yes")){

                            dialogBuilder = new AlertDialog.Builder(getContext());
                            // This dialog cannot be cancelled, so its Ok button is the only way to
                            // continue to order creation.
                            dialogBuilder.setTitle("Alert")
                                    .setMessage(message)
                                    .setCancelable(false)
                                    .setIcon(R.mipmap.ic_launcher)
                                    .setPositiveButton("Ok", (dialog, which) -> {
                                        dialog.dismiss();

                                        // The order request starts only after the user
                                        // acknowledges the payment message; this wait dialog takes
                                        // over the alertDialog field.
                                        dialogBuilder = new AlertDialog.Builder(getContext());
                                        dialogBuilder.setTitle("Information")
                                                .setIcon(R.mipmap.ic_launcher)
                                                .setMessage("Please wait while we generate your order...")
                                                .setCancelable(false);
                                        alertDialog = dialogBuilder.create();
                                        alertDialog.show();

                                        OrderGenerator apiService = retrofit.create(OrderGenerator.class);
                                        // The arguments are positional: the billing fields with an
                                        // empty string after the billing address, then the
                                        // shipping fields with another empty string after the
                                        // shipping address, then user_id from settPrefs, which is
                                        // empty when no user is stored.
                                        Call<OrderResponse> call = apiService.sendUserDetails(
                                                Util.billFirstName, Util.billLastName, Util.billCompName, Util.billEmail, Util.billCountryCode, Util.billPhone,
                                                Util.billAddress, "", Util.billCity, Util.billStateCode, Util.billZipCode, Util.shipFirstName, Util.shipLastName,
                                                Util.shipCompName, Util.shipCountryCode, Util.shipAddress, "", Util.shipCity, Util.shipStateCode, Util.shipZipCode,
                                                preferences.getString("user_id", ""));
                                        call.enqueue(new Callback<OrderResponse>() {
                                            @Override
                                            public void onResponse(@NonNull Call<OrderResponse> call, @NonNull retrofit2.Response<OrderResponse> response) {
                                                try{
                                                    // Both a body and a successful HTTP code are
                                                    // required; otherwise the wait dialog closes and a
                                                    // toast reports the failure.
                                                    if(response.body()!=null && response.isSuccessful()){
                                                        if(Objects.requireNonNull(response.body()).getStatus().equalsIgnoreCase("yes")){
                                                            alertDialog.dismiss();
                                                            dialogBuilder = new AlertDialog.Builder(getContext());
                                                            dialogBuilder.setTitle("Information")
                                                                    .setIcon(R.mipmap.ic_launcher)
                                                                    .setMessage(Objects.requireNonNull(response.body()).getMessage())
                                                                    .setCancelable(false)
                                                                    .setPositiveButton("Ok", (dialog1, which1) -> {
                                                                        // Removes the stored PREF_COOKIES entry from the
                                                                        // default preferences once the order succeeds and
                                                                        // the user confirms.
                                                                        editor = cookiePrefs.edit();
                                                                        editor.remove("PREF_COOKIES");
                                                                        editor.apply();
                                                                        dialog1.dismiss();
                                                                        Intent intent  = new Intent(getContext(), ThankYouActivity.class);
                                                                        // CLEAR_TOP brings ThankYouActivity forward and
                                                                        // closes the activities above it if it is already in
                                                                        // the task.
                                                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                        startActivity(intent);
                                                                    });
                                                            alertDialog = dialogBuilder.create();
                                                            alertDialog.show();
                                                        }
                                                        else{
                                                            // Any other status still shows the server's message,
                                                            // but the user stays on this screen.
                                                            alertDialog.dismiss();
                                                            dialogBuilder = new AlertDialog.Builder(getContext());
                                                            dialogBuilder.setTitle("Information")
                                                                    .setIcon(R.mipmap.ic_launcher)
                                                                    .setMessage(Objects.requireNonNull(response.body()).getMessage())
                                                                    .setCancelable(false)
                                                                    .setPositiveButton("Ok", (dialog1, which1) -> dialog1.dismiss());
                                                            alertDialog = dialogBuilder.create();
                                                            alertDialog.show();
                                                        }
                                                    } else {
                                                        alertDialog.dismiss();
                                                        Toast.makeText(getContext(), "Some Failure Occurred while creating order..", Toast.LENGTH_LONG).show();
                                                    }

                                                }catch (Exception e){
                                                    // Any runtime error while reading the body ends in
                                                    // the same dismiss-and-toast path.
                                                    alertDialog.dismiss();
                                                    e.printStackTrace();
                                                    Toast.makeText(getContext(), "Some Exception Occurred while creating order..", Toast.LENGTH_LONG).show();
                                                }
                                            }

                                            @Override
                                            public void onFailure(@NonNull Call<OrderResponse> call, @NonNull Throwable t) {
                                                // A network or conversion failure closes the wait
                                                // dialog and is reported with a toast.
                                                alertDialog.dismiss();
                                                Toast.makeText(getContext(), "Some Failure Occurred while creating order..", Toast.LENGTH_LONG).show();
                                                t.printStackTrace();
                                            }
                                        });

                                    });
                            // Shows the payment-message dialog built above, whose Ok button starts
                            // the order call.
                            alertDialog = dialogBuilder.create();
                            alertDialog.show();
                        }

                        else{
                            // A payment status other than yes shows the server's message and
                            // leaves the user here to try again.
                            dialogBuilder = new AlertDialog.Builder(getContext());
                            dialogBuilder.setTitle("Alert")
                                    .setMessage(message)
                                    .setCancelable(false)
                                    .setIcon(R.mipmap.ic_launcher)
                                    .setPositiveButton("Ok", (dialog, which) -> dialog.dismiss());
                            alertDialog = dialogBuilder.create();
                            alertDialog.show();
                        }
                    }

                }catch (Exception e){
                    // Reached mainly when message is missing from the reply; at that point
                    // alertDialog still refers to the wait dialog that was already dismissed.
                    alertDialog.dismiss();
                    Toast.makeText(getContext(), "Some error occurred...Please try later.", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Closes the wait dialog and shows a generic toast; the throwable is only logged.
                alertDialog.dismiss();
                Log.d("error", throwable.toString());
                Toast.makeText(getContext(), "Some error occurred...Please try later.", Toast.LENGTH_LONG).show();

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    private void loadFragment(Fragment fragment) {
        // Replaces whatever is in container_fragment and does nothing while no fragment manager is
        // attached.
        if(getFragmentManager()!=null){
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.container_fragment, fragment);
            transaction.commit();
        }
    }
}
