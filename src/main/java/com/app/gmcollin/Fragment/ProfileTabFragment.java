/*
 * Shows the stored name and e-mail plus a Change Password row, and sends password changes to the
 * server. onCreate opens the settPrefs preferences, which both onCreateView and changePassword
 * read. changePassword is public and takes the new password from its caller. It posts the password
 * with the stored user id through the app's Volley queue and shows the server's reply in a dialog.
 */
package com.app.gmcollin.Fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.gmcollin.Adapter.ProfileDetailsAdapter;
import com.app.gmcollin.AppController;
import com.app.gmcollin.R;
import com.app.gmcollin.Utility.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/** The profile's first tab: the signed-in user's name and e-mail, and Change Password. */
public class ProfileTabFragment extends Fragment {

    public static final String TAG = ProfileTabFragment.class.getSimpleName();
    ListView mProfileList;
    SharedPreferences preferences;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened here, before onCreateView runs, because both the list rows and changePassword
        // read these preferences.
        preferences = Objects.requireNonNull(getContext()).getSharedPreferences("settPrefs", Context.MODE_PRIVATE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profile_tab, container, false);
        mProfileList = view.findViewById(R.id.profileList);

        // Rows and icons line up by index: name, e-mail, Change Password. A value that was never
        // stored shows as an empty row.
        ArrayList<String> items = new ArrayList<>(Arrays.asList(
                preferences.getString("name", ""), preferences.getString("email", ""), "Change Password"));
        ArrayList<Integer> drawables = new ArrayList<>(Arrays.asList(
                R.drawable.ic_profile_name, R.drawable.ic_profile_email, R.drawable.ic_profile_password));
        // The adapter is given this fragment along with the rows and icons.
        mProfileList.setAdapter(new ProfileDetailsAdapter(Objects.requireNonNull(getActivity()), items, drawables, this));
        return view;
    }

    public void changePassword(String password) {
        HashMap<String, String> params = new HashMap<>();
        // The user id is "" if no user has been stored on this device.
        params.put("user_id", preferences.getString("user_id", ""));
        params.put("password", password);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://shop.example/api/user/changePassword",
                new JSONObject(params), response -> {
            try {
                // A reply without "message" throws JSONException and falls through to the generic
                // network alert.
                Util.alertDialogShow(getActivity(), response.getString("message"));
            } catch (JSONException e) {
                e.printStackTrace();
                Util.alertDialogShow(getActivity(), getString(R.string.InternetProblem));
            }
        }, error -> {
            VolleyLog.d(TAG, "Error: " + error.getMessage());
            Util.alertDialogShow(getActivity(), getString(R.string.InternetProblem));
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };

        // Each try waits up to 15000 ms, with Volley's default retry count and backoff.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Not cached, so every change is actually sent and answered by the server.
        request.setShouldCache(false);
        // Tagged TAG so it can be cancelled by that tag through AppController.
        AppController.getInstance().addToRequestQueue(request, TAG);
    }
}
