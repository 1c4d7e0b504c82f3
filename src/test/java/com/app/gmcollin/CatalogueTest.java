/*
 * Covers the catalogue screens end to end with fixed product data. A drawer category opens the
 * product list, and the list's subcategory tabs and sort popup query it again. Product details
 * render their tabbed web text and add to the session cart, and the search tab filters products.
 * Each test waits for network answers with waitFor or the helpers built on it, then reads rows
 * through laid-out view holders, which is why the class asks for a tall screen. Error paths are
 * checked by the alert text each screen shows. Offline paths switch to offline through
 * TestSupport, either before or after the screen is built.
 */
package com.app.gmcollin;

import static com.app.gmcollin.TestSupport.alertAfter;
import static com.app.gmcollin.TestSupport.latestAlertMessage;
import static com.app.gmcollin.TestSupport.nextStarted;
import static com.app.gmcollin.TestSupport.waitFor;
import static com.app.gmcollin.TestSupport.waitForAlert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.TextView;

import com.app.gmcollin.Fragment.CartFragment;
import com.app.gmcollin.Fragment.HomeFragment;
import com.app.gmcollin.Fragment.SearchFragment;
import com.app.gmcollin.Utility.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

/** Product list, product details, search, and the branches they rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp") // tall enough for a category's five rows without scrolling
public class CatalogueTest {

    /**
     * detailsBranches asserts Util.shouldReload false after a refused add, and that relies on this
     * reset running before each test.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.resetUtil();
    }

    @Test
    public void drawerCategoryListsRowsWithWishlistAndOpensDetails() {
        // Signed in as user 1 so the list marks wishlisted products; body-care in
        // productListBranches shows the signed-out case.
        TestSupport.signIn("1");
        BottomMain main = Robolectric.buildActivity(BottomMain.class).setup().get();
        ExpandableListView menu = main.findViewById(R.id.list_sliderMenu);
        waitFor(() -> menu.getExpandableListAdapter() != null);
        // flat position 1 = group 0's first child, "Skin Care"
        menu.performItemClick(null, 1, menu.getItemIdAtPosition(1));
        Intent intent = nextStarted(main);
        assertEquals(ProductListActivity.class.getName(), intent.getComponent().getClassName());
        // The slug and the numeric id both travel as strings.
        assertEquals("skin-care", intent.getStringExtra("slug"));
        assertEquals("10", intent.getStringExtra("id"));

        // The intent captured from the drawer is replayed into a fresh ProductListActivity, so
        // this checks the extras the app really sends rather than hand-built ones.
        ProductListActivity list = Robolectric.buildActivity(ProductListActivity.class, intent).setup().get();
        // Five rows in the order the request returned them, before any sort.
        RecyclerView rows = waitForRows(list, 5);
        assertEquals("Skin Care", text(list, R.id.titletxt));
        assertEquals(Arrays.asList("Gentle Foam Cleanser", "Vitamin C Serum", "Hydrating Day Cream",
                "Night Repair Moisturiser", "Clay Purifying Cleanser"), names(rows));

        // Row 0 is on sale: the sale price goes in price and the regular price in orgPrice, with
        // the strike-through paint flag set.
        View onSale = row(rows, 0);
        assertEquals("$15.00", text(onSale, R.id.price));
        assertEquals("$18.00", text(onSale, R.id.orgPrice));
        assertTrue((((TextView) onSale.findViewById(R.id.orgPrice)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // A product not on the wishlist has its mark INVISIBLE rather than GONE, so the view keeps
        // its space in the row.
        assertEquals(View.INVISIBLE, onSale.findViewById(R.id.wishlistStatus).getVisibility());
        View notOnSale = row(rows, 1);
        assertEquals("$42.00", text(notOnSale, R.id.price));
        // Without a sale, the original-price field is left empty rather than repeating the price.
        assertEquals("", text(notOnSale, R.id.orgPrice));
        // user 1's wishlist holds 102 and 104
        assertEquals(View.VISIBLE, notOnSale.findViewById(R.id.wishlistStatus).getVisibility());
        assertEquals(View.VISIBLE, row(rows, 3).findViewById(R.id.wishlistStatus).getVisibility());
        // Images load asynchronously, so this waits for row 0's drawable instead of asserting it
        // at once.
        waitFor(() -> ((ImageView) row(rows, 0).findViewById(R.id.productImage)).getDrawable() != null);

        // Clicking the whole row also opens details; position 2 is product 103.
        row(rows, 2).performClick();
        Intent details = nextStarted(list);
        assertEquals(ProductDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("103", details.getStringExtra("product_id"));

        list.findViewById(R.id.back).performClick();
        assertTrue(list.isFinishing());
    }

    @Test
    public void subcategoryTabsAndSortEntriesRequery() {
        // startList builds the intent directly, bypassing the drawer, with the same three extras.
        ProductListActivity list = startList("skin-care", "10", "Skin Care");
        RecyclerView rows = waitForRows(list, 5);
        TabLayout tabs = list.findViewById(R.id.tabLayout);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(3, tabs.getTabCount()); // hidden placeholder + the two subcategories
        assertEquals("Cleansers", tabs.getTabAt(1).getText().toString());
        assertEquals("Moisturisers", tabs.getTabAt(2).getText().toString());

        // sortBy takes the popup's entries by index from 0. Each of the four entries returns all
        // five rows in its own order, and each call sees the progress view appear before waiting
        // for it to hide, so a stale list cannot satisfy the check.
        assertEquals(Arrays.asList("Vitamin C Serum", "Clay Purifying Cleanser", "Gentle Foam Cleanser",
                "Hydrating Day Cream", "Night Repair Moisturiser"), sortBy(list, 0, 5));
        assertEquals(Arrays.asList("Night Repair Moisturiser", "Vitamin C Serum", "Gentle Foam Cleanser",
                "Hydrating Day Cream", "Clay Purifying Cleanser"), sortBy(list, 1, 5));
        assertEquals(Arrays.asList("Gentle Foam Cleanser", "Clay Purifying Cleanser", "Hydrating Day Cream",
                "Night Repair Moisturiser", "Vitamin C Serum"), sortBy(list, 2, 5));
        assertEquals(Arrays.asList("Vitamin C Serum", "Night Repair Moisturiser", "Hydrating Day Cream",
                "Clay Purifying Cleanser", "Gentle Foam Cleanser"), sortBy(list, 3, 5));

        // Selecting a tab narrows the list to that subcategory, here Moisturisers with two rows;
        // the RecyclerView found earlier is read again, so the tab swaps its contents without
        // replacing the view.
        tabs.getTabAt(2).select();
        waitForRows(list, 2);
        assertEquals(Arrays.asList("Hydrating Day Cream", "Night Repair Moisturiser"), names(rows));
        tabs.getTabAt(1).select();
        waitForRows(list, 2);
        assertEquals(Arrays.asList("Gentle Foam Cleanser", "Clay Purifying Cleanser"), names(rows));
        // a sort after a tab keeps to that tab's category
        assertEquals(Arrays.asList("Clay Purifying Cleanser", "Gentle Foam Cleanser"), sortBy(list, 3, 2));
        // Switching tabs and sorting neither adds nor drops tabs; the hidden placeholder at index
        // 0 remains.
        assertEquals(3, tabs.getTabCount());
    }

    @Test
    public void productListBranches() {
        // a category without subcategories shows no tabs and no wishlist marks when signed out
        ProductListActivity body = startList("body-care", "20", "Body Care");
        // Two rows and the tabs GONE: this category has no subcategories.
        RecyclerView rows = waitForRows(body, 2);
        assertEquals(Arrays.asList("Shea Body Lotion", "Sea Salt Body Scrub"), names(rows));
        assertEquals(View.GONE, body.findViewById(R.id.tabLayout).getVisibility());
        assertEquals(View.INVISIBLE, row(rows, 0).findViewById(R.id.wishlistStatus).getVisibility());

        // alertAfter runs the start and returns the message of the alert it raised; an unknown
        // slug and id end in Category not found.
        assertEquals("Category not found", alertAfter(() -> startList("no-such", "99", "Nothing")));

        // offline: sorting refuses, and opening a list asks for a connection
        TestSupport.offline();
        body.findViewById(R.id.sortButton).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // When offline the listener returns false, so the menu click is not consumed, and the
        // progress view stays GONE.
        assertFalse(shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0)));
        assertEquals(body.getString(R.string.networkMsg), latestAlertMessage());
        assertEquals(View.GONE, body.findViewById(R.id.progress).getVisibility());

        // Built while offline, a new list alerts and shows zero rows, checked without any wait.
        ProductListActivity offline = startList("skin-care", "10", "Skin Care");
        assertEquals(body.getString(R.string.networkMsg), latestAlertMessage());
        assertEquals(0, ((RecyclerView) offline.findViewById(R.id.productListing)).getAdapter().getItemCount());
    }

    @Test
    public void detailsShowTabsAndAddToCartFillsTheSessionCart() {
        // startDetails passes only product_id and the screen fetches the rest itself, so the name
        // is awaited before any read.
        ProductDetails details = startDetails("101");
        waitFor(() -> !text(details, R.id.productName).isEmpty());
        assertEquals("Gentle Foam Cleanser", text(details, R.id.productName));
        assertEquals("$15.00", text(details, R.id.sale_price));
        assertEquals("$18.00", text(details, R.id.org_price));
        LinearLayout buttons = details.findViewById(R.id.btnContainer);
        // Three tab buttons are built from the product data, in this order.
        assertEquals(3, buttons.getChildCount());
        assertEquals("Description", ((Button) buttons.getChildAt(0)).getText().toString());
        assertEquals("How to use", ((Button) buttons.getChildAt(1)).getText().toString());
        assertEquals("Weight", ((Button) buttons.getChildAt(2)).getText().toString());
        // webText reads the HTML last handed to the WebView through loadDataWithBaseURL; the
        // Description section is what is loaded first.
        assertTrue(webText(details).contains("A soft foaming cleanser for daily use."));
        // Tapping a tab reloads the web text with that section and leaves only that button
        // selected; the weight section joins weight and dimensions with a br tag.
        buttons.getChildAt(2).performClick();
        assertTrue(webText(details), webText(details).contains("Weight : 150 ml<br>Dimensions : 4 x 4 x 15 cm"));
        assertTrue(buttons.getChildAt(2).isSelected());
        assertFalse(buttons.getChildAt(0).isSelected());
        buttons.getChildAt(1).performClick();
        assertTrue(webText(details).contains("Massage onto damp skin, then rinse."));

        details.findViewById(R.id.addToCartBtn).performClick();
        // waitForAlert waits out the add-to-cart request; success also leaves Util.shouldReload
        // true.
        assertEquals("Product added to cart successfully", waitForAlert());
        assertTrue(Util.shouldReload);

        // Go to cart starts the storefront with showCart set, not a separate cart screen.
        details.findViewById(R.id.gotToCart).performClick();
        Intent cartIntent = nextStarted(details);
        assertEquals(BottomMain.class.getName(), cartIntent.getComponent().getClassName());
        assertTrue(cartIntent.getBooleanExtra("showCart", false));
        // the cart is read on shop.example with the session cookie that store.example set
        BottomMain main = Robolectric.buildActivity(BottomMain.class, cartIntent).setup().get();
        waitFor(() -> AppStartTest.shown(main) instanceof CartFragment);
        RecyclerView cart = main.findViewById(R.id.cartList);
        // The cart loads asynchronously: this waits for exactly one line and its holder before
        // reading it.
        waitFor(() -> cart.getAdapter() != null && cart.getAdapter().getItemCount() == 1
                && cart.findViewHolderForAdapterPosition(0) != null);
        View line = cart.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Gentle Foam Cleanser", text(line, R.id.nameProduct));
        assertEquals("$15.00", text(line, R.id.cartItemPrice));
        // Quantity 1 from the single add, priced at product 101's sale price.
        assertEquals("1", text(line, R.id.noOfItems));

        // Back finishes the details screen.
        details.findViewById(R.id.back).performClick();
        assertTrue(details.isFinishing());
    }

    @Test
    public void detailsBranches() {
        // no sale price: the regular price is shown as the price, nothing struck through
        ProductDetails serum = startDetails("102");
        waitFor(() -> !text(serum, R.id.productName).isEmpty());
        assertEquals("$42.00", text(serum, R.id.sale_price));
        assertEquals("", text(serum, R.id.org_price));

        // the server refuses an out-of-stock product: its message, and no cart reload
        ProductDetails soldOut = startDetails("104");
        waitFor(() -> !text(soldOut, R.id.productName).isEmpty());
        soldOut.findViewById(R.id.addToCartBtn).performClick();
        assertEquals("Product is out of stock", waitForAlert());
        // A refused add leaves shouldReload false.
        assertFalse(Util.shouldReload);

        // An unknown product id ends in the Product not found alert.
        assertEquals("Product not found", alertAfter(() -> startDetails("999")));

        // Offline after serum has loaded, add-to-cart shows the network alert. A details screen
        // built while offline leaves its name empty.
        TestSupport.offline();
        serum.findViewById(R.id.addToCartBtn).performClick();
        assertEquals(serum.getString(R.string.networkMsg), latestAlertMessage());
        ProductDetails offline = startDetails("101");
        assertEquals(serum.getString(R.string.networkMsg), latestAlertMessage());
        assertEquals("", text(offline, R.id.productName));
    }

    @Test
    public void searchTabShowsMatchesAndOpensDetails() {
        // setQuery with submit set fires the fragment's submit listener; the upper-case query
        // still finds the serum, so matching ignores case.
        BottomMain main = openSearch();
        SearchView bar = main.findViewById(R.id.searchBar);
        RecyclerView results = main.findViewById(R.id.searchProductList);
        bar.setQuery("SERUM", true);
        waitFor(() -> results.getAdapter().getItemCount() == 1 && results.findViewHolderForAdapterPosition(0) != null);
        View first = results.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Vitamin C Serum", text(first, R.id.listItemButton));

        first.findViewById(R.id.listItemButton).performClick();
        Intent details = nextStarted(main);
        assertEquals(ProductDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("102", details.getStringExtra("product_id"));

        // the row, rebound to a result with a blank image URL, drops the image it showed
        ImageView image = first.findViewById(R.id.img);
        waitFor(() -> image.getDrawable() != null);
        // Reflection replaces entry 0 of the adapter's product_image list in place.
        // onBindViewHolder is then called directly on the existing holder, so the same ImageView
        // is bound again, this time with a blank URL.
        ReflectionHelpers.<List<String>>getField(results.getAdapter(), "product_image").set(0, " ");
        results.getAdapter().onBindViewHolder(results.findViewHolderForAdapterPosition(0), 0);
        assertEquals(null, image.getDrawable());

        // A second query replaces the results: the two cleansers, in the order returned.
        bar.setQuery("cleanser", true);
        waitFor(() -> results.getAdapter().getItemCount() == 2 && results.findViewHolderForAdapterPosition(1) != null);
        assertEquals("Gentle Foam Cleanser", text(results.findViewHolderForAdapterPosition(0).itemView, R.id.listItemButton));
        assertEquals("Clay Purifying Cleanser", text(results.findViewHolderForAdapterPosition(1).itemView, R.id.listItemButton));
    }

    @Test
    public void searchBranches() {
        BottomMain main = openSearch();
        SearchView bar = main.findViewById(R.id.searchBar);
        RecyclerView results = main.findViewById(R.id.searchProductList);

        // A query with no match alerts and leaves the adapter empty.
        bar.setQuery("no such thing", true);
        assertEquals("No product found", waitForAlert());
        assertEquals(0, results.getAdapter().getItemCount());

        // SearchView itself never submits a blank query; the fragment's listener answers one with required_msg
        SearchView.OnQueryTextListener listener = ReflectionHelpers.getField(bar, "mOnQueryChangeListener");
        // Called directly, so the blank string reaches the fragment's own check.
        listener.onQueryTextSubmit("   ");
        assertEquals(main.getString(R.string.required_msg), latestAlertMessage());

        // Offline, submitting alerts at once, and the progress view is GONE afterwards.
        TestSupport.offline();
        bar.setQuery("serum", true);
        assertEquals(main.getString(R.string.networkMsg), latestAlertMessage());
        assertEquals(View.GONE, main.findViewById(R.id.progress).getVisibility());
    }

    // ---- helpers

    private static ProductListActivity startList(String slug, String id, String name) {
        // The category_name extra is what the list shows in titletxt.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductListActivity.class)
                .putExtra("slug", slug).putExtra("id", id).putExtra("category_name", name);
        return Robolectric.buildActivity(ProductListActivity.class, intent).setup().get();
    }

    private static ProductDetails startDetails(String productId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetails.class)
                .putExtra("product_id", productId);
        return Robolectric.buildActivity(ProductDetails.class, intent).setup().get();
    }

    /**
     * Waiting for Home before tapping the search tab means the first fragment is in place before
     * the switch is made.
     */
    private static BottomMain openSearch() {
        BottomMain main = Robolectric.buildActivity(BottomMain.class).setup().get();
        waitFor(() -> AppStartTest.shown(main) instanceof HomeFragment);
        main.findViewById(R.id.search).performClick();
        waitFor(() -> AppStartTest.shown(main) instanceof SearchFragment);
        return main;
    }

    /** Waits until the request is answered and the list shows count laid-out rows. */
    private static RecyclerView waitForRows(ProductListActivity list, int count) {
        RecyclerView rows = list.findViewById(R.id.productListing);
        View progress = list.findViewById(R.id.progress);
        // All three must hold at once: progress GONE, exactly count items, and the row at count -
        // 1 laid out, so row() and names() can read every position.
        waitFor(() -> progress.getVisibility() == View.GONE && rows.getAdapter().getItemCount() == count
                && rows.findViewHolderForAdapterPosition(count - 1) != null);
        return rows;
    }

    /** Picks sort entry i of the sort button's popup and returns the rows that come back. */
    private static List<String> sortBy(ProductListActivity list, int i, int count) {
        list.findViewById(R.id.sortButton).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // A true return means the entry was handled. The progress check right after shows a
        // request started, so waitForRows then waits for its answer instead of matching the rows
        // already shown.
        assertTrue(shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(i)));
        assertNotEquals(View.GONE, list.findViewById(R.id.progress).getVisibility());
        return names(waitForRows(list, count));
    }

    /**
     * Works only for laid-out rows; off-screen positions have no holder, hence the tall screen
     * qualifier on the class.
     */
    private static View row(RecyclerView rows, int i) {
        return rows.findViewHolderForAdapterPosition(i).itemView;
    }

    /**
     * Reads productName at each adapter position in order.
     */
    private static List<String> names(RecyclerView rows) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) names.add(text(row(rows, i), R.id.productName));
        return names;
    }

    /**
     * Searches the whole window's decor view, so ids inside fragments are found too.
     */
    private static String text(android.app.Activity activity, int id) {
        return TestSupport.text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return TestSupport.text(root, id);
    }

    /**
     * The data of the latest loadDataWithBaseURL call, as the WebView shadow records it.
     */
    private static String webText(ProductDetails details) {
        WebView web = details.findViewById(R.id.descTxt);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }
}
