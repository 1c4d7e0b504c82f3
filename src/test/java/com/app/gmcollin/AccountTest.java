/*
 * Robolectric tests that drive the login, storefront and profile screens by building activities
 * and clicking real views. They wait with TestSupport.waitFor for answers from a server that the
 * tests also call directly through TestSupport.post. Because Util's flags and checkout strings are
 * static, each test starts from a reset, then checks how clicks change those flags and the
 * settPrefs preferences. Screen changes are read through nextStarted, which gives the next started
 * intent or null, and AppStartTest.shown, which gives the fragment on display.
 */
package com.app.gmcollin;

import static com.app.gmcollin.TestSupport.latestAlertMessage;
import static com.app.gmcollin.TestSupport.waitForAlert;
import static com.app.gmcollin.TestSupport.nextStarted;
import static com.app.gmcollin.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.gmcollin.Fragment.HomeFragment;
import com.app.gmcollin.Fragment.ProfileFragment;
import com.app.gmcollin.Fragment.ProfileTabFragment;
import com.app.gmcollin.Fragment.SignInFragment;
import com.app.gmcollin.Fragment.SignUpFragment;
import com.app.gmcollin.Utility.Util;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign in / sign up, profile, account details and change password, sign out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() throws Exception {
        // Static state survives from one test to the next in the same process, so both resets run
        // before every test.
        TestSupport.resetUtil();
        ProfileFragment.TAG_PROFILE = "";
    }

    @Test
    public void signInFromProfileTabOpensFreshStorefrontOnProfile() {
        BottomMain main = Robolectric.buildActivity(BottomMain.class).setup().get();
        waitFor(() -> AppStartTest.shown(main) instanceof HomeFragment);
        main.findViewById(R.id.profile).performClick();
        // Builds the login screen from the very intent BottomMain started, as the system would.
        LoginOrRegister login = Robolectric.buildActivity(LoginOrRegister.class, nextStarted(main)).setup().get();
        assertTrue(Util.shouldOpenProfile);
        assertEquals("Please login to see details", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, login.findViewById(R.id.backBtn).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.skip).getVisibility());

        View page = page(login, SignInFragment.class);
        ((EditText) page.findViewById(R.id.email)).setText("jane@example.com");
        ((EditText) page.findViewById(R.id.password)).setText("secret1");
        page.findViewById(R.id.signIn).performClick();
        // Finishing shows that the asynchronous login answer arrived and was handled.
        waitFor(login::isFinishing);

        assertEquals("1", prefs().getString("user_id", ""));
        assertEquals("Jane Doe", prefs().getString("name", ""));
        Intent next = nextStarted(login);
        assertEquals(BottomMain.class.getName(), next.getComponent().getClassName());
        // NEW_TASK together with CLEAR_TASK removes the old storefront from the back stack.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        BottomMain fresh = Robolectric.buildActivity(BottomMain.class, next).setup().get();
        waitFor(() -> AppStartTest.shown(fresh) != null);
        assertTrue(AppStartTest.shown(fresh) instanceof ProfileFragment);
        assertFalse(Util.shouldOpenProfile);
    }

    /**
     * While signed out, drawer group 3 is the sign-in entry. It raises finishOnly and asks for a
     * back button. After a successful sign-up the login screen then only finishes, starting
     * nothing, and the flag is lowered again.
     */
    @Test
    public void drawerSignInWithNewAccountSignsUpAndOnlyFinishes() {
        BottomMain main = storefront();
        clickDrawerGroup(main, 3);
        assertTrue(Util.finishOnly);
        Intent intent = nextStarted(main);
        assertEquals(LoginOrRegister.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("showBack", false));

        LoginOrRegister login = Robolectric.buildActivity(LoginOrRegister.class, intent).setup().get();
        assertFalse(Util.shouldOpenProfile);
        assertNull(ShadowToast.getTextOfLatestToast());
        // A nanoTime-based address differs on every run, so registration never clashes with an
        // earlier account.
        String email = "u" + System.nanoTime() + "@example.com";
        View page = page(login, SignUpFragment.class);
        ((EditText) page.findViewById(R.id.name)).setText("New Buyer");
        ((EditText) page.findViewById(R.id.email)).setText(email);
        ((EditText) page.findViewById(R.id.password)).setText("pw12345");
        page.findViewById(R.id.signUp).performClick();
        waitFor(login::isFinishing);

        String userId = prefs().getString("user_id", "");
        assertFalse(userId.isEmpty());
        // A new account must get an id other than the seeded account's 1.
        assertFalse("1".equals(userId));
        assertEquals(email, prefs().getString("email", ""));
        assertEquals("New Buyer", prefs().getString("name", ""));
        assertNull(nextStarted(login));
        assertFalse(Util.finishOnly);
    }

    /**
     * Four refusals in turn. The server refuses a wrong password and an email already in use. The
     * form refuses a whitespace-only name and an empty password. With no network, the request is
     * not sent. None of them signs the user in or leaves the screen.
     */
    @Test
    public void refusedOrIncompleteFormsShowMessageAndKeepUserSignedOut() {
        LoginOrRegister login = Robolectric.buildActivity(LoginOrRegister.class).setup().get();
        View in = page(login, SignInFragment.class);
        View up = page(login, SignUpFragment.class);

        ((EditText) in.findViewById(R.id.email)).setText("jane@example.com");
        ((EditText) in.findViewById(R.id.password)).setText("wrong-password");
        in.findViewById(R.id.signIn).performClick();
        assertEquals("Invalid email or password", waitForAlert());

        ((EditText) up.findViewById(R.id.name)).setText("Someone Else");
        ((EditText) up.findViewById(R.id.email)).setText("JANE@example.com");
        ((EditText) up.findViewById(R.id.password)).setText("pw12345");
        up.findViewById(R.id.signUp).performClick();
        assertEquals("Email already registered", waitForAlert());

        // a blank field is refused before any request
        ((EditText) up.findViewById(R.id.name)).setText("   ");
        up.findViewById(R.id.signUp).performClick();
        // Read at once with latestAlertMessage, not waited for, because these refusals come before
        // any request.
        assertEquals(login.getString(R.string.required_msg), latestAlertMessage());
        ((EditText) in.findViewById(R.id.password)).setText("");
        in.findViewById(R.id.signIn).performClick();
        assertEquals(login.getString(R.string.required_msg), latestAlertMessage());

        // From here on, the connectivity check reports no network, so even the correct password
        // stops at the network message.
        TestSupport.offline();
        ((EditText) in.findViewById(R.id.password)).setText("secret1");
        in.findViewById(R.id.signIn).performClick();
        assertEquals(login.getString(R.string.networkMsg), latestAlertMessage());

        assertFalse(login.isFinishing());
        // An empty user_id is the signed-out state.
        assertEquals("", prefs().getString("user_id", ""));
        assertNull(nextStarted(login));
    }

    /**
     * Without showBack, the back button is hidden and Skip opens the storefront and finishes,
     * leaving finishOnly as it was; offline, Skip shows the network message and stays. With
     * showBack, both the system back and the back button lower all four flags and finish.
     */
    @Test
    public void skipOpensStorefrontAndBackResetsTheFlags() {
        LoginOrRegister login = Robolectric.buildActivity(LoginOrRegister.class).setup().get();
        assertEquals(View.GONE, login.findViewById(R.id.backBtn).getVisibility());
        Util.finishOnly = true;
        login.findViewById(R.id.skip).performClick();
        assertTrue(login.isFinishing());
        assertEquals(BottomMain.class.getName(), nextStarted(login).getComponent().getClassName());
        assertTrue("Skip leaves the flags alone", Util.finishOnly);

        LoginOrRegister offline = Robolectric.buildActivity(LoginOrRegister.class).setup().get();
        // Goes offline only after the screen is built, so just the Skip tap sees no network.
        TestSupport.offline();
        offline.findViewById(R.id.skip).performClick();
        assertEquals(offline.getString(R.string.networkMsg), latestAlertMessage());
        assertFalse(offline.isFinishing());

        Intent withBack = new Intent(RuntimeEnvironment.getApplication(), LoginOrRegister.class).putExtra("showBack", true);
        LoginOrRegister pressed = Robolectric.buildActivity(LoginOrRegister.class, withBack).setup().get();
        raiseFlags();
        pressed.onBackPressed();
        assertFlagsDown();
        assertTrue(pressed.isFinishing());

        LoginOrRegister button = Robolectric.buildActivity(LoginOrRegister.class, withBack).setup().get();
        raiseFlags();
        button.findViewById(R.id.backBtn).performClick(); // android:onClick="backFromLogin"
        assertFlagsDown();
        assertTrue(button.isFinishing());
    }

    /**
     * Signed in as user 1, the profile shows four titled tabs, opens on page 0 and records
     * ProfileTabFragment as shown. Drawer group 1 keeps the same fragment object while the profile
     * is up. After going back to Home, it opens the profile again on page 0 and lowers showOrder
     * even when that flag was raised.
     */
    @Test
    public void profileTabAndAccountDetailsShowFourTabsAndReportTheProfile() {
        TestSupport.signIn("1");
        BottomMain main = storefront();
        main.findViewById(R.id.profile).performClick();
        waitFor(() -> AppStartTest.shown(main) instanceof ProfileFragment);
        TabLayout tabs = main.findViewById(R.id.profileTabs);
        assertEquals(4, tabs.getTabCount());
        String[] titles = {"Profile", "My Orders", "Wishlist", "Saved Address"};
        for (int i = 0; i < 4; i++) assertEquals(titles[i], String.valueOf(tabs.getTabAt(i).getText()));
        assertEquals(0, ((ViewPager) main.findViewById(R.id.profilePager)).getCurrentItem());
        assertEquals("ProfileTabFragment", Util.showingFragmentName);

        // Account Details while the profile is shown keeps the same fragment
        Fragment shownProfile = AppStartTest.shown(main);
        clickDrawerGroup(main, 1);
        // Compares identity, so the check fails if a new fragment of the same type replaced it.
        assertTrue(AppStartTest.shown(main) == shownProfile);

        main.onBackPressed();
        waitFor(() -> AppStartTest.shown(main) instanceof HomeFragment);
        assertEquals("", Util.showingFragmentName);

        Util.showOrder = true;
        clickDrawerGroup(main, 1);
        waitFor(() -> AppStartTest.shown(main) instanceof ProfileFragment);
        assertFalse(Util.showOrder);
        assertEquals(0, ((ViewPager) main.findViewById(R.id.profilePager)).getCurrentItem());
        assertEquals("ProfileTabFragment", Util.showingFragmentName);
        // Everything here happens as fragments inside BottomMain; no activity is started.
        assertNull(nextStarted(main));
    }

    /**
     * A showOrder extra on the start intent opens the profile on page 1, My Orders.
     */
    @Test
    public void showOrderOpensProfileOnMyOrders() {
        TestSupport.signIn("1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BottomMain.class).putExtra("showOrder", true);
        BottomMain main = Robolectric.buildActivity(BottomMain.class, intent).setup().get();
        waitFor(() -> AppStartTest.shown(main) instanceof ProfileFragment);
        ViewPager pager = main.findViewById(R.id.profilePager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("My Orders", String.valueOf(pager.getAdapter().getPageTitle(pager.getCurrentItem())));
    }

    /**
     * Registers a fresh account directly on the server and writes its id, name and email into
     * settPrefs as sign-in would. The password change can then be checked by logging in with the
     * new and the old password.
     */
    @Test
    public void accountDetailsListUserAndChangePasswordReachesServer() throws Exception {
        String email = "u" + System.nanoTime() + "@example.com";
        JSONObject user = TestSupport.post("/api/user/register", new JSONObject().put("name", "Pat Change").put("email", email).put("password", "old123"));
        prefs().edit().putString("user_id", user.getString("user_id")).putString("name", "Pat Change")
                .putString("email", email).commit();

        BottomMain main = storefront();
        main.findViewById(R.id.profile).performClick();
        waitFor(() -> AppStartTest.shown(main) instanceof ProfileFragment);
        ListView list = main.findViewById(R.id.profileList);
        // Three rows are expected, in this order: name, email, Change Password.
        waitFor(() -> list.getChildCount() == 3);
        assertEquals("Pat Change", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals(email, ((TextView) list.getChildAt(1)).getText().toString());
        assertEquals("Change Password", ((TextView) list.getChildAt(2)).getText().toString());

        list.getChildAt(2).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        EditText box = dialog.findViewById(R.id.txtBox);
        box.setText("  ");
        dialog.findViewById(R.id.updateBtn).performClick();
        // A blank password puts the required message on the box itself. The same dialog stays the
        // latest one, so nothing new was opened and no request was made.
        assertEquals(main.getString(R.string.required_msg), String.valueOf(box.getError()));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == dialog);

        box.setText("new456");
        dialog.findViewById(R.id.updateBtn).performClick();
        assertEquals("Password changed successfully", waitForAlert());
        // Checked straight on the server: the new password is accepted and the old one refused.
        assertEquals("Yes", TestSupport.post("/api/user/login", new JSONObject().put("email", email).put("password", "new456")).getString("status"));
        assertEquals("No", TestSupport.post("/api/user/login", new JSONObject().put("email", email).put("password", "old123")).getString("status"));
    }

    /**
     * Going offline after the dialog opens means the connectivity check stops the Update tap.
     */
    @Test
    public void changePasswordOfflineShowsNetworkMessage() {
        TestSupport.signIn("1");
        BottomMain main = storefront();
        main.findViewById(R.id.profile).performClick();
        waitFor(() -> AppStartTest.shown(main) instanceof ProfileFragment);
        ListView list = main.findViewById(R.id.profileList);
        waitFor(() -> list.getChildCount() == 3);
        list.getChildAt(2).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.txtBox)).setText("never-sent");
        TestSupport.offline();
        dialog.findViewById(R.id.updateBtn).performClick();
        assertEquals(main.getString(R.string.networkMsg), latestAlertMessage());
    }

    /**
     * While signed in, drawer group 3 signs out. It empties settPrefs entirely and clears the
     * checkout strings set here. It does not raise finishOnly, starts no activity and returns to
     * Home; the next Profile tap then asks for sign-in.
     */
    @Test
    public void signOutClearsUserAndCheckoutFieldsAndLeavesProfile() {
        TestSupport.signIn("1");
        Util.billFirstName = "Jane";
        Util.billEmail = "jane@example.com";
        Util.shipAddress = "1 Main St";
        Util.countryCode = "US";
        Util.stateCode = "CA";
        BottomMain main = storefront();
        main.findViewById(R.id.profile).performClick();
        waitFor(() -> AppStartTest.shown(main) instanceof ProfileFragment);

        clickDrawerGroup(main, 3);
        waitFor(() -> AppStartTest.shown(main) instanceof HomeFragment);
        assertEquals("", prefs().getString("user_id", ""));
        assertTrue(prefs().getAll().isEmpty());
        // The concatenation is empty only if all five fields are empty.
        assertEquals("", Util.billFirstName + Util.billEmail + Util.shipAddress + Util.countryCode + Util.stateCode);
        assertFalse(Util.finishOnly);
        assertNull(nextStarted(main));

        // signed out now: Profile asks to sign in
        main.findViewById(R.id.profile).performClick();
        assertEquals(LoginOrRegister.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    // ---- helpers

    private static BottomMain storefront() {
        // Ready means the drawer has its adapter and Home is shown; the drawer helpers below need
        // both.
        BottomMain main = Robolectric.buildActivity(BottomMain.class).setup().get();
        ExpandableListView menu = main.findViewById(R.id.list_sliderMenu);
        waitFor(() -> menu.getExpandableListAdapter() != null && AppStartTest.shown(main) instanceof HomeFragment);
        return main;
    }

    /** Clicks a drawer group as a tap on its row does. */
    private static void clickDrawerGroup(BottomMain main, int group) {
        ExpandableListView menu = main.findViewById(R.id.list_sliderMenu);
        // Converts the group to its flat position in the list, which counts any expanded children
        // above it.
        int flat = menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        // getChildAt counts only rows on screen, hence the offset by the first visible position; a
        // group scrolled out of view gives null.
        View row = menu.getChildAt(flat - menu.getFirstVisiblePosition());
        menu.performItemClick(row, flat, menu.getItemIdAtPosition(flat));
        waitFor(() -> true);
    }

    /** The root view of the login pager's page holding the given fragment. */
    private static View page(FragmentActivity activity, Class<? extends Fragment> type) {
        // Waits until the fragment is attached and its view has been created, since the pager adds
        // its pages after setup.
        waitFor(() -> find(activity, type) != null && find(activity, type).getView() != null);
        return find(activity, type).getView();
    }

    private static Fragment find(FragmentActivity activity, Class<? extends Fragment> type) {
        // Returns the first attached fragment of the given type or a subtype, or null when there
        // is none.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        return null;
    }

    private static SharedPreferences prefs() {
        // The same preferences file that Util.getUserList reads the user id from.
        return RuntimeEnvironment.getApplication().getSharedPreferences("settPrefs", Context.MODE_PRIVATE);
    }

    /**
     * Raises all four flags at once, so a single assertion can show that back lowered each of
     * them.
     */
    private static void raiseFlags() {
        Util.shouldOpenProfile = true;
        Util.finishOnly = true;
        Util.showOrder = true;
        Util.shouldReload = true;
    }

    private static void assertFlagsDown() {
        assertFalse(Util.shouldOpenProfile || Util.finishOnly || Util.showOrder || Util.shouldReload);
    }

}
