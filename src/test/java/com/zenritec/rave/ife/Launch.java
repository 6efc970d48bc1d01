/*
 * A single test that starts the app and prints what it shows: toolbar, bottom bar and screen
 * texts, then the drawer after a tap on the current language's title. With Robolectric's native
 * graphics mode it also draws the whole window into a bitmap and writes it as a PNG under target.
 * In any other mode it prints a note instead of the image.
 */
package com.zenritec.rave.ife;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zenritec.pal.ife.R;
import com.zenritec.rave.ife.activity.MainActivity;
import com.zenritec.rave.ife.application.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

import java.io.FileOutputStream;

// The README's start, not part of the test run (run with -Dtest=Launch).
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws Exception {
        final MainActivity activity = Ui.launch();
        System.out.println("Toolbar: " + Ui.texts(activity.findViewById(R.id.ra_top_bar_tool_bar)));
        System.out.println("Bottom bar: " + Ui.texts(activity.findViewById(R.id.ra_bottom_bar)));
        System.out.println("Screen: " + Ui.texts(activity.findViewById(R.id.ra_fragment_holder)));
        final View window = activity.getWindow().getDecorView();
        // Drawing real pixels needs native graphics mode, so in any other mode the image is
        // skipped rather than saving an empty picture.
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
            // The bitmap takes the laid-out size of the decor view; a zero width or height would
            // make createBitmap throw.
            final Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
                // PNG is lossless, so the quality value of 100 is ignored. try-with-resources
                // closes the file even if compress throws.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Window: target/launch.png");
        } else {
            System.out.println("No PNG: Robolectric's native graphics exist for x86_64 only.");
        }
        activity.onToolBarMenuPressed();
        // The tap happens before the drawer texts are printed, so the printout shows the drawer
        // after that selection.
        Ui.click(activity, App.getInstance().getCurrentLanguage().title);
        System.out.println("Drawer: " + Ui.texts(activity.findViewById(R.id.ra_drawer_menu)));
    }
}
