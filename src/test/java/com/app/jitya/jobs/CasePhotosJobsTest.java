/*
 * Robolectric tests of the case-photos tab. Photos reach it in two ways: uploaded to the server
 * through the PatientTab's api, or added through the tab's own gallery and camera flows. The tests
 * then drive the grid, its date filter and sort, the description editor and delete, and compare
 * the grid's tiles with the server's list and local storage. The helpers chain: upload makes a
 * JPEG with jpeg and posts it Base64-encoded; tiles waits, through arrived, until every tile's
 * image is drawn and then reads the tiles' description tags; serverPhotos fetches the server's
 * current list. Each test builds its own PatientTab, so no state passes between tests.
 */
package com.app.jitya.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.app.jitya.R;
import com.app.jitya.dbAdapters.CasePhotosDbAdapter;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** A patient's case photos. */
@RunWith(RobolectricTestRunner.class)
public class CasePhotosJobsTest {

    /** A small JPEG, as a camera or the gallery holds it. */
    private static File jpeg(File file) throws Exception {
        // Parent folders are made first because the camera test passes a path under external
        // storage that may not exist yet; the result of mkdirs is ignored, so folders that already
        // exist do no harm.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8 x 6 bitmap compressed at quality 90 is enough for a decodable JPEG; the try
            // block closes the stream before the file is returned.
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static void upload(PatientTab t, String description) throws Exception {
        // The bytes of a fresh temp JPEG are Base64-encoded with flags 0, which is Base64.DEFAULT,
        // and sent as the image argument with a fixed file name.
        String image = android.util.Base64.encodeToString(java.nio.file.Files.readAllBytes(jpeg(File.createTempFile("photo", ".jpg")).toPath()), 0);
        // execute() runs the call synchronously, so the photo is on the server before the test
        // opens the tab.
        t.api.requestAddCasePhotos("uploadCaseFotosForAndroid", t.sid, t.pid, image, description, "p.jpg").execute();
    }

    /** The descriptions of the tiles the grid shows, in order, once their photos have arrived. */
    private static String tiles(PatientTab t) throws Exception {
        RecyclerView grid = (RecyclerView) t.v("recycler_gallery_view");
        // Polls up to 50 times, running the device 100 each time, until arrived reports the grid
        // drawn; if that never happens the loop just ends and whatever tiles exist are read.
        for (int i = 0; i < 50 && !arrived(grid); i++) t.device.run(100);
        t.settle();
        StringBuilder out = new StringBuilder();
        // Each tile's description view is read by its tag, in child order, with a bar after each,
        // so two tiles read as a|b|.
        for (int i = 0; i < grid.getChildCount(); i++) out.append(grid.getChildAt(i).findViewById(R.id.lay_imginfoDes).getTag()).append('|');
        return out.toString();
    }

    private static boolean arrived(RecyclerView grid) {
        // One tile whose ImageView has no drawable yet means its photo has not loaded, so the
        // whole grid counts as not arrived.
        for (int i = 0; i < grid.getChildCount(); i++) if (((ImageView) grid.getChildAt(i).findViewById(R.id.case_photo)).getDrawable() == null) return false;
        // An empty grid also counts as not arrived, so tiles keeps waiting while the list loads;
        // with no photos at all it waits out all 50 rounds.
        return grid.getChildCount() > 0;
    }

    private static JSONArray serverPhotos(PatientTab t) throws Exception {
        // The server's answer is parsed and its casefotos array returned; callers use its length
        // and each entry's desc.
        return PatientTab.json(t.api.requestGetCasePhotos("profileData", t.sid, t.pid).execute().body().string()).getJSONArray("casefotos");
    }

    @Test
    public void browseFilterByDateAndSort() throws Exception {
        PatientTab t = new PatientTab();
        upload(t, "lower molar");
        upload(t, "upper molar");
        t.open("Case Photos");
        String shown = tiles(t);
        // Both uploads happen back to back, so either order is accepted at first; the order seen
        // is kept in shown for the later checks.
        assertTrue(shown, shown.equals("lower molar|upper molar|") || shown.equals("upper molar|lower molar|"));
        Spinner dates = (Spinner) t.v("spnFilterbyDate");
        // Position 1 is the first entry after the Filter By Date placeholder, which the test picks
        // next to clear the filter; both photos are expected to stay visible under it.
        t.pick("spnFilterbyDate", dates.getItemAtPosition(1).toString());
        assertEquals(shown, tiles(t));
        t.pick("spnFilterbyDate", "Filter By Date");
        assertEquals(shown, tiles(t));
        t.pick("spnShortbyDate", "Newer to Older");
        // Newer to Older must give the reverse of the first order: if shown was lower molar|upper
        // molar| the expected grid is upper molar|lower molar|.
        assertEquals(shown.startsWith("lower") ? "upper molar|lower molar|" : "lower molar|upper molar|", tiles(t));
    }

    @Test
    public void addFromTheGalleryTwiceAndTheCameraOnce() throws Exception {
        PatientTab t = new PatientTab().open("Case Photos");
        Activity screen = t.device.screen;
        // Storage and camera permissions are granted up front, so each add goes straight to the
        // picker or camera rather than to a permission request.
        shadowOf(screen.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        // External storage is pointed at the public directory root and the DCIM Camera folder is
        // created, so the camera branch has somewhere to write.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").mkdirs();
        // Two gallery adds and one camera add; each round opens the source dialog, clicks the row
        // whose text matches, answers the started activity with RESULT_OK and lets the app settle.
        for (String source : new String[]{"Choose from Library", "Choose from Library", "Take Photo"}) {
            t.tap("addCasePhotos");
            android.widget.ListView items = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            for (int i = 0; i < items.getAdapter().getCount(); i++)
                if (source.equals(items.getAdapter().getItem(i).toString())) items.performItemClick(null, i, i);
            t.settle();
            // The intent the app started for a result is taken from the shadow; the answer has to
            // be addressed to that intent.
            ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
            Intent result = new Intent();
            if (source.startsWith("Take")) {
                Uri output = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                // For the camera, the photo is written where EXTRA_OUTPUT points: the Uri's path
                // with a leading /external removed, resolved under external storage. The result
                // intent stays empty.
                jpeg(new File(Environment.getExternalStorageDirectory(), output.getPath().replaceFirst("^/external", "")));
            } else {
                // For the gallery, the chosen photo goes back as the result's data Uri.
                result.setData(Uri.fromFile(jpeg(File.createTempFile("gallery", ".jpg"))));
            }
            shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, result);
            t.settle();
        }
        // The three photos have no descriptions, so they show as three Description tiles. They
        // must also be found on the server, in the local table for this patient, and as files in
        // Pictures whose names start with the patient's name and a dash.
        assertEquals("Description|Description|Description|", tiles(t));
        assertEquals(3, serverPhotos(t).length());
        assertEquals(3, new CasePhotosDbAdapter(screen).getCasePhotos(t.pid).size());
        assertEquals(3, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).list((d, n) -> n.startsWith("Meena Iyer-")).length);
    }

    @Test
    public void describeAPhotoThenDeleteIt() throws Exception {
        PatientTab t = new PatientTab();
        // The photo is uploaded with an empty description, so the editor starts blank.
        upload(t, "");
        t.open("Case Photos");
        RecyclerView grid = (RecyclerView) t.v("recycler_gallery_view");
        tiles(t);
        grid.getChildAt(0).findViewById(R.id.case_photo).performClick();
        t.settle();
        t.tap("btn_add_img_desc");
        // Saving before anything is typed must be refused with the Description is Required toast.
        t.tap("btn_updateImgDesc");
        assertEquals("Description is Required", ShadowToast.getTextOfLatestToast());
        t.type("edt_txt_option", "crack on 36");
        t.tap("btn_updateImgDesc");
        assertEquals("Updated Successfully", ShadowToast.getTextOfLatestToast());
        // The only photo on the server must now carry the typed text.
        assertEquals("crack on 36", serverPhotos(t).getJSONObject(0).getString("desc"));

        // Delete runs from the options menu and needs the confirm step before the server's list is
        // empty.
        shadowOf(t.device.screen).clickMenuItem(R.id.action_delte_casePhoto);
        t.confirm();
        assertEquals(0, serverPhotos(t).length());
        assertEquals("Photo deleted successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPhotoJustAddedFromTheGalleryOpensOnATap() throws Exception {
        PatientTab t = new PatientTab().open("Case Photos");
        Activity screen = t.device.screen;
        // Only storage permissions are granted, since this test uses the gallery alone.
        shadowOf(screen.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        t.tap("addCasePhotos");
        android.widget.ListView items = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if ("Choose from Library".equals(items.getAdapter().getItem(i).toString())) items.performItemClick(null, i, i);
        t.settle();
        // The started-for-result intent is answered directly with a file Uri of a new temp JPEG.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(jpeg(File.createTempFile("gallery", ".jpg")))));
        t.settle();
        // Once the new tile has its image, tapping it must make the full photo view visible.
        assertEquals("Description|", tiles(t));
        ((RecyclerView) t.v("recycler_gallery_view")).getChildAt(0).findViewById(R.id.case_photo).performClick();
        t.settle();
        assertEquals(android.view.View.VISIBLE, t.v("lay_case_photoview").getVisibility());
    }

    @Test
    public void aPhotoOfAFilteredAndSortedGridGetsItsOwnDescription() throws Exception {
        PatientTab t = new PatientTab();
        upload(t, "lower molar");
        upload(t, "upper molar");
        t.open("Case Photos");
        tiles(t);
        // The date filter and then the newer-first sort are applied, waiting for the grid after
        // each, so the tapped tile may sit at a different index than in the unsorted list.
        t.pick("spnFilterbyDate", ((Spinner) t.v("spnFilterbyDate")).getItemAtPosition(1).toString());
        tiles(t);
        t.pick("spnShortbyDate", "Newer to Older");
        // The description of the first tile after sorting is the one the editor must show when
        // that tile is tapped.
        String first = tiles(t).split("\\|")[0];
        ((RecyclerView) t.v("recycler_gallery_view")).getChildAt(0).findViewById(R.id.case_photo).performClick();
        t.settle();
        assertEquals(first, t.text("edt_txt_option"));
        t.type("edt_txt_option", "crack on 36");
        t.tap("btn_updateImgDesc");
        JSONArray photos = serverPhotos(t);
        String descs = photos.getJSONObject(0).getString("desc") + "|" + photos.getJSONObject(1).getString("desc");
        // Whichever server entry was edited, the new text must be present and the tapped tile's
        // old description gone, so the edit reached the tapped photo and not the photo at the same
        // index in another order.
        assertTrue(descs, descs.contains("crack on 36") && !descs.contains(first));
    }
}
