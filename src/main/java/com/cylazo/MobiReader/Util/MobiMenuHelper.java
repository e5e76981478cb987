/*
 * Static helpers that open the app's screens, and one activity in another package, from a caller
 * Activity by building explicit Intents and passing data as extras. The helpers keep no state.
 * Several launch for a result, so the caller's onActivityResult sees REQUEST_SETTING_CHANGE,
 * REQUEST_PREVIEW_NOT_RESTART, REQUEST_PREVIEW_RESTART or a code it chose. One helper broadcasts a
 * command instead of starting an activity.
 */
package com.cylazo.MobiReader.Util;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.cylazo.MobiReader.ContactEditor;
import com.cylazo.MobiReader.MobiImageViewer;
import com.cylazo.MobiReader.MobiInterfaces;
import com.cylazo.MobiReader.MobiPreferences;
import com.cylazo.MobiReader.MobiPreview;
import com.cylazo.MobiReader.MobiTextEditor;
import com.cylazo.MobiReader.MobiThumbnailView;

public class MobiMenuHelper implements MobiInterfaces {
  public static void startCameraPreview(Activity activity) {
    Intent myIntent = new Intent();
    // The target class is resolved inside the caller's own package, so these helpers only reach
    // screens packaged with the caller.
    myIntent.setClassName(activity.getPackageName(), MobiPreview.class.getName());
    activity.startActivity(myIntent);
  }
  
  public static void startPreferences(Activity activity) {
    Intent myIntent = new Intent();
    myIntent.setClassName(activity.getPackageName(), MobiPreferences.class.getName());
    // The settings screen reports back through REQUEST_SETTING_CHANGE.
    activity.startActivityForResult(myIntent, REQUEST_SETTING_CHANGE);
  }
  public static void startContacts(Activity activity,String[] results,String path) {
    Intent myIntent = new Intent();
    myIntent.setClassName(activity.getPackageName(), ContactEditor.class.getName());
    // The recognized strings and the image path travel as the extras "results" and "path".
    myIntent.putExtra("results", results);
    myIntent.putExtra("path", path);
    activity.startActivity(myIntent);
  }
  public static void startImageView(Activity activity) {
    Intent myIntent = new Intent();
    myIntent.setClassName(activity.getPackageName(), MobiThumbnailView.class.getName());
    activity.startActivity(myIntent);
  }
  public static void startImageViewer(Activity activity, String fName) {
    Intent myIntent = new Intent();
    myIntent.setClassName(activity.getPackageName(),
        MobiImageViewer.class.getName());
    // Mode 0 pairs with a single "path" extra, while mode 1 in the other overload pairs with
    // "paths" and "position".
    myIntent.putExtra("mode", 0);
    myIntent.putExtra("path",fName );
    activity.startActivity(myIntent);
  }
  public static void startImageViewer(Activity activity, String[] fNames,int position) {
    // Passing -1 makes the four-argument overload use startActivity, so no result comes back.
    startImageViewer( activity,  fNames, position, -1);
  }
  public static void startImageViewer(Activity activity, String[] fNames,int position, int code) {
    Intent myIntent = new Intent();
    myIntent.setClassName(activity.getPackageName(),
        MobiImageViewer.class.getName());
    myIntent.putExtra("mode", 1);
    myIntent.putExtra("paths",fNames);
    myIntent.putExtra("position",position);
    // Any negative code launches without a result, while 0 or more becomes the request code.
    if(code < 0){
      activity.startActivity(myIntent);
    }else{
      activity.startActivityForResult(myIntent, code);     
    }
  }
  public static void startTextView(Activity activity, String[] results, String filePath) {
    Intent myIntent = new Intent();
    myIntent.setClassName(activity.getPackageName(),
        MobiTextEditor.class.getName());
    myIntent.putExtra("results", results);
    // The "file_path" extra is left out rather than set to null when no path is given.
    if(filePath != null){
      myIntent.putExtra("file_path", filePath);
    }
    activity.startActivityForResult(myIntent, REQUEST_PREVIEW_NOT_RESTART);
  }
  public static void startDioDict(Activity activity, int dictType, String wordString, boolean iOption) {
    Intent acIntent = new Intent();
    acIntent.setClassName("com.cylazo.diodict", "com.cylazo.diodict.DioDictActivity");
    // A null word opens the dictionary plainly, without a result, so dictType and iOption are
    // ignored.
    if(wordString == null){
      activity.startActivity(acIntent);
    }else{
      acIntent.putExtra("display_mode", "display_mode_view");
      acIntent.putExtra("search_word", wordString);
      switch(dictType){
        case 0:
          acIntent.putExtra("dic_type", 0);
          break;
        case 1:
          acIntent.putExtra("dic_type", 1);
          break;
        // Any dictType other than 0 or 1 logs and returns without launching anything.
        default:
          Log.e(TAG, "Language setting error (unsupported language)");
          return;
      }
      // iOption picks the request code. REQUEST_PREVIEW_NOT_RESTART is also the code startTextView
      // uses, so a result with that code can come from either screen.
      activity.startActivityForResult(acIntent, iOption ? REQUEST_PREVIEW_RESTART : REQUEST_PREVIEW_NOT_RESTART);
    }
  }
  public static void commandMusicService(Activity activity, String command) {
    // The command reaches whatever receives this broadcast action, and nothing comes back to the
    // caller.
    Intent i = new Intent("com.android.music.musicservicecommand");
    i.putExtra("command", command);
    activity.sendBroadcast(i);
  }
}
