/*
 * Walks through the app screen by screen under Robolectric, as a runnable test rather than a
 * check. Each screen is built from the intent that the previous one started, so that intent's
 * extras reach it. Each screen's visible text is printed and its picture saved. The walk stops at
 * the first dialog that is showing, or when a screen starts no activity within 3 seconds of
 * idling.
 */
package org.rentalor.allvideodownloader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.appizona.yehiahd.fastsave.FastSave;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.rentalor.allvideodownloader.host.FakePlayStore;
import org.rentalor.allvideodownloader.host.VideoConfigServer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app under Robolectric, its host here: the config server and the store stand-in, then the
 * splash and every screen it starts. Prints what each screen shows and saves it as target/screens/*.png.
 * -DconsentSet=true starts as a user who has already answered the consent dialog.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The folder must exist because the server lists it on each config request.
        new File("target/videos").mkdirs();
        VideoConfigServer.start(new File("target/videos"));
        FakePlayStore.register(RuntimeEnvironment.getApplication());
        // Boolean.getBoolean reads the system property consentSet and is true only for "true", in
        // any case.
        if (Boolean.getBoolean("consentSet")) {
            FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", true);
        }
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        while (screen != null) {
            show(screen.getClass().getSimpleName(), screen.getWindow().getDecorView());
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A showing dialog ends the walk, because nothing in the walk answers it.
            if (dialog != null && dialog.isShowing()) {
                show(screen.getClass().getSimpleName() + "_dialog", dialog.getWindow().getDecorView());
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Intent next = shadowOf(screen).getNextStartedActivity();
            screen = next == null ? null
                    : Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    private static void show(String name, View root) throws Exception {
        System.out.println("== " + name);
        print(root);
        // createBitmap throws for a zero width or height, so the view must already be laid out.
        // Under these qualifiers a full screen is 360x640 dp at xhdpi (2x), which is 720x1280 px.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   picture: target/screens/" + name + ".png");
    }

    private static void print(View view) {
        // A view that is not visible is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their labels print as well; empty text is
        // skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Children are visited depth-first in child order, so lines print in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
