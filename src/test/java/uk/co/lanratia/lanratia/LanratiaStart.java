package uk.co.lanratia.lanratia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric on a landscape phone screen and saves what it shows to
 * target/start.png. Run with: mvn -B test -Dtest=LanratiaStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LanratiaStart {

    /**
     * Native graphics mode makes the view draw real pixels into the bitmap.
     */
    @Test
    public void start() throws Exception {
        MainActivity activity = Host.start().get();
        // Lets delayed start-up work run before the screen is drawn.
        Host.wait(1500);

        View screen = activity.getWindow().getDecorView();
        // The decor view must be laid out; createBitmap throws on a width or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so target must exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Lanratia started: " + activity.getSupportFragmentManager().findFragmentById(R.id.container)
                + "; screen saved to target/start.png");
    }
}
