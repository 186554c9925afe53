/*
 * Pages through a list of tips with one fragment per item, and takes the page count from the
 * list's size each time the pager asks.
 */
package com.selnenia.jawwal.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.selnenia.jawwal.fragment.ViewTipsFragment;
import com.selnenia.jawwal.server.objects.ViewTipsItem;

import java.util.ArrayList;

public class ViewTipsAdapter extends FragmentStatePagerAdapter {

    ArrayList<ViewTipsItem> items;

    public ViewTipsAdapter(FragmentManager fm, ArrayList<ViewTipsItem> items) {
        super(fm);
        this.items = items;
    }

    @Override
    public Fragment getItem(int position) {
        // The position must lie in 0..size-1, since ArrayList.get throws for any other index.
        return ViewTipsFragment.newInstance(items.get(position));
    }

    @Override
    public int getCount() {
        return items.size();
    }

}
