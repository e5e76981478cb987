package com.cylazo.MobiReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MobiPreviewTest {

    @Test
    public void startShowsTheLicenceDialogOverThePreviewAndItsButtonClosesTheApp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MobiPreview preview = Robolectric.buildActivity(MobiPreview.class).setup().get();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(preview.getString(R.string.license_fail_title), shadowOf(dialog).getTitle().toString());
        assertEquals(preview.getString(R.string.license_fail_msg), shadowOf(dialog).getMessage().toString());
        assertTrue(MobiInterfaces.mobiImagesFolder.isDirectory());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(preview.isFinishing());
    }
}
