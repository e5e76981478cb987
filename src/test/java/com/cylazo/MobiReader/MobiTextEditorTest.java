/*
 * Feeds the text editor a list of lines, then checks the joined text in its field, the file
 * written by saving, and the text put into the SMS and mail intents.
 */
package com.cylazo.MobiReader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MobiTextEditorTest {

    @Test
    public void joinsTheLinesSavesThemAsTextAndSendsThem() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File folder = MobiInterfaces.mobiImagesFolder;
        folder.mkdirs();
        // An empty pictures folder lets the one saved file be found simply by listing it.
        for (File old : folder.listFiles()) old.delete();

        // The empty and null entries leave no trace: the field holds only the two real lines
        // joined by a newline.
        Intent intent = new Intent().putExtra(MobiTextEditor.KEY_RESULTS, new String[] { "first line", "", null, "second line" });
        MobiTextEditor editor = Robolectric.buildActivity(MobiTextEditor.class, intent).setup().get();
        assertEquals("first line\nsecond line", ((EditText) editor.findViewById(R.id.text_field)).getText().toString());

        editor.findViewById(R.id.text_editor_btn_save).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Saving asks for confirmation, and the confirm button's posted work runs only once the
        // main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        assertEquals(true, saved[0].getName().matches("T\\d{6}a0001\\.txt"));
        // On disk the text gains a UTF-8 byte order mark and CRLF line ends, while the field and
        // the messages keep a plain newline.
        assertArrayEquals("\ufefffirst line\r\nsecond line".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(saved[0].toPath()));
        assertEquals(MobiPreview.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());

        editor.onOptionsItemSelected(new RoboMenuItem(R.id.texteditor_options_mms));
        Intent sms = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("sms:", sms.getDataString());
        assertEquals("first line\nsecond line", sms.getStringExtra("sms_body"));

        editor.onOptionsItemSelected(new RoboMenuItem(R.id.texteditor_options_email));
        // The mail intent arrives inside EXTRA_INTENT of the started intent, the way a chooser
        // carries it.
        Intent mail = shadowOf(editor).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:", mail.getDataString());
        assertEquals("first line\nsecond line", mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}
