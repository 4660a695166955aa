/*
 * Test helpers that turn what the app currently shows into output a person or an assertion can
 * read. save first idles the main looper, then paints the activity's decor view onto a white
 * bitmap. If a dialog is given, it dims that picture and paints the dialog's decor view centred on
 * top, then writes everything as a PNG. texts walks a view tree depth first and prints each
 * visible, non-empty TextView, indented by its depth. The two methods share no state, so they can
 * be called in any order.
 */
package com.ixdelor.weather;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.robolectric.shadows.ShadowLooper;

/** Renders what the app shows (needs @GraphicsMode(NATIVE)) and lists its visible texts. */
final class Screens {
    private Screens() {}

    /** Draws the activity's window, and the dialog's window centred over it if given, into target/screenshots/NAME.png. */
    static File save(Activity a, Dialog dialog, String name) throws Exception {
        // Pending layout and posted work must run first; otherwise the decor view can still
        // measure 0 and createBitmap throws for a zero width or height.
        ShadowLooper.idleMainLooper();
        View root = a.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Areas that no view paints would otherwise stay transparent in the PNG.
        bmp.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(bmp);
        root.draw(canvas);
        if (dialog != null) {
            View d = dialog.getWindow().getDecorView();
            // Black at alpha 0x99 (153 of 255) dims the activity before the dialog is painted over
            // it.
            canvas.drawColor(0x99000000);
            canvas.save();
            // The offsets centre the dialog: with a root 1080 wide and a dialog 800 wide, drawing
            // starts at x = 140.
            canvas.translate((root.getWidth() - d.getWidth()) / 2f, (root.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
            canvas.restore();
        }
        File out = new File("target/screenshots/" + name + ".png");
        // The result of mkdirs is not checked; if the folder cannot be made, the FileOutputStream
        // below throws instead.
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            if (!bmp.compress(Bitmap.CompressFormat.PNG, 100, os)) throw new IllegalStateException("PNG not written");
        }
        return out;
    }

    /** The texts of the visible TextViews under v, one a line, indented by depth. */
    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        texts(v, 0, sb);
        return sb.toString();
    }

    private static void texts(View v, int depth, StringBuilder sb) {
        // A hidden or gone view cuts off its whole subtree, so texts inside it are never listed.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            for (int i = 0; i < depth; i++) sb.append("  ");
            sb.append(v.getClass().getSimpleName()).append(": ").append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), depth + 1, sb);
        }
    }
}
