package com.my.project.simplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Phone phone = new Phone();

    @Test
    public void launchShowsTabsAndTheLastSong() {
        new DBHandler(phone.app, null).setLastSong("2", "1", null, "2", "Zoo", "Kim", "Second", "/x", "1");
        MainActivity activity = phone.withSongs().grant().launch();

        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals(4, tabs.getTabCount());
        assertEquals("노래", tabs.getTabAt(0).getText());
        assertEquals("앨범", tabs.getTabAt(3).getText());
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
        assertNotNull(SongData.getInstance().getService());
        assertEquals(MusicService.class.getName(), shadowOf(phone.app).getNextStartedService().getComponent().getClassName());
        assertNotNull(((NotificationManager) activity.getSystemService(NOTIFICATION_SERVICE)).getNotificationChannel("channel_id"));
        assertEquals("Zoo", ((TextView) activity.findViewById(R.id.mini_play_song)).getText().toString());
        assertEquals("Kim", ((TextView) activity.findViewById(R.id.mini_play_singer)).getText().toString());
    }

    private static final String NOTIFICATION_SERVICE = android.content.Context.NOTIFICATION_SERVICE;

    @Test
    public void tapOnASongPlaysIt() {
        MainActivity activity = phone.withSongs().grant().launch();
        RecyclerView songs = ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter() instanceof TabPagerAdapter ? (RecyclerView) ((TabPagerAdapter) ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter()).getItem(0).getView().findViewById(R.id.recyclerView) : null;
        Phone.tap(songs, 1);
        assertTrue(phone.service.get().getPlayingCheck());
        assertEquals("Zoo", ((TextView) activity.findViewById(R.id.mini_play_song)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.mini_play_play).getVisibility());
    }
}
