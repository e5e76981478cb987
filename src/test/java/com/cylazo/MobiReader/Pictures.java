package com.cylazo.MobiReader;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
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
            canvas.drawText(lines[i], 100, 140 + i * 95, paint);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    /** Runs the main looper until the condition holds, as the app's handlers would. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.nanoTime() + 60_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
