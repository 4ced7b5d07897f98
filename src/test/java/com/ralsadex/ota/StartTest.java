/*
 * Boots the app from its manifest at SDK 35 and checks the launcher screen: the application class,
 * the two tabs with their titles, and which menu items are visible. The menu is filled on a
 * RoboMenu by calling create and then prepare, the order the framework uses, so items that prepare
 * hides are left out of the visible list.
 */
package com.ralsadex.ota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;

/** The app and its launcher screen start through the manifest. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class StartTest {
    @Test
    public void launcherScreenShowsItsPagesAndMenu() {
        // The application object comes from the class the manifest declares.
        assertTrue(RuntimeEnvironment.getApplication() instanceof OtaApp);
        SystemUpdatesActivity activity = Robolectric.buildActivity(SystemUpdatesActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.sliding_tabs);
        // Exactly two tabs are expected: the OS update page first and the app update page second.
        assertEquals(2, tabs.getTabCount());
        assertEquals(activity.getString(R.string.os_up_to_date_tab_title), tabs.getTabAt(0).getText().toString());
        assertEquals(activity.getString(R.string.app_up_to_date_tab_title), tabs.getTabAt(1).getText().toString());

        // Without a debug token the menu holds Settings and Help, and none of the advanced items.
        RoboMenu menu = new RoboMenu(activity);
        // create adds the menu items and prepare then sets their visibility, so the order of these
        // two calls matters.
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        List<String> visible = new ArrayList<>();
        // Only visible items are collected, in menu order, so the assertion checks both which
        // titles appear and their order.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) visible.add(item.getTitle().toString());
        }
        assertEquals(Arrays.asList(activity.getString(R.string.settings_title), activity.getString(R.string.menu_help)), visible);
    }
}
