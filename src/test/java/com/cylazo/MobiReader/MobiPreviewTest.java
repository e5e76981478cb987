/*
 * Drives the camera preview activity on a 640x480 dp screen. Each test writes the picture the
 * camera will return, then triggers a capture by key, click, touch or preview frame. It waits on
 * the main looper for the background reading, then checks views, stored preferences, saved files
 * and started activities. Setup empties the pictures folder and writes the dictionaries, and
 * teardown removes them along with the temporary picture.
 */
package com.cylazo.MobiReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylazo.diodict.engine.DioDictUtilTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.CameraStandIn;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h480dp")
public class MobiPreviewTest {
    private ActivityController<MobiPreview> controller;
    private MobiPreview preview;
    /**
     * Temporary JPEG whose bytes each test writes before a capture; its path reaches the camera
     * through a system property.
     */
    private File picture;

    @Before
    public void setUp() throws Exception {
        // Mounts storage and empties the pictures folder, so a test can count exactly the files a
        // capture adds.
        MobiThumbnailViewTest.pictures();
        DioDictUtilTest.writeDictionaries();
        picture = File.createTempFile("camera", ".jpg");
        // The property is set before the activity is built, so the camera opened during setup
        // already points at this file.
        System.setProperty(CameraStandIn.PICTURE_PROPERTY, picture.getPath());
        controller = Robolectric.buildActivity(MobiPreview.class).setup();
        preview = controller.get();
    }

    @After
    public void tearDown() {
        DioDictUtilTest.removeDictionaries();
        System.clearProperty(CameraStandIn.PICTURE_PROPERTY);
        picture.delete();
    }

    private Intent nextStarted() {
        // Recognition finishes through main looper messages, so the looper is run until an
        // activity is queued; peeking does not consume it, the following get does.
        Pictures.waitFor(() -> shadowOf(preview).peekNextStartedActivity() != null);
        return shadowOf(preview).getNextStartedActivity();
    }

    private void touch(View view, float x, float y) {
        // A down and an up at one point with zero times form a tap; coordinates are relative to
        // the view receiving them.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    private String text(int id) {
        return ((TextView) preview.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsTheLicenceDialogOverThePreviewAndItsButtonClosesTheApp() {
        // Nothing is clicked first: setup alone shows the licence dialog, with the pictures folder
        // already created and the camera previewing behind it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(preview.getString(R.string.license_fail_title), shadowOf(dialog).getTitle().toString());
        assertEquals(preview.getString(R.string.license_fail_msg), shadowOf(dialog).getMessage().toString());
        assertTrue(MobiInterfaces.mobiImagesFolder.isDirectory());
        assertTrue(shadowOf(CameraStandIn.lastOpened()).isPreviewing());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's work is posted to the main looper, so the looper is idled before checking
        // that the activity finishes.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(preview.isFinishing());
    }

    @Test
    public void aCardCapturedInBizCardModeIsSavedAndEndsInTheContactEditor() throws Exception {
        Files.write(picture.toPath(), Pictures.text(Pictures.CARD));
        // In business card mode, where this test starts, a camera key press reads the card picture
        // written above and then opens the contact editor.
        preview.onKeyDown(KeyEvent.KEYCODE_CAMERA, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
        Intent editor = nextStarted();
        assertEquals(ContactEditor.class.getName(), editor.getComponent().getClassName());
        assertEquals("Jane Doe", editor.getStringArrayExtra(ContactEditor.KEY_RESULTS)[0]);
        File saved = new File(editor.getStringExtra(ContactEditor.KEY_PATH));
        // The saved name is B, six digits and a0001, as in B123456a0001.jpg, and it sits directly
        // in the pictures folder.
        assertTrue(saved.getName().matches("B\\d{6}a0001\\.jpg"));
        assertEquals(MobiInterfaces.mobiImagesFolder, saved.getParentFile());
        assertTrue(saved.isFile());
        // Exactly one media store row must point at the saved path, so the picture is registered
        // there as well as written.
        try (Cursor row = preview.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Images.Media.DATA + " = ?", new String[] { saved.getPath() }, null)) {
            assertEquals(1, row.getCount());
        }

        // settings: auto save off, read again on return
        preview.onOptionsItemSelected(new RoboMenuItem(R.string.menu_setting));
        Intent settings = shadowOf(preview).getNextStartedActivity();
        assertEquals(MobiPreferences.class.getName(), settings.getComponent().getClassName());
        // Committed before delivering the settings result, because the result is what makes the
        // activity take up the stored value.
        preview.getSharedPreferences(MobiPreferences.SharedPreferenceName, 0).edit()
                .putBoolean(MobiPreferences.KEY_AUTO_SAVE, false).commit();
        shadowOf(preview).receiveResult(settings, 0, null);
        // A click on the preview captures again; with auto save off the editor gets no path and
        // the folder still holds only the first file.
        preview.findViewById(R.id.camera_preview).performClick();
        editor = nextStarted();
        assertNull(editor.getStringExtra(ContactEditor.KEY_PATH));
        assertEquals(1, MobiInterfaces.mobiImagesFolder.listFiles().length);
    }

    @Test
    public void aTouchedWordInTextSearchModeShowsItsMeaningInEitherLanguage() throws Exception {
        Files.write(picture.toPath(), Pictures.text(Pictures.PAGE));
        preview.findViewById(R.id.btTextSearch).performClick();
        SharedPreferences preferences = preview.getSharedPreferences(MobiPreferences.SharedPreferenceName, 0);
        assertEquals(MobiInterfaces.RECOG_MODE_TEXTSEARCH, preferences.getInt(MobiPreferences.KEY_RECOGNIZE_MODE, 0));
        assertEquals(View.VISIBLE, preview.findViewById(R.id.preview_text_search).getVisibility());
        ImageView page = preview.findViewById(R.id.preview_text_search_capture);
        // The first touch freezes the captured page in the panel; waiting for a drawable and a
        // laid out panel makes the image matrix read below meaningful.
        touch(page, 10, 10);
        Pictures.waitFor(() -> page.getDrawable() != null && preview.findViewById(R.id.preview_text_search).getHeight() > 0);

        // touch the middle of "quick", drawn at 52 px from x = 100 on the baseline y = 140
        Paint paint = new Paint();
        paint.setTextSize(52);
        // Uses the same text size as the page drawing, so the middle of quick lies halfway between
        // the ends of "The " and "The quick", measured from x = 100.
        float x = 100 + (paint.measureText("The ") + paint.measureText("The quick")) / 2;
        float[] m = new float[9];
        page.getImageMatrix().getValues(m);
        Rect onScreen = new Rect();
        page.getGlobalVisibleRect(onScreen);
        // Maps the page point to the screen as the view origin plus the image matrix translation
        // plus the point times its scale; y = 125 lies 15 px above the baseline 140, inside the
        // letters.
        touch(page, onScreen.left + m[Matrix.MTRANS_X] + x * m[Matrix.MSCALE_X],
                onScreen.top + m[Matrix.MTRANS_Y] + 125 * m[Matrix.MSCALE_Y]);
        assertEquals("quick", text(R.id.preview_text_search_word));
        assertEquals("빠른", text(R.id.preview_text_search_mean));
        assertEquals(View.VISIBLE, preview.findViewById(R.id.preview_text_search_mean_area).getVisibility());

        // Switching the direction clears the shown meaning and stores LANGUAGE_KO2EN, so the next
        // lookup goes the other way.
        preview.findViewById(R.id.btLanguage).performClick();
        assertEquals("KO→EN", ((Button) preview.findViewById(R.id.btLanguage)).getText().toString());
        assertEquals("", text(R.id.preview_text_search_mean));
        assertEquals(MobiPreferences.LANGUAGE_KO2EN, preferences.getInt(MobiPreferences.KEY_SEARCH_LANGUAGE, -1));

        // The text view menu hands the recognised lines to the text editor; index 1 holds the
        // page's second line.
        preview.onOptionsItemSelected(new RoboMenuItem(R.string.menu_text_view));
        Intent editor = shadowOf(preview).getNextStartedActivity();
        assertEquals(MobiTextEditor.class.getName(), editor.getComponent().getClassName());
        assertEquals(Pictures.PAGE[1], editor.getStringArrayExtra(MobiTextEditor.KEY_RESULTS)[1]);
        shadowOf(preview).receiveResult(editor, 0, null);
        assertNotNull(page.getDrawable());

        // With the restart flag set, a pause and resume drops the frozen page from the panel.
        MobiPreview.setRestartPreivewFlag(true);
        controller.pause().resume();
        assertNull(page.getDrawable());
    }

    /** On a screen wider than the frame, the frozen strip is shown moved to the middle. */
    @Test
    @Config(qualifiers = "w1280dp-h480dp")
    public void theWordInTheMiddleOfAWordSearchFrameShowsItsMeaning() {
        preview.findViewById(R.id.btWordSearch).performClick();
        preview.findViewById(R.id.preview_word_search_capture).performClick();
        // The frame holds cat apple dog centred, so the word under the middle of the frame is
        // apple.
        shadowOf(CameraStandIn.lastOpened()).invokePreviewCallback(Pictures.frame("cat apple dog"));
        Pictures.waitFor(() -> preview.findViewById(R.id.word_search_simply_mean).getVisibility() == View.VISIBLE);
        assertEquals("apple", text(R.id.preview_word_search_word));
        assertEquals("사과, 능금", text(R.id.preview_word_search_mean));
        assertNotNull(((ImageView) preview.findViewById(R.id.preivew_word_focus)).getDrawable());

        preview.findViewById(R.id.bt_simply_mean).performClick();
        // The meaning popup's button opens the dictionary with the word and dictionary type 0 as
        // extras.
        Intent dictionary = shadowOf(preview).getNextStartedActivity();
        assertEquals("com.cylazo.diodict.DioDictActivity", dictionary.getComponent().getClassName());
        assertEquals("apple", dictionary.getStringExtra("search_word"));
        assertEquals(0, dictionary.getIntExtra("dic_type", -1));

        // Returning from the dictionary hides the popup; the rest repeats the capture to check
        // that the close button does the same.
        shadowOf(preview).receiveResult(dictionary, 0, null);
        assertEquals(View.GONE, preview.findViewById(R.id.word_search_simply_mean).getVisibility());

        preview.findViewById(R.id.preview_word_search_capture).performClick();
        shadowOf(CameraStandIn.lastOpened()).invokePreviewCallback(Pictures.frame("cat apple dog"));
        Pictures.waitFor(() -> preview.findViewById(R.id.word_search_simply_mean).getVisibility() == View.VISIBLE);
        preview.findViewById(R.id.bt_simply_mean_close).performClick();
        assertEquals(View.GONE, preview.findViewById(R.id.word_search_simply_mean).getVisibility());
    }

    @Test
    public void theMenuAndButtonsOpenTheirScreensAndAFailedReadingGoesBackToThePreview() throws Exception {
        preview.onOptionsItemSelected(new RoboMenuItem(R.string.menu_img_view));
        assertEquals(MobiThumbnailView.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
        preview.findViewById(R.id.btThumbnail).performClick();
        assertEquals(MobiThumbnailView.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
        preview.findViewById(R.id.btDict).performClick();
        Intent dictionary = shadowOf(preview).getNextStartedActivity();
        assertEquals("com.cylazo.diodict.DioDictActivity", dictionary.getComponent().getClassName());
        // Opened from its button, the dictionary gets no extras at all, unlike a lookup from word
        // search.
        assertNull(dictionary.getExtras());
        preview.onOptionsItemSelected(new RoboMenuItem(R.string.menu_about));
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals(preview.getString(R.string.btn_close), about.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        // With no lines the page is blank white, so reading it shows the no text toast, clears the
        // frozen page and leaves the camera previewing.
        Files.write(picture.toPath(), Pictures.text());
        preview.findViewById(R.id.btTextSearch).performClick();
        touch(preview.findViewById(R.id.preview_text_search_capture), 10, 10);
        Pictures.waitFor(() -> preview.getString(R.string.recognize_no_text).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(((ImageView) preview.findViewById(R.id.preview_text_search_capture)).getDrawable());
        assertTrue(shadowOf(CameraStandIn.lastOpened()).isPreviewing());
    }
}
