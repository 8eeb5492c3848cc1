/*
 * Launches the activity that the manifest names as launcher, resumes it, then drains the main
 * looper so work posted during start-up has run before anything is inspected. The decor view, and
 * the latest dialog if it is still showing, are printed as an indented tree of texts and clickable
 * views. The screen is then measured and laid out at a fixed 1080 by 1920 and drawn with native
 * graphics into a PNG.
 */
package com.valvomex.dalinfctool;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start under Robolectric as the host (not a test: `mvn test` skips it by its name).
 * Starts the manifest's launcher activity through the real App, prints what the screen and any
 * dialog show, and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // This returns null if no activity is declared as launcher, and the next line then throws.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the launcher class is not an Activity.
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // Passing launch gives the activity the same intent that starting it from the launcher
        // would.
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        // Without this idle, views or dialogs created by work posted during start-up would be
        // missing from the printout.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + cls.getSimpleName());
        View screen = activity.getWindow().getDecorView();
        print(screen, "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog is null when no dialog was created, and a dismissed dialog is skipped.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView(), "");
        }
        // Exact specs force a 1080 by 1920 layout that matches the bitmap, whatever size the
        // emulated display has.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        // Under GraphicsMode NATIVE the canvas draws real pixels, so the PNG shows the rendered
        // screen.
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream fails if the target
        // directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture: target/screen.png");
    }

    private static void print(View view, String indent) {
        // INVISIBLE and GONE views are both skipped, together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A clickable TextView with text prints only its text. A view that has no text and is not
        // clickable prints nothing, but its children are still visited.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view.isClickable()) {
            System.out.println(indent + view.getClass().getSimpleName() + " (clickable)");
        }
        if (view instanceof ViewGroup) {
            // Each level adds two spaces of indent.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
