/*
 * Shows the profile pager and restyles the activity's bottom bar so Profile looks selected.
 * onCreateView finds the four bar tabs in the activity, colors them, sets up the pager and updates
 * the shared Util flags. onViewCreated then wires Home, Cart and Search to replace the root
 * container. Util.showingFragmentName is set while the view exists and cleared in onDestroyView.
 */
package com.app.gmcollin.Fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.gmcollin.Adapter.ProfilePager;
import com.app.gmcollin.R;
import com.app.gmcollin.Utility.Util;

/**
 * The profile: ProfilePager's four tabs. It opens on My Orders when Util.showOrder is set, and
 * reports itself in Util.showingFragmentName while shown.
 */
public class ProfileFragment extends Fragment {

    /** The last profile tab fragment that was left (SavedAddressTabFragment sets it). */
    public static String TAG_PROFILE = "";
    TabLayout mTabLayout;
    ViewPager mPager;
    LinearLayout home, cart, search, profile;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profile_fragment, container, false);

        if (getActivity() != null) {
            home = getActivity().findViewById(R.id.home);
            cart = getActivity().findViewById(R.id.cart);
            search = getActivity().findViewById(R.id.search);
            profile = getActivity().findViewById(R.id.profile);
            // tabs and texts are matched by index, so both arrays must list the tabs in the same
            // order.
            LinearLayout[] tabs = {home, cart, search, profile};
            int[] texts = {R.id.txtHome, R.id.txtCart, R.id.txtSearch, R.id.txtProfile};
            for (int i = 0; i < tabs.length; i++) {
                boolean selected = tabs[i] == profile;
                TextView text = getActivity().findViewById(texts[i]);
                // For profile, selected is true, giving a primary background with white text and
                // icon. The other three tabs get bg_color with gray text and icon.
                tabs[i].setBackgroundColor(getResources().getColor(selected ? R.color.colorPrimary : R.color.bg_color));
                text.setTextColor(getResources().getColor(selected ? R.color.white : R.color.default_gray));
                Util.setTextViewDrawableColor(text, selected ? R.color.white : R.color.default_gray);
            }
        }

        mTabLayout = view.findViewById(R.id.profileTabs);
        mPager = view.findViewById(R.id.profilePager);
        // The child fragment manager is used because the tab pages are nested inside this
        // fragment.
        mPager.setAdapter(new ProfilePager(getChildFragmentManager()));
        mTabLayout.setupWithViewPager(mPager);
        // Item 1 is the second tab, My Orders. Otherwise the pager stays on item 0.
        if (Util.showOrder)
            mPager.setCurrentItem(1);

        // the request to open the profile has been met
        Util.shouldOpenProfile = false;
        Util.showingFragmentName = "ProfileTabFragment";
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Runs after onCreateView, which looked these tabs up. Profile gets no listener here.
        home.setOnClickListener(v -> loadFragment(new HomeFragment()));
        cart.setOnClickListener(v -> loadFragment(new CartFragment()));
        search.setOnClickListener(v -> loadFragment(new SearchFragment()));
        super.onViewCreated(view, savedInstanceState);
    }

    private void loadFragment(Fragment fragment) {
        if (getFragmentManager() != null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // The swap replaces this fragment without adding it to the back stack.
            transaction.replace(R.id.root_container, fragment);
            transaction.commit();
        }
    }

    @Override
    public void onDestroyView() {
        // Cleared so Util no longer names this screen once its view is gone.
        Util.showingFragmentName = "";
        super.onDestroyView();
    }
}
