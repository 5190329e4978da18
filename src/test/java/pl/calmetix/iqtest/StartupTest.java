package pl.calmetix.iqtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

/**
 * The launcher activity starts the engine, which shows its splash and then the main menu. Saves
 * what the view shows as target/screen.png.
 */
public class StartupTest extends GameTestBase {
    @Test
    public void launcherShowsSplashThenMainMenu() throws Exception {
        assertTrue(this.worker.current instanceof ItemListScreen);
        assertSame(this.worker.screen, ScreenManager.instance.current);
        // The five rows are drawn, unselected, from y 549 down, 130 apart.
        Bitmap frame = this.worker.screen.bitmap;
        for (int row = 0; row < 5; row++) {
            assertEquals(0xFF3A5A8C, frame.getPixel(110, 560 + row * 130));
        }
        ShadowLooper.idleMainLooper();
        View view = this.controller.get().findViewById(R.id.page);
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        assertEquals(0xFF3A5A8C, shot.getPixel(110 * view.getWidth() / 720, 560 * view.getHeight() / 1280));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
