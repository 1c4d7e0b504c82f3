/*
 * Hosts the main storefront screen: a fragment container with a bottom tab bar and a side drawer
 * whose expandable menu is built from categories fetched at startup. onCreate picks the first
 * fragment from the launch intent's extras and the shared Util flags, then starts getCategories,
 * which fills the drawer when the response arrives. Drawer group clicks lead to account, contact,
 * or sign-in/sign-out actions. Child clicks open a product list for one category. Back presses
 * step through the drawer and the fragments before the activity itself is allowed to close.
 */
package com.app.gmcollin;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.gmcollin.Adapter.ExpandableListAdapter;
import com.app.gmcollin.Fragment.CartFragment;
import com.app.gmcollin.Fragment.HomeFragment;
import com.app.gmcollin.Fragment.ProfileFragment;
import com.app.gmcollin.Fragment.SearchFragment;
import com.app.gmcollin.Utility.Util;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;

public class BottomMain extends AppCompatActivity
{

    public static final String TAG = BottomMain.class.getSimpleName();

    /**
     * Raw category array from the last successful response. It is kept only as a field; the three
     * lists below hold the values the menu uses.
     */
    JSONArray data;
    /**
     * category_id and category_slug are parallel lists. Index n in each matches index n in
     * listMainCategories, so the child click handler can look up all three with the same child
     * position.
     */
    ArrayList<String> category_id = new ArrayList<>();
    ArrayList<String> category_slug = new ArrayList<>();
    Fragment currentFragment;
    AlertDialog.Builder builder;
    AlertDialog alertDialog;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    Intent launchIntent;

    // slider menu items
    HashMap<String, List<String>> listDataChild;
    /**
     * Fixed drawer group titles. Their order matters: the group click handler acts on positions 1
     * to 3 by index.
     */
    List<String> listDataHeader = new ArrayList<>();
    /**
     * Category names shown as children of group 0. This list object is stored directly as the
     * child list in listDataChild.
     */
    List<String> listMainCategories = new ArrayList<>();

    // bottom menu items
    LinearLayout home, cart, search, profile;
    TextView txtHome, txtCart, txtSearch, txtProfile;

    ExpandableListView listSliderMenu;

    // nav drawer
    DrawerLayout drawer;
    ImageButton mNavToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        preferences = getSharedPreferences("settPrefs",MODE_PRIVATE);

        launchIntent = getIntent();

        setContentView(R.layout.activity_bottom_main);

        // creating menu items
        drawer = findViewById(R.id.drawer_layout);
        listSliderMenu = findViewById(R.id.list_sliderMenu);

        home = findViewById(R.id.home);
        cart = findViewById(R.id.cart);
        search = findViewById(R.id.search);
        profile = findViewById(R.id.profile);
        txtHome = findViewById(R.id.txtHome);
        txtCart = findViewById(R.id.txtCart);
        txtSearch = findViewById(R.id.txtSearch);
        txtProfile = findViewById(R.id.txtProfile);
        mNavToggle = findViewById(R.id.navToggle);

        // Starts with the Home tab highlighted and the other three tabs greyed, matching the
        // default fragment.
        home.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        cart.setBackgroundColor(getResources().getColor(R.color.bg_color));
        search.setBackgroundColor(getResources().getColor(R.color.bg_color));
        profile.setBackgroundColor(getResources().getColor(R.color.bg_color));
        txtHome.setTextColor(getResources().getColor(R.color.white));
        txtCart.setTextColor(getResources().getColor(R.color.default_gray));
        txtSearch.setTextColor(getResources().getColor(R.color.default_gray));
        txtProfile.setTextColor(getResources().getColor(R.color.default_gray));

        Util.setTextViewDrawableColor(txtHome, R.color.white);

        // The request runs asynchronously. The fragment below is loaded right away and does not
        // wait for the drawer to be filled.
        getCategories();

        // The launch intent decides the first screen. showOrder opens the profile with
        // Util.showOrder set, and showCart opens the cart. Otherwise Util.shouldOpenProfile, which
        // LoginOrRegister sets, chooses between profile and home.
        if (launchIntent.getBooleanExtra("showOrder", false)) {
            Util.showOrder = true;
            loadFragment(new ProfileFragment());
        } else if (launchIntent.getBooleanExtra("showCart", false)) {
            loadFragment(new CartFragment());
        } else {
            if (Util.shouldOpenProfile)
                loadFragment(new ProfileFragment());
            else
                loadFragment(new HomeFragment());
        }


        mNavToggle.setOnClickListener(view -> {
            if (!drawer.isDrawerOpen(Gravity.START))
                drawer.openDrawer(Gravity.START);
        });

        // The listener keeps its own record of the last expanded group. previousGroup starts at
        // -1, so the first expansion has nothing to collapse.
        listSliderMenu.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            int previousGroup = -1;

            @Override
            public void onGroupExpand(int groupPosition) {
                // A collapse happens only when group 0 is the one expanding. For example,
                // expanding group 2 and then group 0 collapses group 2; expanding group 2 after
                // group 0 leaves group 0 open.
                if (groupPosition != previousGroup)
                    if (groupPosition == 0) listSliderMenu.collapseGroup(previousGroup);
                previousGroup = groupPosition;
            }
        });

        // Group 0 needs no action here. Returning false at the end lets the list do its default
        // expand or collapse, which only shows children for group 0, since the other groups map to
        // empty lists.
        listSliderMenu.setOnGroupClickListener((expandableListView, view, groupPosition, id) -> {

            if (groupPosition != 0) {

                drawer.closeDrawer(Gravity.START);

                if (getFragmentManager() != null) {
                    currentFragment = getSupportFragmentManager().findFragmentById(R.id.root_container);
                }

                // The Account Details entry is skipped when Util.showingFragmentName already
                // reports the profile tab. A non-blank stored user_id counts as signed in. Without
                // it, the login screen opens with a back button.
                if (groupPosition == 1 && !Util.showingFragmentName.equalsIgnoreCase("ProfileTabFragment")) {

                    Util.showOrder = false;

                    if (!preferences.getString("user_id", "").trim().isEmpty()) {
                        loadFragment(new ProfileFragment());
                    } else {
                        Intent menuIntent = new Intent(this, LoginOrRegister.class);
                        menuIntent.putExtra("showBack", true);
                        startActivity(menuIntent);
                    }
                } else if (groupPosition == 2) {
                    Intent contactIntent = new Intent(this, ContactUs.class);
                    startActivity(contactIntent);
                } else if (groupPosition == 3) {
                    // Sign out: clearing the editor removes every stored preference, user_id
                    // included, so later checks treat the user as signed out.
                    if (!preferences.getString("user_id", "").trim().isEmpty()) {
                        editor = preferences.edit();
                        editor.clear();
                        editor.apply();

                        // flushing all data used in billing and shipping flows

                        Util.billFirstName = "";
                        Util.billLastName = "";
                        Util.billCompName = "";
                        Util.billAddress = "";
                        Util.billPhone = "";
                        Util.billCity = "";
                        Util.billZipCode = "";
                        Util.billEmail = "";
                        Util.countryCode = "";
                        Util.billCountryCode = "";
                        Util.billStateCode = "";
                        Util.shipFirstName = "";
                        Util.shipLastName = "";
                        Util.shipCompName = "";
                        Util.shipAddress = "";
                        Util.shipCity = "";
                        Util.shipZipCode = "";
                        Util.stateCode = "";
                        Util.shipCountryCode = "";
                        Util.shipStateCode = "";

                        // Leaves the profile screen only if it is the one currently shown, so the
                        // cart or search screen stays where it is.
                        if (currentFragment instanceof ProfileFragment)
                            loadFragment(new HomeFragment());

                    } else {

                        // finishOnly makes LoginOrRegister set shouldOpenProfile to false. As a
                        // result, signing in from this entry does not send the user to the
                        // profile.
                        Util.finishOnly = true;
                        Intent signInIntent = new Intent(this, LoginOrRegister.class);
                        signInIntent.putExtra("showBack", true);
                        startActivity(signInIntent);

                    }
                }
            }

            return false;
        });

        // Only group 0 has children, so childPosition indexes the category lists directly. The
        // handler returns true to mark the click as consumed.
        listSliderMenu.setOnChildClickListener((expandableListView, view, groupPosition, childPosition, id) -> {

            Intent intent = new Intent(this, ProductListActivity.class);
            intent.putExtra("slug", category_slug.get(childPosition));
            intent.putExtra("id", category_id.get(childPosition));
            intent.putExtra("category_name", Objects.requireNonNull(listDataChild.get(listDataHeader.get(groupPosition))).get(childPosition));
            startActivity(intent);

            return true;
        });
    }

    /**
     * replace removes whatever fragment is in root_container. Nothing is added to the back stack,
     * so onBackPressed handles the navigation itself.
     */
    private void loadFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.root_container, fragment);
        fragmentTransaction.commit();
    }

    /**
     * A press first closes an open drawer. The cart, search and profile screens fall back to home.
     * Only the home screen clears Glide's memory cache and lets the activity close. If any other
     * fragment is shown, the press does nothing.
     */
    @Override
    public void onBackPressed() {

        currentFragment = getSupportFragmentManager().findFragmentById(R.id.root_container);

        if (currentFragment instanceof CartFragment) {
            if (checkDrawer()) {
                loadFragment(new HomeFragment());
            }
        } else if (currentFragment instanceof SearchFragment) {
            if (checkDrawer()) {
                loadFragment(new HomeFragment());
            }
        } else if (currentFragment instanceof ProfileFragment) {
            if (checkDrawer()) {
                loadFragment(new HomeFragment());
            }
        } else if (currentFragment instanceof HomeFragment) {
            if (checkDrawer()) {
                Glide.get(getApplicationContext()).clearMemory();
                super.onBackPressed();
            }
        }
    }

    /**
     * Returns true when the drawer was already closed, so the caller may go on. Returns false when
     * this call just closed it, which uses up the back press.
     */
    private boolean checkDrawer() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
            return false;
        } else
            return true;
    }


    /**
     * A non-cancelable progress dialog blocks the screen until the request succeeds or fails.
     * Every path below dismisses it.
     */
    private void getCategories() {

        builder = new AlertDialog.Builder(this);
        builder.setView(R.layout.progress_dialog);
        builder.setCancelable(false);
        alertDialog = builder.create();
        alertDialog.show();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, "https://shop.example/api/product/gmCategory", null, response -> {
            try {
                if (response.getString("status").equalsIgnoreCase("Yes")) {
                    data = response.getJSONArray("data");
                    category_id.clear();
                    category_slug.clear();
                    listDataHeader.clear();
                    // The header list is reset and refilled on each response, so repeated calls do
                    // not stack up duplicate headers.
                    listDataHeader.addAll(Arrays.asList("Product Categories", "Account Details", "Contact Us", "Sign in / Sign out"));
                    listDataChild = new HashMap<>();
                    for (int i = 0; i < data.length(); i++) {
                        listMainCategories.add(data.getJSONObject(i).getString("name"));
                        category_id.add(String.valueOf(data.getJSONObject(i).getInt("id")));
                        category_slug.add(data.getJSONObject(i).getString("slug"));
                    }
                    // Group 0 gets the category names. Groups 1 to 3 get empty lists, which keeps
                    // them as plain clickable entries.
                    for (int i = 0; i < listDataHeader.size(); i++) {
                        if (i == 0)
                            listDataChild.put(listDataHeader.get(i), listMainCategories);
                        else
                            listDataChild.put(listDataHeader.get(i), Collections.emptyList());
                    }
                    listSliderMenu.setAdapter(new ExpandableListAdapter(this, listDataHeader,
                            listDataChild, category_id, category_slug));
                    // Opens the category group at once, which also records group 0 in the expand
                    // listener.
                    listSliderMenu.expandGroup(0);

                    alertDialog.dismiss();
                } else {
                    alertDialog.dismiss();

                    // On a "status" other than "Yes", or on a parse or network error, the Volley
                    // cache is cleared before the message is shown, so the next attempt does not
                    // reuse a stored response.
                    AppController.getInstance().getRequestQueue().getCache().clear();

                    Util.alertDialogShow(this, response.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                alertDialog.dismiss();

                AppController.getInstance().getRequestQueue().getCache().clear();

                Util.alertDialogShow(this, getString(R.string.InternetProblem));

            }
        }, error -> {
            VolleyLog.d(TAG, "Error: " + error.getMessage());
            alertDialog.dismiss();

            AppController.getInstance().getRequestQueue().getCache().clear();

            Util.alertDialogShow(this, getString(R.string.InternetProblem));
        }) {
            @Override
            public Map<String, String> getHeaders() {

                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };

        // 15 s first timeout, one retry, and backoff multiplier 1. Volley adds timeout times
        // multiplier, so the retry waits 30 s.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(request, TAG);
    }

    @Override
    protected void onDestroy() {
        // a pending category request is dropped with its progress dialog
        AppController.getInstance().cancelPendingRequests(TAG);
        alertDialog.dismiss();
        super.onDestroy();
    }
}
