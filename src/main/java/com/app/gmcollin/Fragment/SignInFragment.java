/*
 * Collects e-mail and password and hands them to sendUserDetails, which SignUpFragment also calls
 * with its own fields and endpoint. sendUserDetails first checks the form and connectivity, then
 * shows a blocking progress dialog and posts the fields as JSON through the app's Volley queue. On
 * a "Yes" status it stores the user in settPrefs and leaves the screen as Util.finishOnly decides.
 */
package com.app.gmcollin.Fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.gmcollin.AppController;
import com.app.gmcollin.BottomMain;
import com.app.gmcollin.R;
import com.app.gmcollin.Utility.BaseActivity;
import com.app.gmcollin.Utility.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInFragment extends Fragment {

    public static final String TAG = SignInFragment.class.getSimpleName();
    EditText mEmail, mPassword;
    Button mSignIn;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sign_in_fragment, container, false);
        mEmail = view.findViewById(R.id.email);
        mPassword = view.findViewById(R.id.password);
        mSignIn = view.findViewById(R.id.signIn);

        mSignIn.setOnClickListener(v -> {
            HashMap<String, String> params = new HashMap<>();
            params.put("email", mEmail.getText().toString().trim());
            // The password is sent untrimmed, unlike the e-mail, so spaces in it are kept.
            params.put("password", mPassword.getText().toString());
            // Passes this fragment so sendUserDetails can reach its activity and view.
            sendUserDetails(this, "https://shop.example/api/user/login", params);
        });
        return view;
    }

    /**
     * Checks the form, then posts it to sign in or sign up. On success the user is stored in
     * settPrefs and the screen leaves as the Util flags say: after the drawer's Sign in
     * (finishOnly) it only closes, otherwise a fresh BottomMain opens, on the profile when
     * shouldOpenProfile is set.
     */
    static void sendUserDetails(Fragment fragment, String url, HashMap<String, String> params) {
        // requireActivity throws if the fragment is detached. The fragment's view is needed to
        // hide the keyboard.
        Activity activity = fragment.requireActivity();
        Util.hideSoftKeyboard(activity, Objects.requireNonNull(fragment.getView()));

        // Any blank field stops here. An e-mail of only spaces was trimmed to "" and triggers the
        // message, but a password of spaces passes.
        if (params.containsValue("")) {
            Util.alertDialogShow(activity, activity.getString(R.string.required_msg));
            return;
        }
        if (!BaseActivity.isInternetAvailable(activity)) {
            Util.alertDialogShow(activity, activity.getString(R.string.networkMsg));
            return;
        }

        // Not cancelable, so the user waits for a reply. Both the response and error paths dismiss
        // it.
        AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .setView(R.layout.progress_dialog)
                .setCancelable(false)
                .show();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params), response -> {
            alertDialog.dismiss();
            try {
                // The status is compared in any letter case. Any other value shows the server's
                // message instead.
                if (response.getString("status").equalsIgnoreCase("Yes")) {
                    // A missing user_id, name or email throws before apply, so nothing is stored
                    // and the generic alert shows.
                    activity.getSharedPreferences("settPrefs", Context.MODE_PRIVATE).edit()
                            .putString("user_id", response.getString("user_id"))
                            .putString("name", response.getString("name"))
                            .putString("email", response.getString("email"))
                            .apply();

                    // NEW_TASK with CLEAR_TASK ends every activity in the task and makes the new
                    // BottomMain its root.
                    if (!Util.finishOnly) {
                        Intent intent = new Intent(activity, BottomMain.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(intent);
                    }
                    // Reset after use so the next sign-in takes the normal path unless the flag is
                    // set again.
                    Util.finishOnly = false;
                    // The activity finishes in both cases. With finishOnly set, the user lands
                    // back on the screen below.
                    activity.finish();
                } else {
                    Util.alertDialogShow(activity, response.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Util.alertDialogShow(activity, activity.getString(R.string.InternetProblem));
            }
        }, error -> {
            VolleyLog.d(TAG, "Error: " + error.getMessage());
            alertDialog.dismiss();
            Util.alertDialogShow(activity, activity.getString(R.string.InternetProblem));
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(false);
        // Tagged with SignInFragment's TAG even when called from SignUpFragment.
        AppController.getInstance().addToRequestQueue(request, TAG);
    }
}
