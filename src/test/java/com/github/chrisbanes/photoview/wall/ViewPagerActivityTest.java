/*
 * Starts ViewPagerActivity with a JSON extra under "photo_wall" that maps image paths to page
 * titles, plus an optional "index" key, then checks the page shown and what the save button does.
 * The first test saves a real PNG and compares the stored copy byte for byte. The second passes a
 * path with no file and expects the failure toast.
 */
package com.github.chrisbanes.photoview.wall;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.zentara.icoach.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ViewPagerActivityTest {

    /**
     * Writes a 4x4 PNG into the app's files directory so the activity has a readable image at a
     * real path.
     */
    private static File photo(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static ViewPagerActivity start(JSONObject wall) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewPagerActivity.class)
                .putExtra("photo_wall", wall.toString());
        // setup runs create, start and resume, so the pager is laid out before the test reads it.
        return Robolectric.buildActivity(ViewPagerActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheIndexedPageWithItsTitleAndSavesIt() throws Exception {
        File first = photo("a.png");
        File second = photo("b.png");
        ViewPagerActivity activity = start(new JSONObject()
                .put(first.getPath(), "第一张").put(second.getPath(), "第二张").put("index", "1"));

        ViewPager pager = activity.findViewById(R.id.view_pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("第二张", pager.getAdapter().getPageTitle(pager.getCurrentItem()));

        activity.findViewById(R.id.saveImage).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // Saved copies land in a directory named after the app package under external storage, and
        // exactly one file is expected there.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "com.zentara.icoach").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));
        // Identical bytes show the current page, not the first one, was saved without being
        // re-encoded.
        assertArrayEquals(Files.readAllBytes(second.toPath()), Files.readAllBytes(saved[0].toPath()));
    }

    @Test
    public void aPhotoThatCannotBeReadReportsFailure() throws Exception {
        ViewPagerActivity activity = start(new JSONObject().put("/no/such/photo.jpg", "gone"));

        activity.findViewById(R.id.saveImage).performClick();
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
    }
}
