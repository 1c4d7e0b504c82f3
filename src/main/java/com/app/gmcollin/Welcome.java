/*
 * The first screen: it shows a banner pager and a start button that opens BottomMain only when a
 * network connection is available. The pager gets one drawable, so its tab indicator is hidden.
 * Creating the screen also clears the request queue's cache held by AppController.
 */
package com.app.gmcollin;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.app.gmcollin.Adapter.WelcomePagerAdapter;
import com.app.gmcollin.Utility.BaseActivity;
import com.app.gmcollin.Utility.Util;

import java.util.ArrayList;
import java.util.Collections;

public class Welcome extends AppCompatActivity {

	// Widgets
	Button start;
	ViewPager welcomePager;
	SharedPreferences preferences;
	ArrayList<Integer> mResources;
	TabLayout tabWelcome;
	WelcomePagerAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);

		preferences = getSharedPreferences("settPrefs", 0);

		welcomePager = findViewById(R.id.welcome_pager);
		tabWelcome = findViewById(R.id.tab_layout);
		start = findViewById(R.id.start);

		mResources = new ArrayList<>();
		// Adding the resources in the arraylist
		mResources.addAll(Collections.singletonList(R.drawable.banner_new));

		// Page dots are pointless for a single page, so the tab strip is hidden when only one
		// resource is added.
		if (mResources.size() == 1)
			tabWelcome.setVisibility(View.GONE);

		mAdapter = new WelcomePagerAdapter(this, mResources);

		welcomePager.setAdapter(mAdapter);
		tabWelcome.setupWithViewPager(welcomePager, true);

		// Empties the cache of the shared request queue, so later requests are not served from
		// cached responses.
		AppController.getInstance().getRequestQueue().getCache().clear();
	}

	@Override
	protected void onResume() {

		start.setOnClickListener(v -> {
			// Without a connection the user stays here and sees the network message. With one,
			// this screen is finished so back from BottomMain does not return to it.
			if (BaseActivity.isInternetAvailable(this)) {
				finish();
				startActivity(new Intent(this, BottomMain.class));
			} else
				Util.alertDialogShow(Welcome.this, getString(R.string.networkMsg));
		});
		super.onResume();
	}
}
