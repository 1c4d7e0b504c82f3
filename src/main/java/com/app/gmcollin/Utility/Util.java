/*
 * The static fields live for the whole process, so a value one screen writes stays until code sets
 * it again. The strings start empty rather than null. The helpers cover a standard alert, tinting
 * compound icons, hiding the keyboard and leaving a screen. getUserList is the one network helper:
 * it reads the user id from the settPrefs preferences, posts it through AppController's request
 * queue, and reports rows or an alert on the main thread.
 */
package com.app.gmcollin.Utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.gmcollin.AppController;
import com.app.gmcollin.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * State shared between the screens (navigation flags, the checkout's billing and shipping
 * details, the cart lines shown on the confirm step) and small helpers they all use.
 */
public class Util {

    // navigation flags
    public static boolean showOrder, shouldOpenProfile, finishOnly, shouldReload;
    /**
     * Name of the screen now shown; empty when none is recorded.
     */
    public static String showingFragmentName = "";

    // billing and shipping details
    public static String billFirstName = "", billLastName = "", billCompName = "", billAddress = "",
            billPhone = "", billCity = "", billZipCode = "", billEmail = "", billCountryCode = "", billStateCode = "";
    public static String shipFirstName = "", shipLastName = "", shipCompName = "", shipAddress = "",
            shipCity = "", shipZipCode = "", shipCountryCode = "", shipStateCode = "";
    public static String countryCode = "", stateCode = "";

    // cart lines for the confirm step
    public static ArrayList<String> confirm_product_name = new ArrayList<>();
    public static ArrayList<String> confirm_product_price = new ArrayList<>();
    public static ArrayList<String> confirm_product_quantity = new ArrayList<>();
    public static ArrayList<String> confirm_product_image = new ArrayList<>();

    /**
     * Modal alert titled "Alert" with a single Ok button that only dismisses it. It is not
     * cancelable, so back and outside taps do not close it; the context must be able to show a
     * window, such as an Activity.
     */
    public static void alertDialogShow(Context context, String message) {
        new AlertDialog.Builder(context)
                .setTitle("Alert")
                .setIcon(R.mipmap.ic_launcher)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Ok", (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * The color argument is a color resource id, resolved here with ContextCompat. Every non-null
     * compound drawable (start, top, end, bottom) is tinted; SRC_IN keeps each icon's shape and
     * replaces its color.
     */
    public static void setTextViewDrawableColor(TextView textView, int color) {
        for (Drawable drawable : textView.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(
                        ContextCompat.getColor(textView.getContext(), color), PorterDuff.Mode.SRC_IN));
            }
        }
    }

    /**
     * Any view in the window supplies the token; when the input service is null, nothing happens.
     */
    public static void hideSoftKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Closes the keyboard through the decor view's window token, then finishes the activity.
     */
    public static void goBack(Activity activity) {
        hideSoftKeyboard(activity, activity.getWindow().getDecorView());
        activity.finish();
    }

    /**
     * Posts the signed-in user's id to a profile list call and hands its "data" rows to onData; a
     * "No" answer (nothing yet) hands on no rows.
     */
    public static void getUserList(Context context, String url, String tag, View progress, Response.Listener<JSONArray> onData) {
        progress.setVisibility(View.VISIBLE);
        HashMap<String, String> params = new HashMap<>();
        // With no stored id, an empty string is sent rather than leaving the key out.
        params.put("user_id", context.getSharedPreferences("settPrefs", Context.MODE_PRIVATE).getString("user_id", ""));

        // The map becomes the JSON body, for example {"user_id":"1"}.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params), response -> {
            progress.setVisibility(View.GONE);
            // {"status":"yes","data":[…]} hands on the rows, since the match ignores case.
            // {"status":"No"}, or a Yes without a data array, hands on an empty array, so onData
            // never gets null.
            JSONArray data = response.optString("status").equalsIgnoreCase("Yes") ? response.optJSONArray("data") : null;
            onData.onResponse(data == null ? new JSONArray() : data);
        }, error -> {
            VolleyLog.d(tag, "Error: " + error.getMessage());
            progress.setVisibility(View.GONE);
            alertDialogShow(context, context.getString(R.string.InternetProblem));
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };

        // Each attempt times out after 15 seconds, with Volley's default retry count and backoff;
        // caching is off, so every call reaches the server.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(request, tag);
    }
}
