/*
 * Launches the app the way a home screen does and holds a screenshot helper that
 * ControlActivityTest also uses. launch() asks the package manager for the launcher activity
 * instead of naming a class. It builds that activity through setup() and drains the main looper.
 * Then it writes the picture and prints the title and gold texts.
 */
package app.telrilin.fkcaige;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.shiro.fkcgm.R;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start: Robolectric is the app's host here. This does the host's part (the clips' length
 * for Robolectric's MediaPlayer), starts the launcher activity that the package manager gives
 * for com.shiro.fkcgm, and writes a picture of its screen to target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
	@Test
	public void launch() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Context context = RuntimeEnvironment.getApplication();
		// Null when the manifest declares no launcher activity for the package, and the next line
		// then throws.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.shiro.fkcgm");
		Class<? extends Activity> main = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(main, intent).setup().get();
		// Runs only the tasks due now; delayed ones wait until the clock moves.
		shadowOf(android.os.Looper.getMainLooper()).idle();

		picture(activity, "target/launch.png");
		System.out.println(((TextView) activity.findViewById(R.id.sub_title)).getText()
				+ ", gold " + ((TextView) activity.findViewById(R.id.game_gold)).getText()
				+ "; picture in target/launch.png");
	}

	/** Draws the activity's screen into a PNG file (native graphics). */
	static void picture(Activity activity, String path) throws Exception {
		// Needs a laid-out window, since a zero width or height makes createBitmap throw, and the
		// target folder must already exist.
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
				Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(path)) {
			// PNG is lossless, so the quality 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
