/*
 * Supplies the four profile tabs, creating a new fragment for each page index and giving it a
 * fixed title. FragmentStatePagerAdapter calls getItem whenever a page is needed.
 */
package com.app.gmcollin.Adapter;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.app.gmcollin.Fragment.MyOrderTabFragment;
import com.app.gmcollin.Fragment.ProfileTabFragment;
import com.app.gmcollin.Fragment.SavedAddressTabFragment;
import com.app.gmcollin.Fragment.WishlistTabFragment;

public class ProfilePager extends FragmentStatePagerAdapter {
    /**
     * The order must match the switch in getItem, and the array length also sets the page count.
     */
    private String tabTitles[] = new String[]{"Profile", "My Orders", "Wishlist","Saved Address"};
    public ProfilePager(FragmentManager manager) {
        super(manager);
    }

    @Override
    @Nullable
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }

    @Override
    public Fragment getItem(int i) {
        switch (i) {
            case 0:
                return new ProfileTabFragment();
            case 1:
                return new MyOrderTabFragment();
            case 2:
                return new WishlistTabFragment();
            case 3:
                return new SavedAddressTabFragment();
        }
        // Reached only for indexes outside 0–3, which the count from getCount keeps the pager from
        // requesting.
        return null;
    }

    @Override
    public int getCount() {
        return tabTitles.length;
    }
}
