/*
 * One grid cell: an image area that shows a loading picture until a decoded thumbnail is set,
 * above the file name on one line, cut off with an ellipsis. The ImageView's tag marks whether the
 * cell holds its own bitmap, and every check and release goes through that tag. So a bitmap set
 * here is recycled at most once before the next set. isDied reports whether the file can still be
 * read.
 */
package com.cylazo.MobiReader;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

public class MobiThumbnailViewItem extends LinearLayout
{
	private File mFile;
	private TextView mFilename;
	private ImageView mThumbnail;
	private Bitmap mBitmap;
	
	public MobiThumbnailViewItem(Context context, File file, int minWidth, int minHeight)
	{
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
        
		mThumbnail = new ImageView(context);

		mThumbnail.setImageResource(R.drawable.ic_img_loading);
		mThumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
		// The minimum size reserves the cell's space while only the loading picture is shown.
		mThumbnail.setMinimumWidth(minWidth);
		mThumbnail.setMinimumHeight(minHeight);

		int padding = getResources().getDimensionPixelSize(R.dimen.thumbnail_image_padding);
		mThumbnail.setPadding(padding, padding, padding, padding);
		mThumbnail.setBackgroundColor(getResources().getColor(R.color.thumbnail_border));

		mFile = file;
		mFilename = new TextView(context);
		if(mFile != null)
		{
			mFilename.setText(mFile.getName());
			mFilename.setSingleLine();
			mFilename.setEllipsize(TextUtils.TruncateAt.END);
			mFilename.setPadding(0, (int)getResources().getDimension(R.dimen.thumbnail_image_margin_bottom), 0, 0);
		}

		addView(mThumbnail, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(mFilename, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public boolean isThumbnailCache()
	{
		return (mThumbnail.getTag() != null);
	}

	public void setThumbnailImage(Bitmap bmp)
	{
		mBitmap = bmp;
		mThumbnail.setImageBitmap(mBitmap);
		// The tag marks the bitmap as owned by this cell; recycleThumbnail and resetThumbnail act
		// only while it is set.
		mThumbnail.setTag(this);
	}

	public void recycleThumbnail()
	{
		if (mThumbnail.getTag() != null)
		{
			mThumbnail.setImageBitmap(null);
			mThumbnail.setTag(null);
			mBitmap.recycle();
		}
	}
	
	/**
	 * Unlike recycleThumbnail, this puts the loading picture back, for cells that may be drawn
	 * again later.
	 */
	public void resetThumbnail()
	{
		if (mThumbnail.getTag() != null)
		{
			try
			{
				mThumbnail.setImageBitmap(null);
				mThumbnail.setImageResource(R.drawable.ic_img_loading);
				mThumbnail.setTag(null);
				mBitmap.recycle();
			}
			catch(RuntimeException e)
			{
				Log.d(Configure.TAG, "recycle() error");
			}
		}
		 
	}
	
	public boolean isDied()
	{
		// A cell with no file is never reported as gone.
		if(mFile != null)
			return !(mFile.canRead());
		else
			return false;
	}
	
	public File getFile()
	{
		return mFile;
	}
}
