/*
 * Edits one saved address, billing or shipping, depending on the "addressType" intent extra. It
 * prefills the form from static fields in Util and SavedAddressTabFragment. It fetches the states
 * of the current country from a CountryState endpoint through Volley and offers country and state
 * pick dialogs. After checking the required fields, it POSTs the form to the billing or shipping
 * endpoint. countryCode, stateCode and the two change flags are shared by the pickers, getCountry
 * and the save click. getCountry must run after the country lists are seeded in onCreate, and
 * alertDialog is reused for both pickers and progress spinners.
 */
package com.app.gmcollin;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.gmcollin.Fragment.SavedAddressTabFragment;
import com.app.gmcollin.Utility.BaseActivity;
import com.app.gmcollin.Utility.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaveAddressActivity extends AppCompatActivity {


    /**
     * Serves as the log tag and as the Volley request tag, so onDestroy can cancel every request
     * this screen queued.
     */
    public static final String TAG = SaveAddressActivity.class.getSimpleName();
    EditText mCity, mfName, mlName, mCompName, mAddress, mPhone, mEmail, mZipCode;
    TextView mTxtAddressType, mTxtState, mTxtCountry, mTxtPhone, mTxtEmail;
    HashMap<String, String> params;
    JSONArray data;
    AlertDialog.Builder builder;
    AlertDialog alertDialog;
    /**
     * stateKey and stateValue are parallel: index i of the key list is the code sent to the server
     * for the name at index i. getCountry refills both on each successful response.
     */
    ArrayList<String> stateKey;
    ArrayList<String> stateValue;
    /**
     * Seeded in onCreate with two parallel entries, so countryKey.get(0) is the default code for
     * the first shown name.
     */
    ArrayList<String> countryKey;
    ArrayList<String> countryValue;
    Button mSaveAddress;
    /**
     * Arrays handed to AlertDialog.setItems; they are rebuilt from the value lists so a dialog
     * index maps straight to the matching key list index.
     */
    String[] stateName;
    String[] countryName;
    /**
     * Starts empty so the first getCountry call fills it from the saved address, or from the first
     * country key when nothing is saved.
     */
    String countryCode = "";
    String stateCode;

    /**
     * Read by getCountry's response handler to decide whether the returned items fill the country
     * lists or the state lists. It is cleared when getCountry substitutes a code and after each
     * successful response.
     */
    boolean initCountry = true;
    SharedPreferences preferences;

    /**
     * Set once the user picks a different country or any state. While false, the save click takes
     * the code from the saved values in Util instead of from countryCode or stateCode.
     */
    boolean isCountryCodeChanged = false;
    boolean isStateCodeChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_address);
        // Holds the logged-in user's id, which both save requests send as "user_id"; an empty
        // string is sent if none is stored.
        preferences = getSharedPreferences("settPrefs", MODE_PRIVATE);
        mTxtAddressType = findViewById(R.id.addressType);
        mTxtAddressType.setText(getIntent().getStringExtra("addressType"));

        mSaveAddress = findViewById(R.id.saveAddress);

        mfName = findViewById(R.id.fName);
        mlName = findViewById(R.id.lName);
        mCompName = findViewById(R.id.companyName);
        mAddress = findViewById(R.id.address);
        mPhone = findViewById(R.id.phnNumber);
        mCity = findViewById(R.id.txtCity);
        mEmail = findViewById(R.id.mEmail);
        mZipCode = findViewById(R.id.zipCode);
        mTxtState = findViewById(R.id.txtState);
        mTxtCountry = findViewById(R.id.txtCountry);

        mTxtPhone = findViewById(R.id.txtPhone);
        mTxtEmail = findViewById(R.id.txtEmail);

        stateKey = new ArrayList<>();
        stateValue = new ArrayList<>();
        countryKey = new ArrayList<>();
        countryValue = new ArrayList<>();


        // Country names and codes are positional pairs; adding a country needs an entry at the
        // same index in both lists.
        countryValue.addAll(Arrays.asList(
                "United States (US)", "Canada"  //list of countries
        ));

        countryKey.addAll(Arrays.asList(
                "US", "CA" //list of country code
        ));

        // Copies the names into the array form the country dialog needs, for example ["United
        // States (US)", "Canada"].
        countryName = new String[countryValue.size()];

        for (int i = 0; i < countryValue.size(); i++) {
            countryName[i] = countryValue.get(i);
        }


        // The address type label drives the whole screen: billing shows and prefills phone and
        // email, while shipping hides them and leaves them empty.
        if (mTxtAddressType.getText().toString().equalsIgnoreCase("Billing Address")) {
            mTxtEmail.setVisibility(View.VISIBLE);
            mTxtPhone.setVisibility(View.VISIBLE);
            mPhone.setVisibility(View.VISIBLE);
            mEmail.setVisibility(View.VISIBLE);

            mfName.setText(Util.billFirstName);
            mlName.setText(Util.billLastName);
            mCompName.setText(Util.billCompName);
            mAddress.setText(Util.billAddress);
            mPhone.setText(Util.billPhone);
            mCity.setText(Util.billCity);
            mEmail.setText(Util.billEmail);
            mZipCode.setText(Util.billZipCode);
            mTxtState.setText(SavedAddressTabFragment.billing_state_name);
            mTxtCountry.setText(SavedAddressTabFragment.billing_country_name);

            // A placeholder or blank saved country name is replaced by the first list entry, so
            // the label never shows "Pick Country" on open.
            if (SavedAddressTabFragment.billing_country_name.equalsIgnoreCase("Pick Country") || SavedAddressTabFragment.billing_country_name.trim().isEmpty()) {
                mTxtCountry.setText(countryName[0]);
            }


        } else {

            mTxtEmail.setVisibility(View.GONE);
            mTxtPhone.setVisibility(View.GONE);
            mPhone.setVisibility(View.GONE);
            mEmail.setVisibility(View.GONE);
            mfName.setText(Util.shipFirstName);
            mlName.setText(Util.shipLastName);
            mCompName.setText(Util.shipCompName);
            mAddress.setText(Util.shipAddress);
            mCity.setText(Util.shipCity);
            mZipCode.setText(Util.shipZipCode);
            mTxtState.setText(SavedAddressTabFragment.shipping_state_name);
            mTxtCountry.setText(SavedAddressTabFragment.shipping_country_name);

            if (SavedAddressTabFragment.shipping_country_name.equalsIgnoreCase("Pick Country") || SavedAddressTabFragment.shipping_country_name.trim().isEmpty()) {
                mTxtCountry.setText(countryName[0]);
            }

        }


        // Save runs only after validation passes and a connection is detected. Without a
        // connection a network message is shown and nothing is sent.
        mSaveAddress.setOnClickListener(view -> {

            if (validateFields()) {
                if (BaseActivity.isInternetAvailable(SaveAddressActivity.this)) {
                    if (mTxtAddressType.getText().toString().equalsIgnoreCase("Billing Address")) {


                        // Example: the user changes only the state, so isCountryCodeChanged is
                        // still false and the saved Util.billCountryCode is sent, together with
                        // the newly picked stateCode.
                        if (!isCountryCodeChanged) {
                            countryCode = Util.billCountryCode;
                        }
                        if (!isStateCodeChanged) {
                            stateCode = Util.billStateCode;
                        }

                        SaveBillingAddress();

                    } else {


                        if (!isCountryCodeChanged) {
                            countryCode = Util.shipCountryCode;
                        }
                        if (!isStateCodeChanged) {
                            stateCode = Util.shipStateCode;
                        }

                        SaveShippingAddress();

                    }
                } else {
                    Util.alertDialogShow(SaveAddressActivity.this, getString(R.string.networkMsg));
                }
            }
        });

        //country
        mTxtCountry.setOnClickListener(view -> {

            // Captured before the dialog opens so the item handler can tell whether the selection
            // actually changed.
            String previousCountry;

            if (countryValue.size() > 0) {

                previousCountry = mTxtCountry.getText().toString();

                builder = new AlertDialog.Builder(SaveAddressActivity.this);
                builder.setTitle("Select Your Country");

                builder.setItems(countryName, (dialog, which) -> {
                    mTxtCountry.setText(countryName[which]);
                    // Re-picking the same country only rewrites the label. A different country
                    // clears the state label and code, marks both codes as user-chosen, and
                    // reloads that country's states through getCountry.
                    if (!previousCountry.equalsIgnoreCase(countryName[which])) {
                        countryCode = countryKey.get(which);
                        mTxtState.setText("");
                        stateCode = "";
                        isCountryCodeChanged = true;
                        isStateCodeChanged = true;
                        dialog.dismiss();
                        getCountry();
                    }
                });

                builder.setNegativeButton("cancel", (dialog, which) -> dialog.dismiss());
                alertDialog = builder.create();
                alertDialog.show();
            }
        });

        //country states
        mTxtState.setOnClickListener(view -> {
            // stateValue is empty until a state list has loaded, or when the country has no
            // states. The label text then decides which hint toast to show.
            if (stateValue.size() > 0) {
                builder = new AlertDialog.Builder(SaveAddressActivity.this);
                builder.setTitle("Select Your State");
                builder.setItems(stateName, (dialog, which) -> {
                    mTxtState.setText(stateName[which]);
                    // stateName and stateKey share indices, so the tapped position gives the code
                    // that will be saved.
                    stateCode = stateKey.get(which);
                    isStateCodeChanged = true;
                    dialog.dismiss();
                });

                builder.setNegativeButton("cancel", (dialog, which) -> dialog.dismiss());
                alertDialog = builder.create();
                alertDialog.show();
            } else {
                if (mTxtState.getText().toString().trim().equalsIgnoreCase("No state found")) {
                    Toast.makeText(SaveAddressActivity.this, "No state found for this country", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(SaveAddressActivity.this, "Please select country first", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Runs last so the country lists, labels and listeners are in place before the state
        // lookup result arrives.
        getCountry();
    }


    /**
     * Finishes the activity without saving anything.
     */
    public void goBack(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Drops any in-flight lookup or save so its callbacks do not touch this destroyed
        // activity's views.
        AppController.getInstance().cancelPendingRequests(TAG);
        alertDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Posts countryCode to the CountryState endpoint, shows a non-cancelable spinner, and fills
     * the state lists and state label from the response. It is called once from onCreate and again
     * after each real country change.
     */
    private void getCountry() {
        params = new HashMap<>();

        // Example: on first open with no saved billing country, the code falls back to "US". That
        // value is also written back to Util.billCountryCode, so an unchanged save later sends
        // "US".
        if (countryCode.trim().isEmpty()) {
            // start from the saved country; US only when none is saved
            countryCode = mTxtAddressType.getText().toString().equalsIgnoreCase("Billing Address")
                    ? Util.billCountryCode : Util.shipCountryCode;
            if (countryCode.trim().isEmpty()) {
                countryCode = countryKey.get(0);   //default country code
            }

            if (mTxtAddressType.getText().toString().equalsIgnoreCase("Billing Address")) {
                Util.billCountryCode = countryCode;
            } else {
                Util.shipCountryCode = countryCode;
            }

            initCountry = false;
        }

        // The request body is just this one key, serialized from the params map by the JSONObject
        // constructor.
        params.put("country_code", countryCode);

        Log.d(TAG, params.toString());
        //Progress Bar
        builder = new AlertDialog.Builder(SaveAddressActivity.this);
        builder.setView(R.layout.progress_dialog);
        builder.setCancelable(false);
        alertDialog = builder.create();
        alertDialog.show();

        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.POST, "https://shop.example/api/location/CountryState",
                new JSONObject(params), response -> {

            try {
                // Any status other than "Yes" is treated as failure, and the server's "message" is
                // shown.
                if (response.getString("status").equalsIgnoreCase("Yes")) {
                    Log.d(TAG, response.toString());

                    data = response.getJSONArray("data");
                    // Previous states are cleared before the new list is added, so switching
                    // country never mixes two countries' states.
                    stateKey.clear();
                    stateValue.clear();
                    if (data.length() > 0) {
                        for (int i = 0; i < data.length(); i++) {
                            // country name
                            if (initCountry) {

                                countryValue.add(String.valueOf(Html.fromHtml(data.getJSONObject(i).getString("value"))));
                                countryKey.add(data.getJSONObject(i).getString("key"));

                                stateKey = getIntent().getStringArrayListExtra("state_key");
                                stateValue = getIntent().getStringArrayListExtra("state_value");

                                stateName = new String[stateValue.size()];

                                for (int j = 0; j < stateValue.size(); j++) {
                                    stateName[j] = stateValue.get(j);
                                }

                            } else {
                                // Names are HTML-decoded through Html.fromHtml before display,
                                // while the keys are stored as given.
                                stateValue.add(String.valueOf(Html.fromHtml(data.getJSONObject(i).getString("value"))));
                                stateKey.add(data.getJSONObject(i).getString("key"));
                            }
                        }


                        // A blank label, as after a country change, becomes the "Pick state"
                        // placeholder. validateFields rejects that placeholder by a
                        // case-insensitive match.
                        if (mTxtState.getText().toString().trim().isEmpty()) {
                            mTxtState.setText("Pick state");
                        }

                        if (stateKey.isEmpty()) {
                            mTxtState.setText("No state found");
                        }
                    } else {
                        // An empty data array means the country has no states. The label says so
                        // and stateCode is cleared, so an empty state is sent on save.
                        mTxtState.setText("No state found");
                        stateCode = "";
                    }

                    // When states were loaded for a non-empty country code, the state dialog array
                    // is rebuilt from stateValue. Otherwise the country array is rebuilt from
                    // countryValue.
                    if (!initCountry && !countryCode.equals("")) {
                        stateName = new String[stateValue.size()];

                        for (int i = 0; i < stateValue.size(); i++) {
                            stateName[i] = stateValue.get(i);
                        }
                    } else {
                        countryName = new String[countryValue.size()];

                        for (int i = 0; i < countryValue.size(); i++) {
                            countryName[i] = countryValue.get(i);
                        }
                    }

                    //Dismiss the Progress Dialog
                    alertDialog.dismiss();
                    initCountry = false;
                } else {
                    //Dismiss the Progress Dialog
                    alertDialog.dismiss();
                    Util.alertDialogShow(SaveAddressActivity.this, response.getString("message"));
                }
            } catch (JSONException e) {
                // A malformed response is reported to the user with the same generic message as a
                // network error.
                e.printStackTrace();
                //Dismiss the Progress Dialog
                alertDialog.dismiss();
                Util.alertDialogShow(SaveAddressActivity.this, getString(R.string.InternetProblem));
            }
        }, error -> {

            //Dismiss the Progress Dialog
            alertDialog.dismiss();
            VolleyLog.d(TAG, "Error: " + error.getMessage());
            Util.alertDialogShow(SaveAddressActivity.this, getString(R.string.InternetProblem));
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                // Declares the JSON body type; the request has no other headers.
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                return headers;
            }

        };
        // 15-second timeout with Volley's default retry count and backoff multiplier.
        jsonReq.setRetryPolicy(new DefaultRetryPolicy(15000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Caching is off so every lookup reaches the server.
        jsonReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(jsonReq, TAG);
    }

    /**
     * Returns true only when the required fields are non-blank and neither pick label still shows
     * its placeholder. Otherwise it shows one generic toast. Billing also requires email; phone
     * and company are never required.
     */
    private boolean validateFields() {
        if (mTxtAddressType.getText().toString().equalsIgnoreCase("Billing Address")) {

            // The state check matches only the placeholder text, so a label reading "No state
            // found" passes and the address is saved with an empty state code.
            if (!mfName.getText().toString().trim().isEmpty() && !mlName.getText().toString().trim().isEmpty() && !mAddress.getText().toString().trim().isEmpty()
                    && !mCity.getText().toString().trim().isEmpty() && !mZipCode.getText().toString().trim().isEmpty() && !mEmail.getText().toString().trim().isEmpty()
                    && !mTxtState.getText().toString().trim().equalsIgnoreCase("Pick State") && !mTxtCountry.getText().toString().trim().equalsIgnoreCase("Pick Country")) {
                return true;
            } else {
                Toast.makeText(this, "Please fill all the details", Toast.LENGTH_SHORT).show();
            }

            return false;
        } else {

            // Shipping skips email because the email field is hidden for that type.
            if (mfName.getText().toString().trim().isEmpty() || mlName.getText().toString().trim().isEmpty() || mAddress.getText().toString().trim().isEmpty()
                    || mCity.getText().toString().trim().isEmpty() || mZipCode.getText().toString().trim().isEmpty()
                    || mTxtState.getText().toString().trim().equalsIgnoreCase("Pick State") || mTxtCountry.getText().toString().trim().equalsIgnoreCase("Pick Country")) {
                Toast.makeText(this, "Please fill all the details", Toast.LENGTH_SHORT).show();
                return false;
            }

            return true;
        }
    }

    /**
     * Sends the billing form, including phone and email, to the billing endpoint with the codes
     * chosen by the save click. On success the server's message is shown and the screen stays
     * open.
     */
    private void SaveBillingAddress() {

        params = new HashMap<>();

        // Text fields are trimmed before sending, while the country and state codes are sent as
        // they are held.
        params.put("user_id", preferences.getString("user_id", ""));
        params.put("first_name", mfName.getText().toString().trim());
        params.put("last_name", mlName.getText().toString().trim());
        params.put("company", mCompName.getText().toString().trim());
        params.put("country", countryCode);
        params.put("address_1", mAddress.getText().toString().trim());
        // address_2 is always sent empty; the form has only a single address line.
        params.put("address_2", "");
        params.put("city", mCity.getText().toString().trim());
        params.put("state", stateCode);
        params.put("postcode", mZipCode.getText().toString().trim());
        params.put("phone", mPhone.getText().toString().trim());
        params.put("email", mEmail.getText().toString().trim());

        Log.d(TAG, params.toString().trim());


        //Progress Bar
        builder = new AlertDialog.Builder(SaveAddressActivity.this);
        builder.setView(R.layout.progress_dialog);
        builder.setCancelable(false);
        alertDialog = builder.create();
        alertDialog.show();
        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.POST, "https://shop.example/api/location/BillingAdrress",
                new JSONObject(params), response -> {

            try {
                if (response.getString("status").equalsIgnoreCase("Yes")) {
                    //Dismiss the Progress Dialog
                    alertDialog.dismiss();

                    // Flags the saved-address fragment for refresh so it picks up the new address.
                    SavedAddressTabFragment.needToRefresh = true;
                    Util.alertDialogShow(SaveAddressActivity.this, response.getString("message"));
                } else {
                    //Dismiss the Progress Dialog
                    alertDialog.dismiss();
                    // A rejected save shows the server's own message and leaves the form as
                    // entered, so the user can correct it and retry.
                    Util.alertDialogShow(SaveAddressActivity.this, response.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                //Dismiss the Progress Dialog
                alertDialog.dismiss();
                Util.alertDialogShow(SaveAddressActivity.this, getString(R.string.InternetProblem));
            }
        }, error -> {

            // Timeouts and HTTP failures end here after Volley's retries; the spinner is dismissed
            // before the alert is shown.
            VolleyLog.d(TAG, "Error: " + error.getMessage());
            //Dismiss the Progress Dialog
            alertDialog.dismiss();
            Util.alertDialogShow(SaveAddressActivity.this, getString(R.string.InternetProblem));
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                return headers;
            }

        };
        // Same 15-second timeout and default retries as the state lookup.
        jsonReq.setRetryPolicy(new DefaultRetryPolicy(15000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        jsonReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(jsonReq, TAG);
    }

    /**
     * Same as SaveBillingAddress but posts to the shipping endpoint and omits phone and email. The
     * success path sets the same refresh flag.
     */
    private void SaveShippingAddress() {

        params = new HashMap<>();

        params.put("user_id", preferences.getString("user_id", ""));
        params.put("first_name", mfName.getText().toString().trim());
        params.put("last_name", mlName.getText().toString().trim());
        params.put("company", mCompName.getText().toString().trim());
        params.put("country", countryCode);
        params.put("address_1", mAddress.getText().toString().trim());
        params.put("address_2", "");
        params.put("city", mCity.getText().toString().trim());
        // stateCode is empty here when the chosen country had no states, since getCountry cleared
        // it.
        params.put("state", stateCode);
        params.put("postcode", mZipCode.getText().toString().trim());

        Log.d(TAG, params.toString().trim());


        //Progress Bar
        builder = new AlertDialog.Builder(SaveAddressActivity.this);
        builder.setView(R.layout.progress_dialog);
        builder.setCancelable(false);
        alertDialog = builder.create();
        alertDialog.show();
        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.POST, "https://shop.example/api/location/ShippingAdrress",
                new JSONObject(params), response -> {

            try {
                if (response.getString("status").equalsIgnoreCase("Yes")) {
                    //Dismiss the Progress Dialog
                    alertDialog.dismiss();

                    // Set only on a "Yes" status, so failed saves do not trigger a refresh.
                    SavedAddressTabFragment.needToRefresh = true;

                    Util.alertDialogShow(SaveAddressActivity.this, response.getString("message"));
                } else {
                    //Dismiss the Progress Dialog
                    alertDialog.dismiss();
                    Util.alertDialogShow(SaveAddressActivity.this, response.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                //Dismiss the Progress Dialog
                alertDialog.dismiss();
                Util.alertDialogShow(SaveAddressActivity.this, getString(R.string.InternetProblem));
            }
        }, error -> {

            // The error's message is only logged; the user sees the generic connectivity text.
            VolleyLog.d(TAG, "Error: " + error.getMessage());
            //Dismiss the Progress Dialog
            alertDialog.dismiss();
            Util.alertDialogShow(SaveAddressActivity.this, getString(R.string.InternetProblem));
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                return headers;
            }

        };
        // The request is tagged with TAG, so onDestroy cancels it if the user leaves before it
        // completes.
        jsonReq.setRetryPolicy(new DefaultRetryPolicy(15000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        jsonReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(jsonReq, TAG);
    }
}
