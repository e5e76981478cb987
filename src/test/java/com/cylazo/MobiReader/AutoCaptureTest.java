/*
 * Checks business-card auto capture from frame to editor. The camera returns a fixed picture file,
 * and preview frames with a card outline are fed at the check interval. The edge guides' colours
 * are read back after each frame, and only a full four-side match may open the contact editor with
 * the recognized name. Turning auto capture off through the settings result must then hide the
 * indicator and stop frames being checked.
 */
package com.cylazo.MobiReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowCamera;

import stubs.CameraStandIn;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h480dp")
public class AutoCaptureTest {
    // the guide frame stands 60 dp in from the sides and 40 dp from top and bottom, 4 dp thick
    static final byte[] CARD = Pictures.cardFrame(62, 42, 578, 438);
    /**
     * Same card, but the bottom reaches the last frame row instead of the bottom guide line, so
     * three sides match and the bottom does not.
     */
    static final byte[] CARD_PAST_THE_BOTTOM = Pictures.cardFrame(62, 42, 578, 480);

    private File picture;

    @After
    public void tearDown() {
        // The picture property is cleared so later tests get no picture from this file.
        System.clearProperty(CameraStandIn.PICTURE_PROPERTY);
        picture.delete();
    }

    private static void feed(byte[] frame) {
        // Advancing the main clock by the interval lets the edge callback's throttle accept the
        // frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MobiInterfaces.EDGE_CHECK_INTERVAL_MSEC));
        ((ShadowCamera) shadowOf(CameraStandIn.lastOpened())).invokePreviewCallback(frame);
    }

    private static int[] colours(MobiPreview preview, int... ids) {
        int[] colours = new int[ids.length];
        for (int i = 0; i < ids.length; i++) {
            colours[i] = ((ColorDrawable) preview.findViewById(ids[i]).getBackground()).getColor();
        }
        return colours;
    }

    @Test
    public void aCardFillingTheGuideFrameIsCapturedAndAMissingSideIsNot() throws Exception {
        MobiThumbnailViewTest.pictures();
        picture = File.createTempFile("camera", ".jpg");
        Files.write(picture.toPath(), Pictures.text(Pictures.CARD));
        // The camera's taken picture is read from this file.
        System.setProperty(CameraStandIn.PICTURE_PROPERTY, picture.getPath());
        MobiPreview preview = Robolectric.buildActivity(MobiPreview.class).setup().get();
        int guide = preview.getResources().getColor(R.color.edge_guide);
        int detect = preview.getResources().getColor(R.color.edge_detect);
        // Auto capture is on by default, so its indicator shows.
        assertEquals(View.VISIBLE, preview.findViewById(R.id.preview_auto_capture).getVisibility());

        feed(CARD_PAST_THE_BOTTOM);
        // The left, top and right guide groups take the detect colour; the bottom group keeps the
        // guide colour.
        org.junit.Assert.assertArrayEquals(new int[] { detect, detect, detect, detect, detect, detect, guide, guide },
                colours(preview, R.id.edge_left, R.id.edge_left_bottom, R.id.edge_top, R.id.edge_top_right,
                        R.id.edge_right, R.id.edge_right_top, R.id.edge_bottom, R.id.edge_bottom_left));
        // Three sides are not enough, so nothing is captured and no editor starts.
        assertNull(shadowOf(preview).peekNextStartedActivity());

        feed(CARD);
        // Waits for the editor to start, since recognition may finish later than the capture call.
        Pictures.waitFor(() -> shadowOf(preview).peekNextStartedActivity() != null);
        Intent editor = shadowOf(preview).getNextStartedActivity();
        assertEquals(ContactEditor.class.getName(), editor.getComponent().getClassName());
        assertEquals("Jane Doe", editor.getStringArrayExtra(ContactEditor.KEY_RESULTS)[0]);

        // auto capture off: no frame is checked
        preview.onOptionsItemSelected(new RoboMenuItem(R.string.menu_setting));
        Intent settings = shadowOf(preview).getNextStartedActivity();
        preview.getSharedPreferences(MobiPreferences.SharedPreferenceName, 0).edit()
                .putBoolean(MobiPreferences.KEY_AUTO_CAPTURE, false).commit();
        shadowOf(preview).receiveResult(settings, 0, null);
        assertEquals(View.GONE, preview.findViewById(R.id.preview_auto_capture).getVisibility());
        // With auto capture off, no preview callback is set, so the guide stays its guide colour
        // and no editor starts.
        feed(CARD);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(guide, colours(preview, R.id.edge_top)[0]);
        assertNull(shadowOf(preview).peekNextStartedActivity());
    }
}
