/*
 * Runs as a single Robolectric test. It installs the host with the song list named by the songs
 * system property and launches the activity the package declares for the launcher. After waiting
 * for the songs and the first frames, it prints each title with its artist from the service's
 * parallel arrays. It then renders the decor view into a PNG; NATIVE graphics mode makes that
 * drawing produce real pixels.
 */
package animation.volumebooster.start;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import animation.volumebooster.service.MusicServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app on the stand-in device: `mvn -q test -Dtest=StartApp [-Dsongs=list.txt]`. Prints
 * the songs the service found and writes a screenshot to target/screenshot.png. Its name keeps it
 * out of a plain `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        File songList = new File(System.getProperty("songs"));
        MusicServices service = Host.install(Host.readSongList(songList));

        // The launcher activity as the home screen would start it.
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The activity class is loaded by reflection from the launch intent's component, so the
        // run follows the manifest instead of naming an activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        Host.waitForSongs();

        System.out.println("songs from " + songList + ":");
        if (service.songs_array == null || service.songs_array.length == 0) {
            System.out.println("no songs");
        } else {
            for (int i = 0; i < service.songs_array.length; i++)
                System.out.println(service.songs_array[i] + " - " + service.artist_array[i]);
        }

        View screen = activity.getWindow().getDecorView();
        // The decor view fills the 360 by 640 dp xhdpi screen, which is twice mdpi density, so the
        // bitmap comes out at 720 by 1280 px.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screenshot.png");
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }
}
