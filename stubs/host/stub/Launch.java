/*
 * The start command's host, not a test: Robolectric stands in for the Android device. It starts the
 * stand-in game server on a free loopback port, points the client's URLs at it, opens the launcher
 * activity Start as the device would, and lets the app run its course, opening each activity that
 * the app starts. It saves a PNG of each screen it reaches under target/screens and says where.
 * Run it with: mvn -B test -Dtest=Launch (add -Dversions=,2, to make the server refuse version 1).
 */
package stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.talravan.chess.Start;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void run() throws Exception {
        GameServer server = GameServer.start(System.getProperty("versions", ",1,"));
        server.pointClientsHere();
        File screens = new File("target/screens");
        screens.mkdirs();
        Activity screen = Robolectric.buildActivity(Start.class).setup().get();
        for (int tick = 0, shown = 0; tick < 80; tick++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(screen.getPackageName())) {
                save(screens, ++shown, screen);
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                tick = 0;
            } else if (tick == 79) {
                save(screens, ++shown, screen);
            }
        }
        server.stop();
    }

    private static void save(File screens, int number, Activity screen) throws Exception {
        View root = screen.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            // A dialog shows on top of the screen, in the middle.
            View box = dialog.getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            canvas.translate((root.getWidth() - box.getWidth()) / 2f, (root.getHeight() - box.getHeight()) / 2f);
            box.draw(canvas);
        }
        File file = new File(screens, number + "-" + screen.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + number + " (" + screen.getClass().getSimpleName() + "): " + file.getAbsolutePath());
    }
}
