/*
 * Feeds a ViewPager two fixed views built by the caller, adding a view to the container when the
 * pager asks for its page and removing it when the page is dropped.
 */
package com.norbevik.ui;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * The two pages of the find-my-car screen: the map (0) and the AR camera view (1).
 */
public class SearchCarPagerAdapter extends PagerAdapter {

	private final View[] pages;

	public SearchCarPagerAdapter(SearchCarMapView mapView, SearchCarArView arView) {
		pages = new View[] { mapView, arView };
	}

	@Override
	public int getCount() {
		return pages.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Each position always maps to the same view instance, which is added back each time its
		// page is instantiated; a position outside 0..1 throws.
		container.addView(pages[position]);
		return pages[position];
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the page key, so identity is enough to match
		// them.
		return view == object;
	}
}
