/*
 * Checks under Robolectric that GridAppsAdapter keeps its filtered and full lists in step. An app
 * removed while a filter hides it must stay gone once the filter clears.
 */
package com.ralsator.apk_share;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GridAppsAdapterTest {

    @Test
    public void appDeletedWhileHiddenByFilterStaysOutWhenFilterClears() {
        ArrayList<AppInfo> apps = new ArrayList<>(List.of(
                new AppInfo("WhatsApp", "com.whatsapp", null, null),
                new AppInfo("Notes", "org.example.notes", null, null)));
        GridAppsAdapter adapter = new GridAppsAdapter(apps, RuntimeEnvironment.getApplication());

        // The upper-case query still matches Notes and hides WhatsApp, so matching ignores case.
        adapter.filter("NOTES");
        adapter.deleteApp("com.whatsapp");
        assertEquals(1, adapter.getCount());

        adapter.filter("");
        assertEquals(1, adapter.getCount());
        assertEquals("Notes", adapter.getItem(0).getApp_name());
    }
}
