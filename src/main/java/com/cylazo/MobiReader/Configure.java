package com.cylazo.MobiReader;

/**
 *  The configuration file
 */
public class Configure
{
    /* Default Settings */
    public static final String TAG = "MobiReader";
    public static final boolean Debug = false;

    /* Default target model */
    public static final int MODEL_MOTO_XT720_AND_A853 = 0;
    public static final int MODEL_MOTO_XT800          = 1;

    /**
     * Must be one of the MODEL_ constants above, which are kept distinct.
     */
    public static final int TARGET_MODEL = MODEL_MOTO_XT720_AND_A853;

    /* related with image and text saving */
    public static final boolean MediaSacnAfterTextSave = false;

    /*
     * Saving Cropped Images
     */
    public static final boolean SaveCroppedImage = false;
    public static final boolean ContactsSaveAndRecapture   = true;
    public static final boolean DocumentsSaveAndRecapture = true;

    /*
     * Battery level check and its threshold.
     */
    public static final boolean NotEnoughBatteryCheck   = false;
    /**
     * A percentage from 0 to 100, paired with NotEnoughBatteryCheck above.
     */
    public static final int NotEnoughBatteryPresent     = 15; // percentage

}
