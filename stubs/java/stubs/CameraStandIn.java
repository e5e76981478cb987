/*
 * Stand-in for the phone's camera: a Robolectric shadow of android.hardware.Camera, registered in
 * robolectric.properties, whose takePicture hands the JPEG callback the bytes of the picture file
 * that the system property mobireader.camera.picture names (nothing when it names none), and whose
 * autoFocus reports focus at once. Preview frames come through ShadowCamera.invokePreviewCallback
 * on the camera that lastOpened gives.
 */
package stubs;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;

@Implements(Camera.class)
public class CameraStandIn extends ShadowCamera {
    public static final String PICTURE_PROPERTY = "mobireader.camera.picture";

    private static Camera sLastOpened;

    @RealObject
    private Camera camera;

    /** The camera that the app opened last. */
    public static Camera lastOpened() {
        return sLastOpened;
    }

    @Implementation
    protected static Camera open() {
        sLastOpened = ShadowCamera.open();
        return sLastOpened;
    }

    @Implementation
    @Override
    protected void autoFocus(Camera.AutoFocusCallback callback) {
        callback.onAutoFocus(true, camera);
    }

    /**
     * All three callbacks run at once on the calling thread, with no check that a preview has
     * started; Android's Camera delivers them later and needs an active preview.
     */
    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        String picture = System.getProperty(PICTURE_PROPERTY);
        if (shutter != null) {
            shutter.onShutter();
        }
        if (raw != null) {
            raw.onPictureTaken(null, camera);
        }
        if (jpeg != null) {
            try {
                jpeg.onPictureTaken(picture == null ? new byte[0] : Files.readAllBytes(Paths.get(picture)), camera);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}
