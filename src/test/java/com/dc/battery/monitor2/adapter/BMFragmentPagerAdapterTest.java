/*
 * Puts a single fragment into a ViewPager through a BMFragmentPagerAdapter and checks that, after
 * a second of main-looper time, the fragment has been added to the activity's fragment manager.
 */
package com.dc.battery.monitor2.adapter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;

/** A pager fed by the adapter. */
@RunWith(RobolectricTestRunner.class)
public class BMFragmentPagerAdapterTest {

    @Test
    public void pagerShowsTheListedFragment() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        // A generated id gives the pager a view id of its own.
        pager.setId(View.generateViewId());
        activity.setContentView(pager);
        Fragment page = new Fragment();
        // The empty braces make an anonymous subclass of the adapter.
        pager.setAdapter(new BMFragmentPagerAdapter(activity.getSupportFragmentManager(), Collections.singletonList(page)) {
        });
        // A second of main-looper time lets the pager populate and commit its pages.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(page.isAdded());
    }
}
