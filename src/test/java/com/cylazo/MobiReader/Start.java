/*
 * Mounts emulated external storage and installs an empty media provider before anything runs, so
 * the activity's setup finds both in place. It then asks the package manager which activity
 * answers MAIN/LAUNCHER for this package and drives that activity through create, start and resume
 * with setup(). Finally it walks the window's view tree depth first through print, once for the
 * activity and once more for the latest dialog if it is still showing.
 */
package com.cylazo.MobiReader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.MediaStoreStandIn;

/**
 * The start (README): builds the manifest's launcher activity under Robolectric and prints what
 * its screen and any open dialog show. Left out of the test run; run it by name.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaStoreStandIn.install();
        Context context = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // get(0) takes the first match; a manifest with no launcher activity makes it throw
        // IndexOutOfBoundsException.
        ResolveInfo launcher = context.getPackageManager().queryIntentActivities(main, 0).get(0);
        // activityInfo.name is the fully qualified class name, and asSubclass throws
        // ClassCastException if that class is not an Activity.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main).setup().get();

        System.out.println("== " + launcher.activityInfo.name + " (" + activity.getTitle() + ")");
        print(activity.getWindow().getDecorView(), "");
        // The latest dialog may already be dismissed, which is why it is printed only while
        // isShowing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            if (dialog instanceof AlertDialog) {
                // The shadow gives back the title and message the dialog was given, without
                // reading them from its views.
                System.out.println("title: " + shadowOf((AlertDialog) dialog).getTitle());
                System.out.println("message: " + shadowOf((AlertDialog) dialog).getMessage());
            }
            print(dialog.getWindow().getDecorView(), "");
        }
    }

    private static void print(View view, String indent) {
        // A view that is invisible or gone is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A resource ID has its package in the top byte (0x7f0a0001 >>> 24 is 0x7f), while IDs set
        // in code, such as 1, have a zero top byte and no entry name, so getResourceEntryName
        // would throw for them.
        String id = view.getId() > 0 && (view.getId() >>> 24) != 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Views with neither id nor text are not printed, but their children are still visited,
        // and the indent still grows by two spaces per level.
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
