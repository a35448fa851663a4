/*
 * Supplies pages to a view pager: position 0 is the playlist tab and position 1 the play tab, each
 * created once in the constructor and reused.
 */
package com.my.project.simplayer;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class InsidePagerAdapter extends FragmentStatePagerAdapter {

    //タブの数
    private int tabCount;
    private InsidePlayTab playTab;
    private InsidePlayListTab playListTab;

    public InsidePagerAdapter(FragmentManager fm, int tabCount) {
        super(fm);
        this.tabCount = tabCount;
        playTab = new InsidePlayTab();
        playListTab = new InsidePlayListTab();
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 or 1 yields null, so a tabCount above two would ask for a null
        // page.
        switch (position) {
            case 0:
                return playListTab;
            case 1:
                return playTab;
        }
        return null;
    }

    @Override
    public int getCount() {
        return tabCount;
    }
}
