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

import com.app.gmcollin.R;

import java.util.ArrayList;

/**
 * State shared between the screens (navigation flags, the checkout's billing and shipping
 * details, the cart lines shown on the confirm step) and small helpers they all use.
 */
public class Util {

    // navigation flags
    public static boolean showOrder, shouldOpenProfile, finishOnly, shouldReload;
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

    public static void alertDialogShow(Context context, String message) {
        new AlertDialog.Builder(context)
                .setTitle("Alert")
                .setIcon(R.mipmap.ic_launcher)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Ok", (dialog, which) -> dialog.dismiss())
                .show();
    }

    public static void setTextViewDrawableColor(TextView textView, int color) {
        for (Drawable drawable : textView.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(
                        ContextCompat.getColor(textView.getContext(), color), PorterDuff.Mode.SRC_IN));
            }
        }
    }

    public static void hideSoftKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void goBack(Activity activity) {
        hideSoftKeyboard(activity, activity.getWindow().getDecorView());
        activity.finish();
    }
}
