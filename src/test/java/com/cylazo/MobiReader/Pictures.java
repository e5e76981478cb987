/*
 * Builds the test images: JPEG pages of drawn text for captures from a file, and 640x480 NV21
 * frames for camera preview callbacks. It also provides a loop that runs the main looper until an
 * expected state appears.
 */
package com.cylazo.MobiReader;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Pictures for the tests, drawn as a person would hold them to the camera. */
final class Pictures {
    static final String[] CARD = { "Jane Doe", "Sales Manager", "Acme Trading Co., Ltd.",
            "Tel 02-555-0100   Fax 02-555-0101", "Mobile 010-5555-0102", "jane@acme.com", "www.acme.com",
            "12 Main Street, Seoul" };
    static final String[] PAGE = { "The quick brown fox", "jumps over the lazy dog" };

    /** Black lines of text on white, 1280x960, as JPEG. */
    static byte[] text(String... lines) {
        Bitmap bitmap = Bitmap.createBitmap(1280, 960, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(52);
        for (int i = 0; i < lines.length; i++) {
            // Baselines start at 140 and step by 95, so two lines sit at y = 140 and y = 235, both
            // starting at x = 100.
            canvas.drawText(lines[i], 100, 140 + i * 95, paint);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    /** The picture as a 640x480 NV21 preview frame: its luma, and neutral colour. */
    static byte[] frame(String line) {
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(40);
        // Centred: the text starts half its width to the left of x = 320, on baseline 255.
        new Canvas(bitmap).drawText(line, 320 - paint.measureText(line) / 2, 255, paint);
        int[] pixels = new int[640 * 480];
        bitmap.getPixels(pixels, 0, 640, 0, 0, 640, 480);
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        for (int i = 0; i < pixels.length; i++) {
            // Luma comes from the weights 77, 150 and 29, which sum to 256, so the shift by 8
            // keeps values within 0 to 255; white gives 255.
            nv21[i] = (byte) ((Color.red(pixels[i]) * 77 + Color.green(pixels[i]) * 150 + Color.blue(pixels[i]) * 29) >> 8);
        }
        // Everything after the luma plane is the colour plane, set to 128 in every byte, meaning
        // no colour.
        java.util.Arrays.fill(nv21, pixels.length, nv21.length, (byte) 128);
        return nv21;
    }

    /** A 640x480 NV21 preview frame: a light card from (left, top) to (right, bottom) on a dark ground. */
    static byte[] cardFrame(int left, int top, int right, int bottom) {
        // Holds a 307200 byte luma plane plus half that again for colour, 460800 in all; the fill
        // makes colour neutral before the loop overwrites the luma plane.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        java.util.Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                // Right and bottom are exclusive: luma is 220 inside the card and 30 outside.
                nv21[y * 640 + x] = (byte) (x >= left && x < right && y >= top && y < bottom ? 220 : 30);
            }
        }
        return nv21;
    }

    /** Runs the main looper until the condition holds, as the app's handlers would. */
    static void waitFor(BooleanSupplier condition) {
        // Gives up after 60 seconds of wall time.
        long end = System.nanoTime() + 60_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out");
            }
            // Advances the looper's clock by one 16 ms step to run due messages, then sleeps so
            // background threads can make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
