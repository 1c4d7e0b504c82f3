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
import android.widget.TextView;

import com.app.gmcollin.Utility.Util;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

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

    /** Waits for a new alert (Util.alertDialogShow) and returns its message. */
    static String waitForAlert() {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && ShadowAlertDialog.getLatestAlertDialog() != null);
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
}
