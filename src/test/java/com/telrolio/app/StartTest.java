/*
 * Opens the app, checks that the login screen comes up with its username field and login button
 * showing, then draws the whole window into a bitmap and saves it as a PNG.
 */
package com.telrolio.app;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.telrolio.app.fragment.FragmentLogin;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** The start: MainActivity opens the login screen; a screenshot of it goes to target/start.png. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTestBase {

    @Test
    public void startShowsTheLoginScreen() throws IOException {
        assertTrue(current() instanceof FragmentLogin);
        assertTrue(view(R.id.username).isShown());
        assertTrue(view(R.id.btnLogin).isShown());

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and native graphics mode makes the draw
        // call produce real pixels. If the target directory is missing, opening the file throws an
        // IOException and the test fails.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
