/*
 * Hosts the checkout flow inside a TabLayout whose shipping, payment and confirm tabs cannot be
 * switched by tapping, and always opens on the shipping step in container_fragment.
 */
package com.app.gmcollin;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabItem;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.app.gmcollin.Fragment.ShippingFragment;
import com.app.gmcollin.Utility.Util;

public class CheckoutActivity extends AppCompatActivity {

    TabLayout mTabLayout;
    TabItem mShippingTab, mPaymentTab, mConfirmTab;
    ImageButton back;

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checkout_activity);

        mTabLayout = findViewById(R.id.tab_checkout);
        mShippingTab = findViewById(R.id.shipping_tab);
        mPaymentTab = findViewById(R.id.payment_tab);
        mConfirmTab = findViewById(R.id.confirm_tab);
        back = findViewById(R.id.back);

        // consume touches so the tabs cannot be switched by tapping
        LinearLayout tabStrip = (LinearLayout) mTabLayout.getChildAt(0);
        for(int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setOnTouchListener((view, motionEvent) -> true);
        }

        loadFragment(new ShippingFragment());
    }

    @Override
    protected void onResume() {

        // The listener is set on every resume. Each time it replaces the previous one, so it is
        // never attached twice.
        back.setOnClickListener(v -> {
            Util.goBack(this);
        });

        super.onResume();
    }

    /**
     * replace with no back stack entry. Back navigation is handled through Util.goBack, not
     * through fragment history.
     */
    private void loadFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.container_fragment, fragment);
        fragmentTransaction.commit();
    }


}
