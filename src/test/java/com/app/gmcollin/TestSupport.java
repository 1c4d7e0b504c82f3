package com.app.gmcollin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.gmcollin.Utility.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** Waiting for the stub server's answers on the main looper, and reading what the screens show. */
final class TestSupport {

    private TestSupport() { }

    /** Runs the main looper until done, for at most 20 s. */
    static void waitFor(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for the stub server's answer");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a new alert with a message (Util.alertDialogShow, not a progress dialog) and returns it. */
    static String waitForAlert() {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        waitFor(() -> {
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            return latest != null && latest != before && shadowOf(latest).getMessage() != null;
        });
        return latestAlertMessage();
    }

    /** Runs the action and returns the message of the new alert (Util.alertDialogShow) it brings. */
    static String alertAfter(Runnable action) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        action.run();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return latestAlertMessage();
    }

    static String latestAlertMessage() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** Waits until no progress dialog is showing. */
    static void waitForProgressDismissed() {
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog == null || !dialog.isShowing();
        });
    }

    static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Opens a picker, returns its items and picks the one at choice (closes it when -1). */
    static List<String> pick(View field, int choice) {
        field.performClick();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) names.add(items.getAdapter().getItem(i).toString());
        if (choice < 0) dialog.dismiss();
        else items.performItemClick(null, choice, choice);
        shadowOf(Looper.getMainLooper()).idle();
        return names;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void signIn(String userId) {
        RuntimeEnvironment.getApplication().getSharedPreferences("settPrefs", Context.MODE_PRIVATE)
                .edit().putString("user_id", userId).putString("name", "Jane Doe")
                .putString("email", "jane@example.com").commit();
    }

    /** Util's flags and fields are static and outlive a test: each test starts from their first state. */
    static void resetUtil() throws IllegalAccessException {
        for (Field field : Util.class.getFields()) {
            if (field.getType() == String.class) field.set(null, "");
            else if (field.getType() == boolean.class) field.set(null, false);
            else ((ArrayList<?>) field.get(null)).clear();
        }
    }

    /** Test setup and checks only: a direct JSON call to the stub server. */
    static JSONObject post(String path, JSONObject body) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL("https://shop.example" + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Test setup only: registers a new user with an email of its own and returns its user_id. */
    static String newUser(String name) throws IOException, JSONException {
        return post("/api/user/register", new JSONObject().put("name", name)
                .put("email", "u" + System.nanoTime() + "@example.com").put("password", "pw12345")).getString("user_id");
    }

    static final String CART_URL = "https://shop.example/wp-json/wc/v2/cart/";

    /** The app's Retrofit cart calls with its cookie interceptors: the cart session of this test. */
    static <T> T cartApi(Class<T> api) {
        Context app = RuntimeEnvironment.getApplication();
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new AddCookiesInterceptor(app))
                .addInterceptor(new ReceivedCookiesInterceptor(app)).build();
        return new Retrofit.Builder().baseUrl(CART_URL).client(client)
                .addConverterFactory(GsonConverterFactory.create()).build().create(api);
    }

    static <T> T call(Call<T> call) {
        try {
            return call.execute().body();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
