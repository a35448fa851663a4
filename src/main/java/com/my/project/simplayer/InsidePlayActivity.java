package com.my.project.simplayer;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

/**
 * Screen of one list: page 0 shows the list's songs (InsidePlayListTab) and page 1 the player
 * (InsidePlayTab). The int extra "pager" names the page to show first.
 */
public class InsidePlayActivity extends AppCompatActivity {

    //viewpager
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inside_play);

        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new InsidePagerAdapter(getSupportFragmentManager(), 2));
        // InsidePlayListTab turns to the play page through this pager.
        Data.getInstance().setViewPager(viewPager);
        viewPager.setCurrentItem(getIntent().getIntExtra("pager", 0));
    }
}
