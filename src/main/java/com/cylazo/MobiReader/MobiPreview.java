/*
 * Runs the app's camera screen: after a model-number licence check it opens the camera in onResume
 * and releases it in onPause, and switches among business-card, text-search and word-search modes,
 * keeping the mode and search language in shared preferences. Card and text modes capture through
 * autofocus and a JPEG picture; word mode captures one preview frame cut to the focus strip.
 * Either way the capture goes to the inherited recognize methods, whose mobi*Finish callbacks fill
 * mDocumentInfo and show a meaning. mCapturing and mMobiEngineWrapper together stop a second
 * capture while one is in flight, and restartPreview drops the shown result. In card mode with
 * auto capture on, preview frames are checked for the card's four edges, and a full match captures
 * by itself.
 */
package com.cylazo.MobiReader;

import Cylavik.Implement.CylaVikDocumentInfo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylazo.MobiReader.Util.GrayRawImageData;
import com.cylazo.MobiReader.Util.MobiDocUtil;
import com.cylazo.MobiReader.Util.MobiMenuHelper;
import com.cylazo.MobiReader.Util.MobiNativeUtil;
import com.cylazo.MobiReader.Util.MobiUtil;
import com.cylazo.diodict.engine.DioDictUtil;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The launcher screen: the licence check, then the camera preview with its three recognition
 * modes (business card, text search, word search).
 */
public class MobiPreview extends RecogAbleActivity implements SurfaceHolder.Callback, View.OnClickListener
{
    /**
     * Static, so it outlives the instance that sets it; the next onResume reads it and clears it.
     */
    private static boolean sRestartPreview = false;

    /**
     * Null while paused; startCamera and stopCamera own it, and every other use checks for null
     * first.
     */
    private Camera mCamera;
    private SurfaceHolder mSurfaceHolder;
    private SharedPreferences mPreferences;
    /**
     * Always one of the three RECOG_MODE constants, because setRecognizeMode turns any other value
     * into biz card.
     */
    private int mRecognizeMode;
    /**
     * The language button toggles it between LANGUAGE_EN2KO and LANGUAGE_KO2EN, and getDictType
     * maps it to a dictionary.
     */
    private int mSearchLanguage;
    private boolean mAutoSave;
    private boolean mAutoCapture;
    /**
     * Uptime in milliseconds of the last frame checked for edges; the edge callback skips frames
     * that come sooner than EDGE_CHECK_INTERVAL_MSEC after it.
     */
    private long mLastEdgeCheck = 0;
    /**
     * True from capture() until the picture or word frame arrives. While it is set, a second
     * capture, restarting the preview and setting a preview callback are all refused.
     */
    private boolean mCapturing = false;

    /**
     * Kept so mobiTextRecogFinish can decode it and show the picture under the text-search result.
     */
    private byte[] mCapturedJpeg;
    /**
     * Null means no result is on show: a text-search touch then captures instead of looking up a
     * word, the text-view menu item is hidden, and mobiRecognizeFinish goes back to the live
     * preview.
     */
    private CylaVikDocumentInfo mDocumentInfo;
    private String[] mResults;
    /**
     * Colour copy of the word-search rows, shown while the result is up; restartPreview recycles
     * it.
     */
    private Bitmap mFrozenFrame;

    private ImageView mTextCapture;
    private ImageView mWordFocus;

    /** The guide views of each side, in the order of EDGE_FLAGS. */
    private static final int[][] EDGE_VIEWS = {
        { R.id.edge_left, R.id.edge_left_top, R.id.edge_left_bottom },
        { R.id.edge_top, R.id.edge_top_left, R.id.edge_top_right },
        { R.id.edge_right, R.id.edge_right_top, R.id.edge_right_bottom },
        { R.id.edge_bottom, R.id.edge_bottom_left, R.id.edge_bottom_right } };
    /**
     * Index-aligned with EDGE_VIEWS: side i is found when its bit is set in the flags that
     * mobiEdgeDetection returns.
     */
    private static final byte[] EDGE_FLAGS = { MobiNativeUtil.EDGE_LEFT, MobiNativeUtil.EDGE_TOP,
        MobiNativeUtil.EDGE_RIGHT, MobiNativeUtil.EDGE_BOTTOM };

    /**
     * Asks the next resume of the preview screen to start the preview afresh.
     */
    public static void setRestartPreivewFlag(boolean aRestart)
    {
        // Being static, this affects the next onResume of whichever instance of the screen
        // resumes.
        sRestartPreview = aRestart;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or those calls find nothing.
        setContentView(R.layout.camera_preview);

        SurfaceView surface = (SurfaceView)findViewById(R.id.camera_preview);
        mSurfaceHolder = surface.getHolder();
        // The surface callbacks let surfaceCreated attach the preview once the surface exists,
        // which can be after onResume opened the camera.
        mSurfaceHolder.addCallback(this);
        surface.setOnClickListener(this);
        mTextCapture = (ImageView)findViewById(R.id.preview_text_search_capture);
        mWordFocus = (ImageView)findViewById(R.id.preivew_word_focus);
        int[] buttons = { R.id.btBizCard, R.id.btTextSearch, R.id.btWordSearch, R.id.btLanguage, R.id.btDict,
                R.id.btThumbnail, R.id.preview_word_search_capture, R.id.preview_text_search_area_up,
                R.id.preview_text_search_area_down, R.id.bt_simply_mean, R.id.bt_simply_mean_close };
        // Every listed view goes to onClick, which switches on the view id.
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }
        // A touch listener rather than a click listener, so that the raw screen point where the
        // finger lifts reaches onTextSearchTouch; returning true consumes the whole gesture.
        mTextCapture.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    onTextSearchTouch(new Point((int)event.getRawX(), (int)event.getRawY()));
                }
                return true;
            }
        });

        mPreferences = getSharedPreferences(MobiPreferences.SharedPreferenceName, MODE_PRIVATE);
        // Read before the mode is set, because updateEdgeCheck uses mAutoCapture; mCamera is still
        // null here, so no callback is set until startCamera.
        readSettings();
        mSearchLanguage = mPreferences.getInt(MobiPreferences.KEY_SEARCH_LANGUAGE, MobiPreferences.DEFAULT_SEARCH_LANGUAGE);
        showLanguage();
        // An unknown stored mode becomes biz card; the call also restarts the preview and shows
        // only that mode's panels.
        setRecognizeMode(mPreferences.getInt(MobiPreferences.KEY_RECOGNIZE_MODE, MobiPreferences.DEFAULT_RECOGNIZE_MODE));

        // The licence dialog cannot be cancelled, and its only button finishes the activity.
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
            // Runs on every resume; startCamera returns at once if the camera is already open.
            startCamera();
        } catch (CameraHardwareException e) {
            Log.e(TAG, "camera open failed", e);
            // Without a camera the screen cannot work, so it closes.
            finish();
            return;
        }
        // Consumed once, so later resumes keep any result on show.
        if (sRestartPreview) {
            sRestartPreview = false;
            restartPreview();
        }
    }

    @Override
    protected void onPause()
    {
        // Recognition stops before the camera is released, and the storage receiver is removed
        // before super.onPause.
        stopRecognize();
        stopCamera();
        removeStorageReceiver();
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        // REQUEST_PREVIEW_RESTART drops any result and resumes the live view;
        // REQUEST_SETTING_CHANGE rereads auto save and auto capture, which also resets the edge
        // check.
        case REQUEST_PREVIEW_RESTART:
            restartPreview();
            break;
        case REQUEST_SETTING_CHANGE:
            readSettings();
            break;
        case REQUEST_PREVIEW_NOT_RESTART:
        default:
            break;
        }
    }

    private void readSettings()
    {
        mAutoSave = mPreferences.getBoolean(MobiPreferences.KEY_AUTO_SAVE, MobiPreferences.DEFAULT_AUTO_SAVE);
        mAutoCapture = mPreferences.getBoolean(MobiPreferences.KEY_AUTO_CAPTURE, MobiPreferences.DEFAULT_AUTO_CAPTURE);
        // The auto-capture indicator shows only while auto capture is on.
        findViewById(R.id.preview_auto_capture).setVisibility(mAutoCapture ? View.VISIBLE : View.GONE);
        // Auto capture may have changed, so the preview callback is chosen again.
        updateEdgeCheck();
    }

    /**
     * In biz-card mode with auto capture on, preview frames go to the edge check; otherwise none
     * does and the guides keep their colour.
     */
    private void updateEdgeCheck()
    {
        // All guides go back to the guide colour first, so no side stays marked as found from an
        // earlier frame.
        showEdges(0);
        // While a capture is pending, the callback stays null as capture() left it, so the edge
        // check cannot start a second capture.
        if (mCamera != null && !mCapturing) {
            mCamera.setPreviewCallback(mAutoCapture && mRecognizeMode == RECOG_MODE_BIZCARD ? mEdgeFrameCallback : null);
        }
    }

    private void showEdges(int aFlags)
    {
        // For example, flags holding only EDGE_LEFT and EDGE_TOP colour the first two view groups
        // in the detect colour and the other two in the guide colour.
        for (int side = 0; side < EDGE_FLAGS.length; side++) {
            int colour = getResources().getColor((aFlags & EDGE_FLAGS[side]) != 0 ? R.color.edge_detect : R.color.edge_guide);
            for (int id : EDGE_VIEWS[side]) {
                findViewById(id).setBackgroundColor(colour);
            }
        }
    }

    /**
     * Every EDGE_CHECK_INTERVAL_MSEC, a preview frame in gray is searched for the card's edges
     * along the guide frame; with all four found, the card is captured.
     */
    private final Camera.PreviewCallback mEdgeFrameCallback = new Camera.PreviewCallback() {
        public void onPreviewFrame(byte[] data, Camera camera) {
            long now = SystemClock.uptimeMillis();
            // Frames are skipped while a capture is pending, while recognition runs
            // (mMobiEngineWrapper non-null), or sooner than the interval after the last check.
            if (mCapturing || mMobiEngineWrapper != null || now - mLastEdgeCheck < EDGE_CHECK_INTERVAL_MSEC) {
                return;
            }
            // Stamped before the work, so a slow check still spaces out the next one.
            mLastEdgeCheck = now;
            Camera.Size size = camera.getParameters().getPreviewSize();
            // One byte per pixel; the conversion below covers every row from 0 to the frame
            // height.
            byte[] gray = new byte[size.width * size.height];
            MobiNativeUtil.mobiYUV422SPtoGRAY(data, data.length, gray, gray.length,
                    size.width, size.width, size.height, 0, size.height);

            // the guide lines' place in the frame
            Rect surface = new Rect();
            Rect left = new Rect();
            Rect top = new Rect();
            findViewById(R.id.camera_preview).getGlobalVisibleRect(surface);
            findViewById(R.id.edge_left).getGlobalVisibleRect(left);
            findViewById(R.id.edge_top).getGlobalVisibleRect(top);
            // Maps the screen x of the left guide's centre to a frame column by proportion. For
            // example, on a 640-pixel-wide surface at x 0 and a 640-wide frame, a centre at 62
            // gives 640 * 62 / 640 = 62. Math.max(1, ...) avoids a division by zero before layout.
            int edgeA = size.width * (left.centerX() - surface.left) / Math.max(1, surface.width());
            // The same proportion maps the top guide's centre to a frame row.
            int edgeB = size.height * (top.centerY() - surface.top) / Math.max(1, surface.height());
            // search within a twelfth of the frame height of each line, leaving out as much at the
            // corners, for an edge slanting by no more than half of that
            int band = size.height / 12;
            // Returns the EDGE_* bits of the sides whose edge was found.
            int flags = MobiNativeUtil.mobiEdgeDetection(gray, size.width, size.height, edgeA, edgeB, band, 0,
                    band, EDGE_CHECK_THRESHOLD, band / 2, band / 2);
            // The guides show at once which sides matched this frame.
            showEdges(flags);
            // Only a match on all four sides captures; three sides only recolour the guides.
            if (flags == (MobiNativeUtil.EDGE_LEFT | MobiNativeUtil.EDGE_TOP | MobiNativeUtil.EDGE_RIGHT | MobiNativeUtil.EDGE_BOTTOM)) {
                // capture() sets mCapturing and clears the preview callback, so no further frame
                // is checked until the preview restarts.
                capture();
            }
        }
    };

    @Override
    protected Dialog onCreateDialog(int id)
    {
        switch (id) {
        case DIALOG_CHK_LICENSE:
            // Not cancellable, so the back key cannot skip the licence failure.
            return new AlertDialog.Builder(this)
                    .setTitle(R.string.license_fail_title)
                    .setMessage(R.string.license_fail_msg)
                    .setCancelable(false)
                    .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            finish();
                        }
                    }).create();
        case DIALOG_ABOUT:
            return new AlertDialog.Builder(this)
                    .setView(getLayoutInflater().inflate(R.layout.mobi_about, null))
                    .setPositiveButton(R.string.btn_close, null)
                    .create();
        default:
            return super.onCreateDialog(id);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Item ids reuse the string resource ids, so onOptionsItemSelected can switch on the same
        // constants.
        menu.add(0, R.string.menu_text_view, 0, R.string.menu_text_view);
        menu.add(0, R.string.menu_img_view, 0, R.string.menu_img_view);
        menu.add(0, R.string.menu_setting, 0, R.string.menu_setting);
        menu.add(0, R.string.menu_about, 0, R.string.menu_about);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Text view is offered only once a text-search result exists.
        menu.findItem(R.string.menu_text_view).setVisible(mRecognizeMode == RECOG_MODE_TEXTSEARCH && mDocumentInfo != null);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
        case R.string.menu_text_view:
            // mRecognizeFilePath is set only by auto save and may be null.
            MobiMenuHelper.startTextView(this, mResults, mRecognizeFilePath);
            return true;
        case R.string.menu_img_view:
            MobiMenuHelper.startImageView(this);
            return true;
        case R.string.menu_setting:
            MobiMenuHelper.startPreferences(this);
            return true;
        case R.string.menu_about:
            showDialog(DIALOG_ABOUT);
            return true;
        default:
            return false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The camera key runs the same capture as a tap; capture() ignores it while busy.
        if (keyCode == KeyEvent.KEYCODE_CAMERA) {
            capture();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onClick(View view)
    {
        switch (view.getId()) {
        case R.id.btBizCard:
            setRecognizeMode(RECOG_MODE_BIZCARD);
            break;
        case R.id.btTextSearch:
            setRecognizeMode(RECOG_MODE_TEXTSEARCH);
            break;
        case R.id.btWordSearch:
            setRecognizeMode(RECOG_MODE_WORDSEARCH);
            break;
        // A tap first drops any result on show, then captures. If a capture is already pending,
        // restartPreview does not restart the camera and capture() returns at once.
        case R.id.camera_preview:
        case R.id.preview_word_search_capture:
            restartPreview();
            capture();
            break;
        case R.id.btLanguage:
            // Any value other than LANGUAGE_EN2KO becomes LANGUAGE_EN2KO, so a stray stored value
            // resets on the first toggle.
            mSearchLanguage = mSearchLanguage == MobiPreferences.LANGUAGE_EN2KO
                    ? MobiPreferences.LANGUAGE_KO2EN : MobiPreferences.LANGUAGE_EN2KO;
            mPreferences.edit().putInt(MobiPreferences.KEY_SEARCH_LANGUAGE, mSearchLanguage).commit();
            showLanguage();
            // A meaning already on show is looked up again in the newly chosen dictionary.
            if (findViewById(R.id.preview_text_search_mean_area).getVisibility() == View.VISIBLE) {
                MobiDocUtil.refleshMeaning(getDictType(), (TextView)findViewById(R.id.preview_text_search_word),
                        (TextView)findViewById(R.id.preview_text_search_mean));
            }
            if (findViewById(R.id.word_search_simply_mean).getVisibility() == View.VISIBLE) {
                MobiDocUtil.refleshMeaning(getDictType(), (TextView)findViewById(R.id.preview_word_search_word),
                        (TextView)findViewById(R.id.preview_word_search_mean));
            }
            break;
        case R.id.btDict:
            MobiMenuHelper.startDioDict(this, mSearchLanguage, null, false);
            break;
        case R.id.btThumbnail:
            MobiMenuHelper.startImageView(this);
            break;
        case R.id.preview_text_search_area_up:
        case R.id.preview_text_search_area_down:
            View scroll = findViewById(R.id.preview_text_search_mean_scroll);
            // Scrolls by one page, the view's own height; a negative amount scrolls up.
            scroll.scrollBy(0, view.getId() == R.id.preview_text_search_area_up ? -scroll.getHeight() : scroll.getHeight());
            break;
        case R.id.bt_simply_mean:
            // Opens the dictionary on the word the word search found.
            MobiMenuHelper.startDioDict(this, mSearchLanguage,
                    ((TextView)findViewById(R.id.preview_word_search_word)).getText().toString(), true);
            break;
        case R.id.bt_simply_mean_close:
            restartPreview();
            break;
        }
    }

    private void setRecognizeMode(int aMode)
    {
        // Any value that is not text or word search falls back to biz card, e.g. an unknown stored
        // mode.
        if (aMode != RECOG_MODE_TEXTSEARCH && aMode != RECOG_MODE_WORDSEARCH) {
            aMode = RECOG_MODE_BIZCARD;
        }
        mRecognizeMode = aMode;
        // Saved so the next onCreate starts in the same mode.
        mPreferences.edit().putInt(MobiPreferences.KEY_RECOGNIZE_MODE, aMode).commit();
        // Clears the previous mode's result and chooses the preview callback for the new mode, so
        // the edge check runs only in biz card.
        restartPreview();
        findViewById(R.id.preview_biz_card).setVisibility(aMode == RECOG_MODE_BIZCARD ? View.VISIBLE : View.GONE);
        findViewById(R.id.preview_text_search).setVisibility(aMode == RECOG_MODE_TEXTSEARCH ? View.VISIBLE : View.GONE);
        findViewById(R.id.preview_word_search).setVisibility(aMode == RECOG_MODE_WORDSEARCH ? View.VISIBLE : View.GONE);
        findViewById(R.id.btBizCard).setSelected(aMode == RECOG_MODE_BIZCARD);
        findViewById(R.id.btTextSearch).setSelected(aMode == RECOG_MODE_TEXTSEARCH);
        findViewById(R.id.btWordSearch).setSelected(aMode == RECOG_MODE_WORDSEARCH);
    }

    private void showLanguage()
    {
        ((Button)findViewById(R.id.btLanguage)).setText(mSearchLanguage == MobiPreferences.LANGUAGE_EN2KO ? "EN→KO" : "KO→EN");
    }

    private int getDictType()
    {
        // LANGUAGE_KO2EN selects the Korean-to-English dictionary; every other value selects
        // English-to-Korean.
        return mSearchLanguage == MobiPreferences.LANGUAGE_KO2EN
                ? DioDictUtil.DEDT_YBM_E4U_KORTOENG : DioDictUtil.DEDT_YBM_E4U_ENGTOKOR;
    }

    /**
     * Drops any result on show and runs the live preview again.
     */
    private void restartPreview()
    {
        // Both results go together, so the menu and touch handlers see no result.
        mDocumentInfo = null;
        mResults = null;
        // The image views let go of their pictures before the frozen frame is recycled below.
        mTextCapture.setImageDrawable(null);
        mWordFocus.setImageDrawable(null);
        ((ImageView)findViewById(R.id.preview_text_search_show_rect)).setImageDrawable(null);
        ((ImageView)findViewById(R.id.preview_word_search_show_rect)).setImageDrawable(null);
        // Both meaning panels are hidden whichever mode is on.
        findViewById(R.id.preview_text_search_mean_area).setVisibility(View.GONE);
        findViewById(R.id.word_search_simply_mean).setVisibility(View.GONE);
        if (mFrozenFrame != null) {
            // Recycled only after mWordFocus has let go of it above.
            mFrozenFrame.recycle();
            mFrozenFrame = null;
        }
        // A pending capture owns the camera's next step, so the preview is not restarted under it.
        if (mCamera != null && !mCapturing) {
            mCamera.startPreview();
        }
        // Resets the guide colours and sets the edge-check callback again if the mode wants it.
        updateEdgeCheck();
    }

    private void capture()
    {
        // Ignored without a camera, while a capture is pending, or while recognition runs.
        if (mCamera == null || mCapturing || mMobiEngineWrapper != null) {
            return;
        }
        mCapturing = true;
        // Stops edge-check frames so they cannot call capture again.
        mCamera.setPreviewCallback(null);
        // Word mode reads the next preview frame and uses no autofocus or picture.
        if (mRecognizeMode == RECOG_MODE_WORDSEARCH) {
            mCamera.setOneShotPreviewCallback(mWordFrameCallback);
            return;
        }
        mCamera.autoFocus(new Camera.AutoFocusCallback() {
            public void onAutoFocus(boolean success, Camera camera) {
                // The picture is taken whether focus succeeded or not; only the JPEG callback is
                // passed.
                camera.takePicture(null, null, mJpegCallback);
            }
        });
    }

    private final Camera.PictureCallback mJpegCallback = new Camera.PictureCallback() {
        public void onPictureTaken(byte[] data, Camera camera) {
            // Cleared first, so even an empty picture lets the next capture start.
            mCapturing = false;
            // No picture data: go back to the live view.
            if (data == null || data.length == 0) {
                restartPreview();
                return;
            }
            mCapturedJpeg = data;
            mobiRecogPreprocessing();
            recognizeJpgData(data, mRecognizeMode, null);
            // Saved after recognizeJpgData, which clears the path, so the results show this picture.
            if (mAutoSave) {
                // mStorageStatus is kept by the storage receiver installed in onResume; auto save
                // is skipped with a message when storage is missing or read-only.
                if (mStorageStatus == STORAGE_DISABLE) {
                    MobiUtil.simpleToast(MobiPreview.this, R.string.err_sdcard_not_mount);
                } else if (mStorageStatus == STORAGE_READONLY) {
                    MobiUtil.simpleToast(MobiPreview.this, R.string.err_sdcard_read_only);
                } else {
                    // A null path means the save failed; the text-view menu then gets no file
                    // path.
                    mRecognizeFilePath = MobiUtil.autoJpegSave(MobiPreview.this, data, mRecognizeMode);
                    if (mRecognizeFilePath == null) {
                        MobiUtil.simpleToast(MobiPreview.this, R.string.err_auto_save_failed);
                    }
                }
            }
        }
    };

    /**
     * One preview frame in word-search mode: the rows under the focus strip, in gray to read and
     * in colour to show frozen.
     */
    private final Camera.PreviewCallback mWordFrameCallback = new Camera.PreviewCallback() {
        public void onPreviewFrame(byte[] data, Camera camera) {
            // Cleared first; the one-shot callback delivers only this frame.
            mCapturing = false;
            Camera.Size size = camera.getParameters().getPreviewSize();
            View surface = findViewById(R.id.camera_preview);
            Rect surfaceRect = new Rect();
            Rect focusRect = new Rect();
            surface.getGlobalVisibleRect(surfaceRect);
            mWordFocus.getGlobalVisibleRect(focusRect);
            // Maps the focus strip's screen rows to frame rows by proportion. For example, a
            // 480-row frame on a 480-pixel surface at y 0 with the strip from 200 to 280 gives
            // rows 200 to 280, 80 rows.
            int top = size.height * (focusRect.top - surfaceRect.top) / Math.max(1, surfaceRect.height());
            int bottom = size.height * (focusRect.bottom - surfaceRect.top) / Math.max(1, surfaceRect.height());
            // An empty or inverted strip, e.g. before layout, falls back to the whole frame.
            if (bottom <= top) {
                top = 0;
                bottom = size.height;
            }

            GrayRawImageData gray = new GrayRawImageData();
            gray.imgWidth = size.width;
            gray.imgHeight = bottom - top;
            // Holds width * strip rows; the conversion below fills only those rows.
            gray.array = new byte[gray.imgWidth * gray.imgHeight];
            MobiNativeUtil.mobiYUV422SPtoGRAY(data, data.length, gray.array, gray.array.length,
                    size.width, size.width, size.height, top, bottom);

            // RGB565 takes two bytes per pixel, so this buffer is twice the gray one and covers
            // the same rows.
            byte[] rgb = new byte[gray.array.length * 2];
            MobiNativeUtil.mobiYUV422SPtoRGB565(data, data.length, rgb, rgb.length,
                    size.width, size.width, size.height, top, bottom);
            mFrozenFrame = Bitmap.createBitmap(gray.imgWidth, gray.imgHeight, Bitmap.Config.RGB_565);
            // copyPixelsFromBuffer needs the buffer to match the bitmap's width * height * 2
            // bytes.
            mFrozenFrame.copyPixelsFromBuffer(ByteBuffer.wrap(rgb));

            mobiRecogPreprocessing();
            // Only the strip's gray rows are recognized, in word-search mode.
            recognizeGrayData(gray, RECOG_MODE_WORDSEARCH, null);
        }
    };

    private void onTextSearchTouch(Point aPoint)
    {
        // Before any result, a touch captures; afterwards, the touched point picks a word, and its
        // meaning area shows only when the lookup returns 0.
        if (mDocumentInfo == null) {
            capture();
        } else if (MobiDocUtil.displayMeanAndArea(mDocumentInfo, aPoint, getDictType(), mTextCapture,
                (ImageView)findViewById(R.id.preview_text_search_show_rect),
                (TextView)findViewById(R.id.preview_text_search_word),
                (TextView)findViewById(R.id.preview_text_search_mean)) == 0) {
            findViewById(R.id.preview_text_search_mean_area).setVisibility(View.VISIBLE);
        }
    }

    private void startCamera() throws CameraHardwareException
    {
        // Already open: nothing to do, so repeated resumes keep the same camera.
        if (mCamera != null) {
            return;
        }
        try {
            // Camera.open can throw when the camera is in use; that and a null result both become
            // CameraHardwareException, which onResume handles by finishing.
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            throw new CameraHardwareException(e);
        }
        if (mCamera == null) {
            throw new CameraHardwareException();
        }
        // Music playback is paused once the camera is opened.
        MobiMenuHelper.commandMusicService(this, "pause");
        Camera.Parameters parameters = mCamera.getParameters();
        // Picture size and JPEG quality are set before the preview starts.
        parameters.setPictureSize(CAPTURE_IMAGE_WIDTH, CAPTURE_IMAGE_HEIGHT);
        parameters.setJpegQuality(CAPTURE_JPEG_QUALITY);
        mCamera.setParameters(parameters);
        // A newly opened camera has no capture pending.
        mCapturing = false;
        // The preview starts before updateEdgeCheck, which puts the callback on the new camera.
        startPreview();
        updateEdgeCheck();
    }

    private void startPreview()
    {
        try {
            // A failure is only logged, and the preview is started anyway.
            mCamera.setPreviewDisplay(mSurfaceHolder);
        } catch (IOException e) {
            Log.e(TAG, "preview display failed", e);
        }
        mCamera.startPreview();
    }

    private void stopCamera()
    {
        if (mCamera != null) {
            // Preview stops before release; the field is nulled so every null check sees the
            // camera gone.
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public void surfaceCreated(SurfaceHolder holder)
    {
        // Covers the case where the camera opened before the surface existed.
        if (mCamera != null) {
            startPreview();
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) { }

    public void surfaceDestroyed(SurfaceHolder holder) { }

    @Override
    protected void mobiSDcardStatusChange()
    {
        // Readable and read-only storage both ensure the app directory; only missing storage skips
        // it.
        if (mStorageStatus != STORAGE_DISABLE) {
            MobiUtil.checkMobiDirectory();
        }
    }

    @Override
    protected void mobiRecogPreprocessing()
    {
        // The screen stays on while recognition runs; mobiRecognizeFinish undoes it.
        keepScreenOnAwhile();
    }

    @Override
    protected void mobiRecognizeFail()
    {
        // On failure the progress dialog goes and the live view comes back.
        progressDialogDismiss();
        restartPreview();
    }

    @Override
    protected void mobiRecognizeFinish()
    {
        progressDialogDismiss();
        resetScreenOn();
        // Without a result, return to the live view; with one, the frozen result stays until the
        // user taps or closes it.
        if (mDocumentInfo == null) {
            restartPreview();
        }
    }

    @Override
    protected void mobiTextRecogFinish()
    {
        // The captured JPEG is decoded and shown under the recognized text.
        mDocumentInfo = mMobiEngineWrapper.getDocumentInfo();
        mResults = mMobiEngineWrapper.getResults();
        mTextCapture.setImageBitmap(BitmapFactory.decodeByteArray(mCapturedJpeg, 0, mCapturedJpeg.length));
    }

    @Override
    protected void mobiWordRecogFinish()
    {
        mDocumentInfo = mMobiEngineWrapper.getDocumentInfo();
        // The frozen strip is shown first, so the meaning lookup marks the word picked at the
        // centre of that image.
        mWordFocus.setImageBitmap(mFrozenFrame);
        if (MobiDocUtil.displayMeanAndAreaInCenter(mDocumentInfo, getDictType(), mWordFocus,
                (ImageView)findViewById(R.id.preview_word_search_show_rect),
                (TextView)findViewById(R.id.preview_word_search_word),
                (TextView)findViewById(R.id.preview_word_search_mean)) == 0) {
            // The meaning panel shows only when the lookup returns 0.
            findViewById(R.id.word_search_simply_mean).setVisibility(View.VISIBLE);
        }
    }
}
