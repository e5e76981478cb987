/*
 * Checks the contact editor and its file save. The recognized card fields must land in the edit
 * boxes in order, and the phone pick list and clear buttons must change them. Saving must write
 * contact operations only for the non-empty fields and then return to the camera screen. The file
 * save must use the first biz file name that is not yet taken.
 */
package com.cylazo.MobiReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactEditorTest {

    /**
     * Twelve fields: the first ten fill the editor's boxes in order, and the last three are blank,
     * with address2 among them.
     */
    static final String[] CARD = { "Jane Doe", "02-555-0100", "02-555-0101", "010-5555-0102",
            "jane@example.com", "www.example.com", "Sales Manager", "Acme Trading",
            "12 Main Street, Seoul", "", "", "" };

    private static String text(ContactEditor editor, int id) {
        return ((EditText) editor.findViewById(id)).getText().toString();
    }

    @Test
    public void fillsPicksClearsAndSavesTheCardThenReturnsToTheCamera() {
        Intent intent = new Intent().putExtra(ContactEditor.KEY_RESULTS, CARD)
                .putExtra(ContactEditor.KEY_PATH, "/sdcard/MobiReader/B1.jpg");
        ContactEditor editor = Robolectric.buildActivity(ContactEditor.class, intent).setup().get();
        int[] fields = { R.id.contact_name_value, R.id.contact_office_value, R.id.contact_fax_value,
                R.id.contact_mobile_value, R.id.contact_email_value, R.id.contact_url_value,
                R.id.contact_jobtitle_value, R.id.contact_company_value, R.id.contact_address1_value,
                R.id.contact_address2_value };
        for (int i = 0; i < fields.length; i++) {
            assertEquals(CARD[i], text(editor, fields[i]));
        }

        // the phone pick list holds office, fax and mobile: take the mobile number for the fax
        editor.findViewById(R.id.contact_fax_change).performClick();
        // Item 2 is the third entry of the pick list, the mobile number.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        assertEquals(CARD[3], text(editor, R.id.contact_fax_value));
        editor.findViewById(R.id.contact_url_clear).performClick();
        assertEquals("", text(editor, R.id.contact_url_value));

        editor.findViewById(R.id.saveButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<ContentProviderOperation> ops = shadowOf(editor.getContentResolver())
                .getContentProviderOperations(ContactsContract.AUTHORITY);
        // raw contact, name, office, fax, mobile, e-mail, organization, address1; no URL, no address2
        assertEquals(8, ops.size());
        assertEquals(ContactsContract.RawContacts.CONTENT_URI, ops.get(0).getUri());
        String rows = ops.toString();
        for (String value : new String[] { "Jane Doe", "jane@example.com", "Acme Trading", "Sales Manager",
                "12 Main Street, Seoul" }) {
            assertTrue(value, rows.contains(value));
        }
        // After saving, the editor starts the camera screen.
        assertEquals(MobiPreview.class.getName(),
                shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theCardFieldsGoToTheFirstFreeBizFile() throws Exception {
        File sdcard = new File("/sdcard");
        sdcard.mkdirs();
        File taken = new File(sdcard, "biz000.txt");
        File free = new File(sdcard, "biz001.txt");
        // An existing biz000 file is left in place after the test.
        boolean keep = taken.exists();
        try {
            taken.createNewFile();
            // biz000 already exists, so the fields must go to biz001.
            ContactEditor.saveContactsToFile(CARD, null);
            String saved = new String(Files.readAllBytes(free.toPath()), StandardCharsets.UTF_8);
            // Each line reads label, " : " and value, ending in CRLF, blank values included.
            assertTrue(saved.startsWith("Name : Jane Doe\r\nOffice : 02-555-0100\r\n"));
            assertTrue(saved.endsWith("addr2 : \r\nother : \r\nother : \r\n"));
        } finally {
            free.delete();
            if (!keep) taken.delete();
        }
    }
}
