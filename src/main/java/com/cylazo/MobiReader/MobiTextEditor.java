/*
 * Shows an editable text screen filled from a string array in the launching intent's extras. The
 * non-empty lines are joined with newlines, and the cursor is placed at the end. The save button
 * and the save menu item both open a confirmation dialog. Its OK handler picks a numbered "T" .txt
 * file in mobiImagesFolder and writes the edited text there as UTF-8 with a byte-order mark and
 * CRLF line ends. Other actions send the text by SMS or email, open an image viewer on the passed
 * file path, or return to camera preview.
 */
package com.cylazo.MobiReader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.cylazo.MobiReader.Util.MobiMenuHelper;
import com.cylazo.MobiReader.Util.MobiUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class MobiTextEditor extends Activity implements View.OnClickListener, MobiInterfaces
{
	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog to build the save confirmation.
	 */
	public static final int DIALOG_IS_SAVE = 0;
	public static final String KEY_RESULTS = "results";
	public static final String KEY_FILEPATH = "file_path";
	
	private EditText editTextField;
	/**
	 * File path from the extras, used only by the preview menu item to open the image viewer.
	 */
	private String mRecognizedFilePath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.mobi_text_editor);
		// The launching intent must carry extras, since the bundle is read without a null check.
		Bundle bundle = getIntent().getExtras();
		editTextField = (EditText)findViewById( R.id.text_field );
		String resultStringArray[] = bundle.getStringArray(KEY_RESULTS);
		mRecognizedFilePath = bundle.getString(KEY_FILEPATH);
		

		String margeString = new String();
		if(resultStringArray != null)
		{
			int currLine = 0;
			int maxLine = resultStringArray.length;
			// Null and empty entries are skipped, so {"ab", "", null, "cd"} becomes "ab\ncd".
			for(currLine=0; currLine<maxLine; ++currLine)
			{
				if( (resultStringArray[currLine] != null) &&
					(resultStringArray[currLine].length()>0))
				{
					// A separator is added only once text exists, so the result never starts with
					// a newline.
					if (margeString.length()>0)
						margeString += "\n";

					margeString += resultStringArray[currLine];
				}
			}
			
			editTextField.setText(margeString);
			editTextField.setSelection(margeString.length());
		}

		//image buttons
		findViewById(R.id.text_editor_btn_save).setOnClickListener(this);
		findViewById(R.id.text_editor_btn_discard).setOnClickListener(this);
		
	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu )
	{
		getMenuInflater().inflate( R.menu.texteditor_options, menu );
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected( MenuItem menuItem )
	{
		switch( menuItem.getItemId() )
		{
			case R.id.texteditor_options_preview:
			{
				MobiMenuHelper.startImageViewer(this, mRecognizedFilePath);
				break;
			}
			
			case R.id.texteditor_options_mms:
			{
				sendMMS();
				break;
			}
			
			case R.id.texteditor_options_email:
			{
				sendEmail();
				break;
			}
			
			case R.id.texteditor_options_save:
			{
				showDialog(DIALOG_IS_SAVE);
				break;
			}

			case R.id.texteditor_options_recapture:
			{
				// Sets MobiPreview's restart flag before launching camera preview, the same steps
				// the discard button takes.
				MobiPreview.setRestartPreivewFlag(true);
				MobiMenuHelper.startCameraPreview(this);
				break;
			}

			default:
				// do nothing
		}

		// Reports every item as handled, including ids that match no case.
		return true;
	}
	
	@Override
	protected Dialog onCreateDialog ( int dialogCode )
	{
		Dialog alertDialog = null;
		
		switch( dialogCode )
		{
			case DIALOG_IS_SAVE:
			{
    			alertDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.dlg_save_message)
			    .setPositiveButton(R.string.btn_ok,
			            new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int whichButton) {
			        	//get save file name
			        	File file = MobiUtil.getNumbericFile( mobiImagesFolder.getAbsolutePath(), "T", "txt");
			        	saveTextFile(file.getAbsolutePath());			            
			        }
			    })
			    .setNegativeButton(R.string.btn_cancel,
			            new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int whichButton) {				 
		
			        }
			    })
			    .create();

			    break;
			}
			
			// not my dialog, pass it to the superclass
			default:
			{
				// Ids this activity does not own fall through to the Activity implementation.
				alertDialog = super.onCreateDialog( dialogCode );
			}
		}

		return alertDialog;
	}
		
	public void onClick(View aView)
	{
		switch( aView.getId() )
		{
			case R.id.text_editor_btn_save:
			{
				showDialog(DIALOG_IS_SAVE);
				break;
			}
			case R.id.text_editor_btn_discard:
			{
				MobiPreview.setRestartPreivewFlag(true);
				MobiMenuHelper.startCameraPreview(this);
				break;
			}
			default:
			{
				// do nothing
			}
		}
	}
	
	/**
	 * Copies the editable's characters into a new String, which is empty when the box is empty.
	 */
	private String getStringInEditbox()
	{
		int size = editTextField.getText().length();
		char[] buf = new char[size];
		editTextField.getText().getChars(0,size,buf,0);
		
		return new String(buf);
	}
	
	private void sendMMS()
	{
		String tempText = getStringInEditbox();
		if(tempText != null){
			Intent mmsIntent;
			// profile is fixed to 0, so only the default branch runs
			switch(0)
			{
			case 1:
				mmsIntent = new Intent();
				mmsIntent.setComponent(new ComponentName("com.btb.ums", "com.btb.ums.moto.ui.msgedit.MessageComposeActivity"));
				mmsIntent.putExtra("Mode", 200);
				mmsIntent.putExtra("DestMessage", tempText);
				startActivity(mmsIntent);
				break;
			default:
				// The sms: URI carries no recipient, and the body travels in the sms_body extra.
				mmsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:"));
				mmsIntent.putExtra("sms_body", tempText);
				startActivity(mmsIntent);
				break;
			}
		}
		else{
			Log.e(TAG, "editbox is null");
		}
		
	}

	private void sendEmail()
	{
		String tempText = getStringInEditbox();
		if(tempText != null){
			// A mailto: URI with no address carries the text in EXTRA_TEXT, and a chooser titled
			// from dlg_choose_email lets the user pick the app.
			Intent it = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
			it.putExtra(Intent.EXTRA_TEXT, tempText);
			startActivity(Intent.createChooser(it, getString(R.string.dlg_choose_email)));
		}
		else{
			Log.e(TAG, "editbox is null");
		}
	}
	
	private void saveTextFile(String aFilePath)
	{
		String tempText = getStringInEditbox();
		if(tempText != null)
		{
			BufferedWriter out = null;
			try {
				//create folder for recognized text files
				File fileDir = new File(new File(aFilePath).getParent());
				if( fileDir != null )
				{
					// mkdir creates only the last folder, so the folders above it must already
					// exist.
					fileDir.mkdir();
				}

				out = new BufferedWriter (new OutputStreamWriter(new FileOutputStream(aFilePath), "UTF8"));

				//adding BOM at the beginning
				out.write('\ufeff');
				
				// Each LF becomes CRLF, so "ab\ncd" is written as the BOM followed by "ab\r\ncd".
				out.write(tempText.replaceAll("\n", "\r\n"));
				
				// Closing flushes the buffered text to the file before success is reported; on an
				// IOException the catch block closes the writer instead.
				out.close();
				Toast.makeText(getApplicationContext(), R.string.err_save_success, Toast.LENGTH_SHORT).show();
				
				// Only a successful save leaves for camera preview; a failure shows a toast and
				// keeps the editor open.
				MobiMenuHelper.startCameraPreview(this);
				
			} catch (IOException e) {
				Log.e(TAG, "text file save failed");
				Toast.makeText(getApplicationContext(), R.string.err_save_failed, Toast.LENGTH_SHORT).show();
				if( out != null )
				{
					try {
						out.close();
					} catch (IOException oute) {
						Log.e(TAG, "outStream close error");
					}
				}
			}
		}
		else{
			Toast.makeText(getApplicationContext(), R.string.err_empty_content, Toast.LENGTH_SHORT).show();
			Log.e(TAG, "editbox is null");
		}
	}

}
