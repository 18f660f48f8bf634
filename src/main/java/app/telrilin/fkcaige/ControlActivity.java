/*
 * Shows a level map as six swipeable pages of 30 numbered buttons each, with progress read from
 * the default shared preferences under max_reader_index. onCreate builds the pager and posts
 * MSG_INIT for the page that holds the saved index, and each page change from a swipe or an arrow
 * button posts MSG_INIT again. MSG_INIT rebuilds one page's buttons along a zigzag path, marks
 * those below the saved index as done and boxes the current one. It then starts the MSG_DH loop,
 * which swaps the box's frames every 200 ms. Tapping an unlocked button, the back button or the
 * back key opens MainActivity with a selected extra.
 */
package app.telrilin.fkcaige;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.telrilin.ge.common.Logs;

import com.moqsu.mo.MOQManager;
import com.shiro.fkcgm.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ControlActivity extends Activity implements ViewPager.OnPageChangeListener {
	/**
	 * The page layout that MSG_INIT is filling at the moment; it always points at one of the six
	 * layouts below.
	 */
	private RelativeLayout mControlLayout = null;
	private RelativeLayout mControlLayout1 = null;
	private RelativeLayout mControlLayout2 = null;
	private RelativeLayout mControlLayout3 = null;
	private RelativeLayout mControlLayout4 = null;
	private RelativeLayout mControlLayout5 = null;
	private RelativeLayout mControlLayout0 = null;

	private Button rmove, lmove;

	private ViewPager vp;
	private MyAdapter adapter;
	private ArrayList<View> views;
	private ImageView[] dots;
	private int currentIndex;
	private FrameLayout fl;
	private ImageButton vpb;
	private Button vpg;
	/**
	 * Pager position from 0 to 5, moved by the arrow buttons and reset by onPageSelected on every
	 * page change, including swipes.
	 */
	private int VPindex = 0;

	/**
	 * Highest button number reached. Buttons up to it are clickable, and the one equal to it is
	 * boxed.
	 */
	private int mReadIndex = 1;
	/* 场景的背景图片的宽高 */
	private static final int mWidth = 640;
	private static final int mHeight = 3655;
	private View view1, view2, view3, view4, view5,view6;// 切换屏

	private static final int MSG_INIT = 0x00;
	private static final int MSG_DH = 0x01;
	/**
	 * Box around the current button. MSG_DH swaps its background frames.
	 */
	private RelativeLayout mDHLayout = null;
	private int mDHLayoutTop = 0;
	/**
	 * Frame counter for MSG_DH, running from 1 to 4.
	 */
	private int dhIndex = 1;

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the activity, so both
	 * messages run on the UI thread and may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) { // 指明收到消息后的动作
			super.dispatchMessage(msg);
			switch (msg.what) {
			case MSG_INIT:
				final int id = msg.arg1;

				// arg1 is the pager position. Any value above 5 also falls to mControlLayout0, the
				// first page's layout.
				if (id == 1) {
					mControlLayout = mControlLayout1;
				} else if (id == 2) {
					mControlLayout = mControlLayout2;
				} else if (id == 3) {
					mControlLayout = mControlLayout3;
				} else if (id == 4) {
					mControlLayout = mControlLayout4;
				} else if (id == 5) {
					mControlLayout = mControlLayout5;
				} else {
					mControlLayout = mControlLayout0;
				}

				Logs.i("info",
						"mControlLayout的宽度高度：" + mControlLayout.getWidth() + "x"
								+ mControlLayout.getHeight());

				final int layoutHeight = mControlLayout.getHeight();
				int layoutWidth = mControlLayout.getWidth();
				// Buttons are square, an eighth of the page width each.
				int btnW = layoutWidth / 8;
				int btnH = btnW;
				// Spacing numbers are written for a 640-wide page and scaled by ratio. For a
				// 720-wide page, ratio is 1.125.
				double ratio = mControlLayout.getWidth() / (double) mWidth;
				// With width 640, btnW is 80 and ratio is 1, so bottomMargin = 20 + 200 + 40 =
				// 260.
				int bottomMargin = (int) ((20 + 200 + btnW / 2) * ratio);
				// Clears the previous build so that views are not added twice when the same page
				// is selected again.
				mControlLayout.removeAllViews();
				for (int i = 0; i < 6; i++) {
					for (int j = 0; j < 5; j++) {
						// Each page covers 30 consecutive numbers. For page 1, row 2 and column 3,
						// index = 10 + 30 + 3 + 1 = 44.
						final int index = i * 5 + id * 30 + j + 1;
						LayoutInflater inflater = LayoutInflater
								.from(ControlActivity.this);
						Button button = (Button) inflater.inflate(
								R.layout.control_button, null);
						button.setText(index + "");
						button.setWidth(btnW);
						button.setHeight(btnH);
						// Only buttons up to the saved progress get a listener. Higher numbers are
						// shown but do nothing when tapped.
						if (index <= mReadIndex) {
							button.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.putExtra("selected", index);
									intent.setClass(ControlActivity.this,
											MainActivity.class);
									startActivity(intent);
									overridePendingTransition(
											R.anim.out_to_left,
											R.anim.in_from_right);
								}
							});
						}
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						// Rows are stacked from the bottom upward, 180 * ratio apart. At width
						// 640, row 0 sits 260 above the bottom edge and row 1 sits 440 above it.
						params.topMargin = layoutHeight
								- (int) (i * (180 * ratio) + bottomMargin);
						// Even rows run right to left and odd rows left to right, which forms a
						// snake path. At width 640, even rows have rightMargin 32 + 120 * j (32 to
						// 512), and odd rows mirror this from 512 down to 32.
						if (i % 2 == 0) {
							params.rightMargin = btnW / 2 + (btnW / 2 + btnW)
									* j - (int) (8 * ratio);
						} else {
							params.rightMargin = layoutWidth
									- btnW
									- (btnW / 2 + (btnW / 2 + btnW) * j)
									- (int) (8 * ratio);
						}
						if (index < mReadIndex) {
							button.setBackgroundResource(R.drawable.control_btn_old);

							mControlLayout.addView(button, params);
						} else if (index == mReadIndex) {
							button.setBackgroundResource(R.drawable.control_btn_now);

							// Grows the slot to a 3 * btnW square centred on the button's own
							// position by moving it up and right by one button width.
							params.topMargin = params.topMargin - btnW;
							mDHLayoutTop = params.topMargin;
							params.rightMargin = params.rightMargin - btnW;
							params.width = btnW * 3;
							params.height = btnW * 3;

							// Left edge of the enlarged box. If it is negative, leftMargin gets
							// the same negative value. For example, an even row with j = 4 at
							// width 640 gives 640 - (240 + 432) = -32.
							int mDHLayoutLeft = layoutWidth
									- (params.width + params.rightMargin);
							if (mDHLayoutLeft < 0) {
								params.leftMargin = layoutWidth
										- (params.width + params.rightMargin);
							}
							// init dh alert layout
							mDHLayout = new RelativeLayout(ControlActivity.this);
							mDHLayout.setBackgroundResource(R.drawable.control_btn_now_dh4);

							RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.WRAP_CONTENT,
									RelativeLayout.LayoutParams.WRAP_CONTENT);
							params2.addRule(RelativeLayout.CENTER_IN_PARENT);
							mDHLayout.addView(button, params2);

							mControlLayout.addView(mDHLayout, params);
						} else {
							mControlLayout.addView(button, params);
						}
					}
				}

				// This is an absolute uptime of 200 ms, which is already past, so the animation
				// starts at once. A running loop is dropped first, so only one loop runs.
				handler.removeMessages(MSG_DH);
				handler.sendEmptyMessageAtTime(MSG_DH, 200);
				break;
			case MSG_DH:
				if (mDHLayout != null)
					switch (dhIndex) {
					case 1:
						mDHLayout.setBackgroundResource(R.drawable.control_btn_now_dh1);
						break;
					case 2:
						mDHLayout.setBackgroundResource(R.drawable.control_btn_now_dh2);
						break;
					case 3:
						mDHLayout.setBackgroundResource(R.drawable.control_btn_now_dh3);
						break;
					case 4:
						mDHLayout.setBackgroundResource(R.drawable.control_btn_now_dh4);
						dhIndex = 1;
						break;
					}
				// The loop reposts every 200 ms even while mDHLayout is null. finish() and
				// onDestroy remove it.
				dhIndex++;
				handler.sendEmptyMessageDelayed(MSG_DH, 200);

				// Passes the page list to the adapter again on every animation tick.
				adapter.changeData(views);

				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vp);

		// The pager must exist and progress must be read before setVPItem uses them.
		initView();
		initDots();
		mReadIndex = PreferenceManager.getDefaultSharedPreferences(this)
				.getInt("max_reader_index", 1);
		setVPItem(mReadIndex);
		Log.i("info", "oncreate()");
	}

	private void setVPItem(int readIndex) {

		// Each band of 30 saved indices picks the page that holds it. Below 31, page 0 stays
		// selected and arg1 keeps its default of 0. A value of 151 or more posts nothing.
		if (readIndex < 31) {
			// MSG_INIT sizes everything from the layout's width and height, so it is posted with a
			// delay instead of being run at once.
			handler.sendEmptyMessageDelayed(MSG_INIT, 100);
		}
		if (30 < readIndex && readIndex < 61) {
			VPindex = 1;
			vp.setCurrentItem(VPindex);
			Message m = Message.obtain();
			m.arg1 = 1;
			m.what = MSG_INIT;
			handler.sendMessageDelayed(m, 100);

		}
		if (60 < readIndex && readIndex < 91) {
			VPindex = 2;
			vp.setCurrentItem(VPindex);
			Message m = Message.obtain();
			m.arg1 = 2;
			m.what = MSG_INIT;
			handler.sendMessageDelayed(m, 100);
		}
		if (90 < readIndex && readIndex < 121) {
			VPindex = 3;
			vp.setCurrentItem(VPindex);
			Message m = Message.obtain();
			m.arg1 = 3;
			m.what = MSG_INIT;
			handler.sendMessageDelayed(m, 100);
		}
		if (120 < readIndex && readIndex < 151) {
			VPindex = 4;
			vp.setCurrentItem(VPindex);
			Message m = Message.obtain();
			m.arg1 = 4;
			m.what = MSG_INIT;
			handler.sendMessageDelayed(m, 100);
		}
	}

	/* findviewbyid */
	private void initView() {
		vp = (ViewPager) findViewById(R.id.vPager);

		LayoutInflater inflater = getLayoutInflater();
		view1 = inflater.inflate(R.layout.activity_control, null);
		view2 = inflater.inflate(R.layout.activity_control1, null);
		view3 = inflater.inflate(R.layout.activity_control2, null);
		view4 = inflater.inflate(R.layout.activity_control3, null);
		view5 = inflater.inflate(R.layout.activity_control4, null);
		view6 = inflater.inflate(R.layout.activity_control5, null);
		// The page inflations above are not attached to the activity, but the pager, the arrow
		// buttons and the back button are looked up in activity_vp.
		vpb = (ImageButton) findViewById(R.id.vp_back);
		rmove = (Button) findViewById(R.id.r_bt);
		rmove.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("info", "RMOVE======" + VPindex);
				// Stops at 5, the last of the six pages. Changing pages through vp also fires
				// onPageSelected, which rebuilds the new page.
				if (VPindex < 5) {
					VPindex++;
					vp.setCurrentItem(VPindex);
				}
			}
		});

		lmove = (Button) findViewById(R.id.l_bt);
		lmove.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("info", "LMOVE======" + VPindex);
				if (VPindex > 0) {
					VPindex--;
					vp.setCurrentItem(VPindex);
				}
			}
		});
		vpb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("selected", 0);
				intent.setClass(ControlActivity.this, MainActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.out_to_left,
						R.anim.in_from_right);
			}
		});
		mControlLayout0 = (RelativeLayout) view1.findViewById(R.id.control_layout);

		mControlLayout1 = (RelativeLayout) view2.findViewById(R.id.control_layout1);

		mControlLayout2 = (RelativeLayout) view3.findViewById(R.id.control_layout2);

		mControlLayout3 = (RelativeLayout) view4.findViewById(R.id.control_layout3);

		mControlLayout4 = (RelativeLayout) view5.findViewById(R.id.control_layout4);

		mControlLayout5 = (RelativeLayout) view6.findViewById(R.id.control_layout5);

		// Page order must match the arg1 values handled in MSG_INIT: position 0 is view1 with
		// mControlLayout0, and so on.
		views = new ArrayList<View>();
		views.add(view1);
		views.add(view2);
		views.add(view3);
		views.add(view4);
		views.add(view5);
		views.add(view6);

		adapter = new MyAdapter(views);
		vp.setAdapter(adapter);
		vp.setOnPageChangeListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The resume and pause calls are paired so that the analytics library can record this
		// screen's sessions.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Only updates the value. The buttons show the new progress when MSG_INIT next runs, for
		// example after a page change.
		mReadIndex = PreferenceManager.getDefaultSharedPreferences(this)
				.getInt("max_reader_index", 1);
	}

	@Override
	public void finish() {
		// Stops the frame loop as the activity closes. Other pending messages are cleared in
		// onDestroy.
		handler.removeMessages(MSG_DH);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// A pending MSG_INIT would start the MSG_DH loop again, so every message goes.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While MOQManager.inspect() returns true, back presses are consumed here and the key-up
		// result comes from MOQManager.onBackPress().
		if (keyCode == KeyEvent.KEYCODE_BACK && MOQManager.inspect()) {
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("selected", 0);
			intent.setClass(this, MainActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.out_to_left, R.anim.in_from_right);
		}

		// Still passes the back key to the default handling after MainActivity has been started.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		Log.i("info", "arg0" + state + "+++onPageScrollStateChanged");
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		Log.i("info", "arg0" + position + "+++onPageSelected" + "index" + VPindex);
		Message m = Message.obtain();
		m.arg1 = position;
		m.what = MSG_INIT;
		// Uses a longer delay than setVPItem. Since both can post MSG_INIT, the page may be built
		// twice, and the later build replaces the earlier one.
		handler.sendMessageDelayed(m, 200);
		VPindex = position;
		setCurDot(position);
	}

	private void initDots() {
	}

	private void setCurView(int position) {
		// Positions outside 0 to views.size() - 1 are ignored instead of being passed to the
		// pager.
		if (position < 0 || position >= views.size()) {
			return;
		}
		vp.setCurrentItem(position);
	}

	private void setCurDot(int position) {
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && MOQManager.inspect()) {
			return MOQManager.onBackPress();
		}
		return super.onKeyUp(keyCode, event);

	}
}
