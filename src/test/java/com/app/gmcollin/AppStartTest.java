/*
 * Drives the welcome screen and the main storefront activity under Robolectric. It checks the
 * banner pager, the start button online and offline, the drawer menu, the home list, the bottom
 * tabs and what happens to the progress dialog when the activity is torn down. Each test builds
 * its activity fresh after setUp. Started screens are never run: the intents handed to
 * startActivity are read back with nextStarted. Asynchronous loads are awaited with waitFor on a
 * view condition, so every read of an adapter or view holder comes after the matching wait.
 */
package com.app.gmcollin;

import static com.app.gmcollin.TestSupport.latestAlertMessage;
import static com.app.gmcollin.TestSupport.nextStarted;
import static com.app.gmcollin.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.app.gmcollin.Fragment.CartFragment;
import com.app.gmcollin.Fragment.HomeFragment;
import com.app.gmcollin.Fragment.SearchFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Start and storefront. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Runs before every test so shared utility state cannot carry over; the offline case below
     * sets its own state after this reset.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.resetUtil();
    }

    @Test
    public void welcomeShowsBannerAndStartOpensStorefront() {
        // setup() takes the activity through create, start and resume, so the pager adapter and
        // tab visibility are already bound when read.
        Welcome activity = Robolectric.buildActivity(Welcome.class).setup().get();
        // With a single banner page, the tab strip is expected to be GONE.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.welcome_pager)).getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.tab_layout).getVisibility());

        activity.findViewById(R.id.start).performClick();

        // Only the target class of the intent is checked; the storefront itself is not launched
        // here.
        assertEquals(BottomMain.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startOfflineShowsNetworkMessage() {
        Welcome activity = Robolectric.buildActivity(Welcome.class).setup().get();
        // Going offline after setup means the network check happens at click time, not while the
        // screen was built.
        TestSupport.offline();

        activity.findViewById(R.id.start).performClick();

        assertEquals(activity.getString(R.string.networkMsg), latestAlertMessage());
        // The offline branch shows the network alert instead of navigating, so no intent was
        // started.
        assertNull(nextStarted(activity));
    }

    @Test
    public void storefrontFillsDrawerAndHomeAndSwitchesTabs() {
        BottomMain activity = Robolectric.buildActivity(BottomMain.class).setup().get();
        ExpandableListView menu = activity.findViewById(R.id.list_sliderMenu);
        // The drawer adapter is attached only after an asynchronous load, so reading it before
        // this wait would see null.
        waitFor(() -> menu.getExpandableListAdapter() != null);

        ExpandableListAdapter drawer = menu.getExpandableListAdapter();
        // Four groups, the last being the sign-in entry; group 0 starts expanded, and its two
        // children are the categories that CatalogueTest opens by flat position.
        assertEquals(4, drawer.getGroupCount());
        assertEquals("Sign in / Sign out", drawer.getGroup(3));
        assertTrue(menu.isGroupExpanded(0));
        assertEquals(2, drawer.getChildrenCount(0));
        assertEquals("Skin Care", drawer.getChild(0, 0));
        assertEquals("Body Care", drawer.getChild(0, 1));

        RecyclerView home = activity.findViewById(R.id.homeList);
        // Position 0 is the header holding the image slider and position 1 the first product, so
        // the wait needs more than one item and the second row laid out before either holder is
        // read.
        waitFor(() -> home.getAdapter().getItemCount() > 1 && home.findViewHolderForAdapterPosition(1) != null);
        ViewPager header = home.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageSlider);
        assertEquals(1, header.getAdapter().getCount());
        // best sellers, most sold first
        View first = home.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Vitamin C Serum", ((TextView) first.findViewById(R.id.nameOfProduct)).getText().toString());
        // The product image is tapped, not the whole row; the product id travels as a string
        // extra, "102" for the top seller.
        first.findViewById(R.id.image).performClick();
        Intent details = nextStarted(activity);
        assertEquals(ProductDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("102", details.getStringExtra("product_id"));

        activity.findViewById(R.id.cart).performClick();
        // Tab switches replace the fragment in root_container and the fragment manager commits
        // asynchronously, hence a wait rather than an immediate check; back returns to Home each
        // time.
        waitFor(() -> shown(activity) instanceof CartFragment);
        activity.onBackPressed();
        waitFor(() -> shown(activity) instanceof HomeFragment);
        activity.findViewById(R.id.search).performClick();
        waitFor(() -> shown(activity) instanceof SearchFragment);
        activity.onBackPressed();
        waitFor(() -> shown(activity) instanceof HomeFragment);

        // signed out, Profile asks to sign in
        activity.findViewById(R.id.profile).performClick();
        // The login screen is started with the showBack extra set to true.
        Intent login = nextStarted(activity);
        assertEquals(LoginOrRegister.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("showBack", false));
    }

    @Test
    public void storefrontClosedWhileDrawerLoadsLeavesNoProgressDialog() {
        // create() alone stops before start and resume, with the drawer request still in flight
        // and its progress dialog open; destroy must close that dialog.
        ActivityController<BottomMain> main = Robolectric.buildActivity(BottomMain.class).create();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        main.destroy();
        assertFalse(progress.isShowing());
    }

    /**
     * Returns whichever fragment now occupies root_container; CatalogueTest reuses it to tell
     * Home, Cart and Search apart.
     */
    static Fragment shown(BottomMain activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.root_container);
    }
}
