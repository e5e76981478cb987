/*
 * Checked exception signalling that capturing an image with the camera failed, optionally carrying
 * the underlying cause.
 */
package com.cylazo.MobiReader;

/**
 * Capturing image with a camera fails.
 */
public class CameraHardwareException extends Exception
{
    private static final long serialVersionUID = -4453804913829319918L;

    public CameraHardwareException()
    {
    }

    public CameraHardwareException(Throwable throwable)
    {
        super(throwable);
    }

}
