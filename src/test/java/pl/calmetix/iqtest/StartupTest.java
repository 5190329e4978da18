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
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The launcher activity starts the engine, which shows its splash and then the main menu. Saves
 * what the view shows as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartupTest {
    static IqTestWorker start(ActivityController<MainActivity> controller) throws Exception {
        controller.setup();
        IqTestWorker worker = ((IqTestGame) controller.get().game).worker;
        waitFor(worker, 3);
        return worker;
    }

    static void waitFor(IqTestWorker worker, int state) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (worker.state != state && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(state, worker.state);
        Thread.sleep(200);
    }

    @Test
    public void launcherShowsSplashThenMainMenu() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        IqTestWorker worker = start(controller);
        assertTrue(worker.current instanceof ItemListScreen);
        assertSame(worker.screen, ScreenManager.instance.current);
        // The five rows are drawn, unselected, from y 549 down, 130 apart.
        Bitmap frame = worker.screen.bitmap;
        for (int row = 0; row < 5; row++) {
            assertEquals(0xFF3A5A8C, frame.getPixel(110, 560 + row * 130));
        }
        ShadowLooper.idleMainLooper();
        View view = controller.get().findViewById(R.id.page);
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        assertEquals(0xFF3A5A8C, shot.getPixel(110 * view.getWidth() / 720, 560 * view.getHeight() / 1280));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        controller.pause().stop().destroy();
    }
}
