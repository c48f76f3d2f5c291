/*
 * Runs the launcher activity under Robolectric with native graphics, against the API server that
 * ApiStandIn starts. The finally block stops that server even if a step fails. The test resolves
 * the launch intent from the package manager, builds that activity, and waits until its content
 * frame shows or the activity finishes. It then walks the view tree printing visible text and
 * draws the decor view into a PNG.
 */
package ru.ag.a24htv;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import ru.ag.a24htv.stub.ApiStandIn;

/**
 * The start: runs the stand-in API server and the app's launcher screen as the launcher icon
 * starts it, then prints what the screen shows and saves it to target/launcher.png.
 * Run with: mvn -B test -Dtest=LauncherStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherStart {
    @Test
    public void start() throws Exception {
        ApiStandIn api = ApiStandIn.start();
        try {
            android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // The activity class comes from the launch intent, so the test follows whatever
            // activity the launcher entry names.
            Activity screen = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            View content = screen.findViewById(R.id.content_frame);
            Settle.until(() -> content.getVisibility() == View.VISIBLE || screen.isFinishing());
            Settle.until(() -> true);
            System.out.println("== " + screen.getClass().getName());
            print(screen.getWindow().getDecorView());
            View root = screen.getWindow().getDecorView();
            // NATIVE graphics mode is what lets draw fill the bitmap with real pixels; its size is
            // the decor view's laid-out size.
            Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
            File file = new File("target/launcher.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== screenshot: " + file.getAbsolutePath());
        } finally {
            api.stop();
        }
    }

    private static void print(View view) {
        // A hidden view skips its whole subtree, and an empty TextView prints nothing.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
