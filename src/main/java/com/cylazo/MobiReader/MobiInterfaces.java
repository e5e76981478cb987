/*
 * Shared constants that classes implement to use the names unqualified, as MobiPreferences does:
 * capture and edge-check settings, the images folder, and numeric ID groups. Each group starts at
 * its category number shifted into the top byte, and its members add small offsets, so values from
 * different groups never collide.
 */
package com.cylazo.MobiReader;

import android.os.Environment;

import java.io.File;

public interface MobiInterfaces {

	// -------------------------------------------------------------------
	// application
	// -------------------------------------------------------------------
	public static final String TAG = "MobiReader";

	/**
	 * Capture size is a 4:3 frame, and JPEG quality sits at the top of the 0-100 scale.
	 */
	public static final int CAPTURE_IMAGE_WIDTH = 1280;
	public static final int CAPTURE_IMAGE_HEIGHT = 960;
	public static final int CAPTURE_JPEG_QUALITY = 100;

	public static final int EDGE_CHECK_THRESHOLD = 60;
	public static final int EDGE_CHECK_INTERVAL_MSEC = 300;
	public static final int EDGE_CHECK_INVALID_VALUE = 4;

	public static final int RECOG_PROGRESS_MAX = 100;

	/**
	 * Read once when the interface is initialized; mobiImagesFolder is the MobiReader directory
	 * under it, whose .jpg files MobiImageViewer lists after a deletion.
	 */
	public static final File storageDir = Environment.getExternalStorageDirectory();
	public static final File mobiImagesFolder = new File(storageDir.toString() + "/" + "MobiReader");

	public static final String []licensedModel = {
		"p2_sholes_tablet_skt",
		"p3_sholes_tablet_skt",
		"sholes_tablet_skt",
		"XT720",
		"XT800C",
		"XT800W",
		"A853",
	};
	
	// -------------------------------------------------------------------
	// VALUE ID'S
	// -------------------------------------------------------------------
	public static final int ID_CATEGORY_SHIFT		    = 24;
	/**
	 * Category sits at bit 24 and subcategory at bit 16, leaving the low 16 bits for members.
	 */
	public static final int ID_SUB_CATEGORY_SHIFT		= 16;

	public static final int REQUEST_ID                  = (4 << ID_CATEGORY_SHIFT);
	public static final int REQUEST_PREVIEW_RESTART     = (REQUEST_ID + 1);
	public static final int REQUEST_PREVIEW_NOT_RESTART = (REQUEST_ID + 2);
	public static final int REQUEST_SETTING_CHANGE      = (REQUEST_ID + 3);

	public static final int MODE_ID                     = (3 << ID_CATEGORY_SHIFT);
	/**
	 * Recognition modes are subcategory 1 of the mode category: RECOG_MODE_BIZCARD is
	 * (3<<24)+(1<<16)+1 = 50397185.
	 */
	public static final int RECOG_MODE_ID               = (MODE_ID + (1 << ID_SUB_CATEGORY_SHIFT));
	public static final int RECOG_MODE_BIZCARD          = (RECOG_MODE_ID + 1);
	public static final int RECOG_MODE_DOCUMENT         = (RECOG_MODE_ID + 2);
	public static final int RECOG_MODE_TEXTSEARCH       = (RECOG_MODE_ID + 3);

	public static final int RECOG_MODE_WORDSEARCH		= (RECOG_MODE_ID + 4);


	public static final int STORAGE_ID                  = (5 << ID_CATEGORY_SHIFT);
	/**
	 * MobiImageViewer compares the inherited storage status against STORAGE_DISABLE.
	 */
	public static final int STORAGE_ENABLE              = (STORAGE_ID + 1);
	public static final int STORAGE_DISABLE             = (STORAGE_ID + 2);
	public static final int STORAGE_READONLY            = (STORAGE_ID + 3);

	// -------------------------------------------------------------------
	// JNI ERROR CODE
	// -------------------------------------------------------------------	
	public static final int JNI_ERR_CODE				= (1 << ID_CATEGORY_SHIFT);
	public static final int JNI_ERR_NONE				= (JNI_ERR_CODE + 1);
	public static final int JNI_ERR_LOAD_FAIL			= (JNI_ERR_CODE + 2);

	// -------------------------------------------------------------------
	// Dialog ID
	// -------------------------------------------------------------------
	public static final int DIALOG_ID			        = (2 << ID_CATEGORY_SHIFT);
	public static final int DIALOG_CHK_LICENSE 	        = (DIALOG_ID + 1);
	public static final int DIALOG_LOADING		        = (DIALOG_ID + 2);
	public static final int DIALOG_RECOG_PROGRESS 	    = (DIALOG_ID + 3);
	public static final int DIALOG_ABOUT 				= (DIALOG_ID + 4);
	/**
	 * The id MobiImageViewer passes to showDialog and matches in onCreateDialog.
	 */
	public static final int DIALOG_DELETE 		        = (DIALOG_ID + 5);
	public static final int DIALOG_BATTERY_LOW 	        = (DIALOG_ID + 6);
	public static final int DIALOG_MANUAL_SAVE	        = (DIALOG_ID + 7);
}
