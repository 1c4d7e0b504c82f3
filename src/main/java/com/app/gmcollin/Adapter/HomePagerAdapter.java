/*
 * Builds one center-cropped ImageView per slider entry and loads it with Glide from whatever the
 * list holds, such as a URL string or a drawable resource id. The key the pager tracks for each
 * page is the ImageView itself. It is added to the container when created and removed when
 * destroyed.
 */
package com.app.gmcollin.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

/** Slider pages, one image per entry: an image URL here, a drawable id for WelcomePagerAdapter. */
public class HomePagerAdapter extends PagerAdapter {

    private Context context;
    /**
     * The wildcard element type lets both String URLs and Integer resource ids fit, and Glide's
     * load accepts either.
     */
    private ArrayList<?> sliderImages;

    public HomePagerAdapter(Context context, ArrayList<?> sliderImages) {
        this.context = context;
        this.sliderImages = sliderImages;
    }

    @Override
    public int getCount() {
        return sliderImages.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the view itself as the page key, so a view matches its key only
        // by identity.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // PREFER_ARGB_8888 asks Glide for full-quality color decoding instead of a smaller format.
        Glide.with(context).load(sliderImages.get(position))
                .apply(new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888))
                .into(imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
