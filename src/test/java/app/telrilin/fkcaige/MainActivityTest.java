/*
 * Robolectric tests of the game screen, MainActivity, worked through its views as a player does. A
 * test may seed state with saved(), and start() then builds the activity. Taps on candidates,
 * slots and panel buttons are checked against texts, backgrounds, default preferences, toasts and
 * started intents. Characters, answers and singers come from the shipped content.txt, so the tests
 * follow the data. The static helpers are shared with ControlActivityTest.
 */
package app.telrilin.fkcaige;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import com.shiro.fkcgm.R;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void hostPart() {
		// Runs before each test: every clip lasts 1000 ms and prepares at once, which is why the
		// song tests idle 1500 ms to reach an end.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** A level's fields from the shipped content.txt: candidates, answer, singer, songs. */
	static String[] level(int n) throws Exception {
		// The path is relative, so tests must run from the folder holding src. The file is GBK
		// text with one level per line, so level n is line n-1. The bar is escaped because split
		// takes a regex, and a bare | would split between every character. Fields are [0]
		// candidates, [1] answer and [2] singer.
		return Files.readAllLines(Paths.get("src/main/assets/content.txt"), Charset.forName("GBK"))
				.get(n - 1).split("\\|");
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Saved state as a player who has played before would have it. */
	static void saved(int level, int gold) {
		// Current and furthest level both get level; commit writes at once, so an activity built
		// afterwards reads these values.
		prefs().edit().putInt("version_code", 0).putInt("game_reader_index", level)
				.putInt("max_reader_index", level).putInt("game_price", gold).commit();
	}

	private void start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	private <T extends View> T view(int id) {
		return activity.findViewById(id);
	}

	/**
	 * Row by row, left to right, so index i should match character i of field 0.
	 */
	private List<Button> candidates() {
		List<Button> list = new ArrayList<Button>();
		ViewGroup table = view(R.id.content_chooser_layout);
		for (int i = 0; i < table.getChildCount(); i++) {
			TableRow row = (TableRow) table.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++)
				list.add((Button) row.getChildAt(j));
		}
		return list;
	}

	private List<Button> slots() {
		// Slot buttons are the children of the answer layout's first child.
		ViewGroup parent = (ViewGroup) ((ViewGroup) view(R.id.content_answer_layout)).getChildAt(0);
		List<Button> list = new ArrayList<Button>();
		for (int i = 0; i < parent.getChildCount(); i++)
			list.add((Button) parent.getChildAt(i));
		return list;
	}

	private Button tap(char c) {
		// Takes the first candidate showing c. A used candidate's text is empty, so a repeated
		// character is found at its next unused button, and one with no unused button fails the
		// test.
		for (Button b : candidates()) {
			if (b.getText().toString().equals(String.valueOf(c))) {
				b.performClick();
				return b;
			}
		}
		throw new AssertionError("no candidate " + c);
	}

	private void tapAll(String s) {
		for (char c : s.toCharArray())
			tap(c);
	}

	static boolean shows(View v, int drawable) {
		// Drawables from one resource share a ConstantState, so identity means the background came
		// from that resource.
		return v.getBackground().getConstantState() == v.getContext().getDrawable(drawable)
				.getConstantState();
	}

	static void idle(int ms) {
		// Moves the main looper's clock forward by ms, running every task that falls due on the
		// way.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private boolean visible(int id) {
		return view(id).getVisibility() == View.VISIBLE;
	}

	private void click(int id) {
		view(id).performClick();
	}

	/**
	 * With empty preferences, gold is 0 and the 24 candidates match field 0 in order. There is one
	 * empty slot per answer character, and level 1 is written back.
	 */
	@Test
	public void firstLaunchShowsLevelOne() throws Exception {
		start();
		String[] level = level(1);
		assertEquals("疯狂猜情歌第 1 关", text(R.id.sub_title));
		assertEquals("0", text(R.id.game_gold));
		List<Button> candidates = candidates();
		assertEquals(24, candidates.size());
		for (int i = 0; i < 24; i++)
			assertEquals(String.valueOf(level[0].charAt(i)), candidates.get(i).getText().toString());
		assertEquals(level[1].length(), slots().size());
		for (Button slot : slots())
			assertEquals("", slot.getText().toString());
		assertEquals(1, prefs().getInt("game_reader_index", -1));
	}

	/**
	 * A full teardown and a fresh activity still show level 2 and 10 gold, so both are read back
	 * from the preferences.
	 */
	@Test
	public void progressAndGoldAreKeptAcrossARestart() throws Exception {
		start();
		tapAll(level(1)[1]);
		click(R.id.content_answer_success_next);
		controller.pause().stop().destroy();
		start();
		assertEquals("疯狂猜情歌第 2 关", text(R.id.sub_title));
		assertEquals("10", text(R.id.game_gold));
		assertEquals(level(2)[1].length(), slots().size());
	}

	/**
	 * Taps alternate the stop and play looks, and a third tap plays again; 1500 ms on, the 1000 ms
	 * clip has ended and play returns.
	 */
	@Test
	public void playStopsAndReplaysTheSong() {
		start();
		Button play = view(R.id.but_play);
		play.performClick();
		assertTrue(shows(play, R.drawable.stop));
		play.performClick();
		assertTrue(shows(play, R.drawable.play));
		play.performClick();
		assertTrue(shows(play, R.drawable.stop));
		idle(1500);
		assertTrue("the play look returns when the song ends", shows(play, R.drawable.play));
	}

	/**
	 * While paused, 1500 ms pass and the look stays on stop; after resume the clip ends. After
	 * destroy, both players, read by reflection, must be in END, the state release() leaves;
	 * renaming either field makes getDeclaredField throw.
	 */
	@Test
	public void theSongPausesWithTheScreenAndIsReleasedWithIt() throws Exception {
		start();
		Button play = view(R.id.but_play);
		play.performClick();
		tap(level(1)[0].charAt(0));
		controller.pause();
		idle(1500);
		assertTrue("a paused song does not end", shows(play, R.drawable.stop));
		controller.resume();
		idle(1500);
		assertTrue(shows(play, R.drawable.play));
		controller.pause().stop().destroy();
		for (String name : new String[] { "mediaPlayer", "mClickMusic" }) {
			Field field = MainActivity.class.getDeclaredField(name);
			field.setAccessible(true);
			assertEquals(name, ShadowMediaPlayer.State.END,
					shadowOf((MediaPlayer) field.get(activity)).getState());
		}
	}

	/**
	 * Taps fill slots in tap order, not answer order, and blank the used button with
	 * content_text_bg2. Clicking slot 0 gives its character and content_text_bg back to that
	 * button. The next tap refills slot 0 though slot 1 is taken.
	 */
	@Test
	public void aTappedCharacterFillsTheFirstFreeSlotAndGoesBack() throws Exception {
		start();
		String answer = level(1)[1];
		Button first = tap(answer.charAt(1));
		Button second = tap(answer.charAt(0));
		assertEquals("", first.getText().toString());
		assertTrue(shows(first, R.drawable.content_text_bg2));
		assertEquals(String.valueOf(answer.charAt(1)), slots().get(0).getText().toString());
		assertEquals(String.valueOf(answer.charAt(0)), slots().get(1).getText().toString());

		slots().get(0).performClick();
		assertEquals("", slots().get(0).getText().toString());
		assertEquals(String.valueOf(answer.charAt(1)), first.getText().toString());
		assertTrue(shows(first, R.drawable.content_text_bg));
		tap(answer.charAt(1));
		assertEquals("the freed slot is filled first", String.valueOf(answer.charAt(1)),
				slots().get(0).getText().toString());
		second.performClick();
		assertEquals("a used character does nothing", String.valueOf(answer.charAt(0)),
				slots().get(1).getText().toString());
	}

	/**
	 * A correct fill opens the success panel and raises gold from 0 to 10, on screen and in
	 * preferences.
	 */
	@Test
	public void aRightAnswerPaysTenGold() throws Exception {
		start();
		String answer = level(1)[1];
		tapAll(answer);
		assertTrue(visible(R.id.content_answer_success));
		assertEquals(answer, text(R.id.content_answer_success_answer));
		assertEquals("1", text(R.id.content_answer_success_guanqia));
		assertEquals("10", text(R.id.game_gold));
		assertEquals(10, prefs().getInt("game_price", -1));
	}

	/**
	 * The reversed answer is wrong only if the answer is no palindrome; then a toast shows, no
	 * panel opens and gold stays 0.
	 */
	@Test
	public void aWrongAnswerPaysNothing() throws Exception {
		start();
		String answer = level(1)[1];
		tapAll(new StringBuilder(answer).reverse().toString());
		assertEquals("回答错误", ShadowToast.getTextOfLatestToast());
		assertFalse(visible(R.id.content_answer_success));
		assertEquals("0", text(R.id.game_gold));
	}

	/**
	 * Next closes the panel, builds level 2 and saves 2 as both current and furthest level.
	 */
	@Test
	public void nextGoesToLevelTwoAndSavesIt() throws Exception {
		start();
		tapAll(level(1)[1]);
		click(R.id.content_answer_success_next);
		assertFalse(visible(R.id.content_answer_success));
		assertEquals("疯狂猜情歌第 2 关", text(R.id.sub_title));
		assertEquals(level(2)[0].charAt(0) + "", candidates().get(0).getText().toString());
		assertEquals(level(2)[1].length(), slots().size());
		assertEquals(2, prefs().getInt("game_reader_index", -1));
		assertEquals(2, prefs().getInt("max_reader_index", -1));
	}

	/**
	 * Cancelling costs nothing and logs nothing under ADSDK. Confirming takes 5 of 7 gold, leaving
	 * 2, and blanks exactly one candidate while every answer character remains. A second delete
	 * with 2 gold is refused.
	 */
	@Test
	public void deleteBlanksOneWrongCharacterForFiveGold() throws Exception {
		saved(1, 7);
		start();
		String answer = level(1)[1];
		click(R.id.content_btn_delete);
		click(R.id.content_answer_delete_no);
		assertFalse(visible(R.id.content_answer_delete));
		assertTrue("cancel asks for no ads", ShadowLog.getLogsForTag("ADSDK").isEmpty());
		assertEquals("7", text(R.id.game_gold));
		click(R.id.content_btn_delete);
		assertTrue(visible(R.id.content_answer_delete));
		click(R.id.content_answer_delete_yes);
		assertFalse(visible(R.id.content_answer_delete));
		assertEquals("2", text(R.id.game_gold));
		assertEquals(2, prefs().getInt("game_price", -1));
		int blank = 0;
		String left = "";
		for (Button b : candidates()) {
			if (b.getText().length() == 0)
				blank++;
			left += b.getText();
		}
		assertEquals(1, blank);
		for (char c : answer.toCharArray())
			assertTrue("the answer stays", left.indexOf(c) >= 0);

		click(R.id.content_btn_delete);
		click(R.id.content_answer_delete_yes);
		assertEquals(activity.getString(R.string.msg_gold_lack), ShadowToast.getTextOfLatestToast());
		assertEquals("2", text(R.id.game_gold));
	}

	/**
	 * With answer[1] wrongly in slot 0, help puts answer[0] there for 15, taking 40 gold to 25. A
	 * second help on the same level is refused at no cost; after picking level 2, help works again
	 * and leaves 10.
	 */
	@Test
	public void helpPlacesTheRightCharacterOncePerLevel() throws Exception {
		saved(1, 40);
		start();
		String answer = level(1)[1];
		tap(answer.charAt(1));
		click(R.id.content_but_hint);
		assertTrue(visible(R.id.content_answer_hint));
		click(R.id.content_answer_hint_yes);
		assertFalse(visible(R.id.content_answer_hint));
		assertEquals("a wrong character gives way", String.valueOf(answer.charAt(0)),
				slots().get(0).getText().toString());
		assertEquals("25", text(R.id.game_gold));

		click(R.id.content_but_hint);
		click(R.id.content_answer_hint_yes);
		assertEquals(activity.getString(R.string.msg_help_lack), ShadowToast.getTextOfLatestToast());
		assertEquals("25", text(R.id.game_gold));

		controller.newIntent(new Intent().putExtra("selected", 2));
		click(R.id.content_but_hint);
		click(R.id.content_answer_hint_yes);
		assertEquals("a picked level has its own help", String.valueOf(level(2)[1].charAt(0)),
				slots().get(0).getText().toString());
		assertEquals("10", text(R.id.game_gold));
	}

	/**
	 * 14 gold is one short of help's 15, so nothing is placed or charged.
	 */
	@Test
	public void helpNeedsFifteenGold() {
		saved(1, 14);
		start();
		click(R.id.content_but_hint);
		click(R.id.content_answer_hint_yes);
		assertEquals(activity.getString(R.string.msg_gold_lack), ShadowToast.getTextOfLatestToast());
		assertEquals("", slots().get(0).getText().toString());
		assertEquals("14", text(R.id.game_gold));
	}

	/**
	 * Confirming the hint shows the singer field for 5, taking 9 gold to 4, which is also saved. A
	 * second try with 4 gold is refused, checked by literal toast text rather than a string
	 * resource.
	 */
	@Test
	public void theSingerHintCostsFiveGold() throws Exception {
		saved(1, 9);
		start();
		click(R.id.but_info);
		assertTrue(visible(R.id.content_tishi));
		click(R.id.content_answer_tishi_yes);
		assertFalse(visible(R.id.content_tishi));
		assertTrue(visible(R.id.info_singe_tishi));
		assertEquals("歌手:" + level(1)[2], text(R.id.info_tv));
		assertEquals("4", text(R.id.game_gold));
		assertEquals(4, prefs().getInt("game_price", -1));
		click(R.id.quxiao);
		assertFalse(visible(R.id.info_singe_tishi));

		click(R.id.but_info);
		click(R.id.content_answer_tishi_yes);
		assertEquals("金币不足", ShadowToast.getTextOfLatestToast());
		assertFalse(visible(R.id.info_singe_tishi));
		assertEquals("4", text(R.id.game_gold));
	}

	@Test
	public void theBackArrowOpensTheMap() {
		start();
		click(R.id.answer_back);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ControlActivity.class.getName(), next.getComponent().getClassName());
	}

	/**
	 * Selecting 2 leaves saved level 4. An intent without the extra keeps the filled slot. With 0
	 * the title stays at 2, not 4, and the slot is cleared, so the level is built anew.
	 */
	@Test
	public void aNewIntentLoadsTheSelectedLevel() throws Exception {
		saved(4, 0);
		start();
		assertEquals("疯狂猜情歌第 4 关", text(R.id.sub_title));
		controller.newIntent(new Intent().putExtra("selected", 2));
		assertEquals("疯狂猜情歌第 2 关", text(R.id.sub_title));
		assertEquals(level(2)[1].length(), slots().size());

		tap(level(2)[1].charAt(0));
		controller.newIntent(new Intent());
		assertEquals("no extra changes nothing", String.valueOf(level(2)[1].charAt(0)),
				slots().get(0).getText().toString());
		controller.newIntent(new Intent().putExtra("selected", 0));
		assertEquals("疯狂猜情歌第 2 关", text(R.id.sub_title));
		assertEquals("0 reloads the saved level", "", slots().get(0).getText().toString());
	}

	/**
	 * Level 150 is the last; fl1 stays hidden until it is solved, and the answer still pays 10.
	 */
	@Test
	public void theLastLevelShowsTheEnd() throws Exception {
		saved(150, 0);
		start();
		assertFalse(visible(R.id.fl1));
		tapAll(level(150)[1]);
		assertTrue(visible(R.id.fl1));
		assertEquals("10", text(R.id.game_gold));
	}

	/**
	 * Pops the next started intent, a chooser around an ACTION_SEND, and reads the file its
	 * EXTRA_STREAM names. The file must exceed 1000 bytes and begin with FF D8, the JPEG start
	 * marker. Each call consumes one intent, so it runs once per share.
	 */
	private Intent shared() throws Exception {
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		File picture = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		byte[] jpeg = Files.readAllBytes(picture.toPath());
		assertTrue(jpeg.length > 1000);
		assertEquals((byte) 0xFF, jpeg[0]);
		assertEquals((byte) 0xD8, jpeg[1]);
		return send;
	}

	@Test
	public void theShareButtonSharesTextAndAPictureOfTheScreen() throws Exception {
		start();
		click(R.id.but_fx);
		assertTrue(shared().getStringExtra(Intent.EXTRA_TEXT).contains("现在卡住了"));
	}

	/**
	 * After the last level, the success and end panels each start their own chooser, checked in
	 * turn.
	 */
	@Test
	public void theSuccessAndEndPanelsShareTheirOwnText() throws Exception {
		saved(150, 0);
		start();
		tapAll(level(150)[1]);
		click(R.id.content_answer_success_share);
		assertTrue(shared().getStringExtra(Intent.EXTRA_TEXT).contains("推荐你也来玩玩"));
		click(R.id.endfx);
		assertTrue(shared().getStringExtra(Intent.EXTRA_TEXT).contains("推荐你也来玩玩"));
	}

	/**
	 * A back press opens a dialog; after the looper runs, its negative button has closed it, the
	 * activity keeps running and nothing starts.
	 */
	@Test
	public void backAsksBeforeLeavingAndCancelKeepsTheGame() {
		start();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
