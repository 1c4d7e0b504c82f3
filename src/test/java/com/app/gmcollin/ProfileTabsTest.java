/*
 * Robolectric tests drive the profile screen of BottomMain (its orders, wishlist and saved-address
 * tabs), the SaveAddressActivity form its edit buttons start, and the ContactUs form reached from
 * the drawer menu. They check rendered rows, status colours, alerts, toasts and what the server
 * stores. Each test starts from statics reset in setUp, signs a user in through TestSupport, opens
 * BottomMain with the showOrder extra and may select another tab. It then polls with waitFor until
 * the asynchronous loads have settled before asserting. Forms are built from the Intent the
 * activity recorded as started, so they receive exactly the extras the tab sends.
 */
package com.app.gmcollin;

import static com.app.gmcollin.TestSupport.cartApi;
import static com.app.gmcollin.TestSupport.call;
import static com.app.gmcollin.TestSupport.latestAlertMessage;
import static com.app.gmcollin.TestSupport.nextStarted;
import static com.app.gmcollin.TestSupport.pick;
import static com.app.gmcollin.TestSupport.text;
import static com.app.gmcollin.TestSupport.waitFor;
import static com.app.gmcollin.TestSupport.waitForAlert;
import static com.app.gmcollin.TestSupport.waitForProgressDismissed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.app.gmcollin.Interfaces.AddToCart;
import com.app.gmcollin.Interfaces.OrderGenerator;
import com.app.gmcollin.ResponseAndInputClasses.OrderResponse;
import com.app.gmcollin.Fragment.ProfileFragment;
import com.app.gmcollin.Fragment.SavedAddressTabFragment;
import com.app.gmcollin.Utility.Util;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My orders, wishlist, saved addresses, contact us. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTabsTest {

    /**
     * Alert text after a billing save; the shipping save's alert is checked inline with its own
     * wording.
     */
    private static final String SAVED = "Billing address saved successfully";

    @Before
    public void setUp() throws Exception {
        // The statics below keep their values between tests in the same JVM, so each one is set
        // back here. The two placeholders are what the form shows when no country or state is
        // chosen, and a later test expects "Pick state" after a country change.
        TestSupport.resetUtil();
        SavedAddressTabFragment.needToRefresh = false;
        SavedAddressTabFragment.billing_country_name = SavedAddressTabFragment.shipping_country_name = "Pick country";
        SavedAddressTabFragment.billing_state_name = SavedAddressTabFragment.shipping_state_name = "Pick state";
        ProfileFragment.TAG_PROFILE = "";
    }

    @Test
    public void myOrdersTabListsUsersOrders() {
        // User "1" is the seeded account whose orders, wishlist and addresses the assertions below
        // expect.
        TestSupport.signIn("1");
        // With -1 no tab is clicked, so this shows where the showOrder extra alone lands.
        BottomMain activity = openProfile(-1);
        assertTrue(Util.showOrder);
        // Index 1 is My Orders; the wishlist is tab 2 and saved addresses tab 3.
        assertEquals(1, ((TabLayout) activity.findViewById(R.id.profileTabs)).getSelectedTabPosition());

        // rowWith scrolls the list, because the wanted order need not be in the first bound row.
        View row = rowWith(activity.findViewById(R.id.orderList), R.id.order_number, "Order id 1001");
        assertEquals("2026-11-02", text(row, R.id.date));
        TextView status = row.findViewById(R.id.status);
        assertEquals("Delivered", status.getText().toString());
        // Delivered orders are drawn in green; a new order below shows orange for Processing.
        assertEquals(ContextCompat.getColor(activity, R.color.green), status.getCurrentTextColor());
    }

    @Test
    public void freshUserHasEmptyTabsThenNewOrderShowsProcessingInOrange() throws Exception {
        // A newly created user has no orders and no wishlist, so both tabs hit their empty-result
        // path.
        String userId = TestSupport.newUser("Fresh Tester");
        TestSupport.signIn(userId);

        // "No orders found" and "Your wishlist is empty" leave the lists empty, with no alert
        BottomMain activity = openProfile(-1);
        RecyclerView orders = activity.findViewById(R.id.orderList);
        RecyclerView wishlist = activity.findViewById(R.id.wishlistList);
        // Both progress views going GONE means both loads have returned; the extra idle gives any
        // late alert time to appear before asserting there is none.
        waitFor(() -> progressOf(orders).getVisibility() == View.GONE && progressOf(wishlist).getVisibility() == View.GONE);
        idle(500);
        assertEquals(0, orders.getAdapter().getItemCount());
        assertEquals(0, wishlist.getAdapter().getItemCount());
        assertFalse(alertShowing());

        // an order of this user, placed through the shop's cart
        call(cartApi(AddToCart.class).sendProductDetails("106", "1"));
        // The last argument is the user id, which ties the order to this user's My Orders list.
        OrderResponse order = call(cartApi(OrderGenerator.class).sendUserDetails("Fresh", "", "", "f@example.com",
                "", "", "2 Side Road", "", "", "", "", "", "", "", "", "", "", "", "", "", userId));
        // Every non-digit is removed, so only the order number's digits remain; for example a
        // message "Order 57 placed" would give "57".
        String number = order.getMessage().replaceAll("\\D", "");

        // A fresh BottomMain fetches the orders again, so the new order must come from the server.
        BottomMain again = openProfile(-1);
        RecyclerView list = again.findViewById(R.id.orderList);
        // Layout runs after the adapter updates, so the test waits until the row is bound and not
        // just counted.
        waitFor(() -> list.getAdapter().getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Order id " + number, text(row, R.id.order_number));
        TextView status = row.findViewById(R.id.status);
        assertEquals("Processing", status.getText().toString());
        assertEquals(ContextCompat.getColor(again, R.color.orange), status.getCurrentTextColor());
    }

    @Test
    public void wishlistListsItemsAndAddToBagPutsProductInCart() {
        TestSupport.signIn("1");
        BottomMain activity = openProfile(2);
        RecyclerView list = activity.findViewById(R.id.wishlistList);
        // Waiting for the holder at position 1 ensures both rows are bound before either is read.
        waitFor(() -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(1) != null);

        View inStock = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Vitamin C Serum", text(inStock, R.id.productName));
        assertEquals("$42.00", text(inStock, R.id.orgPrice));
        assertStatus(inStock, "In stock", R.color.green, View.VISIBLE);
        View outOfStock = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Night Repair Moisturiser", text(outOfStock, R.id.productName));
        assertStatus(outOfStock, "Out of stock", R.color.red, View.GONE);
        // Binding the out-of-stock holder with position 0's data stands for a recycled row. The
        // next assertion shows that text, colour and button visibility are all reset, rather than
        // left over from the out-of-stock state.
        list.getAdapter().onBindViewHolder(list.findViewHolderForAdapterPosition(1), 0); // recycled for an in-stock item
        assertStatus(outOfStock, "In stock", R.color.green, View.VISIBLE);

        inStock.findViewById(R.id.addToBag).performClick();
        assertEquals("Product added to cart successfully", waitForAlert());
        // A successful add marks the cart for reloading, which is why the cart tab then shows the
        // product.
        assertTrue(Util.shouldReload);

        // the product is in this session's cart
        activity.findViewById(R.id.cart).performClick();
        waitFor(() -> activity.findViewById(R.id.cartList) != null);
        RecyclerView cart = activity.findViewById(R.id.cartList);
        waitFor(() -> cart.getAdapter() != null && cart.findViewHolderForAdapterPosition(0) != null);
        assertEquals(1, cart.getAdapter().getItemCount());
        View line = cart.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Vitamin C Serum", text(line, R.id.nameProduct));
        assertEquals("1", text(line, R.id.noOfItems));
    }

    @Test
    public void wishlistAddToBagOfflineShowsNetworkMessage() {
        TestSupport.signIn("1");
        BottomMain activity = openProfile(2);
        RecyclerView list = activity.findViewById(R.id.wishlistList);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        // The network is cut only after the list has loaded, so just the add-to-bag request meets
        // it.
        TestSupport.offline();

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.addToBag).performClick();

        assertEquals(activity.getString(R.string.networkMsg), latestAlertMessage());
        // The failed add leaves shouldReload false, so the cart is not marked for reloading.
        assertFalse(Util.shouldReload);
    }

    @Test
    public void savedAddressEditSavesCompanyKeepsStateAndTabRefreshes() throws Exception {
        TestSupport.signIn("1");
        // The controller is kept so the activity can be paused while the form runs and then
        // resumed.
        ActivityController<BottomMain> main = openProfileController(3);
        BottomMain activity = main.get();
        RecyclerView list = activity.findViewById(R.id.savedAddressList);
        waitFor(() -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(1) != null);
        View billing = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Billing Address", text(billing, R.id.typeOfAddress));
        assertEquals("Jane Doe", text(billing, R.id.personName));
        assertEquals("1 Main Street Apt 2, 90001", text(billing, R.id.address));
        assertEquals("5550100", text(billing, R.id.mobileNumber));
        View shipping = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Shipping Address", text(shipping, R.id.typeOfAddress));
        assertEquals("Jane Doe", text(shipping, R.id.personName));
        assertTrue(text(shipping, R.id.address).startsWith("5 Park Avenue"));

        billing.findViewById(R.id.edit).performClick();
        // Robolectric records started activities without launching them, so the form is built from
        // this Intent further down.
        Intent edit = nextStarted(activity);
        assertEquals(SaveAddressActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("Billing Address", edit.getStringExtra("addressType"));
        // state_key and state_value are parallel lists: index 1 holds "CA" and "California".
        assertEquals(Arrays.asList("AL", "CA", "NY", "TX"), edit.getStringArrayListExtra("state_key"));
        assertEquals("California", edit.getStringArrayListExtra("state_value").get(1));
        // Pausing here lets the later resume act like a return from the form, which triggers the
        // refresh.
        main.pause();

        // nanoTime makes the company unique, so the wait below cannot be satisfied by a value left
        // by an earlier run.
        String company = "Co " + System.nanoTime();
        try {
            SaveAddressActivity form = Robolectric.buildActivity(SaveAddressActivity.class, edit).setup().get();
            // The form loads its data behind a progress dialog; the fields are read only after it
            // closes.
            waitForProgressDismissed();
            assertEquals("Jane", text(root(form), R.id.fName));
            assertEquals("1 Main Street Apt 2", text(root(form), R.id.address));
            assertEquals("Los Angeles", text(root(form), R.id.txtCity));
            assertEquals("5550100", text(root(form), R.id.phnNumber));
            assertEquals("jane@example.com", text(root(form), R.id.mEmail));
            assertEquals("California", text(root(form), R.id.txtState));
            assertEquals("United States (US)", text(root(form), R.id.txtCountry));

            ((EditText) form.findViewById(R.id.companyName)).setText(company);
            form.findViewById(R.id.saveAddress).performClick();
            assertEquals(SAVED, waitForAlert());
            // The save raises needToRefresh; the resumed tab clears it once it has reloaded.
            assertTrue(SavedAddressTabFragment.needToRefresh);
            backButton(form).performClick();
            assertTrue(form.isFinishing());

            // back on the tab: it asks the server again
            main.resume();
            // The refresh stores the billing company in Util, which is how the test knows the
            // reload came back.
            waitFor(() -> company.equals(Util.billCompName));
            assertEquals("CA", Util.billStateCode);
            assertFalse(SavedAddressTabFragment.needToRefresh);

            // The stored address is read straight from the server, separate from what the app
            // shows.
            JSONObject stored = TestSupport.post("/api/location/SavedAddress", new JSONObject().put("user_id", "1")).getJSONObject("billing");
            assertEquals(company, stored.getString("billing_company"));
            assertEquals("CA", stored.getString("billing_state"));
            assertEquals("California", stored.getString("billing_state_name"));
            assertEquals("US", stored.getString("billing_country"));
        } finally {
            // the form joins address lines 1 and 2 into one: put the seeded split back
            TestSupport.post("/api/location/BillingAdrress", new JSONObject().put("user_id", "1").put("first_name", "Jane")
                    .put("last_name", "Doe").put("company", company).put("country", "US")
                    .put("address_1", "1 Main Street").put("address_2", "Apt 2").put("city", "Los Angeles")
                    .put("state", "CA").put("postcode", "90001").put("phone", "5550100")
                    .put("email", "jane@example.com"));
        }
    }

    @Test
    public void saveAddressValidatesCountryChangeBlankFieldOfflineAndGoesBack() {
        TestSupport.signIn("1");
        BottomMain activity = openProfile(3);
        RecyclerView list = activity.findViewById(R.id.savedAddressList);
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.edit).performClick();
        Intent edit = nextStarted(activity);
        assertEquals("Shipping Address", edit.getStringExtra("addressType"));

        SaveAddressActivity form = Robolectric.buildActivity(SaveAddressActivity.class, edit).setup().get();
        waitForProgressDismissed();
        assertEquals("New York", text(root(form), R.id.txtState));
        // The shipping form hides phone and email, which the billing form above fills in.
        assertEquals(View.GONE, form.findViewById(R.id.phnNumber).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.mEmail).getVisibility());

        // another country drops the state and loads that country's states
        form.findViewById(R.id.txtCountry).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        waitForProgressDismissed();
        // Item 1 of the country dialog is Canada, the second entry of the country list checked in
        // a later test.
        assertEquals("Canada", text(root(form), R.id.txtCountry));
        assertEquals("Pick state", text(root(form), R.id.txtState));
        // If no new dialog appears after the click, no progress dialog was opened, so no request
        // was sent.
        Dialog before = ShadowDialog.getLatestDialog();
        form.findViewById(R.id.saveAddress).performClick();
        assertEquals("Please fill all the details", ShadowToast.getTextOfLatestToast());
        assertSame(before, ShadowDialog.getLatestDialog());

        form.findViewById(R.id.txtState).performClick();
        AlertDialog states = (AlertDialog) ShadowDialog.getLatestDialog();
        // Canada offers three states once its states have loaded after the country change.
        assertEquals(3, states.getListView().getCount());
        states.getListView().performItemClick(null, 0, 0);
        assertEquals("Ontario", text(root(form), R.id.txtState));

        // a blank required field sends nothing
        ((EditText) form.findViewById(R.id.txtCity)).setText(" ");
        // The toast is cleared so the earlier identical toast cannot satisfy the next assertion.
        ShadowToast.reset();
        before = ShadowDialog.getLatestDialog();
        form.findViewById(R.id.saveAddress).performClick();
        assertEquals("Please fill all the details", ShadowToast.getTextOfLatestToast());
        assertSame(before, ShadowDialog.getLatestDialog());
        // The rejected save leaves needToRefresh false, so the tab would not reload.
        assertFalse(SavedAddressTabFragment.needToRefresh);

        ((EditText) form.findViewById(R.id.txtCity)).setText("Toronto");
        TestSupport.offline();
        form.findViewById(R.id.saveAddress).performClick();
        assertEquals(form.getString(R.string.networkMsg), latestAlertMessage());
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog); // no progress dialog after it

        backButton(form).performClick();
        assertTrue(form.isFinishing());
    }

    @Test
    public void savedCanadianAddressKeepsItsCountryAndStates() throws Exception {
        // A new user is given a Canadian shipping address on the server before signing in, so the
        // form must rebuild country and state from stored codes.
        String userId = TestSupport.newUser("Ana Berg");
        TestSupport.post("/api/location/ShippingAdrress", new JSONObject().put("user_id", userId).put("first_name", "Ana")
                .put("last_name", "Berg").put("country", "CA").put("address_1", "7 Bay Street").put("city", "Toronto")
                .put("state", "ON").put("postcode", "M5J 2N8"));
        TestSupport.signIn(userId);
        BottomMain activity = openProfile(3);
        RecyclerView list = activity.findViewById(R.id.savedAddressList);
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.edit).performClick();

        SaveAddressActivity form = Robolectric.buildActivity(SaveAddressActivity.class, nextStarted(activity)).setup().get();
        waitForProgressDismissed();
        assertEquals("Canada", text(root(form), R.id.txtCountry));
        assertEquals("Ontario", text(root(form), R.id.txtState));
        // pick with -1 is used to read the choices the picker lists; the states are Canada's and
        // not the US defaults.
        assertEquals(Arrays.asList("Ontario", "Quebec", "British Columbia"), pick(form.findViewById(R.id.txtState), -1));
        assertEquals(Arrays.asList("United States (US)", "Canada"), pick(form.findViewById(R.id.txtCountry), -1));

        ((EditText) form.findViewById(R.id.txtCity)).setText("Ottawa");
        form.findViewById(R.id.saveAddress).performClick();
        // The alert's wording follows the address type.
        assertEquals("Shipping address saved successfully", waitForAlert());
        JSONObject stored = TestSupport.post("/api/location/SavedAddress", new JSONObject().put("user_id", userId)).getJSONObject("shipping");
        assertEquals("Ottawa", stored.getString("shipping_city"));
        assertEquals("CA", stored.getString("shipping_country"));
        assertEquals("ON", stored.getString("shipping_state"));
    }

    @Test
    public void drawerContactUsSendsFormAndShowsServerMessage() {
        // No extras are passed here, so BottomMain opens without the showOrder path.
        BottomMain activity = Robolectric.buildActivity(BottomMain.class).setup().get();
        ExpandableListView menu = activity.findViewById(R.id.list_sliderMenu);
        waitFor(() -> menu.getExpandableListAdapter() != null);
        // Flat positions in an expandable list depend on which groups are expanded, so group 2's
        // position is looked up rather than assumed.
        int position = menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(2));
        menu.performItemClick(null, position, menu.getItemIdAtPosition(position));
        Intent contact = nextStarted(activity);
        assertEquals(ContactUs.class.getName(), contact.getComponent().getClassName());

        ContactUs form = Robolectric.buildActivity(ContactUs.class, contact).setup().get();
        fillContact(form, "Jane Doe", "jane@example.com", "I love the serum.");
        form.findViewById(R.id.btnSend).performClick();
        waitFor(() -> alertShowing() && !latestAlertMessage().isEmpty()); // after the progress dialog
        assertEquals("Thank you for contacting us. We will get back to you soon.", latestAlertMessage());
    }

    @Test
    public void contactUsBlankFieldAndOfflineSendNothing() {
        // Started without an Intent, because the form does not need one.
        ContactUs form = Robolectric.buildActivity(ContactUs.class).setup().get();
        // Each pass refills all fields and then blanks just one, so every required field is shown
        // to block the send by itself. Whitespace alone counts as blank.
        for (int blank : new int[] {R.id.txtName, R.id.txtEmail, R.id.txtMessage}) {
            fillContact(form, "Jane Doe", "jane@example.com", "Hello");
            ((EditText) form.findViewById(blank)).setText("  ");
            ShadowToast.reset();
            form.findViewById(R.id.btnSend).performClick();
            assertEquals("Please fill all required fields", ShadowToast.getTextOfLatestToast());
        }
        idle(300);
        // A null latest alert means no progress dialog was created, so none of the three blank
        // sends reached the network.
        assertNull(ShadowAlertDialog.getLatestAlertDialog()); // no progress dialog: nothing sent

        fillContact(form, "Jane Doe", "jane@example.com", "Hello");
        TestSupport.offline();
        form.findViewById(R.id.btnSend).performClick();
        assertEquals(form.getString(R.string.networkMsg), latestAlertMessage());
        idle(300);
        // The same message after the idle shows no later alert replaced the network warning.
        assertEquals(form.getString(R.string.networkMsg), latestAlertMessage());

        form.findViewById(R.id.btnBack).performClick();
        assertTrue(form.isFinishing());
    }

    // ---- helpers

    private static BottomMain openProfile(int tab) {
        // The controller is dropped; tests that need pause and resume call openProfileController
        // instead.
        return openProfileController(tab).get();
    }

    /** BottomMain as Track order opens it (My Orders tab), then the given tab (-1: stay). */
    private static ActivityController<BottomMain> openProfileController(int tab) {
        // The showOrder extra makes BottomMain open the profile on My Orders, as Track order does.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BottomMain.class).putExtra("showOrder", true);
        ActivityController<BottomMain> controller = Robolectric.buildActivity(BottomMain.class, intent).setup();
        BottomMain activity = controller.get();
        waitFor(() -> activity.findViewById(R.id.profileTabs) != null);
        // For -1 no tab is selected and nothing more is waited for.
        if (tab >= 0) {
            ((TabLayout) activity.findViewById(R.id.profileTabs)).getTabAt(tab).select();
            // Only tabs 2 and 3 are selected by tests; any tab other than 2 waits for the saved
            // address list.
            int list = tab == 2 ? R.id.wishlistList : R.id.savedAddressList;
            waitFor(() -> activity.findViewById(list) != null);
        }
        return controller;
    }

    /** The row of this list whose text view shows this text, scrolling through the rows. */
    private static View rowWith(RecyclerView list, int textId, String wanted) {
        // Waits for the data first, because an empty adapter would end the loop at once with an
        // error.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // RecyclerView binds only rows near the visible area, so each position is scrolled to
            // before its holder is read.
            list.scrollToPosition(i);
            // The lambda needs an effectively final copy of the loop index.
            int position = i;
            waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (wanted.equals(text(row, textId))) return row;
        }
        // Reached only when no row's text matches, so the failure names the missing text.
        throw new AssertionError("no row shows " + wanted);
    }

    /**
     * Checks the stock text, its colour resolved through the row's context, and whether Add to bag
     * is shown, which is VISIBLE for in stock and GONE for out of stock.
     */
    private static void assertStatus(View row, String status, int colour, int addToBag) {
        TextView view = row.findViewById(R.id.productStatus);
        assertEquals(status, view.getText().toString());
        assertEquals(ContextCompat.getColor(row.getContext(), colour), view.getCurrentTextColor());
        assertEquals(addToBag, row.findViewById(R.id.addToBag).getVisibility());
    }

    /** SaveAddressActivity's back: the layout's ImageButton whose onClick is goBack. */
    private static View backButton(SaveAddressActivity form) {
        // The back button is the first child of the addressType view's parent, so this depends on
        // that layout order.
        return ((ViewGroup) form.findViewById(R.id.addressType).getParent()).getChildAt(0);
    }

    /**
     * The phone number is always filled; only name, email and message vary, and the blank-field
     * test blanks only those three.
     */
    private static void fillContact(ContactUs form, String name, String email, String message) {
        ((EditText) form.findViewById(R.id.txtName)).setText(name);
        ((EditText) form.findViewById(R.id.txtEmail)).setText(email);
        ((EditText) form.findViewById(R.id.txtNumber)).setText("5550111");
        ((EditText) form.findViewById(R.id.txtMessage)).setText(message);
    }

    private static boolean alertShowing() {
        // The latest alert is null when none has been created since the shadows were last reset.
        return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
    }

    private static View root(android.app.Activity activity) {
        // The content view lets text() search the whole form, not just one field's container.
        return activity.findViewById(android.R.id.content);
    }

    private static View progressOf(RecyclerView list) {
        // The progress view sits in the same parent as the list, so each tab's own spinner is
        // found from its list.
        return ((View) list.getParent()).findViewById(R.id.progress);
    }

    private static void idle(long millis) {
        // Waiting on the clock through waitFor gives pending work a fixed time to run without
        // needing a condition.
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

}
