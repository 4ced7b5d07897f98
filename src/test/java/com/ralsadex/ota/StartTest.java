package com.ralsadex.ota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The app and its launcher screen start through the manifest. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class StartTest {
    @Test
    public void launcherScreenShowsItsPages() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof OtaApp);
        SystemUpdatesActivity activity = Robolectric.buildActivity(SystemUpdatesActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.sliding_tabs);
        ViewPager pager = activity.findViewById(R.id.container);
        assertNotNull(tabs);
        assertNotNull(pager);
        // Both pages (firmware, apps) unless the update mode keeps one of them.
        int pages = OtaApp.updateMode == 1 || OtaApp.updateMode == 2 ? 1 : 2;
        assertEquals(pages, pager.getAdapter().getCount());
        assertEquals(pages, tabs.getTabCount());
        for (int i = 0; i < pages; i++) {
            assertEquals(pager.getAdapter().getPageTitle(i), tabs.getTabAt(i).getText());
        }
    }
}
