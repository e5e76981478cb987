/*
 * Shows the JPEG files of an image folder as a four-column grid of thumbnails and decodes them
 * lazily. The file list mImagesList and the adapter's items are kept in the same sorted order, so
 * one grid position indexes both. When the visible range settles after scrolling, items outside it
 * are reset. A background thread then decodes each visible image, downsampled to the cell size. It
 * hands one bitmap at a time to the UI thread through the shared mThumbnailCache field and the
 * mDrawThumbnailWait flag. Recognition, storage changes, deletion and lifecycle events stop or
 * restart that thread.
 */
package com.cylazo.MobiReader;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Display;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.Toast;

import com.cylazo.MobiReader.Util.MobiMenuHelper;
import com.cylazo.MobiReader.Util.MobiUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;

public class MobiThumbnailView extends RecogAbleActivity implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener
{
	private GridView mThumbnailView;
	
	/**
	 * Hand-off slot for one decoded bitmap. The drawing thread writes it and mThumbnailIsReady
	 * reads it on the UI thread; mDrawThumbnailWait keeps the thread from overwriting it before it
	 * is read.
	 */
	private Bitmap mThumbnailCache;
	private File[] mImagesList;
	private Thread mDrawThread;
	private ItemsAdapter mItemAdapter;
	/**
	 * True from the moment a bitmap is posted until the UI thread has taken it; the drawing thread
	 * sleeps in 100 ms steps while it is set.
	 */
	private boolean mDrawThumbnailWait = false;
	/**
	 * While set, an ending drawing pass leaves the keep-screen-on state alone.
	 */
	private boolean mRecognizing = false;
	private int mItemWidth, mItemHeight;
	/**
	 * Grid position of the last context-menu item, read later by the delete dialog's OK button.
	 */
	private int mItemPosition;
	
	/**
	 * Runs on the UI thread, where msg.what carries the grid position the bitmap belongs to. If
	 * the activity is finishing, the flag stays set and the drawing thread keeps waiting until it
	 * is stopped.
	 */
	public Handler mThumbnailIsReady = new Handler()
    {
    	@Override
    	public void handleMessage(Message msg) 
    	{   Bitmap thumbnailImage;
    	
    		if(!isFinishing())
    		{
	    		thumbnailImage = mThumbnailCache;
	    		if(thumbnailImage != null)
	    			mItemAdapter.setThumbnailImage(msg.what, thumbnailImage);
				mDrawThumbnailWait = false;
        		super.handleMessage(msg);
    		}
    	}
    };
	
	final static public int HANDLE_SCROLL_FINISH 	= 0x01;
	public Handler mainHandler = new Handler()
	{
		public void handleMessage(Message msg) 
		{			
			switch(msg.what)
			{
			// Fired 500 ms after the last range change. It starts a pass only when none is
			// recorded, first resetting the bitmaps of items scrolled out of view.
			case HANDLE_SCROLL_FINISH:
				if(mDrawThread == null && mItemAdapter != null)
				{
					mDrawThreadRun = true;
					mItemAdapter.resetInvisibleThumbnail(mFirstVisibleItem, mVisibleItemCount);
					startDrawThread();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private class DrawThumbnailVisibleItem extends Thread
	{
		public void run()
		{
			// keep the screen on while thumbnails are drawn
			mKeepScreenOnHandler.sendEmptyMessage(KEEP_SCREEN_ON);
			try
			{
				// Walks the range recorded by onScroll. A position past the item list throws
				// IndexOutOfBoundsException, which ends the pass through its catch below.
				for(int i = mFirstVisibleItem; i<mFirstVisibleItem+mVisibleItemCount ; i++)
				{
					while(true)
					{
						if(mDrawThumbnailWait == false)
						{
							if(((MobiThumbnailViewItem)mThumbnailView.getItemAtPosition(i)).isThumbnailCache() == false)
							{
								BitmapFactory.Options option = new BitmapFactory.Options();
								// This first decode reads only the image size, without allocating
								// pixels.
								option.inJustDecodeBounds = true;
								
								BitmapFactory.decodeFile(mImagesList[i].getAbsolutePath(), option);
								// Smallest downsampling factor that fits the image in the cell,
								// then raised to a power of two. E.g. a 2048x1536 image in a
								// 160x120 cell gives max(ceil(12.8), ceil(12.8)) = 13, rounded up
								// to 16, which decodes at 128x96.
								int scale = (int) Math.max(Math.ceil((float) option.outWidth / mItemWidth), Math.ceil((float) option.outHeight / mItemHeight));
								for (int j = 0; j < 32; j++) {
									if(1 << j >= scale) {
										scale = 1 << j;
										break;
									}
								}
						
								option = new BitmapFactory.Options();
								option.inSampleSize = scale;

								try
								{
									mThumbnailCache = BitmapFactory.decodeFile(mImagesList[i].getAbsolutePath(), option);
									// A null result is turned into an exception so the catch below
									// decides. If storage is disabled the whole pass ends;
									// otherwise only this file is skipped.
									if (mThumbnailCache == null)
									{
										throw new NullPointerException();
									}
								}
								catch (NullPointerException e)
								{
									if(MobiUtil.checkStorage() == STORAGE_DISABLE)
									{
										Log.e(TAG, "stotage disable");
										throw new InterruptedException();
									}
									else
									{
										Log.e(TAG, "decoding error: " + mImagesList[i].getName());
										break;
									}
								}
								// Set before sending, so the loop waits until the UI thread has
								// taken mThumbnailCache.
								mDrawThumbnailWait = true;
								mThumbnailIsReady.sendEmptyMessage(i);
							}
							break;
						}
						else
							sleep(100);
					}
				}
			}
			catch(NullPointerException e) 
			{ 
				// Each exit path except the rethrow clears mDrawThreadRun and mDrawThread, so a
				// later settled scroll or startDrawThread can begin a new pass.
				if(!mRecognizing)
					mKeepScreenOnHandler.sendEmptyMessage(KEEP_SCREEN_OFF);
				mDrawThreadRun = false;
				mDrawThread = null;
				super.run();
				return; 
			}
			catch(InterruptedException e) 	
			{ 
				// Reached when stopDrawThread interrupts the 100 ms sleep, or when storage turned
				// out to be disabled.
				if(!mRecognizing)
					mKeepScreenOnHandler.sendEmptyMessage(KEEP_SCREEN_OFF);
				mDrawThreadRun = false;
				mDrawThread = null;
				super.run();
				return; 
			}
			catch(IndexOutOfBoundsException e)
			{
				if(!mRecognizing)
					mKeepScreenOnHandler.sendEmptyMessage(KEEP_SCREEN_OFF);
				mDrawThreadRun = false;
				mDrawThread = null;
				super.run();
				return; 
			}
			catch(Throwable e)
			{
				if(!mRecognizing)
					mKeepScreenOnHandler.sendEmptyMessage(KEEP_SCREEN_OFF);
				throw e;
			}
			if(!mRecognizing)
				mKeepScreenOnHandler.sendEmptyMessage(KEEP_SCREEN_OFF);
			mDrawThreadRun = false;
			mDrawThread = null;
			super.run();
		}
   }
	
	@Override
	protected void mobiRecogPreprocessing()
	{
		// Drawing stops before recognition begins. With mRecognizing set, a pass that ends later
		// does not turn the screen-on state off.
		stopDrawThread();
		mRecognizing = true;
		keepScreenOnAwhile();
	}
	
	@Override
	protected void mobiTextRecogFinish() {}

	@Override
	protected void mobiWordRecogFinish() {}
	
	@Override
	protected void mobiRecognizeFail()
	{
		// A failed recognition resumes drawing for the last recorded visible range.
		startDrawThread();
		progressDialogDismiss();
	}
	
	@Override
	protected void mobiRecognizeFinish()
	{
		resetScreenOn();
		mRecognizing = false;
	}
	
	@Override
	protected void mobiSDcardStatusChange() {
		// The running pass is stopped first because its positions may refer to items that are
		// about to be cleared or rebuilt.
		stopDrawThread();
		switch(mStorageStatus)
		{
		case STORAGE_ENABLE:
		case STORAGE_READONLY:
			// The grid is rebuilt only when it is empty, in the sorted order of mImagesList, read
			// again since the files may have changed while the storage was away.
			if(mThumbnailView.getCount() == 0 && mItemAdapter != null)
			{
				getMobiFileList();
				int list_count = mImagesList.length;
				if(list_count > 0)
				{
					// No pass is started here; drawing waits for onScroll to report a visible
					// range.
					for(int i = 0; i < list_count; i++)
					{
						mItemAdapter.add(new MobiThumbnailViewItem(this, mImagesList[i], mItemWidth, mItemHeight));
					}
					mItemAdapter.notifyDataSetChanged();	// refresh
					notifySDcardEmpty(false);
				}
				else
					notifySDcardEmpty(true);
			}
			break;
		
		case STORAGE_DISABLE:
			notifySDcardEmpty(true);
			// Bitmaps are recycled before their items are dropped, and the grid is notified so it
			// shows no stale views.
			mItemAdapter.recycleThumbnailAll();
			mItemAdapter.getArrayList().clear(); 
			mItemAdapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.thumbnail_view);

		// The list is read here, but the adapter starts empty; in this class, items are added only
		// in mobiSDcardStatusChange.
		getMobiFileList();

		mThumbnailView = (GridView)findViewById(R.id.thumbnail_view);
		mItemAdapter = new ItemsAdapter(this);

		int padding_left	= (int)getResources().getDimension(R.dimen.thumbnail_padding_left);
		int padding_right	= (int)getResources().getDimension(R.dimen.thumbnail_padding_right);
		int vert_spacing	= (int)getResources().getDimension(R.dimen.thumbnail_vertical_spacing);
		WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
		Display dis = wm.getDefaultDisplay();
		
		// Four columns share the width left after the side padding and three column gaps. E.g. 720
		// px with 20+20 padding and 10 px gaps gives (720-40-30)/4 = 162 px wide and 121 px high
		// (4:3).
		mItemWidth	= (dis.getWidth() - (padding_left + padding_right) - vert_spacing * 3) / NUM_COLUMNS;
		mItemHeight	= (int)(mItemWidth * 0.75);

		mThumbnailView.setAdapter(mItemAdapter);
		mThumbnailView.setOnItemClickListener(this);
		mThumbnailView.setOnCreateContextMenuListener(this);
		mThumbnailView.setOnScrollListener(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		progressDialogDismiss();
		installStorageReceiver();
		mPausing = false;		
	}

	@Override
	protected void onPause()
	{
		// Set first so that a click arriving during the pause cannot open the viewer.
		mPausing = true;
		removeStorageReceiver();
		// The drawing thread is joined here, so no decode is left running while the activity is
		// paused.
		stopDrawThread();
		stopRecognize();
		resetScreenOn();
		super.onPause();
	}
	
	@Override
	protected void onDestroy()
	{
		// Detaching the adapter first takes the item views out of the grid before their bitmaps
		// are recycled.
		mThumbnailView.setAdapter(null);
		mItemAdapter.recycleThumbnailAll();
		mItemAdapter = null;
		mImagesList = null;
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
		case REQUEST_POSTION_CHANGED:
			// Items whose files can no longer be read are dropped and the file list is reread, so
			// positions line up again. The result code is used as the grid position to show.
			mItemAdapter.refleshItemList();
			getMobiFileList();
			mThumbnailView.setSelection(resultCode);
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
	
		switch(id) {
		case DIALOG_DELETE:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			dialog = builder.setTitle(R.string.dlg_delete_title)
							.setMessage(R.string.dlg_delete_message)
							.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
				                public void onClick(DialogInterface dialog, int whichButton) {
				                	// Uses the position saved in onContextItemSelected. The pass
				                	// is restarted because the items after it have shifted up one
				                	// position.
				                	removeItem(mItemPosition);
				                	stopDrawThread();
				                	startDrawThread();
				                }
				            })
				        	.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
				                public void onClick(DialogInterface dialog, int whichButton) {
				                }
				            })
				        	.create();
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		
		return dialog;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.imageview_context, menu);
		menu.setHeaderTitle(R.string.menu_title_imageview);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// Saved in a field because the delete dialog acts on it after this method returns.
		mItemPosition = ((AdapterView.AdapterContextMenuInfo)item.getMenuInfo()).position;
		String filepath = mImagesList[mItemPosition].getAbsolutePath();

		switch(item.getItemId()) {
		case R.id.imageview_context_bizcard:
			recognizeJpegFile(RECOG_MODE_BIZCARD, filepath, true);
			break;
		case R.id.imageview_context_document:
			recognizeJpegFile(RECOG_MODE_DOCUMENT, filepath, true);
			break;
		case R.id.imageview_context_detail:
			showImageView(mItemPosition);
			break;
		case R.id.imageview_context_delete:
			showDialog(DIALOG_DELETE);
			break;
		}

		return super.onContextItemSelected(item);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		showImageView(position);
	}
	
	// OnScrollListener
	private boolean mDrawThreadRun = false;
	/**
	 * Starts at -1 so the first onScroll call always counts as a range change.
	 */
	private int mFirstVisibleItem = -1, mVisibleItemCount ;
	
	boolean mPausing = false;
	
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// Each range change stops the running pass and restarts the 500 ms timer. Drawing
		// therefore begins only after scrolling settles, and covers the final range.
		if(mFirstVisibleItem != firstVisibleItem || mVisibleItemCount != visibleItemCount)
	   	{
			stopDrawThread();

	   		if(mDrawThreadRun)	// a drawing pass is already scheduled or running
	   			return;
	   		
	   		mainHandler.removeMessages(HANDLE_SCROLL_FINISH);
			// start drawing 500ms after the last scroll change
	   		mainHandler.sendEmptyMessageDelayed(HANDLE_SCROLL_FINISH, 500);
	   		mFirstVisibleItem	= firstVisibleItem;
	   		mVisibleItemCount	= visibleItemCount;	   
 	   }
	}
	public void onScrollStateChanged(AbsListView view, int scrollState) {}

	public static final int NUM_COLUMNS		= 4;
	public static final int REQUEST_POSTION_CHANGED	= 1;

	private void showImageView(int position)
	{		
		if  (mPausing)
			return;

		if(mImagesList.length < 1)
		{
			Log.e(TAG, "image list is blank");
			return;
		}
		
		stopDrawThread();

		String[] str_list = new String[mImagesList.length];
		for(int i=0; i<mImagesList.length; i++)
			str_list[i] = mImagesList[i].getAbsolutePath();
			
		// Passes every path in grid order along with the chosen index; REQUEST_POSTION_CHANGED
		// routes the result back to onActivityResult.
		MobiMenuHelper.startImageViewer(this, str_list, position, REQUEST_POSTION_CHANGED);
	}
	
	/**
	 * Deletes the file at a grid position and the MediaStore rows whose title equals its full
	 * path. It then rereads the list and removes the same position from the adapter, so both stay
	 * aligned.
	 */
	private void removeItem(int position)
	{
		final File file = mImagesList[position];
		
		if(!file.isFile())
		{
    		Toast.makeText(getApplicationContext(), R.string.err_is_not_file, Toast.LENGTH_SHORT).show();
    		return;
		}
		
		if(file.delete())
		{
			while(file.isFile());
			
			String where = "title = ?";
			getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, where, new String[] { file.getAbsolutePath() });
			
			if(mobiImagesFolder.isDirectory())
			{
				mImagesList = mobiImagesFolder.listFiles(new FilenameFilter() {
					public boolean accept(File f, String name) {
						return name.endsWith(".jpg");
					}
				});
				// keep the same order as the adapter items
				if(mImagesList != null)
					Arrays.sort(mImagesList);
			}
			
			if(mItemAdapter != null)
			{
				mItemAdapter.getArrayList().remove(position);
				mItemAdapter.notifyDataSetChanged();
				if(mItemAdapter.getArrayList().size() == 0)
					notifySDcardEmpty(true);
				else
					notifySDcardEmpty(false);
			}
		}
		else
		{
    		Toast.makeText(getApplicationContext(), R.string.err_delete_fail, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Keeps only names ending in lowercase ".jpg", sorted by File.compareTo (path order); the
	 * adapter is built in this order. A missing folder gives an empty list.
	 */
	private void getMobiFileList()
	{
		if(mobiImagesFolder.isDirectory())
		{
			mImagesList = mobiImagesFolder.listFiles(new FilenameFilter() {
				public boolean accept(File f, String name) {
					return name.endsWith(".jpg");
				}
			});
			
			Arrays.sort(mImagesList);
		}
		else
			mImagesList = new File[0];
	}
	
	private void startDrawThread()
	{
		// The wait flag is cleared here because stopDrawThread discards the message that would
		// have cleared it.
		if(mDrawThread == null)
		{
			mDrawThread = new DrawThumbnailVisibleItem();
			mDrawThumbnailWait = false;
			mDrawThread.start();
		}
	}

	private void stopDrawThread()
	{
		if(mDrawThread != null)
		{
			// The interrupt only takes effect while the thread is in sleep(100), so a decode already
			// under way completes first: the join waits for it, and its undelivered bitmap is
			// dropped, so the next pass has the cache and the wait flag to itself.
			Thread drawThread = mDrawThread;
			drawThread.interrupt();
			try { drawThread.join(); } catch (InterruptedException e) {}
			mThumbnailIsReady.removeCallbacksAndMessages(null);
			mDrawThread = null;
		}
	}

	private void notifySDcardEmpty(boolean isEmpty)
	{
		if(isEmpty)
			findViewById(R.id.no_img_error).setVisibility(View.VISIBLE);
		else
			findViewById(R.id.no_img_error).setVisibility(View.INVISIBLE);
	}

	/**
	 * The item views are the adapter's data: getView returns the stored view and ignores
	 * convertView, so each file keeps one view, and its bitmap, while it is in the list.
	 */
	public class ItemsAdapter extends BaseAdapter {
        public ArrayList <MobiThumbnailViewItem> thumbnailItems;

		public ItemsAdapter(Context con) {
			super();
			
			thumbnailItems = new ArrayList <MobiThumbnailViewItem>();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return thumbnailItems.get(position);
		}
		
		public void add(MobiThumbnailViewItem m_thi) {
			thumbnailItems.add(m_thi);
		}
		
		@Override
		public int getCount() {
			return thumbnailItems.size();
		}

		@Override
		public Object getItem(int position) {
			return thumbnailItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public boolean isThumbnailCache(int index) {
			return thumbnailItems.get(index).isThumbnailCache();
		}

		public void setThumbnailImage(int index, Bitmap bmp) {
			thumbnailItems.get(index).setThumbnailImage(bmp);
		}
		
		public void resetThumbnail(int index)
		{
			thumbnailItems.get(index).resetThumbnail();
		}

		public void resetInvisibleThumbnail(int FirstVisibleItem, int VisibleItemCount)
		{
			int list_size = thumbnailItems.size();
			int index;
			
			for(index = 0; index < list_size; index++)
			{
				// Keeps positions in [first, first+count): e.g. first 8 with count 8 keeps 8 to 15
				// and resets all others.
				if(FirstVisibleItem > index || FirstVisibleItem + VisibleItemCount <= index)
					thumbnailItems.get(index).resetThumbnail();	// Out of Visible range -> reset
			}
		}
		
		public void recycleThumbnail(int index)
		{
			thumbnailItems.get(index).recycleThumbnail();
		}
		
		public void recycleThumbnailAll()
		{
			int list_size = thumbnailItems.size();
			int index;
			
			for(index = 0; index < list_size; index++)
				thumbnailItems.get(index).recycleThumbnail();
		}
		
		public void refleshItemList()
		{
			int list_size 	= thumbnailItems.size();
			int index;
			int delete_cnt = 0;
			
			for(int i = 0; i < list_size; i++)
			{
				// Subtracting the removals so far follows the shrinking list. With items 1 and 2
				// dead, i=1 and i=2 both remove index 1, and i=3 then checks index 1, which is the
				// former item 3.
				index = i - delete_cnt;
				if(thumbnailItems.get(index).isDied())
				{
					recycleThumbnail(index);
					thumbnailItems.remove(index);
					delete_cnt++;
				}
			}
			notifyDataSetChanged();
		}

		public ArrayList<MobiThumbnailViewItem> getArrayList()
		{
			return thumbnailItems;
		}
	}
}
