/*
 * Walks the purchase flow, from cart lines in the storefront's cart tab, through quantity changes
 * and swipe deletes, to the checkout activity. Its shipping, payment and confirm fragments follow,
 * then the drop-in payment result and the thank-you screen. The cart is seeded and read back
 * through the app's own Retrofit interfaces via TestSupport.cartApi and call, so what the screens
 * show can be compared with the session cart the stub holds. Several paths depend on static shared
 * state, such as Util's confirm lists, Util.billStateCode and ShippingFragment.useBillingDetails.
 * setUp resets the last of these explicitly. Offline cases swap the active network with network()
 * and restore the previous one, and dialogs, toasts and started intents are read through
 * Robolectric shadows.
 */
package com.app.gmcollin;

import static com.app.gmcollin.TestSupport.alertAfter;
import static com.app.gmcollin.TestSupport.cartApi;
import static com.app.gmcollin.TestSupport.call;
import static com.app.gmcollin.TestSupport.CART_URL;
import static com.app.gmcollin.TestSupport.nextStarted;
import static com.app.gmcollin.TestSupport.pick;
import static com.app.gmcollin.TestSupport.waitFor;
import static com.app.gmcollin.TestSupport.waitForProgressDismissed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.gmcollin.Fragment.ConfirmFragment;
import com.app.gmcollin.Fragment.PaymentFragment;
import com.app.gmcollin.Fragment.ShippingFragment;
import com.app.gmcollin.Interfaces.AddToCart;
import com.app.gmcollin.Interfaces.DeleteItem;
import com.app.gmcollin.Interfaces.Records;
import com.app.gmcollin.ResponseAndInputClasses.CartRecord;
import com.app.gmcollin.Utility.Util;
import com.braintreepayments.api.dropin.DropInActivity;
import com.braintreepayments.api.dropin.DropInResult;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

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
import org.robolectric.util.ReflectionHelpers;
import retrofit2.Retrofit;

/** Cart, address, payment step, confirm and order, thank you. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    /**
     * Matches the notice shown when the shipping fields are left empty; tests answer it with the
     * positive button to reuse billing, or the negative one to stay on the step.
     */
    private static final Predicate<String> USE_BILLING = m -> m.equals("If you leave any shipping address details"
            + " empty then billing address details will be used for shipping address");
    /**
     * The states offered for the default country; index 3 is Texas, used by fillBilling.
     */
    private static final List<String> US_STATES = Arrays.asList("Alabama", "California", "New York", "Texas");

    @Before
    public void setUp() throws Exception {
        TestSupport.resetUtil();
        // The flag is static and outlives a test; the guest test asserts it false after a negative
        // answer, so it must start false.
        ShippingFragment.useBillingDetails = false;
    }

    @Test
    public void cartQuantityChangesReachStubAndCheckoutTotal() {
        // The first line is added through the details screen, exercising the UI path; the second
        // goes straight to the API through addToCart.
        ProductDetails details = Robolectric.buildActivity(ProductDetails.class,
                new Intent().putExtra("product_id", "101")).setup().get();
        waitFor(() -> text(details, R.id.productName).equals("Gentle Foam Cleanser"));
        assertEquals("Product added to cart successfully", alertAfter(details.findViewById(R.id.addToCartBtn)::performClick));
        addToCart("103");

        // The controller is kept so the activity can be paused and resumed later.
        ActivityController<BottomMain> cart = Robolectric.buildActivity(BottomMain.class,
                new Intent().putExtra("showCart", true)).setup();
        BottomMain main = cart.get();
        RecyclerView list = main.findViewById(R.id.cartList);
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        // getChildAt reads rows in screen order, which matches adapter order because the list is
        // not scrolled.
        View first = list.getChildAt(0), second = list.getChildAt(1);
        assertEquals("Gentle Foam Cleanser", text(first, R.id.nameProduct));
        assertEquals("$15.00", text(first, R.id.cartItemPrice));
        assertEquals("Hydrating Day Cream", text(second, R.id.nameProduct));
        // Worked numbers: 1 + 1 + 1 − 1 gives 2 of product 101 at $15.00, shown as $30 without
        // trailing zeros, unlike the $30.00 shown after the reload.
        first.findViewById(R.id.add).performClick();
        first.findViewById(R.id.add).performClick();
        first.findViewById(R.id.sub).performClick();
        assertEquals("2", text(first, R.id.noOfItems));
        assertEquals("$30", text(first, R.id.cartItemPrice));
        second.findViewById(R.id.sub).performClick(); // one is the least
        assertEquals("1", text(second, R.id.noOfItems));
        // One Hydrating Day Cream at $25.5, and 30 + 25.5 gives the $55.50 total checked below.
        assertEquals("$25.5", text(second, R.id.cartItemPrice));

        // Place order sends the new quantities before checkout starts, so the intent's
        // totalAmount, Util's confirm lists and the stub's own total all agree at $55.50;
        // waitForStart covers the delay before the start.
        main.findViewById(R.id.placeOrder).performClick();
        Intent checkout = waitForStart(main);
        assertEquals(CheckoutActivity.class.getName(), checkout.getComponent().getClassName());
        assertEquals("$55.50", checkout.getStringExtra("totalAmount"));
        assertEquals(Arrays.asList("Qty: 2", "Qty: 1"), Util.confirm_product_quantity);
        assertEquals(Arrays.asList("$30.00", "$25.50"), Util.confirm_product_price);
        assertEquals("$55.50", stubCart().getTotalAmount());

        cart.pause().resume(); // back from checkout: the cart as the server holds it
        // The resume rebuilds the cart with a new RecyclerView, so the wait compares against the
        // old list object before reading; the reloaded price has two decimals.
        waitFor(() -> main.findViewById(R.id.cartList) != list
                && ((RecyclerView) main.findViewById(R.id.cartList)).findViewHolderForAdapterPosition(0) != null);
        View reloaded = ((RecyclerView) main.findViewById(R.id.cartList)).getChildAt(0);
        assertEquals("2", text(reloaded, R.id.noOfItems));
        assertEquals("$30.00", text(reloaded, R.id.cartItemPrice));
    }

    @Test
    public void emptyCartShowsImageAndSwipeDeleteRemovesLineOnStub() {
        // A fresh session has an empty cart: the empty image shows and Place order is hidden.
        BottomMain empty = openCart();
        waitFor(() -> empty.findViewById(R.id.emptyImage).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.findViewById(R.id.placeOrder).getVisibility());

        // Four lines are seeded through the API before the cart opens, so its first load sees them
        // all.
        addToCart("105");
        addToCart("107");
        addToCart("106");
        addToCart("103");
        BottomMain main = openCart();
        RecyclerView list = main.findViewById(R.id.cartList);
        waitFor(() -> list.getAdapter().getItemCount() == 4 && list.findViewHolderForAdapterPosition(1) != null);
        // Deleting row 0 removes the first line added, so the stub's first line becomes the second
        // one added.
        swipeAndTapDelete(list, 0);
        waitFor(() -> stubCart().getCartData().size() == 3);
        assertEquals("Sea Salt Body Scrub", stubCart().getCartData().get(0).getProductName());

        // two deletes before the server answers the first: each takes its own line off
        List<SwipeHelper.UnderlayButton> drawn = ReflectionHelpers.getField(swipe(list, 0), "buttons");
        SwipeHelper.UnderlayButtonClickListener delete = ReflectionHelpers.getField(drawn.get(0), "clickListener");
        delete.onClick(0);
        delete.onClick(0);
        waitFor(() -> stubCart().getCartData().size() == 1);
        assertEquals("Hydrating Day Cream", stubCart().getCartData().get(0).getProductName());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(Arrays.asList("Hydrating Day Cream"), Util.confirm_product_name);
    }

    @Test
    public void cartOfflineAndLineGoneFromStubAreRefused() {
        addToCart("106");
        BottomMain main = openCart();
        RecyclerView list = main.findViewById(R.id.cartList);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        // Takes the device offline and keeps the previous NetworkInfo for restoring.
        NetworkInfo online = network(null);
        // Offline, both the swipe delete and Place order show the network alert, and nothing
        // changes on either side: one row in the adapter, one line on the stub.
        assertEquals(main.getString(R.string.networkMsg), alertAfter(() -> swipeAndTapDelete(list, 0)));
        assertEquals(main.getString(R.string.networkMsg), alertAfter(main.findViewById(R.id.placeOrder)::performClick));
        assertNull(nextStarted(main));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, stubCart().getCartData().size());

        network(online);
        // The line is removed through DeleteItem by its key, behind the screen, so the screen
        // still shows a line the stub no longer holds.
        String key = stubCart().getCartData().get(0).getKey();
        assertEquals("Item removed from cart", call(cartApi(DeleteItem.class).deleteProduct(key)).getMessage());
        main.findViewById(R.id.placeOrder).performClick(); // the refused update starts no checkout
        assertEquals("Your cart is empty", TestSupport.waitForAlert());
        assertNull(nextStarted(main));
        // Deleting the stale row returns the stub's Item not found in cart. Confirming that alert
        // reloads the now empty cart, so the list is hidden and the empty image shown.
        assertEquals("Item not found in cart", alertAfter(() -> swipeAndTapDelete(list, 0)));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> main.findViewById(R.id.emptyImage).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void signedInAddressIsFilledTogglesAndPaymentStepLeadsToConfirm() {
        TestSupport.signIn("1");
        CheckoutActivity a = checkout(new Intent().putExtra("totalAmount", "$42.00"));
        waitFor(() -> text(a, R.id.fName).equals("Jane"));
        // The address request's progress dialog is waited out before reading the rest of the form
        // or clicking.
        waitForProgressDismissed();
        assertEquals("1 Main Street Apt 2", text(a, R.id.address));
        assertEquals("jane@example.com", text(a, R.id.mEmail));
        // User 1's billing state; the offered list is the US one, so the country prefilled is the
        // US.
        assertEquals("California", text(a, R.id.txtState));
        assertEquals(US_STATES, pick(a.findViewById(R.id.txtState), -1));

        // savedAddress switches the form to the shipping side: the New York address, with the
        // email field hidden. newAddress switches back to billing and shows the phone field again.
        a.findViewById(R.id.savedAddress).performClick();
        waitForProgressDismissed();
        assertEquals("5 Park Avenue", text(a, R.id.address).trim());
        assertEquals("New York", text(a, R.id.txtState));
        assertEquals(View.GONE, a.findViewById(R.id.mEmail).getVisibility());
        a.findViewById(R.id.newAddress).performClick();
        waitForProgressDismissed();
        assertEquals("1 Main Street Apt 2", text(a, R.id.address));
        assertEquals(View.VISIBLE, a.findViewById(R.id.phnNumber).getVisibility());

        // Offline, continuing to payment alerts and the shipping fragment stays in place.
        NetworkInfo online = network(null);
        assertEquals(a.getString(R.string.networkMsg), alertAfter(a.findViewById(R.id.continuePayment)::performClick));
        assertTrue(shown(a) instanceof ShippingFragment);
        network(online);
        a.findViewById(R.id.continuePayment).performClick();
        waitFor(() -> shown(a) instanceof PaymentFragment);
        // The tab strip follows the fragment: index 1 for payment, 2 for confirm.
        assertEquals(1, ((TabLayout) a.findViewById(R.id.tab_checkout)).getSelectedTabPosition());

        a.findViewById(R.id.continueConfirm).performClick();
        waitFor(() -> shown(a) instanceof ConfirmFragment);
        assertEquals(2, ((TabLayout) a.findViewById(R.id.tab_checkout)).getSelectedTabPosition());
        // With a complete shipping address saved, the confirm header shows it, the name joined by
        // a space and the street followed by the zip.
        assertEquals("Jane Doe", text(confirmRow(a, 0), R.id.name));
        assertEquals("5 Park Avenue, 10001", text(confirmRow(a, 0), R.id.address));
    }

    @Test
    public void signedInCanadianBillingOffersCanadasStates() throws Exception {
        // A new user gets a Canadian billing address in Ontario through the location endpoint
        // before signing in.
        String userId = TestSupport.newUser("Ana Berg");
        TestSupport.post("/api/location/BillingAdrress", new JSONObject().put("user_id", userId).put("first_name", "Ana")
                .put("country", "CA").put("state", "ON"));
        TestSupport.signIn(userId);
        CheckoutActivity a = checkout(new Intent().putExtra("totalAmount", "$12.00"));
        waitFor(() -> text(a, R.id.fName).equals("Ana"));
        waitForProgressDismissed();
        assertEquals("Canada", text(a, R.id.txtCountry));
        // pick returns the offered states and chooses index 1, Quebec, whose code ends up in
        // Util.billStateCode.
        assertEquals(Arrays.asList("Ontario", "Quebec", "British Columbia"), pick(a.findViewById(R.id.txtState), 1));
        assertEquals("QC", Util.billStateCode);
    }

    @Test
    public void guestStatesFollowCountryAndIncompleteAddressIsStopped() {
        // As a guest nothing is prefilled: the state shows its prompt and the US states are
        // offered.
        CheckoutActivity a = checkout(new Intent().putExtra("totalAmount", "$12.00"));
        waitForProgressDismissed();
        TextView state = a.findViewById(R.id.txtState);
        assertEquals("Pick state", state.getText().toString());
        assertEquals(US_STATES, pick(state, -1));
        // Choosing Canada (index 1) loads its states, awaited on the progress dialog; picking
        // index 0 then sets Ontario.
        assertEquals(Arrays.asList("United States (US)", "Canada"), pick(a.findViewById(R.id.txtCountry), 1));
        waitForProgressDismissed();
        assertEquals(Arrays.asList("Ontario", "Quebec", "British Columbia"), pick(state, 0));
        assertEquals("Ontario", state.getText().toString());

        View next = a.findViewById(R.id.continuePayment);
        // An empty form is stopped with a toast. On the shipping side, continuing with billing
        // still empty gives the second toast.
        next.performClick();
        assertEquals("Please fill all the details", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.savedAddress).performClick();
        waitForProgressDismissed();
        next.performClick();
        assertEquals("You can't leave billing details empty", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.newAddress).performClick();
        waitForProgressDismissed();

        // fill takes values in field order: first name, last name, address, city, zip, email,
        // phone.
        fill(a, "Ann", "Lee", "9 Elm Road", "Toronto", "M5V 2T6", "ann@example.com", "5550199");
        next.performClick();
        // Billing is complete and shipping empty, so the notice appears; the negative answer keeps
        // the shipping step and leaves useBillingDetails false.
        waitForDialog(USE_BILLING).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Draining the main looper lets any work the answer posted run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(a) instanceof ShippingFragment);
        assertFalse(ShippingFragment.useBillingDetails);
    }

    @Test
    public void confirmListsCartAndUnpaidDropInChargesNothing() {
        CheckoutActivity a = toConfirm();
        // Confirm holds one header, one cart line and one footer, so three rows.
        assertEquals(3, ((ListView) a.findViewById(R.id.confirmProductList)).getAdapter().getCount());
        // With billing reused for shipping, the header joins the names with a comma.
        assertEquals("Ann, Lee", text(confirmRow(a, 0), R.id.name));
        assertEquals("9 Elm Road, 73301", text(confirmRow(a, 0), R.id.address));
        View line = confirmRow(a, 1);
        assertEquals("Shea Body Lotion", text(line, R.id.productName));
        assertEquals("Qty: 1", text(line, R.id.productQuant));
        assertEquals("$12.00", text(line, R.id.productPrice));
        // Total and order total are both $12.00, since one lotion at $12.00 is the whole cart.
        assertEquals("$12.00", text(confirmRow(a, 2), R.id.total));
        assertEquals("$12.00", text(confirmRow(a, 2), R.id.orderTotal));

        // Offline, Order gives a toast rather than an alert and starts nothing.
        NetworkInfo online = network(null);
        confirmRow(a, 2).findViewById(R.id.order).performClick();
        assertEquals("Check your Network Connection", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(a));
        network(online);

        Intent dropIn = order(a);
        assertEquals(DropInActivity.class.getName(), dropIn.getComponent().getClassName());
        // The started DropInActivity is built from the intent, and whatever result code and intent
        // it set are passed back to checkout with receiveResult.
        DropInActivity standIn = Robolectric.buildActivity(DropInActivity.class, dropIn).setup().get();
        shadowOf(a).receiveResult(dropIn, shadowOf(standIn).getResultCode(), shadowOf(standIn).getResultIntent());
        // One second of looper time lets any follow-up run before the dialog, intent and quantity
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // no payment under way
        assertNull(nextStarted(a));
        assertEquals("1", stubCart().getCartData().get(0).getQuantity());

        // Edit, then a complete shipping address of its own: confirm shows it, not the billing one
        confirmRow(a, 0).findViewById(R.id.editBtn).performClick();
        waitFor(() -> shown(a) instanceof ShippingFragment);
        // fillBilling refills the billing side first; savedAddress then switches to the shipping
        // fields.
        fillBilling(a);
        a.findViewById(R.id.savedAddress).performClick();
        waitForProgressDismissed();
        fill(a, "Ana", "Berg", "12 Pine Street", "Dallas", "75201");
        // Index 3 of US_STATES is Texas, matching the Dallas address.
        pick(a.findViewById(R.id.txtState), 3);
        a.findViewById(R.id.continuePayment).performClick();
        toConfirmTab(a);
        assertEquals("Ana Berg", text(confirmRow(a, 0), R.id.name));
        assertEquals("12 Pine Street, 75201", text(confirmRow(a, 0), R.id.address));
    }

    @Test
    public void refusedPaymentOrdersNothingAndPaidOneMakesOrderAndThanks() {
        CheckoutActivity a = toConfirm();
        // A result marked OK but carrying an empty nonce ends in the Payment nonce is missing
        // dialog; after it is confirmed nothing starts and the cart keeps its line.
        shadowOf(a).receiveResult(order(a), Activity.RESULT_OK, paid(""));
        waitForDialog("Payment nonce is missing"::equals).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextStarted(a));
        assertEquals("Shea Body Lotion", stubCart().getCartData().get(0).getProductName());

        // A nonce the stub accepts gives two dialogs in turn, payment success and then the order
        // number, and by then the stub's cart is empty.
        shadowOf(a).receiveResult(order(a), Activity.RESULT_OK, paid("fake-valid-nonce"));
        waitForDialog("Payment successful"::equals).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog placed = waitForDialog(m -> m.matches("Your order #\\d+ has been placed successfully"));
        assertEquals("Your cart is empty", stubCart().getMessage());
        placed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the order dialog starts ThankYouActivity, and the PREF_COOKIES preference is
        // gone by then.
        assertEquals(ThankYouActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(a).contains("PREF_COOKIES"));
    }

    @Test
    public void thankYouContinuesShoppingAndTracksOrderWhenSignedIn() {
        ThankYouActivity a = Robolectric.buildActivity(ThankYouActivity.class).setup().get();
        // Continue shopping returns to the storefront; signed out, Track order only alerts and
        // starts nothing.
        a.findViewById(R.id.goToShop).performClick();
        assertEquals(BottomMain.class.getName(), nextStarted(a).getComponent().getClassName());
        assertEquals("Please check the mail", alertAfter(a.findViewById(R.id.trackOrder)::performClick));
        assertNull(nextStarted(a));

        // Signed in, Track order opens the storefront with showOrder set.
        TestSupport.signIn("1");
        a.findViewById(R.id.trackOrder).performClick();
        Intent track = nextStarted(a);
        assertEquals(BottomMain.class.getName(), track.getComponent().getClassName());
        assertTrue(track.getBooleanExtra("showOrder", false));
    }

    // ---- going through the screens

    /** One Shea Body Lotion in the cart, then the cart, the address step as a guest and the payment step. */
    private static CheckoutActivity toConfirm() {
        addToCart("106");
        BottomMain main = openCart();
        // Place order becomes visible only once the cart has loaded, so waiting for it avoids
        // clicking too early.
        waitFor(() -> main.findViewById(R.id.placeOrder).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.placeOrder).performClick();
        CheckoutActivity a = checkout(waitForStart(main));
        fillBilling(a);
        a.findViewById(R.id.continuePayment).performClick();
        // Shipping is left empty, so the notice appears; accepting it reuses billing for shipping.
        waitForDialog(USE_BILLING).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        toConfirmTab(a);
        return a;
    }

    /** A guest's billing address, in Texas. */
    private static void fillBilling(CheckoutActivity a) {
        waitForProgressDismissed();
        fill(a, "Ann", "Lee", "9 Elm Road", "Austin", "73301", "ann@example.com", "5550199");
        // Index 3 of US_STATES is Texas, matching the Austin zip.
        pick(a.findViewById(R.id.txtState), 3);
    }

    /** From the address step, through the payment step, to confirm. */
    private static void toConfirmTab(CheckoutActivity a) {
        waitFor(() -> shown(a) instanceof PaymentFragment);
        a.findViewById(R.id.continueConfirm).performClick();
        waitFor(() -> shown(a) instanceof ConfirmFragment);
    }

    /** Taps Order, accepts the notice and returns the drop-in request it starts. */
    private static Intent order(CheckoutActivity a) {
        // Row 2 is the footer holding Order; the drop-in intent is started only after the card
        // notice is accepted, hence waitForStart after the dialog.
        confirmRow(a, 2).findViewById(R.id.order).performClick();
        waitForDialog("We don't store your credit card. Click Ok to proceed"::equals)
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return waitForStart(a);
    }

    /** A paid drop-in answer holding the nonce: made here, in the test, only. */
    private static Intent paid(String nonce) {
        // A Parcel holding only the nonce string is rewound to position 0 so CREATOR reads it from
        // the start. The resulting DropInResult is put under the drop-in result extra key.
        Parcel parcel = Parcel.obtain();
        parcel.writeString(nonce);
        parcel.setDataPosition(0);
        return new Intent().putExtra("com.braintreepayments.api.dropin.EXTRA_DROP_IN_RESULT",
                DropInResult.CREATOR.createFromParcel(parcel));
    }

    /** Swipes a cart row left as SwipeHelper draws it, then taps the Delete button it drew. */
    private static void swipeAndTapDelete(RecyclerView list, int position) {
        // The row view is captured before the swipe so its bounds give the tap point.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        swipe(list, position);
        // The list's touch listener is read from its ListenerInfo by reflection. It is fed a down
        // and an up 10 px inside the row's top-right corner, where the Delete button is drawn
        // after a left swipe.
        View.OnTouchListener touch = ReflectionHelpers.getField(ReflectionHelpers.getField(list, "mListenerInfo"), "mOnTouchListener");
        int[] at = new int[2];
        list.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, row.getRight() - 10 + at[0], row.getTop() + 10 + at[1], 0);
            event.offsetLocation(-at[0], -at[1]); // raw: in the window; x, y: in the list
            touch.onTouch(list, event);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); // the single tap is confirmed
    }

    /** Swipes a cart row left as SwipeHelper draws it, with its Delete button under it. */
    private static SwipeHelper swipe(RecyclerView list, int position) {
        ItemTouchHelper helper = null;
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            // The last ItemTouchHelper among the item decorations is kept; its callback is the
            // SwipeHelper.
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) helper = (ItemTouchHelper) list.getItemDecorationAt(i);
        }
        SwipeHelper callback = ReflectionHelpers.getField(helper, "mCallback");
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        Canvas canvas = new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888));
        // dX equal to minus the row width draws the row fully swiped left onto a throwaway bitmap
        // canvas, and later reads of the callback's buttons field rely on this draw; onSwiped then
        // marks the row as swiped.
        callback.onChildDraw(canvas, list, holder, -holder.itemView.getWidth(), 0, ItemTouchHelper.ACTION_STATE_SWIPE, true);
        callback.onSwiped(holder, ItemTouchHelper.LEFT);
        return callback;
    }

    private static BottomMain openCart() {
        return Robolectric.buildActivity(BottomMain.class, new Intent().putExtra("showCart", true)).setup().get();
    }

    private static CheckoutActivity checkout(Intent intent) {
        return Robolectric.buildActivity(CheckoutActivity.class, intent).setup().get();
    }

    private static Fragment shown(CheckoutActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.container_fragment);
    }

    private static void fill(Activity a, String... values) {
        int[] ids = {R.id.fName, R.id.lName, R.id.address, R.id.txtCity, R.id.zipCode, R.id.mEmail, R.id.phnNumber};
        // Fewer values than ids leave the later fields untouched, as the five-value shipping fill
        // does.
        for (int i = 0; i < values.length; i++) ((EditText) a.findViewById(ids[i])).setText(values[i]);
    }

    /** Waits for a support AlertDialog whose message fits. */
    private static AlertDialog waitForDialog(Predicate<String> message) {
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Only a showing support AlertDialog counts, and its text is read from
            // android.R.id.message.
            TextView shown = d instanceof AlertDialog && d.isShowing() ? d.findViewById(android.R.id.message) : null;
            return shown != null && message.test(shown.getText().toString());
        });
        // The dialog is read again after the wait, so this returns the latest dialog, the one that
        // matched.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static Intent waitForStart(Activity a) {
        Intent[] started = new Intent[1];
        // A one-slot array lets the lambda keep the intent it got back, so the helper returns the
        // same intent the wait saw instead of calling nextStarted again.
        waitFor(() -> (started[0] = nextStarted(a)) != null);
        return started[0];
    }

    /** Confirm list: 0 header (name, address), then the cart lines, last the footer (totals, Order). */
    private static View confirmRow(CheckoutActivity a, int position) {
        ListView list = a.findViewById(R.id.confirmProductList);
        // getView with a null convertView inflates a fresh row from the adapter, so rows not laid
        // out on screen can still be read.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(Object root, int id) {
        // Accepts either an activity or a view as the root to search.
        return ((TextView) (root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id)))
                .getText().toString();
    }

    /** Sets the active network (null: offline, as TestSupport.offline) and returns the one before. */
    private static NetworkInfo network(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo before = cm.getActiveNetworkInfo();
        // The shadow sets the manager's active network directly; a null NetworkInfo leaves no
        // active network.
        shadowOf(cm).setActiveNetworkInfo(info);
        return before;
    }

    // ---- the stub's cart for this session, through the app's Retrofit interfaces and cookie interceptors

    private static CartRecord stubCart() {
        // Reads the session cart at CART_URL through the Records interface, with the same cookie
        // handling the app uses.
        return call(cartApi(Records.class).getCartRecord(CART_URL));
    }

    private static void addToCart(String productId) {
        // Adds one unit through the API and asserts the success message, so a failed seed stops
        // the test here.
        assertEquals("Product added to cart successfully",
                call(cartApi(AddToCart.class).sendProductDetails(productId, "1")).getMessage());
    }
}
