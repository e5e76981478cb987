/*
 * Checks the image viewer: zooming in uses a matrix scale and enables zoom out, stepping to the
 * next picture resets the fit and the title, and the back key returns a result code of 1 for the
 * second picture.
 */
package com.cylazo.MobiReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MobiImageViewerTest {

    @Test
    public void zoomsStepsToTheNextPictureAndReturnsItsPosition() throws Exception {
        File[] files = MobiThumbnailViewTest.pictures("B0001.jpg", "D0002.jpg");
        Intent intent = new Intent().putExtra(MobiImageViewer.KEY_MODE, MobiImageViewer.MODE_IMAGE_VIEW)
                .putExtra(MobiImageViewer.KEY_PATHS, new String[] { files[0].getPath(), files[1].getPath() })
                .putExtra(MobiImageViewer.KEY_POSITION, 0);
        MobiImageViewer viewer = Robolectric.buildActivity(MobiImageViewer.class, intent).setup().get();
        ImageView image = viewer.findViewById(R.id.image_view);
        ViewGroup zoom = viewer.findViewById(R.id.image_view_zoomcontrol);

        // Child 1 of the zoom control zooms in; the picture is larger than the screen, so the
        // first step gives a scale of 0.5.
        zoom.getChildAt(1).performClick(); // zoom in: half size, larger than the screen
        assertEquals(ImageView.ScaleType.MATRIX, image.getScaleType());
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        assertEquals(0.5f, values[Matrix.MSCALE_X], 0.001f);
        // Zoom out becomes available once zoomed in.
        assertTrue(zoom.getChildAt(0).isEnabled());

        viewer.findViewById(R.id.next_image).performClick();
        assertEquals("D0002.jpg", viewer.getTitle().toString());
        // The next picture starts fitted again.
        assertEquals(ImageView.ScaleType.FIT_CENTER, image.getScaleType());

        viewer.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back returns a result code of 1 while the second picture is shown.
        assertEquals(1, shadowOf(viewer).getResultCode());
    }
}
