/*
 * Shows a contact form and posts its four fields as a JSON body. Any result is reported in a
 * dialog. A click on Send first hides the keyboard, then checks the required fields, then checks
 * connectivity, and only then calls sendFeedback. That call shows a blocking progress dialog while
 * the request runs. Requests are tagged with TAG so that onDestroy can cancel any still pending
 * when the screen closes.
 */
package com.app.gmcollin;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.gmcollin.Utility.BaseActivity;
import com.app.gmcollin.Utility.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactUs extends AppCompatActivity {

    public final static String TAG = ContactUs.class.getSimpleName();

    EditText mName, mEmail, mNumber, mMessage;
    Button mBtnSend;
    ImageButton mBtnBack;
    AlertDialog alertDialog;
    AlertDialog.Builder builder;

    HashMap<String, String> params;

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);

        builder = new AlertDialog.Builder(this);

        mName = findViewById(R.id.txtName);
        mEmail = findViewById(R.id.txtEmail);
        mNumber = findViewById(R.id.txtNumber);
        mMessage = findViewById(R.id.txtMessage);
        mBtnSend = findViewById(R.id.btnSend);
        mBtnBack = findViewById(R.id.btnBack);

        mBtnSend.setOnClickListener(view -> {
            Util.hideSoftKeyboard(this, mBtnSend);

            // Validation runs before the connectivity check, so an empty form shows the toast even
            // when offline.
            if (validateFields()) {
                if (BaseActivity.isInternetAvailable(this)) {
                    sendFeedback();
                } else {
                    Util.alertDialogShow(this, getString(R.string.networkMsg));
                }
            }
        });

        mBtnBack.setOnClickListener(v -> finish());

        // let the message field scroll inside the scrolling parent
        mMessage.setOnTouchListener((view, motionEvent) -> {
            if (mMessage.hasFocus()) {
                view.getParent().requestDisallowInterceptTouchEvent(true);
                if ((motionEvent.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    view.getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
            return false;
        });
    }

    /**
     * Name, email and message must be non-blank after trimming. The phone number is optional, and
     * is sent as an empty string when left blank.
     */
    private boolean validateFields() {
        if (mName.getText().toString().trim().isEmpty() || mEmail.getText().toString().trim().isEmpty() ||
                mMessage.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, "Please fill all required fields", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Values are trimmed the same way validateFields checks them, so a field that passed cannot be
     * sent as blank.
     */
    private void sendFeedback() {

        params = new HashMap<>();
        params.put("name", mName.getText().toString().trim());
        params.put("email", mEmail.getText().toString().trim());
        params.put("phone", mNumber.getText().toString().trim());
        params.put("message", mMessage.getText().toString().trim());

        Log.d(TAG, params.toString());

        builder = new AlertDialog.Builder(this);
        builder.setView(R.layout.progress_dialog);
        builder.setCancelable(false);
        alertDialog = builder.create();
        alertDialog.show();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://shop.example/api/user/contact", new JSONObject(params), response -> {
            try {
                // The dialog is dismissed on every path. A "status" of "Yes" shows the server's
                // message, and any other value shows it too after the cache is cleared.
                if (response.getString("status").equalsIgnoreCase("Yes")) {
                    alertDialog.dismiss();
                    Util.alertDialogShow(this, response.getString("message"));
                } else {
                    alertDialog.dismiss();

                    AppController.getInstance().getRequestQueue().getCache().clear();

                    Util.alertDialogShow(this, response.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                alertDialog.dismiss();
                Util.alertDialogShow(this, getString(R.string.InternetProblem));

            }
        }, error -> {
            VolleyLog.d(TAG, "Error: " + error.getMessage());
            alertDialog.dismiss();

            AppController.getInstance().getRequestQueue().getCache().clear();

            Util.alertDialogShow(this, getString(R.string.InternetProblem));
        }) {
            @Override
            public Map<String, String> getHeaders() {

                HashMap<String, String> headers = new HashMap<>();

                headers.put("Content-Type", "application/json");

                return headers;
            }
        };

        // 15 s timeout with one retry at 30 s. Together with setShouldCache(false), this means
        // each submission reaches the network and is not answered from the cache.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(request, TAG);
    }

    @Override
    protected void onDestroy() {
        // Cancels requests still in the queue under this TAG so that their callbacks do not try to
        // show dialogs on a destroyed activity, and closes the progress dialog they would have closed.
        AppController.getInstance().cancelPendingRequests(TAG);
        if (alertDialog != null) alertDialog.dismiss();
        super.onDestroy();
    }
}
