/*
 * Supplies a ViewPager with five pages, each an inflated custom_layout whose ImageView shows one
 * drawable from the images array in order; the page view itself serves as the page key.
 */
package com.brarelix.eGeeProMaskApp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

public class ViewPageAdapter extends PagerAdapter {
    /**This class is an adapter for the ViewPager that shows one image per page.*/
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Array order is page order: position 0 shows the first drawable, position 4 the last.
     */
    private Integer [] images = {R.drawable.publicspeaker,R.drawable.medical,R.drawable.meeting1,R.drawable.ad_slide_4,R.drawable.ad_slide_2};

    public ViewPageAdapter(Context context){
        this.context = context;
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Works by identity because instantiateItem returns the view itself as the key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.custom_layout, null);
        ImageView imageView = view.findViewById(R.id.imageView);
        imageView.setImageResource(images[position]);

        // Adds at index 0; destroyItem later removes this same view object by reference.
        container.addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
