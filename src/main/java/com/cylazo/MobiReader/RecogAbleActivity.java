/*
 * Runs one image recognition at a time through a MobiEngineWrapper and acts on the result code it
 * sends back. A subclass starts a run from JPEG bytes, a gray raw image or a JPEG file path. Each
 * start is refused while mMobiEngineWrapper is set, can show the shared progress dialog, and
 * passes mRecognizeHandler to the engine. That handler turns the code into a toast or a
 * mode-specific action, then resets and drops the wrapper so the next run can begin. The class
 * also keeps the screen awake on request and tracks storage state through a broadcast receiver.
 */
package com.cylazo.MobiReader;

import Cylavik.Implement.Native;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;

import com.cylazo.MobiReader.Util.GrayRawImageData;
import com.cylazo.MobiReader.Util.MobiEngineWrapper;
import com.cylazo.MobiReader.Util.MobiMenuHelper;
import com.cylazo.MobiReader.Util.MobiUtil;

/**
 * Subclasses supply the six abstract hooks, which are called from mRecognizeHandler,
 * recognizeJpegFile and the storage receiver.
 */
public abstract class  RecogAbleActivity extends Activity implements MobiInterfaces {

    protected ProgressDialog mProgressDialog                            = null;
    /**
     * Set from the start of a run until the result handler clears it; each recognize method
     * returns early while it is set.
     */
    protected MobiEngineWrapper mMobiEngineWrapper                      = null;
    /**
     * JPEG path of a file-based run, or null for runs from in-memory data; it is passed on to the
     * contacts and text screens on success.
     */
    protected String mRecognizeFilePath                                 = null;
    
    /**
     * Guards removeStorageReceiver, since unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    protected boolean mDidRegister                                      = false;
    /**
     * Last value of MobiUtil.checkStorage, refreshed on install and on each media broadcast.
     */
    protected int mStorageStatus;
    
    /**
     * Message codes for mKeepScreenOnHandler, not durations.
     */
    public static final int KEEP_SCREEN_ON                              = 0;
    public static final int KEEP_SCREEN_OFF                             = 1;

    
    protected Handler mRecognizeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Null if no run has shown the dialog yet; otherwise the bar is filled before the
            // outcome is shown.
            if (mProgressDialog != null) {
                mProgressDialog.setProgress(RECOG_PROGRESS_MAX);
            }

            // msg.what is the engine result code
            String errString = new String();
            switch (msg.what) {
            case Native.INZI_EC_FAILURE:
                errString = getString(R.string.recognize_fail);
                break;

            case Native.INZI_EC_NO_TEXT:
                errString = getString(R.string.recognize_no_text);
                break;

            case Native.INZI_EC_INVALID_IMAGE:
                errString = getString(R.string.recognize_invalid_image);
                break;

            case Native.INZI_EC_CANCEL_BUTTON:
                errString = getString(R.string.recognize_cancel);
                break;

            case Native.INZI_EC_SUCCESS:
                // Dispatch by the recognize mode the engine ran in
                switch (mMobiEngineWrapper.getRecognizeMode()) {
                case RECOG_MODE_TEXTSEARCH:
                    mobiTextRecogFinish();
                    break;

                case RECOG_MODE_WORDSEARCH:
                    mobiWordRecogFinish();
                    break;
                    
                case RECOG_MODE_BIZCARD:
                    // Results and mRecognizeFilePath are read here, before resetEngine runs
                    // further down. recognizeJpegFile sets the path and the data-based calls
                    // clear it, so a subclass that saved the data sets it after the call.
                    MobiMenuHelper.startContacts(RecogAbleActivity.this, mMobiEngineWrapper.getResults(), mRecognizeFilePath);
                    break;
                    
                case RECOG_MODE_DOCUMENT:
                    MobiMenuHelper.startTextView(RecogAbleActivity.this, mMobiEngineWrapper.getResults(), mRecognizeFilePath);
                    break;
                }
                break;

            // Unknown codes use the generic failure text with the raw code appended, e.g. code 42
            // gives the failure string, a newline and "(error code 42)".
            default:
                errString = getString(R.string.recognize_fail);
                errString += "\n" + "(error code " + msg.what + ")";
                break;
            }

            // The cancel code also takes this path, so a user cancel gets a toast and
            // mobiRecognizeFail just like an engine failure.
            if (msg.what != Native.INZI_EC_SUCCESS) {
                MobiUtil.simpleToast(getApplicationContext(), errString);
                mobiRecognizeFail();
            }

            // Runs for every code; clearing the field is what lets the next recognize call pass
            // its busy check.
            mMobiEngineWrapper.resetEngine();
            mMobiEngineWrapper = null;

            // Always called last, after mobiRecognizeFail or the success branch.
            mobiRecognizeFinish();
        }
    };
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        
        switch(id) {
        // showDialog calls onCreateDialog only the first time an id is shown and reuses the dialog
        // after that, so the recognize methods set the progress back to zero after each
        // showDialog.
        case DIALOG_RECOG_PROGRESS:
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.recognize_ing));
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setProgress(0);
            mProgressDialog.setMax(RECOG_PROGRESS_MAX);
            
            // The button and a back-key cancel only ask the wrapper to stop; the field itself is
            // cleared only in mRecognizeHandler.
            mProgressDialog.setButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    stopRecognize();
                }
            });
            
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    stopRecognize();
                }
            });
            
            dialog = mProgressDialog;
            break;
            
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        
        return dialog;
    }
    
    protected void progressDialogDismiss() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }
    
    protected abstract void mobiRecogPreprocessing();
    protected abstract void mobiRecognizeFail();
    protected abstract void mobiRecognizeFinish();
    protected abstract void mobiTextRecogFinish();
    protected abstract void mobiWordRecogFinish();
    
    protected void recognizeJpgData(byte[] aImageData, int aRecogMode, Rect aCropRect) {
        recognizeJpgData(aImageData, aRecogMode, aCropRect, true);
    }
    
    protected void recognizeJpgData(byte[] aImageData, int aRecogMode, Rect aCropRect, boolean aUseDialog) {
        // A second start while a run is pending is logged and dropped, with no callback.
        if (mMobiEngineWrapper != null) {
            Log.e(TAG, "engine is not finish");
            return;
        }
        
        if (aImageData == null) {
            Log.e(TAG, "image data is null");
            return;
        }
        
        // Clears any path left by an earlier file run so the success screens get null for
        // in-memory data.
        mRecognizeFilePath = null;
        if (aUseDialog) {
            showDialog(DIALOG_RECOG_PROGRESS);
            mProgressDialog.setProgress(0);
        }
        
        mMobiEngineWrapper = new MobiEngineWrapper(this);
        mMobiEngineWrapper.startRecognize(aRecogMode, 
                                          mRecognizeHandler, mProgressDialog, 
                                          aImageData, 
                                          aCropRect);
    }
    
    protected void recognizeGrayData(GrayRawImageData aImageData, int aRecogMode, Rect aCropRect) {
        recognizeGrayData(aImageData, aRecogMode, aCropRect, true);
    }
    
    protected void recognizeGrayData(GrayRawImageData aImageData, int aRecogMode, Rect aCropRect, boolean aUseDialog) {
        if (mMobiEngineWrapper != null) {
            Log.e(TAG, "engine is not finish");
            return;
        }
        
        if (aImageData == null) {
            Log.e(TAG, "image data is null");
            return;
        }
        
        mRecognizeFilePath = null;
        if (aUseDialog) {
            showDialog(DIALOG_RECOG_PROGRESS);
            mProgressDialog.setProgress(0);
        }
        
        mMobiEngineWrapper = new MobiEngineWrapper(this);
        mMobiEngineWrapper.startRecognize(aRecogMode,
                                          mRecognizeHandler, mProgressDialog,
                                          aImageData,
                                          aCropRect);
    }
    
    /**
     * Unlike the data-based starts, this calls mobiRecogPreprocessing, has no null check on the
     * path and passes no crop rect.
     */
    protected void recognizeJpegFile(int aRecogMode, String aJpegFilePath, boolean aUseDialog) {
        if (mMobiEngineWrapper != null) {
            Log.e(TAG, "engine is not finish");
            return;
        }
        
        mobiRecogPreprocessing();
        
        mRecognizeFilePath = aJpegFilePath;
        if (aUseDialog) {
            showDialog(DIALOG_RECOG_PROGRESS);
            mProgressDialog.setProgress(0);
        }
        
        mMobiEngineWrapper = new MobiEngineWrapper(this);
        mMobiEngineWrapper.startRecognize(aRecogMode, 
                                          mRecognizeHandler, mProgressDialog, 
                                          aJpegFilePath,
                                          null);
        
    }
    
    protected void stopRecognize() {
        if (mMobiEngineWrapper != null) {
            mMobiEngineWrapper.stopRecognize();
        }
    }
    
    protected void resetScreenOn() {
        mKeepScreenOnHandler.removeMessages(KEEP_SCREEN_OFF);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
        
    /**
     * Drops any pending timeout, so the screen stays on until resetScreenOn; e.g.
     * keepScreenOnAwhile(30000) followed by this call never turns the flag off.
     */
    protected void keepScreenOnAwhile() {
        mKeepScreenOnHandler.removeMessages(KEEP_SCREEN_OFF);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Each call restarts the timer: calling with 10000 and then 5000 clears the flag 5000 ms after
     * the second call.
     */
    protected void keepScreenOnAwhile(long aMillis) {
        mKeepScreenOnHandler.removeMessages(KEEP_SCREEN_OFF);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mKeepScreenOnHandler.sendEmptyMessageDelayed(KEEP_SCREEN_OFF, aMillis);
    }    
        
    /**
     * KEEP_SCREEN_ON turns the screen flag on with no timeout; KEEP_SCREEN_OFF clears it.
     */
    public Handler mKeepScreenOnHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case KEEP_SCREEN_ON:
                keepScreenOnAwhile();
                break;
                
            case KEEP_SCREEN_OFF:
                resetScreenOn();
                break;
            }
            super.handleMessage(msg);
        }
    };


    protected final BroadcastReceiver mStorageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the status update is limited to these actions; mobiSDcardStatusChange runs for
            // any intent that reaches the receiver.
            if (action.equals(Intent.ACTION_MEDIA_MOUNTED) ||
                action.equals(Intent.ACTION_MEDIA_UNMOUNTED) ||
                action.equals(Intent.ACTION_MEDIA_CHECKING)) {
                mStorageStatus = MobiUtil.checkStorage();
            }
            
            mobiSDcardStatusChange();
        }
    };
    
    protected abstract void mobiSDcardStatusChange();
    
    protected void installStorageReceiver() {
        IntentFilter storageFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        storageFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        storageFilter.addAction(Intent.ACTION_MEDIA_CHECKING);
        // Media broadcasts carry a file: URI, and a filter without this scheme would not match
        // them.
        storageFilter.addDataScheme("file");
        
        registerReceiver(mStorageReceiver, storageFilter);
        mDidRegister = true;

        // Reads the state once right away so the subclass is notified without waiting for a
        // broadcast.
        mStorageStatus = MobiUtil.checkStorage();
        mobiSDcardStatusChange();
    }
    
    protected void removeStorageReceiver() {
        if (mDidRegister) {
            unregisterReceiver(mStorageReceiver);
            mDidRegister = false;
        }
    }
}
