/*
 * Builds a help pager of five pages inside a fragment. onCreateView inflates the layout, builds
 * the page items with setupPagerItems and gives them to ViewTipsAdapter. Each item gets its
 * position 0 to 4, a text string and an image chosen by the stored language: "en" selects the
 * help_eng drawables and any other value selects help_ar. The page change listener's methods are
 * all empty.
 */
package com.selnenia.jawwal;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selnenia.jawwal.adapter.ViewTipsAdapter;
import com.selnenia.jawwal.local.LocalDataProvider;
import com.selnenia.jawwal.server.objects.ViewTipsItem;

import java.util.ArrayList;

/**
 * Fragment showing the help tips in a pager.
 */
public class ViewTipsActivity extends Fragment {

	private ViewPager mViewpager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With a null parent, the layout_* attributes on the layout's root are not applied when
		// inflating.
		View view = inflater.inflate(R.layout.view_tips_activity, null);
		mViewpager = (ViewPager) view.findViewById(R.id.view_pager);
		// The child fragment manager is used because the pages are nested inside this fragment.
		ViewTipsAdapter adapter = new ViewTipsAdapter(getChildFragmentManager(), setupPagerItems());
		mViewpager.setAdapter(adapter);
		mViewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int pos) {
			}

			@Override
			public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		return view;
	}

	/**
	 * Setup pager items.
	 */
	private ArrayList<ViewTipsItem> setupPagerItems() {
		// The items are added in position order, so each item's position equals its index in the
		// list.
		ArrayList<ViewTipsItem> items = new ArrayList<ViewTipsItem>();
		ViewTipsItem item;

		item = new ViewTipsItem();
		item.setPosition(0);
		// The language is read again for each page, and the same check decides the drawable set
		// for all five pages.
		if (LocalDataProvider.getInstance(getActivity()).getLanguage().equals("en")) {
			item.setImageResId(R.drawable.help_eng_1);
		} else {
			item.setImageResId(R.drawable.help_ar_1);
		}
		item.setText(getString(R.string.screen_one));
		items.add(item);

		item = new ViewTipsItem();
		item.setPosition(1);
		if (LocalDataProvider.getInstance(getActivity()).getLanguage().equals("en")) {
			item.setImageResId(R.drawable.help_eng_2);
		} else {
			item.setImageResId(R.drawable.help_ar_2);
		}
		item.setText(getString(R.string.screen_two));
		items.add(item);

		item = new ViewTipsItem();
		item.setPosition(2);
		if (LocalDataProvider.getInstance(getActivity()).getLanguage().equals("en")) {
			item.setImageResId(R.drawable.help_eng_3);
		} else {
			item.setImageResId(R.drawable.help_ar_3);
		}
		item.setText(getString(R.string.screen_three));
		items.add(item);

		item = new ViewTipsItem();
		item.setPosition(3);
		if (LocalDataProvider.getInstance(getActivity()).getLanguage().equals("en")) {
			item.setImageResId(R.drawable.help_eng_4);
		} else {
			item.setImageResId(R.drawable.help_ar_4);
		}
		item.setText(getString(R.string.screen_foor));
		items.add(item);

		item = new ViewTipsItem();
		item.setPosition(4);
		if (LocalDataProvider.getInstance(getActivity()).getLanguage().equals("en")) {
			item.setImageResId(R.drawable.help_eng_5);
		} else {
			item.setImageResId(R.drawable.help_ar_5);
		}
		item.setText(getString(R.string.screen_five));
		items.add(item);

		return items;
	}
}
