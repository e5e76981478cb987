package com.cylazo.MobiReader;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.cylazo.MobiReader.Util.MobiUtil;

import java.io.IOException;

/**
 * The launcher screen: the licence check, then the camera preview.
 */
public class MobiPreview extends RecogAbleActivity implements SurfaceHolder.Callback
{
    private static boolean sRestartPreview = false;

    private Camera mCamera;
    private SurfaceHolder mSurfaceHolder;

    /**
     * Asks the next resume of the preview screen to start the preview afresh.
     */
    public static void setRestartPreivewFlag(boolean aRestart)
    {
        sRestartPreview = aRestart;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_preview);

        mSurfaceHolder = ((SurfaceView)findViewById(R.id.camera_preview)).getHolder();
        mSurfaceHolder.addCallback(this);

        if (!MobiUtil.licenseCheckModelNumber()) {
            showDialog(DIALOG_CHK_LICENSE);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        installStorageReceiver();
        try {
            startCamera();
        } catch (CameraHardwareException e) {
            Log.e(TAG, "camera open failed", e);
            finish();
        }
    }

    @Override
    protected void onPause()
    {
        stopRecognize();
        stopCamera();
        removeStorageReceiver();
        super.onPause();
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        if (id == DIALOG_CHK_LICENSE) {
            return new AlertDialog.Builder(this)
                    .setTitle(R.string.license_fail_title)
                    .setMessage(R.string.license_fail_msg)
                    .setCancelable(false)
                    .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            finish();
                        }
                    }).create();
        }
        return super.onCreateDialog(id);
    }

    private void startCamera() throws CameraHardwareException
    {
        if (mCamera != null) {
            return;
        }
        try {
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            throw new CameraHardwareException(e);
        }
        if (mCamera == null) {
            throw new CameraHardwareException();
        }
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setPictureSize(CAPTURE_IMAGE_WIDTH, CAPTURE_IMAGE_HEIGHT);
        parameters.setJpegQuality(CAPTURE_JPEG_QUALITY);
        mCamera.setParameters(parameters);
        startPreview();
    }

    private void startPreview()
    {
        try {
            mCamera.setPreviewDisplay(mSurfaceHolder);
        } catch (IOException e) {
            Log.e(TAG, "preview display failed", e);
        }
        mCamera.startPreview();
    }

    private void stopCamera()
    {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public void surfaceCreated(SurfaceHolder holder)
    {
        if (mCamera != null) {
            startPreview();
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) { }

    public void surfaceDestroyed(SurfaceHolder holder) { }

    @Override
    protected void mobiSDcardStatusChange()
    {
        if (mStorageStatus != STORAGE_DISABLE) {
            MobiUtil.checkMobiDirectory();
        }
    }

    @Override
    protected void mobiRecogPreprocessing() { }

    @Override
    protected void mobiRecognizeFail() { }

    @Override
    protected void mobiRecognizeFinish() { }

    @Override
    protected void mobiTextRecogFinish() { }

    @Override
    protected void mobiWordRecogFinish() { }
}
