/*
 * Supplies a ViewPager with its tab pages, mapping each position to one of four fragments built
 * once along with the adapter. getItem hands back those same instances on every call, and the page
 * count is whatever the constructor was given.
 */
package com.my.project.simplayer;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class TabPagerAdapter extends FragmentStatePagerAdapter {

    private int tabCount;
    private MusicListTab musicListTab = new MusicListTab();
    private MyPlayListTab myPlayListTab = new MyPlayListTab();
    private ArtistTab artistTab = new ArtistTab();
    private AlbumTab albumTab = new AlbumTab();


    public TabPagerAdapter(FragmentManager fragmentManager, int tabCount) {
        super(fragmentManager);
        this.tabCount = tabCount;
    }


    @Override
    public Fragment getItem(int position) {

        // Positions 0 to 3 map to the music list, my play list, artist and album tabs; any other
        // position yields null.
        switch (position){

            case 0:

                return musicListTab;

            case 1:

                return myPlayListTab;

            case 2:

                return artistTab;

            case 3:

                return albumTab;

            default:

                return null;

        }
    }


    /**
     * The count comes from the constructor, not from the four fragments, so a tabCount above 4
     * lets getItem be asked for positions it returns null for.
     */
    @Override
    public int getCount() {

        return tabCount;
    }
}
