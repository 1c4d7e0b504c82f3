/*
 * Presents sign-in and sign-up pages in a ViewPager, and manages the static Util flags that tell
 * BottomMain what to show afterwards. When opened with the showBack extra, it sets
 * shouldOpenProfile from finishOnly. Leaving by back button or back press resets all four flags,
 * so an abandoned login leaves no pending navigation behind.
 */
package com.app.gmcollin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.app.gmcollin.Fragment.SignInFragment;
import com.app.gmcollin.Fragment.SignUpFragment;
import com.app.gmcollin.Utility.BaseActivity;
import com.app.gmcollin.Utility.Util;

public class LoginOrRegister extends AppCompatActivity {

    ViewPager mPager;
    SliderPagerAdapter mPagerAdapter;
    ImageButton backBtn;
    Button skip;
    private static final int NUM_ITEMS = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_or_register);

        backBtn = findViewById(R.id.backBtn);
        mPager = findViewById(R.id.pager);
        skip = findViewById(R.id.skip);

        mPagerAdapter = new SliderPagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);

        // Without showBack, the screen keeps its skip button and leaves the Util flags untouched.
        // With it, finishOnly, set by BottomMain's sign-out entry, turns off shouldOpenProfile.
        // The toast appears only when the profile is due to open.
        if (getIntent().getBooleanExtra("showBack", false)) {
            backBtn.setVisibility(View.VISIBLE);
            skip.setVisibility(View.GONE);
            Util.shouldOpenProfile = !Util.finishOnly;
            if (Util.shouldOpenProfile)
                Toast.makeText(this, "Please login to see details", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {

        // Skip needs a connection. It finishes this screen before starting a fresh BottomMain.
        skip.setOnClickListener(v -> {
            if (BaseActivity.isInternetAvailable(this)) {
                finish();
                startActivity(new Intent(this, BottomMain.class));
            } else {
                Util.alertDialogShow(this, getString(R.string.networkMsg));
            }
        });

        super.onResume();
    }

    /**
     * The handler takes a View, which is the signature Android requires for an onClick attribute
     * in a layout.
     */
    public void backFromLogin(View view) {
        Util.shouldOpenProfile = false;
        Util.finishOnly = false;
        Util.showOrder = false;
        Util.shouldReload = false;
        finish();
    }

    @Override
    public void onBackPressed() {
        Util.shouldOpenProfile = false;
        Util.finishOnly = false;
        Util.showOrder = false;
        Util.shouldReload = false;
        super.onBackPressed();
    }

    /**
     * Position 0 is sign-in, and any other position is sign-up. A new fragment is created per
     * call; FragmentPagerAdapter asks for it only when no fragment for that position exists yet.
     */
    public class SliderPagerAdapter extends FragmentPagerAdapter {

        SliderPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return new SignInFragment();
            } else {
                return new SignUpFragment();
            }
        }

        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

    }
}
