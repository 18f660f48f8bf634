/*
 * Robolectric tests of the level map, ControlActivity, driven as a player would drive it. Each
 * test calls open() first, which seeds the saved level, reaches the map through the game screen's
 * back arrow and sets controller and activity. Checks go through PAGES and levels() and look at
 * the current page, each level's number, click listener and background, the started intents and
 * the main looper's clock.
 */
package app.telrilin.fkcaige;

import static app.telrilin.fkcaige.MainActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable.ConstantState;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.shiro.fkcgm.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ControlActivityTest {
	/**
	 * Page layout ids in pager order, so PAGES[p] is page p; the tests show 30 levels a page, p
	 * holding 30p+1 to 30p+30, so level 35 is on page 1 and 130 on page 4.
	 */
	private static final int[] PAGES = { R.id.control_layout, R.id.control_layout1,
			R.id.control_layout2, R.id.control_layout3, R.id.control_layout4, R.id.control_layout5 };
	private ActivityController<ControlActivity> controller;
	private ControlActivity activity;

	/** Opens the map as a player does: from the game screen's back arrow. */
	private void open(int progress) {
		MainActivityTest.saved(progress, 0);
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
		game.findViewById(R.id.answer_back).performClick();
		Intent intent = shadowOf(game).getNextStartedActivity();
		controller = Robolectric.buildActivity(ControlActivity.class, intent).setup();
		activity = controller.get();
		// Runs the main-looper tasks due within 300 ms, so work the map posts with a short delay
		// has run before any check.
		idle(300);
	}

	private ViewPager pager() {
		return activity.findViewById(R.id.vPager);
	}

	/** The level buttons of a page, by number; the current one sits in its frame. */
	private List<Button> levels(int page) {
		ViewGroup layout = pager().findViewById(PAGES[page]);
		List<Button> list = new ArrayList<Button>();
		for (int i = 0; i < layout.getChildCount(); i++) {
			View child = layout.getChildAt(i);
			// A child is either a bare level button or the frame around the current level, whose
			// first child is its button.
			list.add((Button) (child instanceof Button ? child : ((ViewGroup) child).getChildAt(0)));
		}
		// Sorted by number so index i is the page's (i+1)-th level; a text sort would put 100
		// before 91 on page 3.
		list.sort((a, b) -> Integer.parseInt(a.getText().toString())
				- Integer.parseInt(b.getText().toString()));
		return list;
	}

	/**
	 * Progress 35: page 1 shows, levels 31 to 35 take clicks, and the backgrounds split at 35.
	 * get(4) is level 35 (31 + 4), so its parent is the frame, and a different background state
	 * 200 ms later shows it animating. The picture needs an existing target folder.
	 */
	@Test
	@Config(qualifiers = "w320dp-h640dp")
	public void theMapOpensOnTheSavedProgress() throws Exception {
		open(35);
		assertEquals(1, pager().getCurrentItem());
		List<Button> levels = levels(1);
		assertEquals(30, levels.size());
		for (int i = 0; i < 30; i++) {
			Button b = levels.get(i);
			int n = 31 + i;
			assertEquals(String.valueOf(n), b.getText().toString());
			assertEquals(n <= 35, b.hasOnClickListeners());
			assertTrue(MainActivityTest.shows(b, n < 35 ? R.drawable.control_btn_old
					: n == 35 ? R.drawable.control_btn_now : R.drawable.control_btn_new));
		}
		View frame = (View) levels.get(4).getParent();
		assertNotSame("the current level is framed", pager().findViewById(PAGES[1]), frame);
		ConstantState look = frame.getBackground().getConstantState();
		idle(200);
		assertNotSame("the frame changes its look", look, frame.getBackground().getConstantState());
		LaunchApp.picture(activity, "target/map.png");
	}

	/** The current level's frame look: 1 to 4 for control_btn_now_dh1 to dh4. */
	private int look() {
		// With open(1), level 1 is current, so page 0's first button sits in the frame; 0 means
		// none of the four looks matched.
		View frame = (View) levels(0).get(0).getParent();
		int[] looks = { R.drawable.control_btn_now_dh1, R.drawable.control_btn_now_dh2,
				R.drawable.control_btn_now_dh3, R.drawable.control_btn_now_dh4 };
		for (int i = 0; i < looks.length; i++) {
			if (MainActivityTest.shows(frame, looks[i]))
				return i + 1;
		}
		return 0;
	}

	/**
	 * After turning right and back, each 200 ms moves the look on: 2, 3, 4, then 2 again. After
	 * destroy, 10 s of idling must leave the main looper with no scheduled task, so no repeating
	 * timer outlives the activity.
	 */
	@Test
	public void theFrameKeepsItsPaceWhenPagesTurnAndStopsWithTheMap() {
		open(1);
		activity.findViewById(R.id.r_bt).performClick();
		activity.findViewById(R.id.l_bt).performClick();
		idle(300);
		for (int i = 0; i < 4; i++) {
			int look = look();
			idle(200);
			assertEquals("one step each 200 ms", look == 4 ? 2 : look + 1, look());
		}
		controller.destroy();
		idle(10000);
		assertEquals("nothing is left running", Duration.ZERO,
				shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	/**
	 * get(2) is level 33, at most 35, so it starts the game with selected 33; get(5) is level 36,
	 * locked. getNextStartedActivity removes what it returns, so null means the second click
	 * started nothing.
	 */
	@Test
	public void anUnlockedLevelOpensTheGameAndALockedOneNothing() {
		open(35);
		levels(1).get(2).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(33, next.getIntExtra("selected", -1));
		levels(1).get(5).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/**
	 * Progress 130 opens page 4. Right reaches page 5, whose level 151 is locked, and right again
	 * stays on the last page. Two lefts land on page 3, where level 120 is unlocked because 120 is
	 * at most 130.
	 */
	@Test
	public void theArrowsTurnThePagesUpToTheLast() {
		open(130);
		assertEquals(4, pager().getCurrentItem());
		activity.findViewById(R.id.r_bt).performClick();
		idle(300);
		assertEquals(5, pager().getCurrentItem());
		assertEquals("151", levels(5).get(0).getText().toString());
		assertFalse(levels(5).get(0).hasOnClickListeners());
		activity.findViewById(R.id.r_bt).performClick();
		assertEquals(5, pager().getCurrentItem());
		activity.findViewById(R.id.l_bt).performClick();
		activity.findViewById(R.id.l_bt).performClick();
		idle(300);
		assertEquals(3, pager().getCurrentItem());
		assertEquals("91", levels(3).get(0).getText().toString());
		assertTrue(levels(3).get(29).hasOnClickListeners());
	}

	/**
	 * Both ways start the game screen with selected 0; the first getNextStartedActivity pops the
	 * button's intent, so the second sees only the key's.
	 */
	@Test
	public void theBackButtonAndTheBackKeyReturnToTheSavedLevel() {
		open(1);
		activity.findViewById(R.id.vp_back).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(0, next.getIntExtra("selected", -1));

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(0, next.getIntExtra("selected", -1));
	}
}
