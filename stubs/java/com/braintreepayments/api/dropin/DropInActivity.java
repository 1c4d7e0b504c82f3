/*
 * Stand-in for the payment provider's drop-in screen. No payment can be made here: it always
 * answers unpaid (RESULT_CANCELED) and closes.
 */
package com.braintreepayments.api.dropin;

import android.app.Activity;
import android.os.Bundle;

public class DropInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
