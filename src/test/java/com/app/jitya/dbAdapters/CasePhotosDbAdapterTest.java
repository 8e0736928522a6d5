/*
 * Checks the case-photo adapter under Robolectric: photos are keyed by image name, written one at
 * a time with a null second argument, and listed per patient. The shared DatabaseManager is
 * rebuilt on a helper for each test's application before every test.
 */
package com.app.jitya.dbAdapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.app.jitya.DatabaseManager;
import com.app.jitya.JithyaSqliteHelper;
import com.app.jitya.models.CasePhotos;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CasePhotosDbAdapterTest {

    @Before
    public void freshDatabase() {
        DatabaseManager.instance = null;
        DatabaseManager.initializeInstance(new JithyaSqliteHelper(RuntimeEnvironment.getApplication()));
    }

    private static CasePhotos photo(String name, String pid, String desc) {
        CasePhotos p = new CasePhotos();
        p.setImgname(name);
        p.setPid(pid);
        p.setDesc(desc);
        p.setImgUrl("http://127.0.0.1:8085/uploads/" + name + ".jpg");
        return p;
    }

    @Test
    public void upsertsByImageNameAndListsAPatientsPhotosNewestNameFirst() {
        CasePhotosDbAdapter adapter = new CasePhotosDbAdapter(RuntimeEnvironment.getApplication());
        adapter.insertOrUpdate(photo("1001", "p1", "before"), null);
        adapter.insertOrUpdate(photo("1002", "p1", "after"), null);
        adapter.insertOrUpdate(photo("1003", "p2", "x-ray"), null);
        // Same image name as the first write, so this must replace that row's description, not add
        // a third p1 photo.
        adapter.insertOrUpdate(photo("1001", "p1", "before treatment"), null);

        List<CasePhotos> photos = adapter.getCasePhotos("p1");
        assertEquals(2, photos.size());
        // 1002 comes before 1001, so photos are listed by image name, highest first.
        assertEquals("1002", photos.get(0).getImgname());
        assertEquals("before treatment", photos.get(1).getDesc());
        assertEquals("http://127.0.0.1:8085/uploads/1001.jpg", photos.get(1).getImgUrl());
        // With null passed as the second argument on write, the local URL is expected to read back
        // equal to the remote one.
        assertEquals("http://127.0.0.1:8085/uploads/1001.jpg", photos.get(1).getImgLocalUrl());
        assertTrue(adapter.getCasePhotos("p9").isEmpty());
    }
}
