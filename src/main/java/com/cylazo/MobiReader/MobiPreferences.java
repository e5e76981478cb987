/*
 * Shows a settings screen built from the mobi_preferences XML resource and holds the preference
 * keys and defaults that other code reads. It implements MobiInterfaces so that RECOG_MODE_BIZCARD
 * can be used as a default without qualification.
 */
package com.cylazo.MobiReader;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class MobiPreferences extends PreferenceActivity implements MobiInterfaces{

	// preference string key values
	public static final String KEY_RECOGNIZE_MODE 		= "recognize_mode";
	public static final String KEY_SEARCH_LANGUAGE 		= "search_language";
	public static final String KEY_AUTO_CAPTURE  			= "automatically_capture";
	public static final String KEY_AUTO_SAVE 				= "automatically_save";

	/**
	 * Stored values for the search-language choice; the default is 0.
	 */
	public static final int LANGUAGE_EN2KO = 0;
	public static final int LANGUAGE_KO2EN = 1;

	public static final int DEFAULT_RECOGNIZE_MODE = RECOG_MODE_BIZCARD;
	public static final boolean DEFAULT_AUTO_CAPTURE = true;
	public static final boolean DEFAULT_AUTO_SAVE = true;
	public static final int DEFAULT_SEARCH_LANGUAGE = LANGUAGE_EN2KO;

	/**
	 * Follows the package-name-plus-_preferences form used by default shared preferences.
	 */
	public static final String SharedPreferenceName = "com.cylazo.MobiReader_preferences";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.mobi_preferences);
    }
}
