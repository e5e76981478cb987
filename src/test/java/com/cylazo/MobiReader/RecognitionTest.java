/*
 * Runs the recognition paths end to end. The first three tests follow the thumbnail context menu
 * to the contact editor, the image viewer to the text editor, and a cancelled reading and a blank
 * page to their toasts. The last drives the engine wrapper directly, reading a page and a cropped
 * part of it, and querying words and rectangles of the result. Each engine run reports its outcome
 * as the what of a message to a main looper handler, so every check waits on the looper for that
 * message.
 */
package com.cylazo.MobiReader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Cylavik.Implement.CylaVikDocumentInfo;
import Cylavik.Implement.Native;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.EditText;

import com.cylazo.MobiReader.Util.MobiDocUtil;
import com.cylazo.MobiReader.Util.MobiEngineWrapper;
import com.cylazo.MobiReader.Util.MobiUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class RecognitionTest {

    private static RoboMenuItem contextItem(int id, int position) {
        // A plain menu item has no context info, so this one reports the given position as both
        // position and id.
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, position);
            }
        };
    }

    private static MobiThumbnailView thumbnailsOf(byte[] picture) throws Exception {
        // Keeps one picture named B0001.jpg, overwritten with the given JPEG bytes before the
        // activity lists it.
        File file = MobiThumbnailViewTest.pictures("B0001.jpg")[0];
        Files.write(file.toPath(), picture);
        return Robolectric.buildActivity(MobiThumbnailView.class).setup().get();
    }

    @Test
    public void aSavedCardRunsFromTheThumbnailsToTheContactEditor() throws Exception {
        MobiThumbnailView view = thumbnailsOf(Pictures.text(Pictures.CARD));
        view.onContextItemSelected(contextItem(R.id.imageview_context_bizcard, 0));
        // Reading runs in the background, so the looper is run until the editor is started.
        Pictures.waitFor(() -> shadowOf(view).peekNextStartedActivity() != null);
        Intent intent = shadowOf(view).getNextStartedActivity();
        assertEquals(ContactEditor.class.getName(), intent.getComponent().getClassName());

        ContactEditor editor = Robolectric.buildActivity(ContactEditor.class, intent).setup().get();
        int[] fields = { R.id.contact_name_value, R.id.contact_office_value, R.id.contact_fax_value,
                R.id.contact_mobile_value, R.id.contact_email_value, R.id.contact_url_value,
                R.id.contact_jobtitle_value, R.id.contact_company_value, R.id.contact_address1_value };
        // Each field gets its line without the Tel, Fax or Mobile label; the office number is the
        // one that followed Tel.
        String[] expected = { "Jane Doe", "02-555-0100", "02-555-0101", "010-5555-0102", "jane@acme.com",
                "www.acme.com", "Sales Manager", "Acme Trading Co., Ltd.", "12 Main Street, Seoul" };
        for (int i = 0; i < fields.length; i++) {
            assertEquals(expected[i], ((EditText) editor.findViewById(fields[i])).getText().toString());
        }
    }

    @Test
    public void aSavedPageRunsFromTheViewerToTheTextEditor() throws Exception {
        File page = MobiThumbnailViewTest.pictures("D0001.jpg")[0];
        Files.write(page.toPath(), Pictures.text(Pictures.PAGE));
        // The viewer opens on this single page; its document option reads the page and hands the
        // lines and the page path to the text editor.
        Intent intent = new Intent().putExtra(MobiImageViewer.KEY_MODE, MobiImageViewer.MODE_IMAGE_VIEW)
                .putExtra(MobiImageViewer.KEY_PATHS, new String[] { page.getPath() });
        MobiImageViewer viewer = Robolectric.buildActivity(MobiImageViewer.class, intent).setup().get();
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.detailview_options_document));
        Pictures.waitFor(() -> shadowOf(viewer).peekNextStartedActivity() != null);
        Intent text = shadowOf(viewer).getNextStartedActivity();
        assertEquals(MobiTextEditor.class.getName(), text.getComponent().getClassName());
        assertArrayEquals(Pictures.PAGE, text.getStringArrayExtra(MobiTextEditor.KEY_RESULTS));
        assertEquals(page.getPath(), text.getStringExtra(MobiTextEditor.KEY_FILEPATH));
    }

    @Test
    public void cancelStopsTheReadingAndABlankPictureHasNoText() throws Exception {
        MobiThumbnailView view = thumbnailsOf(Pictures.text(Pictures.PAGE));
        view.onContextItemSelected(contextItem(R.id.imageview_context_document, 0));
        ((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Pictures.waitFor(() -> view.getString(R.string.recognize_cancel).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(view).peekNextStartedActivity());

        // On a page with no lines drawn, reading it as a card ends in the no text toast instead of
        // the editor.
        MobiThumbnailView blank = thumbnailsOf(Pictures.text());
        blank.onContextItemSelected(contextItem(R.id.imageview_context_bizcard, 0));
        Pictures.waitFor(() -> blank.getString(R.string.recognize_no_text).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(blank).peekNextStartedActivity());
    }

    @Test
    public void theDocumentCallsFindTheWordsOfAReadPage() throws Exception {
        MobiEngineWrapper engine = new MobiEngineWrapper(RuntimeEnvironment.getApplication());
        // MIN_VALUE marks that no message has arrived yet, and it is reset before each run.
        AtomicInteger result = new AtomicInteger(Integer.MIN_VALUE);
        Handler handler = new Handler(Looper.getMainLooper(), msg -> { result.set(msg.what); return true; });
        // a cancelled reading, then one that runs to the end
        engine.startRecognize(MobiInterfaces.RECOG_MODE_DOCUMENT, handler, null, Pictures.text(Pictures.PAGE), null);
        // Because stopRecognize comes before the reading can finish, the handler receives
        // Native.INZI_EC_CANCEL_BUTTON as what.
        engine.stopRecognize();
        Pictures.waitFor(() -> result.get() != Integer.MIN_VALUE);
        assertEquals(Native.INZI_EC_CANCEL_BUTTON, result.get());
        result.set(Integer.MIN_VALUE);
        engine.startRecognize(MobiInterfaces.RECOG_MODE_DOCUMENT, handler, null, Pictures.text(Pictures.PAGE), null);
        Pictures.waitFor(() -> result.get() != Integer.MIN_VALUE);
        assertEquals(0, result.get());

        CylaVikDocumentInfo document = engine.getDocumentInfo();
        assertEquals("The quick brown fox\njumps over the lazy dog", MobiDocUtil.getAllTextInDocument(document));
        assertEquals("lazy", MobiDocUtil.getWordInDocument(document, 1, 3));
        assertEquals(null, MobiDocUtil.getWordInDocument(document, 0, 4));
        // As charIndexToWordIndex numbers them, index 5 inside quick gives 2 and index 17 inside
        // fox gives 4.
        assertEquals(2, MobiDocUtil.charIndexToWordIndex(Pictures.PAGE[0], 5));
        // an index in the last word, off the test thread so that a hang fails it
        assertEquals(4, (int) CompletableFuture.supplyAsync(() -> MobiDocUtil.charIndexToWordIndex(Pictures.PAGE[0], 17))
                .get(10, TimeUnit.SECONDS));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(52);
        Rect quick = MobiDocUtil.getWordRectInDocument(document, 0, 1, 0);
        assertEquals(100 + paint.measureText("The "), quick.left, 6);
        assertEquals(100 + paint.measureText("The quick"), quick.right, 6);
        // For 52 px text on baseline 140, the box must start roughly between 90 and 115 and end
        // between 135 and 160.
        assertTrue(quick.top > 90 && quick.top < 115 && quick.bottom > 135 && quick.bottom < 160);

        // JPEG bytes cropped to the second line
        result.set(Integer.MIN_VALUE);
        // The rectangle spans y = 170 to 270, which takes in the second baseline at 235 but not
        // the first at 140, so only the second line is read.
        engine.startRecognize(MobiInterfaces.RECOG_MODE_DOCUMENT, handler, null, Pictures.text(Pictures.PAGE),
                new Rect(0, 170, 1280, 270));
        Pictures.waitFor(() -> result.get() != Integer.MIN_VALUE);
        assertArrayEquals(new String[] { Pictures.PAGE[1] }, engine.getResults());

        // text regions of the same page in gray, read one string each
        result.set(Integer.MIN_VALUE);
        // Mode 0 on gray raw data from the same page; startRecognizeStrings then reads each text
        // region as its own string and returns 0.
        engine.startRecognize(0, handler, null, MobiUtil.JpegDataToGrayRaw(Pictures.text(Pictures.PAGE), null), null);
        Pictures.waitFor(() -> result.get() != Integer.MIN_VALUE);
        assertEquals(0, engine.startRecognizeStrings());
        assertArrayEquals(Pictures.PAGE, engine.getResults());
    }
}
