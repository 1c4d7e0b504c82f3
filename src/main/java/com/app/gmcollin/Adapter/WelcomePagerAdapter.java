package com.app.gmcollin.Adapter;

import android.content.Context;

import java.util.ArrayList;

/** Welcome banner pages, one image per drawable id. */
public class WelcomePagerAdapter extends HomePagerAdapter {

    public WelcomePagerAdapter(Context context, ArrayList<Integer> mResources) {
        super(context, mResources);
    }
}
