/*
 * Checks that the preferences screen opens with its auto save and auto capture check boxes titled
 * from their string resources and both ticked, and that unticking one is written straight into the
 * named shared preferences file.
 */
package com.cylazo.MobiReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.CheckBoxPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MobiPreferencesTest {

    @Test
    public void opensWithAutoSaveAndAutoCaptureOnAndStoresAChange() {
        MobiPreferences preferences = Robolectric.buildActivity(MobiPreferences.class).setup().get();
        CheckBoxPreference save = (CheckBoxPreference) preferences.findPreference(MobiPreferences.KEY_AUTO_SAVE);
        CheckBoxPreference capture = (CheckBoxPreference) preferences.findPreference(MobiPreferences.KEY_AUTO_CAPTURE);
        assertEquals(preferences.getString(R.string.preferences_item_auto_save), save.getTitle().toString());
        assertEquals(preferences.getString(R.string.preferences_item_auto_capture), capture.getTitle().toString());
        assertTrue(save.isChecked());
        assertTrue(capture.isChecked());

        save.setChecked(false);
        // Reading with a default of true means the assertion passes only when a stored false is
        // found, not when the key was never written.
        assertEquals(false, preferences.getSharedPreferences(MobiPreferences.SharedPreferenceName, 0)
                .getBoolean(MobiPreferences.KEY_AUTO_SAVE, true));
    }
}
