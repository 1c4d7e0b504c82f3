package com.app.gmcollin.Fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.gmcollin.AppController;
import com.app.gmcollin.R;
import com.app.gmcollin.Utility.BaseActivity;
import com.app.gmcollin.Utility.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * builder and alertDialog are shared by every dialog, including the progress dialogs of both
 * requests. A method must dismiss its dialog before another method assigns a new one to
 * alertDialog.
 */
public class ShippingFragment extends Fragment {
    AlertDialog alertDialog;
    AlertDialog.Builder builder;
    SharedPreferences preferences;

    HashMap<String, String> params;

    public static final String TAG = "ShippingFragment";

    /**
     * While true, rows from the CountryState reply are appended to the country lists instead of
     * the state lists. getCountry clears it when it falls back to the default country, and again
     * after each successful reply.
     */
    boolean initCountry = true;
    /**
     * Cleared right before the first getProfileDetails call, so later getCountry replies never
     * request the profile again for this fragment instance.
     */
    boolean shouldLoadProfile = true;
    /**
     * Set true only when the user presses OK in showInfo, and false on the complete-details path
     * or Cancel. Because it is static, its value outlives this fragment instance.
     */
    public static boolean useBillingDetails;
    /**
     * Either "billing" or "shipping", always compared with equalsIgnoreCase. It names the address
     * currently in the form, decides which Util fields the form is saved into, and decides which
     * stored country code getCountry sends.
     */
    String clicked = "billing";

    JSONArray data;
    /**
     * countryKey/countryValue and stateKey/stateValue are parallel lists. The picker item at index
     * i shows value i and stores key i, so both lists of a pair must be filled and cleared
     * together.
     */
    ArrayList<String> countryKey;
    ArrayList<String> stateKey;
    /**
     * Filled from the saved-address reply. The key and value at the same index belong to the same
     * state.
     */
    ArrayList<String> billing_state_key;
    ArrayList<String> billing_state_value;
    ArrayList<String> shipping_state_key;
    ArrayList<String> shipping_state_value;
    ArrayList<String> countryValue;
    ArrayList<String> stateValue;
    /**
     * Arrays handed to AlertDialog.Builder.setItems, rebuilt from countryValue/stateValue after
     * each load. stateName stays null until a state reply has been parsed, which the stateValue
     * size check in the state picker guards against.
     */
    String[] countryName;
    String[] stateName;

    JSONObject billing, shipping;
    JSONArray billing_state_list, shipping_state_list;
    /**
     * Display names of each address, saved when the form switches away from that address and
     * written back when it returns. The "Pick country"/"Pick state" defaults mean nothing has been
     * chosen yet.
     */
    String billing_country_name = "Pick country";
    String shipping_country_name = "Pick country";

    String billing_state_name = "Pick state";
    String shipping_state_name = "Pick state";

    /**
     * Resets the shared Util country codes so that getCountry's first call falls back to the first
     * seeded country. Needs an attached activity, because requireNonNull throws on a null
     * getActivity().
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        countryKey = new ArrayList<>();
        stateKey = new ArrayList<>();
        billing_state_key = new ArrayList<>();
        billing_state_value = new ArrayList<>();
        shipping_state_key = new ArrayList<>();
        shipping_state_value = new ArrayList<>();
        countryValue = new ArrayList<>();
        stateValue = new ArrayList<>();

        // Countries are seeded locally, with each key at the same index as its name; index 0 (US)
        // is the default used by getCountry and by the display fallbacks.
        countryValue.addAll(Arrays.asList("United States (US)","Canada"));
        countryKey.addAll(Arrays.asList("US", "CA"));

        Util.countryCode = ""; // holds temporary key for country code. On change of country, updated value will be set.
        Util.stateCode = ""; // holds temporary key for state code. On change of state, updated value will be set.

        Util.billCountryCode = ""; // holds key for billing country.
        Util.shipCountryCode = ""; // holds key for shipping country.

        // The "settPrefs" file supplies user_id; an empty value means the profile request is never
        // sent.
        preferences = Objects.requireNonNull(getActivity()).getSharedPreferences("settPrefs",Context.MODE_PRIVATE);

        // Copy of countryValue for the dialog. With the seed data, countryName[0] is "United
        // States (US)", which is the default display text.
        countryName = new String[countryValue.size()];

        for (int i = 0; i < countryValue.size(); i++) {
            countryName[i] = countryValue.get(i);
        }
    }

    ConstraintLayout mBillAddressContainer, formContainer;
    EditText mfName, mlName, mCompName, mAddress, mCity, mZipCode, mEmail, mPhone;
    TextView mTxtCountry, mTxtState, mTxtPhone, mTxtEmail;
    Button mPayment, mSavedAddress, mNewAddress;
    View dividerLine;
    TabLayout mTab;

    /**
     * Binds the views and starts the first country/state load while the form shows the billing
     * address.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.shipping_fragment, container, false);

        // The tab belongs to the host activity, so without an activity no tab is selected.
        if (getActivity() != null) {
            mTab = getActivity().findViewById(R.id.tab_checkout);
            Objects.requireNonNull(mTab.getTabAt(0)).select();
        }


        mBillAddressContainer = view.findViewById(R.id.billAddrContainer);
        formContainer = view.findViewById(R.id.formContainer);
        mPayment = view.findViewById(R.id.continuePayment);
        mNewAddress = view.findViewById(R.id.newAddress);
        mSavedAddress = view.findViewById(R.id.savedAddress);
        dividerLine = view.findViewById(R.id.mDivider);

        mfName = view.findViewById(R.id.fName);
        mlName = view.findViewById(R.id.lName);
        mCompName = view.findViewById(R.id.companyName);
        mAddress = view.findViewById(R.id.address);
        mPhone = view.findViewById(R.id.phnNumber);
        mCity = view.findViewById(R.id.txtCity);
        mEmail = view.findViewById(R.id.mEmail);
        mZipCode = view.findViewById(R.id.zipCode);
        mTxtState = view.findViewById(R.id.txtState);
        mTxtCountry = view.findViewById(R.id.txtCountry);
        mTxtPhone = view.findViewById(R.id.txtPhone);
        mTxtEmail = view.findViewById(R.id.txtEmail);

        mNewAddress.setClickable(false);// this will call billing information on click
        mSavedAddress.setClickable(true); // this will call shipping information on click

        mTxtCountry.setText(countryName[0]); // default country will be US

        getCountry(); // calling to get country details.
        return view;
    }

    /**
     * Wires the payment, toggle and picker listeners. All of them read or write the shared clicked
     * flag and the Util address fields.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        mPayment.setOnClickListener(v -> {

            // On failure validateFields has already shown a toast or the showInfo prompt, so
            // nothing is saved and no navigation happens here.
            if (validateFields())
            {
                if (BaseActivity.isInternetAvailable(Objects.requireNonNull(getContext())))
                {
                    // Saves only the address shown in the form; the other one was saved when the
                    // toggle switched away from it. Country and state codes are not copied here,
                    // because the pickers and getProfileDetails set them.
                    if (clicked.equalsIgnoreCase("billing"))
                    {
                        // storing billing fields
                        Util.billFirstName = mfName.getText().toString().trim();
                        Util.billLastName = mlName.getText().toString().trim();
                        Util.billCompName = mCompName.getText().toString().trim();
                        Util.billAddress = mAddress.getText().toString().trim();
                        Util.billPhone = mPhone.getText().toString().trim();
                        Util.billCity = mCity.getText().toString().trim();
                        Util.billZipCode = mZipCode.getText().toString().trim();
                        Util.billEmail = mEmail.getText().toString().trim();
                        billing_country_name = mTxtCountry.getText().toString().trim();
                        billing_state_name = mTxtState.getText().toString().trim();
                    }
                    else {
                        // storing shipping fields
                        Util.shipFirstName = mfName.getText().toString().trim();
                        Util.shipLastName = mlName.getText().toString().trim();
                        Util.shipCompName = mCompName.getText().toString().trim();
                        Util.shipAddress = mAddress.getText().toString().trim();
                        Util.shipCity = mCity.getText().toString().trim();
                        Util.shipZipCode = mZipCode.getText().toString().trim();
                        shipping_country_name = mTxtCountry.getText().toString().trim();
                        shipping_state_name = mTxtState.getText().toString().trim();
                    }

                    useBillingDetails = false; // complete shipping details were given
                    // launching payment fragment
                    loadFragment(new PaymentFragment());
                }
                else {
                    // Without a connection, the form keeps its values and only a message is shown.
                    Util.alertDialogShow(getContext(), getResources().getString(R.string.networkMsg));
                }

            }
        });

        // saved address option stores the billing fields and shows the shipping details in the form
        mSavedAddress.setOnClickListener(v -> {
            // Making the active button unclickable stops a second tap from rerunning this handler.
            // A rerun would copy the shipping form into the billing fields.
            mNewAddress.setClickable(true);
            mSavedAddress.setClickable(false);
            mSavedAddress.setBackgroundResource(R.drawable.selected_btn_bg_right);
            mNewAddress.setBackgroundResource(R.drawable.unseleted_btn_bg_right);

            mSavedAddress.setTextColor(Objects.requireNonNull(getContext()).getResources().getColor(R.color.white));
            mNewAddress.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));

            // Phone and email belong only to billing, so they are hidden while shipping is shown,
            // and validateFields does not check them in shipping mode.
            mTxtEmail.setVisibility(View.GONE);
            mTxtPhone.setVisibility(View.GONE);
            mPhone.setVisibility(View.GONE);
            mEmail.setVisibility(View.GONE);

            Util.hideSoftKeyboard(Objects.requireNonNull(getActivity()), formContainer); // this will hide key pad

            // The form still shows billing here, so its values are saved to the billing store
            // before the shipping values overwrite them.
            Util.billFirstName = mfName.getText().toString().trim();
            Util.billLastName = mlName.getText().toString().trim();
            Util.billCompName = mCompName.getText().toString().trim();
            Util.billAddress = mAddress.getText().toString().trim();
            Util.billPhone = mPhone.getText().toString().trim();
            Util.billCity = mCity.getText().toString().trim();
            Util.billZipCode = mZipCode.getText().toString().trim();
            Util.billEmail = mEmail.getText().toString().trim();
            billing_country_name = mTxtCountry.getText().toString().trim();
            billing_state_name = mTxtState.getText().toString().trim();

            // loading shipping details into the form
            mfName.setText(Util.shipFirstName);
            mlName.setText(Util.shipLastName);
            mCompName.setText(Util.shipCompName);
            mAddress.setText(Util.shipAddress);
            mCity.setText(Util.shipCity);
            mZipCode.setText(Util.shipZipCode);
            mTxtCountry.setText(shipping_country_name);
            mTxtState.setText(shipping_state_name);

            // A shipping address never filled has no country name, so the first country is shown.
            // getCountry then stores the first key in Util.shipCountryCode.
            if (shipping_country_name.equalsIgnoreCase("Pick Country") || shipping_country_name.trim().isEmpty()) {
                mTxtCountry.setText(countryName[0]);
            }

            // clicked must change before getCountry, so that the request sends the shipping
            // country code and any fallback lands in Util.shipCountryCode.
            clicked = "shipping";
            getCountry();
        });

        // new address option stores the shipping fields and shows the billing details in the form,
        // together with the phone and email fields
        mNewAddress.setOnClickListener(v -> {
            // Mirror of the saved-address handler. The form holds shipping, so its values are
            // saved to the shipping store, and then the billing address, with phone and email, is
            // restored.
            mNewAddress.setClickable(false);
            mSavedAddress.setClickable(true);
            mSavedAddress.setBackgroundResource(R.drawable.unseleted_btn_bg);
            mNewAddress.setBackgroundResource(R.drawable.selected_btn_bg);

            mSavedAddress.setTextColor(Objects.requireNonNull(getContext()).getResources().getColor(R.color.colorPrimary));
            mNewAddress.setTextColor(getContext().getResources().getColor(R.color.white));

            mTxtEmail.setVisibility(View.VISIBLE);
            mTxtPhone.setVisibility(View.VISIBLE);
            mPhone.setVisibility(View.VISIBLE);
            mEmail.setVisibility(View.VISIBLE);

            Util.hideSoftKeyboard(Objects.requireNonNull(getActivity()), formContainer); // this will hide key pad

            Util.shipFirstName = mfName.getText().toString().trim();
            Util.shipLastName = mlName.getText().toString().trim();
            Util.shipCompName = mCompName.getText().toString().trim();
            Util.shipAddress = mAddress.getText().toString().trim();
            Util.shipCity = mCity.getText().toString().trim();
            Util.shipZipCode = mZipCode.getText().toString().trim();
            shipping_country_name = mTxtCountry.getText().toString().trim();
            shipping_state_name = mTxtState.getText().toString().trim();

            // loading billing details into the form
            mfName.setText(Util.billFirstName);
            mlName.setText(Util.billLastName);
            mCompName.setText(Util.billCompName);
            mAddress.setText(Util.billAddress);
            mPhone.setText(Util.billPhone);
            mCity.setText(Util.billCity);
            mZipCode.setText(Util.billZipCode);
            mEmail.setText(Util.billEmail);
            mTxtCountry.setText(billing_country_name);
            mTxtState.setText(billing_state_name);

            // Example: a billing address never filled keeps "Pick country", which matches
            // case-insensitively, so the first country name is shown instead.
            if (billing_country_name.equalsIgnoreCase("Pick Country") || billing_country_name.trim().isEmpty()) {
                mTxtCountry.setText(countryName[0]);
            }

            clicked = "billing";
            getCountry();
        });

        // selecting country
        mTxtCountry.setOnClickListener(v -> {
            // An empty country list opens no dialog.
            if (countryValue.size() > 0) {
                String previousCountry = mTxtCountry.getText().toString(); // this will track the changes in country value
                builder = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));
                builder.setTitle("Select Your Country");
                builder.setItems(countryName, (dialogInterface, i) -> {
                    mTxtCountry.setText(countryName[i]);
                    // Choosing the country already shown does nothing more. Otherwise the new key
                    // is stored for the active address, the state text and code are cleared, and
                    // states are reloaded. Example: switching from US to Canada in billing mode
                    // sets Util.billCountryCode to "CA", and getCountry then posts "CA".
                    if (!previousCountry.equalsIgnoreCase(countryName[i])) {
                        if (clicked.equalsIgnoreCase("billing")) {
                            Util.billCountryCode = countryKey.get(i);
                        }
                        else {
                            Util.shipCountryCode = countryKey.get(i);
                        }

                        dialogInterface.dismiss();
                        mTxtState.setText(""); // if country changes all the state will also be changed. So state field will be reset.
                        if (clicked.equalsIgnoreCase("billing")){
                            Util.billStateCode = ""; // if country changes all state code will also be reset.
                        }
                        else {
                            Util.shipStateCode = ""; // if country changes all state code will also be reset.
                        }

                        getCountry(); // calling to update state as per country changes.
                    }
                });

                builder.setNegativeButton("cancel", (dialogInterface, i) -> dialogInterface.dismiss());

                alertDialog = builder.create();
                alertDialog.show();
            }

        });

        // selecting state
        mTxtState.setOnClickListener(v -> {
            // A non-empty stateValue means stateName was rebuilt from it in the same reply, so the
            // dialog has items.
            if (stateValue.size() > 0) {
                builder = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));
                builder.setTitle("Select Your State");

                // Index i maps to the same position in stateKey, because both lists come from the
                // same reply loop.
                builder.setItems(stateName, (dialogInterface, i) -> {
                    mTxtState.setText(stateName[i]);

                    if (clicked.equalsIgnoreCase("billing")) {
                        Util.billStateCode = stateKey.get(i);
                    }
                    else {
                        Util.shipStateCode = stateKey.get(i);
                    }
                    Log.d(TAG, Util.billCountryCode + " " + Util.shipCountryCode + " " + Util.billStateCode + " " + Util.shipStateCode);
                    dialogInterface.dismiss();
                });

                builder.setNegativeButton("cancel", (dialogInterface, i) -> dialogInterface.dismiss());

                alertDialog = builder.create();
                alertDialog.show();
            }
            else if (mTxtState.getText().toString().trim().equalsIgnoreCase("No state found")){
                Toast.makeText(getContext(), "No state found for this country", Toast.LENGTH_SHORT).show();
            }
            else {
                Toast.makeText(getContext(), "Please select country first", Toast.LENGTH_SHORT).show();
            }
        });
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Replaces the content of container_fragment with the given fragment. When there is no
     * fragment manager, nothing happens.
     */
    private void loadFragment(Fragment fragment) {
        if (getFragmentManager() != null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.container_fragment, fragment);
            transaction.commit();

        }
    }

    /**
     * Posts the active address's country code to CountryState and loads the reply into the state
     * lists, or into the country lists while initCountry is true. A blank stored code falls back
     * to countryKey.get(0) and is written back to the active address's Util code. A non-cancelable
     * progress dialog covers the request, and every reply path dismisses it.
     */
    private void getCountry() {

        params = new HashMap<>();


        // Util.countryCode records which country the state lists were last requested for;
        // getProfileDetails compares against it.
        if (clicked.equalsIgnoreCase("billing")){
            Util.countryCode = Util.billCountryCode;
        }
        else {
           Util.countryCode = Util.shipCountryCode;
        }

        // if key is not set then by-default it will set to US (this will take place when for the first this ids is called)
        if (Util.countryCode.trim().isEmpty()) {
            Util.countryCode = countryKey.get(0); // by-default save the us code
            initCountry = false; // according to this data will be inserted to list, so make it false for the first run

            if (clicked.equalsIgnoreCase("billing")) {
                Util.billCountryCode = Util.countryCode;
            }
            else {
                // shipping details
                Util.shipCountryCode = Util.countryCode;
            }
        }

        params.put("country_code", Util.countryCode);

        Log.d(TAG, params.toString());

        builder = new AlertDialog.Builder(Objects.requireNonNull(getContext()));
        builder.setView(R.layout.progress_dialog);
        builder.setCancelable(false);
        alertDialog = builder.create();
        alertDialog.show();

        // The body is the params map as JSON, for example {"country_code":"US"}.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                "https://shop.example/api/location/CountryState", new JSONObject(params), response -> {
            try {

                // Only a status of "Yes" (in any case) is parsed. Any other status shows the
                // server's message and leaves the lists as they were.
                if (response.getString("status").equalsIgnoreCase("Yes")) {
                    Log.d(TAG, response.toString());
                    data = response.getJSONArray("data");
                    // States are cleared first, so a reply for a new country replaces the previous
                    // picker entries instead of extending them. The country lists are only
                    // appended to.
                    stateKey.clear();
                    stateValue.clear();

                    if (data.length() > 0) {
                        for (int i = 0; i < data.length(); i++) {
                            if (initCountry) {
                                // Html.fromHtml turns entities in names into plain text, for
                                // example "&amp;" becomes "&"; the key is stored unchanged.
                                countryValue.add(String.valueOf(Html.fromHtml(data.getJSONObject(i).getString("value"))));
                                countryKey.add(data.getJSONObject(i).getString("key"));
                            } else {
                                stateValue.add(String.valueOf(Html.fromHtml(data.getJSONObject(i).getString("value"))));
                                stateKey.add(data.getJSONObject(i).getString("key"));
                            }
                        }

                        // Keeps a state already chosen or restored. Only an empty label, as set by
                        // the country picker, becomes the placeholder.
                        if (mTxtState.getText().toString().trim().isEmpty()) {
                            mTxtState.setText("Pick state");
                        }
                    }
                    else {
                        // An empty data array means the country has no states, so the label says
                        // so and the active address's state code is cleared.
                        mTxtState.setText("No state found");

                        if (clicked.equalsIgnoreCase("billing")) {
                            Util.billStateCode = ""; // if no state found set it to empty
                        }
                        else {
                            // shipping details
                            Util.shipStateCode = ""; // if no state found set it to empty
                        }
                    }

                    // Rebuilds the dialog array that matches the lists just filled, so its size
                    // and order match its value list.
                    if (initCountry || Util.countryCode.equals("")) {

                        countryName = new String[countryValue.size()];

                        for (int i = 0; i < countryValue.size(); i++) {
                            countryName[i] = countryValue.get(i);
                        }
                    } else {

                        stateName = new String[stateValue.size()];

                        for (int i = 0; i < stateValue.size(); i++) {
                            stateName[i] = stateValue.get(i);
                        }
                    }
                    // Must be dismissed before getProfileDetails assigns a new dialog to
                    // alertDialog. Dismissing afterwards would close the new dialog and leave this
                    // one on screen.
                    alertDialog.dismiss();

                    // Runs only when a non-empty user_id is stored; otherwise the form starts
                    // empty.
                    if (shouldLoadProfile && !preferences.getString("user_id", "").trim().isEmpty()) {
                        shouldLoadProfile = false; // asked once: a reload must not put billing data in the shipping form
                        getProfileDetails(); // calling to load profile details
                    }

                    // From here on, every reply fills the state lists.
                    initCountry = false;
                }
                else {
                    alertDialog.dismiss();
                    Util.alertDialogShow(getActivity(), response.getString("message"));
                }
            } catch (JSONException e) {
                // A missing status or data key, or a malformed row, lands here. Rows added before
                // the failure stay in the lists.
                e.printStackTrace();
                alertDialog.dismiss();
                Util.alertDialogShow(getContext(), getString(R.string.InternetProblem));
            }
        }, error -> {
            // Network errors, and timeouts after the retries, end here; the lists keep their
            // previous content.
            alertDialog.dismiss();
            VolleyLog.d(TAG, "Error: " + error.getMessage());
            Util.alertDialogShow(getContext(), getString(R.string.InternetProblem));
        }
        ) {


            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };

        // Each attempt waits up to 15000 ms, with Volley's default retry count and backoff.
        // Caching is off, so every call goes to the network.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        jsonObjReq.setShouldCache(false);

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, TAG);
    }

    /**
     * Posts the stored user_id to SavedAddress, copies the reply's billing and shipping objects
     * into the Util fields and name fields, then shows the billing address in the form. A missing
     * key throws and stops the copy at that point, leaving earlier fields with their new values,
     * and shows the network message.
     */
    private void getProfileDetails() {
        params = new HashMap<>();

        params.put("user_id", preferences.getString("user_id", ""));

        Log.d(TAG, params.toString());

        builder = new AlertDialog.Builder(Objects.requireNonNull(getContext()));
        builder.setView(R.layout.progress_dialog);
        builder.setCancelable(false);
        alertDialog = builder.create();
        alertDialog.show();

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                "https://shop.example/api/location/SavedAddress", new JSONObject(params), response -> {
            try {

                if (response.getString("status").equalsIgnoreCase("Yes")) {

                    // Cleared first, so a repeated load does not append to old state entries.
                    billing_state_key.clear();
                    billing_state_value.clear();
                    shipping_state_key.clear();
                    shipping_state_value.clear();

                    billing = response.getJSONObject("billing");
                    shipping = response.getJSONObject("shipping");

                    Util.billFirstName = billing.getString("billing_first_name");
                    Util.billLastName = billing.getString("billing_last_name");
                    Util.billCompName = billing.getString("billing_company");
                    // The two address lines are joined with a space, so "12 Main St" and "Apt 4"
                    // become "12 Main St Apt 4". An empty second line leaves a trailing space
                    // until the form value is trimmed on save.
                    Util.billAddress = billing.getString("billing_address_1") + " " + billing.getString("billing_address_2");
                    Util.billCity = billing.getString("billing_city");
                    Util.billZipCode = billing.getString("billing_postcode");
                    Util.billPhone = billing.getString("billing_phone");
                    Util.billEmail = billing.getString("billing_email");

                    Util.shipFirstName = shipping.getString("shipping_first_name");
                    Util.shipLastName = shipping.getString("shipping_last_name");
                    Util.shipCompName = shipping.getString("shipping_company");
                    Util.shipAddress = shipping.getString("shipping_address_1") + " " + shipping.getString("shipping_address_2");
                    Util.shipCity = shipping.getString("shipping_city");
                    Util.shipZipCode = shipping.getString("shipping_postcode");

                    // Codes are copied as given. An empty saved country code is replaced by the
                    // default the next time getCountry runs for that address.
                    Util.billStateCode = billing.getString("billing_state");
                    Util.billCountryCode = billing.getString("billing_country");

                    Util.shipStateCode = shipping.getString("shipping_state");
                    Util.shipCountryCode = shipping.getString("shipping_country");

                    billing_country_name = billing.getString("billing_country_name");
                    shipping_country_name = shipping.getString("shipping_country_name");

                    billing_state_name = billing.getString("billing_state_name");
                    shipping_state_name = shipping.getString("shipping_state_name");

                    billing_state_list = billing.getJSONArray("billing_state_list");
                    shipping_state_list = shipping.getJSONArray("shipping_state_list");

                    if (billing_state_list.length() > 0) {
                        for (int i = 0; i < billing_state_list.length(); i++) {
                            billing_state_value.add(String.valueOf(Html.fromHtml(billing_state_list.getJSONObject(i).getString("value"))));
                            billing_state_key.add(billing_state_list.getJSONObject(i).getString("key"));
                        }
                    }

                    if (shipping_state_list.length() > 0) {
                        for (int i = 0; i < shipping_state_list.length(); i++) {
                            shipping_state_value.add(String.valueOf(Html.fromHtml(shipping_state_list.getJSONObject(i).getString("value"))));
                            shipping_state_key.add(shipping_state_list.getJSONObject(i).getString("key"));
                        }
                    }

                    // displaying billing information
                    mfName.setText(Util.billFirstName);
                    mlName.setText(Util.billLastName);
                    mCompName.setText(Util.billCompName);
                    mAddress.setText(Util.billAddress);
                    mPhone.setText(Util.billPhone);
                    mCity.setText(Util.billCity);
                    mZipCode.setText(Util.billZipCode);
                    mEmail.setText(Util.billEmail);
                    mTxtCountry.setText(billing_country_name);
                    mTxtState.setText(billing_state_name);

                    // An empty saved country name falls back to the first country, and an empty
                    // state name falls back to the placeholder.
                    if (mTxtCountry.getText().toString().trim().isEmpty()) {
                        mTxtCountry.setText(countryName[0]);
                    }

                    if (mTxtState.getText().toString().trim().isEmpty()) {
                        mTxtState.setText("Pick state");
                    }

                    // Must be dismissed before getCountry replaces alertDialog, for the same
                    // reason as in getCountry.
                    alertDialog.dismiss();
                    // the state picker follows the saved country; when it is the country just loaded,
                    // its states are already there
                    if (!Util.billCountryCode.equals(Util.countryCode)) {
                        // Example: the first load fetched US states and the saved billing country
                        // is "CA", which differs from Util.countryCode "US", so CA states are
                        // requested. shouldLoadProfile is already false, so that reply does not
                        // call back here.
                        getCountry();
                    }

                }
                else {
                    alertDialog.dismiss();
                    Util.alertDialogShow(getContext(), response.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                alertDialog.dismiss();
                Util.alertDialogShow(getContext(), getString(R.string.InternetProblem));
            }
        }, error -> {
            VolleyLog.d(TAG, "Error: " + error.getMessage());
            alertDialog.dismiss();
            Util.alertDialogShow(getContext(), getString(R.string.InternetProblem));
        }
        ) {


            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };

        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        jsonObjReq.setShouldCache(false);

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, TAG);
    }

    // this will validate the input fields
    // we will also check whether to load billing or shipping fields
    private boolean validateFields() {

        // Billing mode checks the visible form, including email, and then the stored shipping
        // address. Shipping mode checks the stored billing address and then the visible form.
        // Returns true only when neither check stops it; a failed shipping check opens showInfo
        // instead of a toast.
        if (clicked.equalsIgnoreCase("billing")) {
            // Label checks use equalsIgnoreCase, so the default "Pick state" and "Pick country"
            // texts count as unset.
            if (mfName.getText().toString().trim().isEmpty() || mlName.getText().toString().trim().isEmpty() || mAddress.getText().toString().trim().isEmpty()
                    || mCity.getText().toString().trim().isEmpty() || mZipCode.getText().toString().trim().isEmpty() || mEmail.getText().toString().trim().isEmpty()
                    || mTxtState.getText().toString().trim().equalsIgnoreCase("Pick State")
                    || mTxtCountry.getText().toString().trim().equalsIgnoreCase("Pick Country")) {
                Toast.makeText(getContext(), "Please fill all the details", Toast.LENGTH_SHORT).show();
                return false;
            }
            // when shipping address is left blank, ask whether the billing address should be used
            else if (Util.shipFirstName.trim().isEmpty() || Util.shipLastName.trim().isEmpty()
                    || Util.shipAddress.trim().isEmpty() || Util.shipCity.trim().isEmpty()
                    || Util.shipZipCode.trim().isEmpty() || Util.shipCountryCode.trim().isEmpty() || Util.shipStateCode.trim().isEmpty()
                    || shipping_state_name.equals("Pick State") || shipping_country_name.equals("Pick Country")) {
                // when shipping details are empty
                // this function will display a pop up message, whether to use billing details for shipping address or not
                showInfo();
                // Returning false leaves navigation to the showInfo buttons.
                return false;
            }
        }
        else {

            // The stored billing address is checked through its Util fields and codes. These were
            // last written when the form switched to shipping, or by getProfileDetails.
            if (Util.billFirstName.trim().isEmpty() || Util.billLastName.trim().isEmpty()
                    || Util.billAddress.trim().isEmpty() || Util.billCity.trim().isEmpty()
                    || Util.billZipCode.trim().isEmpty() || Util.billEmail.trim().isEmpty() || Util.billCountryCode.trim().isEmpty() || Util.billStateCode.trim().isEmpty()
                    || billing_state_name.equals("Pick State") || billing_country_name.equals("Pick Country")) {

                // when billing details are empty
                if (!billing_state_name.equalsIgnoreCase("No state found")) { // if state is set to "no state found" still we can proceed further
                    // While the billing state label is "No state found", every gap found by this
                    // check is excused, not only the missing state code.
                    Toast.makeText(getContext(), "You can't leave billing details empty", Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
            // Phone and email are hidden in shipping mode, so this form check leaves them out.
            if (clicked.equalsIgnoreCase("shipping")) {
                if (mfName.getText().toString().trim().isEmpty() || mlName.getText().toString().trim().isEmpty() || mAddress.getText().toString().trim().isEmpty()
                        || mCity.getText().toString().trim().isEmpty() || mZipCode.getText().toString().trim().isEmpty()
                        || mTxtState.getText().toString().trim().equalsIgnoreCase("Pick State")
                        || mTxtCountry.getText().toString().trim().equalsIgnoreCase("Pick Country")) {
                    // when shipping details are empty
                    // this function will display a pop up message, whether to use billing details for shipping address or not
                    showInfo();
                    return false;
                }
            }

        }

        // Reached only when no check returned false.
        return true;
    }


    /**
     * Asks whether to go on using the billing details for shipping. OK saves the visible form into
     * the active address's store, sets useBillingDetails to true and opens PaymentFragment without
     * checking again. Cancel sets it to false and keeps the form open. The dialog is not
     * cancelable, so one of the two buttons has to be pressed.
     */
    private void showInfo() {
        builder = new AlertDialog.Builder(Objects.requireNonNull(getContext()));
        builder.setMessage("If you leave any shipping address details empty then billing address details will be used for shipping address")
                .setIcon(R.mipmap.ic_launcher)
                .setCancelable(false)
                .setPositiveButton("Ok", (dialog, which) -> {
                    useBillingDetails = true;
                    if (clicked.equalsIgnoreCase("billing")) {
                        // storing billing fields
                        Util.billFirstName = mfName.getText().toString().trim();
                        Util.billLastName = mlName.getText().toString().trim();
                        Util.billCompName = mCompName.getText().toString().trim();
                        Util.billAddress = mAddress.getText().toString().trim();
                        Util.billPhone = mPhone.getText().toString().trim();
                        Util.billCity = mCity.getText().toString().trim();
                        Util.billZipCode = mZipCode.getText().toString().trim();
                        Util.billEmail = mEmail.getText().toString().trim();
                        billing_country_name = mTxtCountry.getText().toString().trim();
                        billing_state_name = mTxtState.getText().toString().trim();
                    }
                    else {
                        // storing shipping fields
                        Util.shipFirstName = mfName.getText().toString().trim();
                        Util.shipLastName = mlName.getText().toString().trim();
                        Util.shipCompName = mCompName.getText().toString().trim();
                        Util.shipAddress = mAddress.getText().toString().trim();
                        Util.shipCity = mCity.getText().toString().trim();
                        Util.shipZipCode = mZipCode.getText().toString().trim();
                        shipping_country_name = mTxtCountry.getText().toString().trim();
                        shipping_state_name = mTxtState.getText().toString().trim();
                    }

                    dialog.dismiss();

                    // jumping to payment fragment in case of okay button clicked, regardless of fields are fill or not
                    loadFragment(new PaymentFragment());
                })
                .setNegativeButton("Cancel", (dialog, which) -> {
                    useBillingDetails = false;
                    dialog.dismiss();
                });

        alertDialog = builder.create();
        alertDialog.show();
    }
}
