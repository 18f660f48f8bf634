// Stand-in for an ad service SDK: it starts, reports its state and shows no ad, only logging
// what it was asked to show.
package mobi.shoumeng.sdk.ad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class ADSDK {
	public enum State {
		UNINITIALIZED, INITIALIZED
	}

	private static ADSDK instance;
	private State state = State.UNINITIALIZED;

	public static synchronized ADSDK getInstance(Context context) {
		if (instance == null) {
			instance = new ADSDK();
		}
		return instance;
	}

	public void start(int a, int b, int c, int d, int e) {
		state = State.INITIALIZED;
	}

	public State getState() {
		return state;
	}

	public void coverScreen(Activity activity) {
		Log.i("ADSDK", "coverScreen asked; no ad is shown");
	}

	public void showRecommendApps(Activity activity) {
		Log.i("ADSDK", "showRecommendApps asked; no ad is shown");
	}
}
