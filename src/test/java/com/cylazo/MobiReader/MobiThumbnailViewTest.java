/*
 * Tests the thumbnail grid of the pictures folder. The shared pictures helper fills that folder
 * with JPEGs, and the tests check four things: only pictures are listed, a click opens the viewer
 * on all paths, the context menu deletes one, and a mount broadcast refreshes the list.
 */
package com.cylazo.MobiReader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.MediaStoreStandIn;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MobiThumbnailViewTest {

    /** Mounts the storage and leaves the MobiReader folder holding just the named pictures. */
    static File[] pictures(String... names) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaStoreStandIn.install();
        File folder = MobiInterfaces.mobiImagesFolder;
        folder.mkdirs();
        // Clears whatever earlier tests left, so counts depend only on the names given here.
        for (File old : folder.listFiles()) old.delete();
        File[] files = new File[names.length];
        for (int i = 0; i < names.length; i++) {
            Bitmap bitmap = Bitmap.createBitmap(1280, 960, Bitmap.Config.ARGB_8888);
            // Each picture is 1280x960 with red set to 40 * i, so index 0 has red 0, index 1 has
            // red 40, and no two files are alike.
            bitmap.eraseColor(Color.rgb(40 * i, 200, 120));
            files[i] = new File(folder, names[i]);
            try (FileOutputStream out = new FileOutputStream(files[i])) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        return files;
    }

    @Test
    public void listsTheFolderOpensTheViewerAndDeletesFromTheContextMenu() throws Exception {
        File[] files = pictures("B0001.jpg", "D0002.jpg");
        // The text file is in the folder but must not be listed, so only two of the three files
        // show.
        new File(MobiInterfaces.mobiImagesFolder, "T0003.txt").createNewFile();
        MobiThumbnailView view = Robolectric.buildActivity(MobiThumbnailView.class).setup().get();
        GridView grid = view.findViewById(R.id.thumbnail_view);
        assertEquals(2, grid.getCount());

        // Clicking position 1 sends every listed path in the grid's order, plus the clicked
        // position.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        Intent viewer = shadowOf(view).getNextStartedActivity();
        assertEquals(MobiImageViewer.class.getName(), viewer.getComponent().getClassName());
        assertArrayEquals(new String[] { files[0].getAbsolutePath(), files[1].getAbsolutePath() },
                viewer.getStringArrayExtra(MobiImageViewer.KEY_PATHS));
        assertEquals(1, viewer.getIntExtra(MobiImageViewer.KEY_POSITION, -1));

        view.onContextItemSelected(new RoboMenuItem(R.id.imageview_context_delete) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                // Supplies position 0, the first picture, because a bare menu item carries no
                // context info for the activity to read.
                return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
            }
        });
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion after confirmation runs from the main looper, so the looper is idled before the
        // file and the count are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(files[0].exists());
        assertEquals(1, grid.getCount());
    }

    @Test
    public void theFolderIsReadAgainWhenTheStorageComesBack() throws Exception {
        pictures("B0001.jpg");
        // With storage reported as removed at start, the grid stays empty even though a picture is
        // on disk.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        MobiThumbnailView view = Robolectric.buildActivity(MobiThumbnailView.class).setup().get();
        GridView grid = view.findViewById(R.id.thumbnail_view);
        assertEquals(0, grid.getCount());

        // The helper also marks storage as mounted, so the broadcast below finds two pictures when
        // the grid reloads.
        pictures("B0001.jpg", "D0002.jpg");
        view.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(Environment.getExternalStorageDirectory())));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, grid.getCount());
    }
}
