/*
 * Full-screen viewer that shows either one image path (preview mode) or an array of paths starting
 * at a given position (image-view mode), both read from the launching intent's extras. Each page
 * change or deletion runs the same three steps: load the file into the ImageView, reset zoom with
 * setImageViewScale(-1), then fade the previous/next buttons in or out. The zoom buttons step
 * through ScaleSteps, switching the view between fit-center and a matrix scale with a clamped
 * scroll. Touch drags pan within the scaled size stored by that step. In image-view mode the
 * options menu sends the current file to the inherited recognizer, or deletes it after a
 * confirmation dialog and rebuilds the list from the .jpg files in the images folder.
 */
package com.cylazo.MobiReader;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.cylazo.MobiReader.Util.MobiUtil;

import java.io.File;
import java.io.FilenameFilter;

public class MobiImageViewer extends RecogAbleActivity implements View.OnClickListener{

	public static final String KEY_MODE = "mode";
	public static final String KEY_PATHS = "paths";
	public static final String KEY_PATH = "path";
	public static final String KEY_POSITION = "position";
	
	public static final int MODE_PREVIEW = 0;
	public static final int MODE_IMAGE_VIEW = 1;
	private int mViewerMode = MODE_PREVIEW;

	/**
	 * Zoom factors applied through a matrix. The reset state shows fit-center while holding index
	 * 0, so the first zoom-in goes to 0.5, and 0.25 is reached only by zooming out from there.
	 */
	private static final float[] ScaleSteps = { 0.25f, 0.5f, 0.75f, 1, 1.25f };

	private String mImageList[];
	/**
	 * Width and height of the image at the current zoom step. setImageViewScale sets them and
	 * onTouchEvent uses them as the right and bottom pan limits; a reset leaves the previous
	 * values in place.
	 */
	private int resizeImageWidth = 0;
	private int resizeImageHeight = 0;
	/**
	 * Last touch point of the current drag, set on ACTION_DOWN and on each ACTION_MOVE.
	 */
	private float prevX = 0.0f;
	private float prevY = 0.0f;

	private int mCurrScaleIndex = 0;
	/**
	 * Single animation instances shared by both arrow buttons; startAnimation sets their duration
	 * on each use.
	 */
	private Animation mHideViewAnimation = new AlphaAnimation(1.0f, 0.0f);
	private Animation mShowViewAnimation = new AlphaAnimation(0.0f, 1.0f);
	
	private Bitmap mCurrentImage;
	private View mNextImageView;
	private View mPrevImageView;
	private int mCurrentPosition = 0;
	private ImageView imageView;
	private TextView textView;
	private ZoomControls zoomControls;

	@Override
	protected void mobiRecogPreprocessing() {
		keepScreenOnAwhile();
	}

	@Override
	protected void mobiRecognizeFail() {
		progressDialogDismiss();
	}

	@Override
	protected void mobiRecognizeFinish() {
		resetScreenOn();
	}

	@Override
	protected void mobiWordRecogFinish() { }

	@Override
	protected void mobiTextRecogFinish() { }

	@Override
	protected void mobiSDcardStatusChange() {
		// Only image-view mode reacts: when the inherited storage status reports storage disabled,
		// the viewer closes, while preview mode keeps running.
		if (mViewerMode == MODE_IMAGE_VIEW) {
			if (mStorageStatus == STORAGE_DISABLE) {
				finish();
			} 
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_view);
		
		widgetInitialize();

        String image_path = null;
        Bundle data = getIntent().getExtras();
        if (data != null) {
        	// Mode falls back to preview when the extra is absent; preview mode reads a single
        	// path and leaves mImageList null.
        	mViewerMode = data.getInt(KEY_MODE, MODE_PREVIEW);
        	if(mViewerMode == MODE_PREVIEW) {
        		image_path = data.getString(KEY_PATH);
        	} else if(mViewerMode == MODE_IMAGE_VIEW) {
        		mImageList = data.getStringArray(KEY_PATHS);
        		mCurrentPosition = data.getInt(KEY_POSITION);
			}
        	// Because mImageList stays null in preview mode, this picks the starting path only in
        	// image-view mode; KEY_POSITION falls back to 0 when absent.
        	if(mImageList != null) image_path = mImageList[mCurrentPosition];
		}

		// Load first, then reset to fit-center with zoom-in on and zoom-out off, then set the
		// arrows for the position; onClick and removeItem repeat this same sequence.
		setImageViewLoadFile(image_path);
		setImageViewScale(-1);
		updateNextPrevControls();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// Storage listening is paired: it is installed here and removed in onPause, which also
		// stops any running recognition.
		installStorageReceiver();
	}

	@Override
	protected void onPause() {
		stopRecognize();
		removeStorageReceiver();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mImageList = null;
		// Frees the bitmap's pixel memory once the screen is destroyed.
		clearBitmapImage();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Returns the current position as the result code; the key event still goes on to
			// super after finish.
			setResult(mCurrentPosition);
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Must run after setContentView and before any load, since the load, zoom and touch code all
	 * use the fields set here.
	 */
	private void widgetInitialize() {
		mNextImageView = findViewById(R.id.next_image);
		mPrevImageView = findViewById(R.id.prev_image);
		mNextImageView.setOnClickListener(this);
		mPrevImageView.setOnClickListener(this);
		
		zoomControls = (ZoomControls)findViewById(R.id.image_view_zoomcontrol);
		zoomControls.setOnZoomInClickListener(onZoomInClick);
		zoomControls.setOnZoomOutClickListener(onZoomOutClick);
		
		imageView = (ImageView)findViewById(R.id.image_view);
		textView = (TextView) findViewById(R.id.image_view_error);
	}
	
	@Override
	public void onClick(View v) {
		// Each arrow click moves the position by one and reruns the load, reset-zoom and
		// arrow-update sequence; updateNextPrevControls hides the arrow that would leave the list.
		switch(v.getId()) {
		case R.id.prev_image:
			if(mCurrentPosition > 0) 
				mCurrentPosition--;
			
			break;
		case R.id.next_image:
			if(mCurrentPosition < mImageList.length)
				mCurrentPosition++;
			
			break;
		}
		
		setImageViewLoadFile(mImageList[mCurrentPosition]);
		setImageViewScale(-1);
		updateNextPrevControls();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			// Android creates this dialog once and reuses it, and the OK handler reads
			// mCurrentPosition when clicked, so it always deletes the image on screen at that
			// moment.
			case MobiInterfaces.DIALOG_DELETE:
				dialog = new AlertDialog.Builder(MobiImageViewer.this)
				.setTitle(R.string.dlg_delete_title)
				.setMessage(R.string.dlg_delete_message)
				.setPositiveButton(R.string.btn_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								removeItem(mCurrentPosition);					
							}
						})
				.setNegativeButton(R.string.btn_cancel,
						new DialogInterface.OnClickListener() {
							// Cancel does nothing beyond closing the dialog.
							public void onClick(DialogInterface dialog, int whichButton) { }
						}).create();
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the menu from showing, so preview mode offers neither recognition
		// nor delete.
		if(mViewerMode == MODE_PREVIEW) {
			return false;
		} else {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.detailview_options, menu);
			return true;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.detailview_options_bizcard:
				// Both recognition choices pass the path of the image on screen to the inherited
				// recognizer, differing only in the mode constant.
				recognizeJpegFile(MobiInterfaces.RECOG_MODE_BIZCARD, mImageList[mCurrentPosition], true);
				break;
			case R.id.detailview_options_document:
				recognizeJpegFile(MobiInterfaces.RECOG_MODE_DOCUMENT, mImageList[mCurrentPosition], true);
				break;
			case R.id.detailview_options_delete:
				// The file is removed only from the dialog's OK button, never directly from the
				// menu.
				showDialog(MobiInterfaces.DIALOG_DELETE);
				break;
			default:
				return false;
		}
		return true;
	}
	
	/**
	 * Shows prev when the position is above 0 and next when it is below the last index, and
	 * animates only a button whose visibility changes; for 3 images at position 2, prev shows and
	 * next fades out. Preview mode never touches the arrows.
	 */
	private void updateNextPrevControls() {
		if(mViewerMode != MODE_PREVIEW) {
			boolean needShowPrev = mCurrentPosition > 0;
			boolean needShowNext = mCurrentPosition < (mImageList.length-1);
			
			boolean isVisiblePrev = mPrevImageView.getVisibility()==View.VISIBLE;
			boolean isVisibleNext = mNextImageView.getVisibility()==View.VISIBLE;
	
			if (needShowPrev && !isVisiblePrev){
				startAnimation(mPrevImageView, mShowViewAnimation, 500);
				mPrevImageView.setEnabled(true);
				mPrevImageView.setVisibility(View.VISIBLE);
			}
			else if (!needShowPrev && isVisiblePrev){
				startAnimation(mPrevImageView, mHideViewAnimation, 500);
				mPrevImageView.setEnabled(false);
				mPrevImageView.setVisibility(View.GONE);
			}
	
			if (needShowNext && !isVisibleNext){
				startAnimation(mNextImageView, mShowViewAnimation, 500);
				mNextImageView.setEnabled(true);
				mNextImageView.setVisibility(View.VISIBLE);
			}
			else if (!needShowNext && isVisibleNext){
				startAnimation(mNextImageView, mHideViewAnimation, 500);
				mNextImageView.setEnabled(false);
				mNextImageView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The shared animation gets its duration set and is restarted before being attached, so two
	 * buttons given the same animation in one call sequence both run it from the start.
	 */
	private void startAnimation(View aView, Animation aAni, int aDuration){
		aAni.setDuration(aDuration);
		aAni.startNow();
		aView.setAnimation(aAni);
	}

	/**
	 * The view drops the bitmap before recycle so it never draws a recycled bitmap; the error text
	 * and zoom controls are hidden here, and the load shows whichever applies.
	 */
	private void clearBitmapImage() {
		if (mCurrentImage != null) {
			imageView.setImageBitmap(null);
			mCurrentImage.recycle();
			mCurrentImage = null;
		}
			
		textView.setVisibility(View.INVISIBLE);
		zoomControls.setVisibility(View.INVISIBLE);
	}
	
	private void setImageViewLoadFile(String aFilePath) {
		clearBitmapImage();

		if (imageView != null) {

			File imgFile = new File(aFilePath);
			// The title shows the file name even when the file is missing or fails to decode.
			setTitle(imgFile.getName());
			if (imgFile.isFile()) {
				// decodeFile returns null for data it cannot decode, which shows the load-failure
				// text instead of the zoom controls.
				mCurrentImage = BitmapFactory.decodeFile(aFilePath);
				if (mCurrentImage != null) {
					imageView.setImageBitmap(mCurrentImage);
					zoomControls.setVisibility(View.VISIBLE);
				} else {
					textView.setText(R.string.err_image_load_fail);
					textView.setVisibility(View.VISIBLE);
				}
			} else {
				textView.setText(R.string.err_file_not_found);
				textView.setVisibility(View.VISIBLE);
			}

		} else {
			setTitle(R.string.app_name);
		}

	}

	/**
	 * An index inside ScaleSteps applies that step. Any other value, such as -1, resets to
	 * fit-center, scroll 0, index 0, zoom-in on and zoom-out off.
	 */
	private void setImageViewScale(int aScaleIndex) {

		if (aScaleIndex >= 0 && aScaleIndex < ScaleSteps.length) {
			Matrix matrix = new Matrix();
			matrix.setScale(ScaleSteps[aScaleIndex], ScaleSteps[aScaleIndex]);

			if (imageView != null) {
				// Drawable bounds give the unscaled image size: an 800x600 image at step 1 (0.5)
				// scales to 400x300.
				Rect origImageRect = imageView.getDrawable().getBounds();
				resizeImageWidth = (int) (origImageRect.right * ScaleSteps[aScaleIndex]);
				resizeImageHeight = (int) (origImageRect.bottom * ScaleSteps[aScaleIndex]);

				// A scaled image that fits the view, such as 400x300 in a 480x320 view, is shown
				// fit-center with scrolling dropped.
				if (imageView.getWidth() >= resizeImageWidth && imageView.getHeight() >= resizeImageHeight) {

					imageView.setScaleType(ScaleType.FIT_CENTER);
					// reset the scroll position
					imageView.scrollTo(0, 0);
				} else {

					if (imageView.getScaleType() != ScaleType.MATRIX)
						imageView.setScaleType(ScaleType.MATRIX);

					float [] currMatrix = new float [9];
					imageView.getImageMatrix().getValues(currMatrix);

					// Scroll is multiplied by the new step over the scale now in the matrix to
					// keep the same spot: scroll 100 going from 0.75 to 1.0 becomes 133.
					int scrollToX = (int)( imageView.getScrollX() * (ScaleSteps[aScaleIndex]/currMatrix[Matrix.MSCALE_X] ));
					int scrollToY = (int)( imageView.getScrollY() * (ScaleSteps[aScaleIndex]/currMatrix[Matrix.MSCALE_Y] ));

					// Start position of image is out of bound. So, view must be set start position inside bound.
					if( imageView.getWidth() > resizeImageWidth ){
						// A negative scroll centers a narrower image: 400 wide in a 480 view gives
						// -40.
						scrollToX = (resizeImageWidth - imageView.getWidth()) / 2; // center align
					}
					else{
						// Otherwise scroll is clamped to 0 through scaled width minus view width;
						// an 800-wide image in a 480 view allows 0 to 320.
						if( scrollToX < 0 )
							scrollToX = 0;
						else if( scrollToX > resizeImageWidth - imageView.getWidth() ){
							scrollToX = resizeImageWidth - imageView.getWidth();
						}
					}

					// The vertical axis uses the same centering and clamping.
					if( imageView.getHeight() > resizeImageHeight ){
						scrollToY = (resizeImageHeight - imageView.getHeight()) / 2; // center align
					}
					else{
						if( scrollToY < 0 )
							scrollToY = 0;
						else if( scrollToY > resizeImageHeight - imageView.getHeight() ){
							scrollToY = resizeImageHeight - imageView.getHeight();
						}
					}

					imageView.scrollTo(scrollToX, scrollToY);
				}

				// The scale matrix is set in both branches but only takes effect while the scale
				// type is MATRIX.
				imageView.setImageMatrix(matrix);
			}
		} else {
			// Reset path: index 0, fit-center, no scroll, and only zoom-in offered.
			mCurrScaleIndex = 0;

			imageView.setScaleType(ScaleType.FIT_CENTER);
			// reset the scroll position
			imageView.scrollTo(0, 0);

			zoomControls.setIsZoomInEnabled(true);
			zoomControls.setIsZoomOutEnabled(false);
		}
	}

	View.OnClickListener onZoomInClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mCurrScaleIndex < ScaleSteps.length - 1) {

				// Leaves fit-center first; setImageViewScale then picks fit-center or matrix for
				// the new step.
				if (imageView.getScaleType() == ScaleType.FIT_CENTER) {
					imageView.setScaleType(ScaleType.CENTER);
				}

				mCurrScaleIndex++;

				// At the last step zoom-in is disabled, so the index never passes
				// ScaleSteps.length-1.
				if( mCurrScaleIndex == ScaleSteps.length - 1 )
					zoomControls.setIsZoomInEnabled(false);
				// Any step above 0 turns zoom-out back on.
				if( mCurrScaleIndex > 0 )
					zoomControls.setIsZoomOutEnabled(true);

				setImageViewScale(mCurrScaleIndex);
			}
		}
	};

	View.OnClickListener onZoomOutClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mCurrScaleIndex > 0) {
				mCurrScaleIndex--;

				// Reaching index 0 turns zoom-out off; the second test holds for every index after
				// the decrement, so each zoom-out turns zoom-in back on.
				if( mCurrScaleIndex == 0 )
					zoomControls.setIsZoomOutEnabled(false);
				if( mCurrScaleIndex < ScaleSteps.length )
					zoomControls.setIsZoomInEnabled(true);

				setImageViewScale(mCurrScaleIndex);
			}
		}
	};

	/**
	 * Deletes the file, removes its media-store row, and rebuilds mImageList from files in the
	 * images folder whose names end in lowercase .jpg, in the order listFiles returns, so the old
	 * list order is not kept.
	 */
	private void removeItem(int position) {

		final FilenameFilter mFilenameFilter = new FilenameFilter() { 
			@Override
			public boolean accept(File dir, String filename) { 
				return (filename.endsWith(".jpg"));
			}
		};

		File removeTarget = new File(mImageList[position]);
		File[] tempList = null;
		if (!removeTarget.isFile()) {
			MobiUtil.simpleToast(MobiImageViewer.this, R.string.err_is_not_file);
		} else {
			if (removeTarget.delete()) {
				// wait until the file is actually gone from storage
				while(removeTarget.isFile());

				// Deletes media-store rows whose title equals the deleted file's absolute path.
				String where =  MediaStore.Images.Media.TITLE + " = ?";
				getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, where, new String[] { removeTarget.getAbsolutePath() });

				if(mobiImagesFolder.isDirectory()) {
					tempList = mobiImagesFolder.listFiles(mFilenameFilter);
				}

				if(tempList != null && tempList.length>0) {
					mImageList = new String[tempList.length];
					for(int i=0; i<tempList.length; i++) {
						mImageList[i] = tempList[i].getAbsolutePath();
					}

					// Deleting the last entry moves the position back one: with 4 files at
					// position 3, the new list of 3 puts it at 2.
					if(mCurrentPosition >= mImageList.length)  {
						mCurrentPosition = mImageList.length-1;
					}

					setImageViewLoadFile(mImageList[mCurrentPosition]);
					setImageViewScale(-1);
					updateNextPrevControls();
				} else {
					// An empty folder leaves nothing to show, so the viewer closes.
					Toast.makeText(getApplicationContext(), R.string.err_empty_dir, Toast.LENGTH_SHORT).show();
					finish();
				}
			} else {
				MobiUtil.simpleToast(MobiImageViewer.this, R.string.err_delete_fail);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// In fit-center there is nothing to pan, so the event is left unhandled.
		if (imageView.getScaleType() == ScaleType.FIT_CENTER) {
			return false;
		} else {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					prevX = event.getX();
					prevY = event.getY();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_MOVE:
					// Delta is the last point minus the new point, so the image follows the
					// finger.
					float moveX = prevX - event.getX();
					float moveY = prevY - event.getY();

					// 이동 시킬 수 있는 거리를 벗어나지 않도록 처리
					if (imageView.getScrollX() + moveX < 0.0f)
						moveX = 0.0f;
					else if (imageView.getScrollX() + imageView.getWidth() + moveX > resizeImageWidth)
						moveX = 0.0f;

					// Each axis drops its whole move for this event if it would pass 0 or the
					// scaled size: with scrollX 300, view width 480 and scaled width 800, a move
					// of 30 reaches 810 and becomes 0.
					if (imageView.getScrollY() + moveY < 0.0f)
						moveY = 0.0f;
					else if (imageView.getScrollY() + imageView.getHeight() + moveY > resizeImageHeight)
						moveY = 0.0f;

					// ACTION_UP applies its last delta without moving the anchor, since the next
					// drag starts again from ACTION_DOWN.
					if (event.getAction() == MotionEvent.ACTION_MOVE) {
						prevX = event.getX();
						prevY = event.getY();
					}

					imageView.scrollBy((int) moveX, (int) moveY);
					break;
			}
			return super.onTouchEvent(event);
		}
	}
	
}
