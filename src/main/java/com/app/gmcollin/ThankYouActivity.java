/*
 * Shown after an order is placed, and offers two ways back into BottomMain: continue shopping, or
 * open the orders view. Order tracking needs a stored "user_id" in the "settPrefs" preferences;
 * without one an alert is shown. The back key is replaced with a return to BottomMain.
 */
package com.app.gmcollin;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;

import com.app.gmcollin.Utility.Util;

public class ThankYouActivity extends AppCompatActivity {

	// Variable
	Button continueShopping;
	Button mTrackOrder;
	SharedPreferences preferences;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.thankyou_activity);
		continueShopping = findViewById(R.id.goToShop);
		mTrackOrder = findViewById(R.id.trackOrder);
		// Mode 0 is MODE_PRIVATE. The same "settPrefs" file is read for user_id when tracking is
		// tapped.
		preferences = getSharedPreferences("settPrefs", 0);
	}

	@Override
	protected void onResume() {
		continueShopping.setOnClickListener(v -> {
			Intent intent = new Intent(this, BottomMain.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		});

		mTrackOrder.setOnClickListener(v -> {
			// A missing or blank user_id shows an alert instead of opening the orders view.
			if (preferences.getString("user_id", "").trim().isEmpty())
				Util.alertDialogShow(ThankYouActivity.this, "Please check the mail");
			else
			{
				Intent intent = new Intent(this, BottomMain.class);
				// Starts BottomMain in a fresh task with the "showOrder" flag, clearing every
				// activity in the current task.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.putExtra("showOrder",true);
				startActivity(intent);
			}
		});
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed() is not called. CLEAR_TOP brings back an existing BottomMain and
		// closes the activities above it in the task.
		Intent intent = new Intent(this, BottomMain.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
}
