/*
 * Runs BitmapConvertor under Robolectric with native graphics. Each test waits for the one Handler
 * message it posts, then reads mStatus. The first test decodes the written sign.bmp and expects
 * the same size, with each pixel black or white by a luminance threshold. The second gives it a
 * path that is a plain file and expects the error status and no BMP.
 */
package vpos.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The signature pad's bitmap saved as a 1-bit BMP file. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapConvertorTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Integer> messages = new ArrayList<>();
    /**
     * The handler runs on the main looper and records each message's what code. convert expects
     * exactly one such message, with code 0.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), msg -> messages.add(msg.what));

    private BitmapConvertor convert(String dir, Bitmap bitmap) throws InterruptedException {
        BitmapConvertor convertor = new BitmapConvertor(activity, dir);
        convertor.convertBitmap(bitmap, "sign", handler);
        // Polls for at most 3000 rounds of 10 ms, about 30 seconds. Each round idles the paused
        // main looper so that a posted message gets handled.
        for (int i = 0; i < 3000 && messages.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, messages.size());
        // Both tests expect code 0, including the one that fails, so the outcome is told apart by
        // mStatus rather than by the message.
        assertEquals(0, (int) messages.get(0));
        return convertor;
    }

    @Test
    public void signatureIsSavedAsABmpWithTheSamePixels() throws Exception {
        // 50 wide: rows are padded to 64 bits; the stroke is dark and light colours, not only black
        Bitmap signature = Bitmap.createBitmap(50, 20, Bitmap.Config.ARGB_8888);
        signature.eraseColor(Color.WHITE);
        for (int x = 3; x < 47; x++) {
            signature.setPixel(x, 5 + x % 10, Color.BLACK);
            signature.setPixel(x, 2, Color.RED);         // luminance 76: black
            signature.setPixel(x, 17, Color.GREEN);      // luminance 149: white
            signature.setPixel(x, 18, Color.rgb(127, 127, 127));
            signature.setPixel(x, 19, Color.rgb(128, 128, 128));
        }
        File dir = activity.getCacheDir();
        BitmapConvertor convertor = convert(dir.getPath(), signature);
        assertEquals("1", convertor.mStatus);

        byte[] bmp = Files.readAllBytes(new File(dir, "sign.bmp").toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(bmp, 0, bmp.length);
        assertEquals(50, saved.getWidth());
        assertEquals(20, saved.getHeight());
        for (int y = 0; y < 20; y++) {
            for (int x = 0; x < 50; x++) {
                int p = signature.getPixel(x, y);
                // Uses luminance weights 0.299, 0.587 and 0.114, scaled by 1000, with anything
                // below 128000 counted as dark. Red gives 255 * 299 = 76245, so black. Green gives
                // 149685, so white. Grey 127 gives 127000, so black. Grey 128 gives exactly
                // 128000, which is not below, so white.
                boolean dark = Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114 < 128000;
                assertEquals("pixel " + x + "," + y, dark ? Color.BLACK : Color.WHITE, saved.getPixel(x, y));
            }
        }
    }

    @Test
    public void aFolderThatCannotBeMadeGivesAnErrorStatus() throws Exception {
        // A plain file sits where the output folder should be, so no directory can be made at that
        // path.
        File notADir = new File(activity.getCacheDir(), "plain-file");
        assertTrue(notADir.createNewFile());
        BitmapConvertor convertor = convert(notADir.getPath(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        assertEquals("Memory Access Denied", convertor.mStatus);
        assertFalse(new File(notADir, "sign.bmp").exists());
    }
}
