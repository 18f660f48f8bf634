/*
 * Runs one level of a song-guessing game: it reads line mReaderIndex of the GBK asset content.txt,
 * splits it on "|" into candidate characters, answer, singer and two song file names, lays out 24
 * candidate buttons plus one answer slot per answer character, and plays the question clip. Taps
 * move characters between the two boxes through mSelectedList, which is keyed by answer slot. Once
 * every slot is filled, doCheckAnswer compares slot by slot, pays gold and shows the success
 * panel. Gold, current level and highest level persist in default shared preferences, and help,
 * deleting a wrong character and the singer hint spend gold.
 */
package app.telrilin.fkcaige;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import app.telrilin.fkcaige.bean.Word;
import app.telrilin.ge.common.ConstantClass;
import app.telrilin.ge.common.Logs;

import com.moqsu.mo.MOQManager;
import com.shiro.fkcgm.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import mobi.shoumeng.sdk.ad.ADSDK;
import mobi.shoumeng.sdk.ad.exitad.ExitDialog;

public class MainActivity extends Activity {

	private static final int ANSWER_SUCCESS_PRICE = 10;// 回答正确奖励
	private static final int REMOVE_WORD_GOLD = 5; // 删除文字消耗的金币
	private static final int HELP_WORD_GOLD = 15; // 使用外援一次消耗的金币
	public static int mGamePrice = 0; // 所有者当前的金币，
	private static final int HELP_WORD_COUNT = 1; // 外援最多使用次数
	/**
	 * Selector for playMusic that plays the file named in field 4 of the current line; its value
	 * only needs to differ from PLAY_HIGH.
	 */
	private static final int PLAY_QUESTION = 11111;
	private Button fx;
	private Button delete;
	
	private Button info;

	private Button appshow;
	private ADSDK adsdk;
	/**
	 * Selector for playMusic that plays the file named in field 5 of the current line, used after
	 * a correct answer.
	 */
	private static final int PLAY_HIGH = 133333;
	private Button play;
	/**
	 * True while the question clip counts as playing; onCompletion and onClickPlay clear it,
	 * loading a level sets it, and onPause and onResume use it to decide whether to pause or
	 * restart the shared player.
	 */
	private boolean isplay=false;
	private MediaPlayer mediaPlayer;
	private ImageView mAnswerBack = null; // 返回按钮
	private TableLayout mChooserLayout = null; // 提供选择的文字布局
	private RelativeLayout mContentAnswerLayout = null; // 回答区域布局
	private RelativeLayout mContentAnswerHintLayout = null; // 提示使用外援的布局
	private RelativeLayout mContentAnswerSuccessLayout = null; // 回答正确的布局
	private RelativeLayout mContentAnswerDeleteLayout = null; // 清除错误文字的布局
	private Button mContentAnswerHintYes = null; //   提示使用外援的确定按钮
	private Button mContentAnswerHintNo = null; //   提示使用外援的取消按钮
	private Button mContentAnswerDeleteYes = null; // 清除错误文字布局的确定按钮
	private Button mContentAnswerDeleteNo = null; // 清除错误文字布局的取消按钮
	private Button mContentAnswerSuccessShare = null; // 回答正确后的分享按钮
	private Button mContentAnswerSuccessNext = null; // 答案布局的下一首按钮
	private TextView mContentAnswerSuccessAnswer = null; // 答案正确界面answer
	private Button mContentAnswerSuccessGuanqia = null; // 答案正确界面关卡按钮
	private TextView mGameGold = null; // 游戏金币数量
	private TextView mSubTitle = null; //   问题和答案布局上面的标题，用来显示关卡数
	private ImageView mContentQuestion = null;
	private Button[] mQuestionWordView = null; // 存放待选文字的按钮，方便后面操作
	private Button[] mAnswerWordView = null; // 存放答案文字的按钮，方便后面操作
	private InputStreamReader mInputReader = null; // 读取内容文件的流
	private BufferedReader mBufReader = null; // 管理读取内容的流
	/**
	 * 1-based line number in content.txt, which is also the level number shown in the subtitle and
	 * saved as game_reader_index.
	 */
	private int mReaderIndex = 1;  // 当前读取的问题序号
	private int mMaxReaderIndex = 1; // 曾经解到过的最大问题序号
	private String mAnswer = null; // 当前问题的答案
	private String mQuestion = null; // 当前问题的待选文字
	/**
	 * Candidate button indices already blanked by doDeleteErrorWord on this level, so the same
	 * button is not picked twice; doLayoutAnswerBox clears it when a level loads.
	 */
	private List<Integer> mDeleteWordList = new ArrayList<Integer>();  // 被删除的错误文字
	/**
	 * Each Word records the character and the candidate button it came from, so an answer-slot tap
	 * or doGetHelp can give it back to that button.
	 */
	private Map<Integer, Word> mSelectedList; // 用户选中的文字列表
	private int mHelpCount = 0; // 当前问题使用外援的次数


	private String ts;
	private RelativeLayout singeLayout;// 单首弹出框
	private RelativeLayout infolayout;// 提示框
	private TextView singeinfo;// 提示
	private Button tishi;

	
	

	private Button singe_no;// 单首弹出框取消按钮
	private Button singe_yes;// 弹出框确定按钮
	/**
	 * Width of the chooser table read in doInitView; doLayoutWordBox uses it as the row layout
	 * weight, and mButtonWidth is one seventh of it.
	 */
	private int mBoxWidth;
	private int mButtonWidth;
	private Button quxiao;//取消按钮

	private FrameLayout fl;// 通过最后一关界面
	private Button endfx;// 完成界面中的分享按钮
	/**
	 * Fourth field of the current line; playMusic reads the same value directly from arr[3].
	 */
	private String sp;// 题目歌曲文件名
	private String sp1;

	// 初始化
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The no-title feature is requested before setContentView because the platform requires
		// window features to be set before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Logs.i("QITF", "创建MainActivity");
		mSelectedList = new HashMap<Integer, Word>();
		// Order matters: views first, then saved gold and level, then the matching content line,
		// and finally the two boxes, which are built from mQuestion and mAnswer.
		doInitView();
		doInitData();
		doLoadContentFile();
		doLayoutWordBox();
		doLayoutAnswerBox();
        
		adsdk=ADSDK.getInstance(this);
		adsdk.start(1, 3, 2, 4, 5);
		// After ten seconds a full-screen ad is shown, but only if the SDK reports it has finished
		// initializing; otherwise the delayed task does nothing.
		Handler handler=new Handler();
	    handler.postDelayed(new Runnable() {
			
			public void run() {
				if(adsdk.getState()==ADSDK.State.INITIALIZED){
					adsdk.coverScreen(MainActivity.this);
				}
			}
		}, 10000);
		
	    
       

	}

	//从单首界面返回后获得单首序号
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		int index = intent.getIntExtra("selected", -1);
		if (index == 0) {
			index = PreferenceManager.getDefaultSharedPreferences(this).getInt(
					"game_reader_index", 1);
		}
		if (index > 0) {
			doReadIndex(index);
		}
		Logs.i("QITF", "传过来的值" + intent.getIntExtra("selected", 1));
	}

	// 退出游戏
	@Override
	public void onBackPressed() {
		// The exit dialog decides: only on confirm is the activity finished and the process ended
		// with System.exit.
		ExitDialog.show(this, new ExitDialog.ConfirmExitListener() {

			@Override
			public void onConfirmExit() {
				MainActivity.this.finish();
				System.exit(0);
			}
		});
	}

	@Override
	protected void onResume() {
		
		super.onResume();
		
		MobclickAgent.onResume(this);
		// The question song that onPause held goes on.
		if (isplay)
			mediaPlayer.start();

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Pausing keeps the playback position, so onResume continues the clip where it stopped.
		if (isplay)
			mediaPlayer.pause();
	}

	@Override
	protected void onDestroy() {
		// The two sound-effect players are created lazily on first use and may still be null here,
		// while the question player and reader exist from onCreate on.
		mediaPlayer.release();
		if (mClickMusic != null)
			mClickMusic.release();
		if (mGoldMusic != null)
			mGoldMusic.release();
		try {
			mBufReader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	// 初始化界面
	private void doInitView() {
		// One player is shared by the question clip and the success clip; playMusic resets it
		// before each use.
		mediaPlayer = new MediaPlayer();
		play = (Button) findViewById(R.id.but_play);
	
		mAnswerBack = (ImageView) findViewById(R.id.answer_back);
		mChooserLayout = (TableLayout) findViewById(R.id.content_chooser_layout);
		mContentAnswerLayout = (RelativeLayout) findViewById(R.id.content_answer_layout);
		mContentAnswerDeleteLayout = (RelativeLayout) findViewById(R.id.content_answer_delete);
		mContentAnswerSuccessLayout = (RelativeLayout) findViewById(R.id.content_answer_success);

		mContentAnswerHintYes = (Button) findViewById(R.id.content_answer_hint_yes);
		mContentAnswerHintNo = (Button) findViewById(R.id.content_answer_hint_no);
		mContentAnswerDeleteYes = (Button) findViewById(R.id.content_answer_delete_yes);
		mContentAnswerDeleteNo = (Button) findViewById(R.id.content_answer_delete_no);
		fl = (FrameLayout) findViewById(R.id.fl1);
		endfx = (Button) findViewById(R.id.endfx);
		// Most buttons and panels share clickListener, which dispatches on view id.
		endfx.setOnClickListener(clickListener);
		mContentAnswerSuccessShare = (Button) findViewById(R.id.content_answer_success_share);
		infolayout = (RelativeLayout) findViewById(R.id.info_singe_tishi);
		singeinfo = (TextView) findViewById(R.id.info_tv);		
		quxiao = (Button) findViewById(R.id.quxiao);		
		quxiao.setOnClickListener(clickListener);
		mContentAnswerSuccessNext = (Button) findViewById(R.id.content_answer_success_next);
		mContentAnswerSuccessAnswer = (TextView) findViewById(R.id.content_answer_success_answer);
		mContentAnswerHintLayout = (RelativeLayout) findViewById(R.id.content_answer_hint);
		mContentAnswerSuccessGuanqia = (Button) findViewById(R.id.content_answer_success_guanqia);
		mSubTitle = (TextView) findViewById(R.id.sub_title);
		mGameGold = (TextView) findViewById(R.id.game_gold);
		delete = (Button) findViewById(R.id.content_btn_delete);
		info=(Button) findViewById(R.id.but_info);
		appshow=(Button) findViewById(R.id.but_appshow);
		fx=(Button) findViewById(R.id.but_fx);
		singeLayout = (RelativeLayout) findViewById(R.id.content_tishi);
		tishi = (Button) findViewById(R.id.content_but_hint);
		singe_no = (Button) findViewById(R.id.content_answer_tishi_no);
		singe_yes = (Button) findViewById(R.id.content_answer_tishi_yes);
		singe_no.setOnClickListener(clickListener);
		singe_yes.setOnClickListener(clickListener);
		delete.setOnClickListener(clickListener);
		info.setOnClickListener(clickListener);
		appshow.setOnClickListener(clickListener);
		fx.setOnClickListener(clickListener);
		tishi.setOnClickListener(clickListener);

		mContentAnswerSuccessLayout.setOnClickListener(clickListener);
		mContentAnswerSuccessShare.setOnClickListener(clickListener);
		mContentAnswerSuccessNext.setOnClickListener(clickListener);
		mContentAnswerHintYes.setOnClickListener(clickListener);
		mContentAnswerHintNo.setOnClickListener(clickListener);
		mAnswerBack.setOnClickListener(clickListener);
		mContentAnswerDeleteLayout.setOnClickListener(clickListener);
		mContentAnswerDeleteYes.setOnClickListener(clickListener);
		mContentAnswerDeleteNo.setOnClickListener(clickListener);

		mBoxWidth = mChooserLayout.getWidth();
		mButtonWidth = mBoxWidth / 7;
		// When a clip ends, the play button shows the play icon again and isplay is cleared, so
		// the next tap restarts the clip instead of stopping it.
		mediaPlayer
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					
					@Override
					public void onCompletion(MediaPlayer mp) {
						play.setBackgroundResource(R.drawable.play);
						isplay=false;
						
					}
				});

	

	}

	

	// 初始化数据
	private void doInitData() {

		// version_code works as a first-run marker. At -1 nothing has been saved yet, so starting
		// values (0 gold, level 1, max level 1) are written and the level fields keep their
		// default of 1; otherwise the saved values are loaded.
		int versionCode = PreferenceManager.getDefaultSharedPreferences(this)
				.getInt("version_code", -1);
		if (versionCode == -1) {
			mGamePrice = 0;
			PreferenceManager.getDefaultSharedPreferences(this).edit()
					.putInt("version_code", 0).commit();
			PreferenceManager.getDefaultSharedPreferences(this).edit()
					.putInt("game_price", mGamePrice).commit();
			PreferenceManager.getDefaultSharedPreferences(this).edit()
					.putInt("game_reader_index", 1).commit();
			PreferenceManager.getDefaultSharedPreferences(this).edit()
					.putInt("max_reader_index", 1).commit();
		} else {
			mGamePrice = PreferenceManager.getDefaultSharedPreferences(this)
					.getInt("game_price", 0);
			mReaderIndex = PreferenceManager.getDefaultSharedPreferences(this)
					.getInt("game_reader_index", 1);
			mMaxReaderIndex = PreferenceManager.getDefaultSharedPreferences(
					this).getInt("max_reader_index", 1);
		}
		mGameGold.setText("" + mGamePrice);
	}

	// 读取内容文件
	private void doLoadContentFile() {
		try {
			mInputReader = new InputStreamReader(getResources().getAssets()
					.open("content.txt"), "GBK");
			mBufReader = new BufferedReader(mInputReader);
			for (int i = 0; i < mReaderIndex - 1; i++) {
				mBufReader.readLine();
			}
			String temp = mBufReader.readLine();
			if (temp != null) {
				// Fields split on "|": candidates, answer, singer, question song file, success
				// song file; arr stays referenced by playMusic and the singer hint.
				arr = temp.split("\\|");
				mQuestion = arr[0];
				mAnswer = arr[1];
				ts = arr[2];
				sp = arr[3];
				sp1 = arr[4];
				mSubTitle.setText("疯狂猜情歌第 " + mReaderIndex + " 关");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 布局题目（待选文字）
	private void doLayoutWordBox() {
		LayoutInflater inflate = LayoutInflater.from(this);
		mChooserLayout.removeAllViews();
		// Three rows of eight buttons, so mQuestion must have at least 24 characters; button k
		// shows mQuestion.charAt(k), e.g. row 1, column 2 is index 1*8+2 = 10.
		mQuestionWordView = new Button[3 * 8];
		for (int i = 0; i < 3; i++) {
			TableRow tr = new TableRow(this);
			TableRow.LayoutParams lp = new TableRow.LayoutParams();
			lp.weight = mBoxWidth;
			lp.height = ConstantClass.TEXT_BUTTON_SIZE;
			for (int j = 0; j < 8; j++) {
				mQuestionWordView[i * 8 + j] = (Button) inflate.inflate(
						R.layout.content_button_question, null);
				mQuestionWordView[i * 8 + j].setText("" + mQuestion.charAt(i
						* 8 + j));
				TableRow.LayoutParams pp = new TableRow.LayoutParams();
				pp.setMargins(2, 2, 2, 2);
				tr.addView(mQuestionWordView[i * 8 + j], pp);
				// Copied into a final so each listener knows which candidate button it belongs to
				// when the Word is recorded.
				final int index = i * 8 + j;
				mQuestionWordView[i * 8 + j]
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								playClickMusic();
								Button btn = (Button) v;
								String word = btn.getText().toString();
								// A blank button has already been used or deleted, so a tap on it
								// does nothing.
								if ("".equals(word))
									return;
								// Places the character in the lowest-numbered empty answer slot,
								// e.g. with slots 0 and 2 filled it goes to slot 1. If every slot
								// is full, the loop ends without placing anything.
								for (int i = 0; i < mAnswerWordView.length; i++) {
									if (mSelectedList.containsKey(i))
										continue;
									Word words = new Word();
									words.setQuestionIndex(index);
									words.setAnswerIndex(i);
									words.setWord(btn.getText().toString());
									Logs.i("QITF", "选择文字：" + words.getWord()
											+ "来自控件ID：" + words.getQuestionIndex()
											+ "添加到控件ID："
											+ words.getAnswerIndex());
									mSelectedList.put(i, words);
									mAnswerWordView[i].setText(btn.getText());
									// The candidate is blanked and given the used background; its
									// character lives on in the Word so an answer-slot tap can
									// return it.
									btn.setBackgroundResource(R.drawable.content_text_bg2);
									btn.setText("");
									// By the time doCheckAnswer returns true it has already paid
									// the reward and made the success panel visible; on level 150
									// the finish frame is shown as well and the method returns
									// early.
									if (doCheckAnswer()) {
										if (mReaderIndex == 150) {
											fl.setVisibility(View.VISIBLE);
											return;
										} 
										mContentAnswerSuccessLayout
												.setVisibility(View.VISIBLE);
									}
									break;
								}

								return;
							}
						});
			}
			mChooserLayout.addView(tr, lp);
		}
	}

	// 布局答案（单首名字）
	private void doLayoutAnswerBox() {
		// Selections and deleted indices belong to one level and are reset here; each reload path
		// calls this right after doLayoutWordBox.
		mSelectedList.clear();
		mContentAnswerLayout.removeAllViews();
		mDeleteWordList.clear();
		LayoutInflater inflate = LayoutInflater.from(this);
		LinearLayout parent = new LinearLayout(this);
		RelativeLayout.LayoutParams prl = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		prl.setMargins(2, 2, 2, 2);
		prl.addRule(RelativeLayout.CENTER_IN_PARENT);
		parent.setLayoutParams(prl);
		parent.setOrientation(LinearLayout.HORIZONTAL);
		// One slot per answer character; doCheckAnswer compares this slot count with the number of
		// selections.
		mAnswerWordView = new Button[mAnswer.length()];

		for (int i = 0; i < mAnswer.length(); i++) {

			mAnswerWordView[i] = (Button) inflate.inflate(
					R.layout.content_button_answer, null);
			mAnswerWordView[i].setText("");

			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			llp.setMargins(2, 2, 2, 2);
			mAnswerWordView[i].setLayoutParams(llp);
			parent.addView(mAnswerWordView[i], llp);
			final int index = i;
			mAnswerWordView[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					playClickMusic();
					Button btn = (Button) v;
					// Tapping a filled slot returns its character to the candidate button it came
					// from, restores that button's background and frees the slot; an empty slot
					// ignores the tap.
					if (mSelectedList.containsKey(index)) {
						Word w = mSelectedList.get(index);
						Button btnQuestion = mQuestionWordView[w
								.getQuestionIndex()];
						btnQuestion
								.setBackgroundResource(R.drawable.content_text_bg);
						btnQuestion.setText(btn.getText());
						btn.setText("");
						mSelectedList.remove(index);
					}
				}
			});
		}
		mContentAnswerLayout.addView(parent, prl);
	}

	// 获取下一个问题
	private void doReadNext() {
		String temp = null;
		try {
			// Continues from the reader's current position, so it relies on doLoadContentFile or
			// doReadIndex having left the reader just past the current level.
			temp = mBufReader.readLine();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// At end of file the level number stays the same, yet the boxes are rebuilt from the same
		// question and the clip restarts.
		if (temp != null) {
			arr = temp.split("\\|");
			mQuestion = arr[0];
			mAnswer = arr[1];
			ts = arr[2];
			sp = arr[3];
			sp1 = arr[4];
			mReaderIndex++;
			mSubTitle.setText("疯狂猜情歌第 " + mReaderIndex + " 关");
			saveReaderIndex();
		}
		// Help uses are counted per level, so the count starts again at zero.
		mHelpCount = 0;
		doLayoutWordBox();
		doLayoutAnswerBox();
		playMusic(PLAY_QUESTION);
		isplay=true;
	}

	// 读取指定序号的问题
	private void doReadIndex(int index) {
		String temp = null;
		try {
			// The reader is closed, the asset reopened and index-1 lines skipped, which leaves the
			// reader just past the chosen level for later doReadNext calls; e.g. index 3 skips two
			// lines.
			mInputReader.close();
			mBufReader.close();
			mReaderIndex = index;
			mInputReader = new InputStreamReader(getResources().getAssets()
					.open("content.txt"), "GBK");
			mBufReader = new BufferedReader(mInputReader);
			for (int i = 0; i < mReaderIndex - 1; i++) {
				mBufReader.readLine();
			}
			temp = mBufReader.readLine();
			if (temp != null) {
				arr = temp.split("\\|");
				mQuestion = arr[0];
				mAnswer = arr[1];
				ts = arr[2];
				sp = arr[3];
				sp1 = arr[4];
				
				doLayoutWordBox();
				doLayoutAnswerBox();
				playMusic(PLAY_QUESTION);
				isplay=true;
				mSubTitle.setText("疯狂猜情歌第 " + mReaderIndex + " 关");
				mHelpCount = 0;
				// Only game_reader_index is stored here; max_reader_index changes only through
				// saveReaderIndex in doReadNext.
				PreferenceManager.getDefaultSharedPreferences(this).edit()
						.putInt("game_reader_index", mReaderIndex).commit();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private String arr[];
	/**
	 * Toggles the question clip: if isplay is set it stops and shows the play icon, otherwise
	 * playMusic reloads the clip and plays it from the start.
	 */
	public void onClickPlay(View view) {
		Logs.i("info", "isplay=====" + isplay);
		if (isplay) {
			
			mediaPlayer.stop();
			play.setBackgroundResource(R.drawable.play);
			isplay=false;
			
		} else {
			playMusic(PLAY_QUESTION); 
			isplay=true;
	
		}
		Logs.i("info", "isplayeeeeeeddddddd=====" + isplay);
	}
	// 检测答案
	private boolean doCheckAnswer() {
		Logs.i("QITF", "答案长度：" + mAnswerWordView.length + "  == 已选择的长度："
				+ mSelectedList.size());
		// Acts only when every slot holds a character; with fewer selections it returns false
		// without a toast, so a partial answer shows no error.
		if (mAnswerWordView.length == mSelectedList.size()) {
			for (int i = 0; i < mAnswer.length(); i++) {
				if (mSelectedList.containsKey(i)) {
					// Each slot is compared with the answer character at the same position; e.g.
					// answer "ABC" with slots holding A, C, B fails at slot 1 and shows the error
					// toast.
					String str1 = mSelectedList.get(i).getWord().trim();
					String str2 = Character.toString(mAnswer.charAt(i));
					Logs.i("QITF", "对比第" + i + "个文字:" + str1 + "==" + str2 + "="
							+ str1.equals(str2));
					if (!str1.equals(str2)) {
						Toast.makeText(this, "回答错误", 500).show();
						return false;
					}
				} else {
					Toast.makeText(this, "回答错误", 500).show();
					return false;
				}
	
			}
			// On success it fills in the panel with the answer and level, adds 10 gold, plays the
			// field-5 clip and saves the new gold.
			mContentAnswerSuccessAnswer.setText(mAnswer);
			mContentAnswerSuccessGuanqia.setText("" + mReaderIndex);
			mContentAnswerSuccessLayout.setVisibility(View.VISIBLE);
			mGamePrice += ANSWER_SUCCESS_PRICE;
			playMusic(PLAY_HIGH);
			saveGamePrice();
			return true;
		}
		return false;
	}

	// 播放音乐
	private void playMusic(int id) {
		AssetFileDescriptor fd = null;
		try {
			switch (id) {
			// reset comes before setDataSource because the shared player may still be playing or
			// finished from an earlier clip.
			case PLAY_QUESTION: 
				// 设置需要播放的音乐文件
				fd = getResources().getAssets()
						.openFd("songs/" + arr[3]);
				mediaPlayer.reset(); // 把各项参数恢复到初始状态
				mediaPlayer.setDataSource(fd.getFileDescriptor(),
						fd.getStartOffset(), fd.getLength());
				mediaPlayer.prepare(); // 进行缓冲
				mediaPlayer.start();
				// Only the question clip switches the play button to the stop icon.
				play.setBackgroundResource(R.drawable.stop);
				break;
			case PLAY_HIGH:
				// 设置需要播放的音乐文件
				fd = getResources().getAssets()
						.openFd("songs/" + arr[4]);
				mediaPlayer.reset(); // 把各项参数恢复到初始状态
				mediaPlayer.setDataSource(fd.getFileDescriptor(),
						fd.getStartOffset(), fd.getLength());
				mediaPlayer.prepare(); // 进行缓冲
				mediaPlayer.start();
				break;
			}

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The descriptor is closed after the player has been prepared from it, whether or not
			// preparation failed.
			if (fd != null) {
				try {
					fd.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 获取外援
	private void doGetHelp() {
		// Paying for help cannot push gold below zero.
		if (mGamePrice < HELP_WORD_GOLD) // 检测金币够不够
			Toast.makeText(this, R.string.msg_gold_lack, 500).show();
		else {
			// Help is allowed HELP_WORD_COUNT times per level; mHelpCount is reset whenever a
			// level loads.
			if (mHelpCount < HELP_WORD_COUNT) {
				int removeIndex = -1;
				// Finds the first slot that is empty or wrong; a wrong slot is first emptied and
				// its character returned to its candidate button. E.g. answer "ABC" with slot 0
				// "A" and slot 1 "X": slot 1 is cleared and chosen.
				for (int i = 0; i < mAnswer.length(); i++) {
					if (!mSelectedList.containsKey(i)) {
						removeIndex = i;
						break;
					}
					String w1 = mSelectedList.get(i).getWord();
					String w2 = Character.toString(mAnswer.charAt(i));
					if (!w1.equals(w2)) {
						removeIndex = i;
						mAnswerWordView[i].setText("");
						mQuestionWordView[mSelectedList.get(i)
								.getQuestionIndex()].setText(w1);
						mQuestionWordView[mSelectedList.get(i)
								.getQuestionIndex()]
								.setBackgroundResource(R.drawable.content_text_bg);
						mSelectedList.remove(i);
						break;
					}
				}
				Logs.i("QITF", "提示文字索引位置：" + removeIndex);
				if (removeIndex >= 0) {
					String w3 = Character.toString(mAnswer.charAt(removeIndex));
					Logs.i("QITF", "提示文字：" + w3);
					// Looks for a candidate button showing the needed character that no selection
					// points at, then places it in the chosen slot. Gold is charged and the count
					// advanced only when such a button is found; otherwise the method ends without
					// a message.
					for (int j = 0; j < mQuestionWordView.length; j++) {
						String w4 = (String) mQuestionWordView[j].getText();
						if (w3.equals(w4)) {
							boolean answer = true;
							for (int k = 0; k < mSelectedList.size(); k++) {
								Word w = mSelectedList.get(k);
								if (w != null
										&& w.getQuestionIndex() == j) {
									answer = false;
									break;
								}
							}
							if (answer) {
								Word w = new Word();
								w.setQuestionIndex(j);
								w.setAnswerIndex(removeIndex);
								w.setWord(w3);
								mSelectedList.put(removeIndex, w);
								mAnswerWordView[removeIndex].setText(w3);
								mQuestionWordView[j]
										.setBackgroundResource(R.drawable.content_text_bg2);
								mQuestionWordView[j].setText("");
								Logs.i("QITF", "当前金币：" + mGamePrice + "  减去："
										+ HELP_WORD_GOLD);
								mGamePrice -= HELP_WORD_GOLD;
								saveGamePrice();
								mHelpCount++;
								// The hinted character may fill the last slot, so the answer is
								// checked right away.
								if (doCheckAnswer())
									mContentAnswerSuccessLayout
											.setVisibility(View.VISIBLE);
								return;
							}
						}

					}

				}
			} else {
				Toast.makeText(this, R.string.msg_help_lack, 500)
						.show();
			}
		}
	}

	// 清除错误文字
	private void doDeleteErrorWord() {
		if (mGamePrice < REMOVE_WORD_GOLD) {
			Toast.makeText(this, R.string.msg_gold_lack, 500)
					.show();// 检测金币够不够
		} else {
			List<Integer> tmpList = new ArrayList<Integer>();
			List<Integer> list = new ArrayList<Integer>();

			// For each answer character, reserves the first candidate button showing it that is
			// not reserved yet, so a character that appears twice in the answer reserves two
			// buttons.
			for (char d : mAnswer.toCharArray()) {
				String ts = Character.toString(d);
				for (int i = 0; i < mQuestionWordView.length; i++) {
					String t = (String) mQuestionWordView[i].getText();
					if (ts.equals(t)) {
						if (!inList(list, i)) {
							list.add(i);
							break;
						}
					}
				}
			}

			// 已选中的文字可能不连续，按实际选中项遍历
			for (Word selected : mSelectedList.values()) {
				// Buttons used by current selections show blank text, so the loop above cannot
				// match them; they are reserved here instead.
				int index = selected.getQuestionIndex();
				if (!inList(list, index)) {
					list.add(index);
				}
			}
			// Any button that is neither reserved nor already deleted is a wrong candidate. One of
			// them is chosen at random, blanked and recorded, costing 5 gold; when none remain, no
			// gold is taken.
			for (int i = 0; i < mQuestionWordView.length; i++) {
				if (!inList(list, i) && !inList(mDeleteWordList, i))
					tmpList.add(i);
			}
			Logs.i("QITF", Arrays.toString(tmpList.toArray()));
			if (tmpList.size() > 0) {
				Random rdm = new Random(System.currentTimeMillis());
				// The absolute value of the random int modulo the list size gives the pick; e.g. 7
				// candidates and a draw of -30 gives 30 % 7 = 2.
				int intRd = Math.abs(rdm.nextInt()) % tmpList.size();
				mQuestionWordView[tmpList.get(intRd)].setText("");
				mQuestionWordView[tmpList.get(intRd)]
						.setBackgroundResource(R.drawable.content_text_bg2);
				mDeleteWordList.add(tmpList.get(intRd));
				mGamePrice -= REMOVE_WORD_GOLD;
				saveGamePrice();
			} else {
				Logs.i("QITF", "没有东西可以删");
			}
		}

	}

	/**
	 * Linear membership test over lists of candidate indices, which here lie in 0 to 23.
	 */
	private boolean inList(List<Integer> list, int number) {
		for (int i : list) {
			if (i == number)
				return true;
		}
		return false;
	}

	// 保存金币，并显示到界面上
	private void saveGamePrice() {
		// Gold changes after loading are followed by this call, so the stored value and the
		// on-screen count stay equal.
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putInt("game_price", mGamePrice).commit();
		mGameGold.setText("" + mGamePrice);
	}

	// 保存当前进行到第几首，并记录最大的
	private void saveReaderIndex() {
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putInt("game_reader_index", mReaderIndex).commit();
		// max_reader_index only grows: moving from level 9 to 10 with a max of 9 stores 10, and
		// later replaying level 4 leaves it at 10.
		if (mMaxReaderIndex < mReaderIndex) {
			mMaxReaderIndex = mReaderIndex;
			PreferenceManager.getDefaultSharedPreferences(this).edit()
					.putInt("max_reader_index", mMaxReaderIndex).commit();
		}

	}

	private MediaPlayer mGoldMusic; // 获取金币音乐
	private MediaPlayer mClickMusic; // 点击音效

	private void playGoldMusic() {
		// Created and prepared once on first use, then reused for later plays.
		if (mGoldMusic == null) {
			AssetFileDescriptor fd = null;
			try {
				fd = getAssets().openFd("gold.mp3");
				mGoldMusic = new MediaPlayer();
				mGoldMusic.reset(); // 把各项参数恢复到初始状态
				mGoldMusic.setDataSource(fd.getFileDescriptor(),
						fd.getStartOffset(), fd.getLength());
				mGoldMusic.prepare(); // 进行缓冲
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fd != null) {
					try {
						fd.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		mGoldMusic.start();
	}

	private void playClickMusic() {
		// Same lazy setup as the gold sound; every candidate and slot tap goes through here.
		if (mClickMusic == null) {
			AssetFileDescriptor fd = null;
			try {
				fd = getAssets().openFd("click.mp3");
				mClickMusic = new MediaPlayer();
				mClickMusic.reset(); // 把各项参数恢复到初始状态
				mClickMusic.setDataSource(fd.getFileDescriptor(),
						fd.getStartOffset(), fd.getLength());
				mClickMusic.prepare(); // 进行缓冲
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fd != null) {
					try {
						fd.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		mClickMusic.start();
	}
	
	//截图
		private byte[] takeScreenshot(Activity context) {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			View view = context.getWindow().getDecorView();
			Display display = context.getWindowManager().getDefaultDisplay();
			// The decor view is laid out to the display size and its drawing cache copied into a
			// bitmap, which is compressed as JPEG at quality 100; the bytes go to the share call.
			view.layout(0, 0, display.getWidth(), display.getHeight());
			view.setDrawingCacheEnabled(true);
			Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
			try {
				byteArrayOutputStream.flush();
				byteArrayOutputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return byteArrayOutputStream.toByteArray();
		}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When MOQManager.inspect() is true, the back key is consumed on key down and the key-up
		// result comes from MOQManager.onBackPress; otherwise the platform handles it, which leads
		// to onBackPressed.
		return keyCode == KeyEvent.KEYCODE_BACK && MOQManager.inspect() ? true
				: super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_BACK && MOQManager.inspect() ? MOQManager
				.onBackPress() : super.onKeyUp(keyCode, event);
	}
	/**
	 * Single dispatcher for the buttons and panels registered in doInitView, chosen by view id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.but_info:
				singeLayout.setVisibility(View.VISIBLE);			
				break;
			case R.id.content_but_hint:
				mContentAnswerHintLayout.setVisibility(View.VISIBLE);
				break;				
			case R.id.but_fx:
				// Sharing sends a screenshot of the current screen together with a fixed message.
				byte[] bitmapByte = takeScreenshot(MainActivity.this);
				UMServiceFactory.shareTo(
						MainActivity.this,
						"#疯狂猜情歌#我正在玩疯狂猜情歌这款手机游戏，超好玩的，现在卡住了，你帮我猜猜这是哪首情歌，下载地址: http://share.example/game",
						bitmapByte);
				break;
			case R.id.content_answer_delete_no:// 取消清除错误文字操作
				mContentAnswerDeleteLayout.setVisibility(View.GONE);
				break;
			case R.id.but_appshow:
				adsdk.showRecommendApps(MainActivity.this);
				break;
			case R.id.content_btn_delete:// 清除错误文字
				mContentAnswerDeleteLayout.setVisibility(View.VISIBLE);
				break;
			case R.id.content_answer_success_share:
				bitmapByte = takeScreenshot(MainActivity.this);
				UMServiceFactory.shareTo(
						MainActivity.this,
						"#疯狂猜情歌#我正在玩这个手机疯狂猜情歌游戏，帮我重新温故了无数经典情歌，推荐你也来玩玩，下载地址：http://share.example/game ",
						bitmapByte);
				break;
			case R.id.endfx: // 通关界面中的分享
				bitmapByte = takeScreenshot(MainActivity.this);
				UMServiceFactory.shareTo(
						MainActivity.this,
						"#疯狂猜情歌#我正在玩这个手机疯狂猜情歌游戏，帮我重新温故了无数经典情歌，推荐你也来玩玩，下载地址：http://share.example/game ",
						bitmapByte);
				break;
			case R.id.content_answer_success_next:// 进行下一首
				// The current clip is stopped before doReadNext loads the next level and starts
				// its question clip.
				mediaPlayer.stop();
				doReadNext();
				isplay=true;
				mContentAnswerSuccessLayout.setVisibility(View.GONE);
				break;
			case R.id.content_answer_hint_yes:// 使用外援
				doGetHelp();
				mContentAnswerHintLayout.setVisibility(View.GONE);
				break;
			case R.id.content_answer_hint_no:// 取消使用外援
				mContentAnswerHintLayout.setVisibility(View.GONE);
				break;
			case R.id.content_answer_delete_yes:// 执行清除错误文字
				doDeleteErrorWord();
				mContentAnswerDeleteLayout.setVisibility(View.GONE);
				break;
			case R.id.content_answer_tishi_yes:// 执行提示
				// The singer hint needs more than 4 gold, i.e. at least 5, and costs 5; it shows
				// the third field of the current line.
				if (mGamePrice > 4) {
					singeLayout.setVisibility(View.GONE);
					infolayout.setVisibility(View.VISIBLE);
					singeinfo.setText("歌手:"+arr[2]);
					mGamePrice = mGamePrice - 5;
					mGameGold.setText(mGamePrice + "");
					saveGamePrice();
				} else {
					Toast.makeText(MainActivity.this, "金币不足", 100)
							.show();
				}
				break;
			// There is no break here: cancelling the singer info falls through and also hides the
			// hint prompt.
			case R.id.quxiao:
				infolayout.setVisibility(View.GONE);
			case R.id.content_answer_tishi_no:
				singeLayout.setVisibility(View.GONE);	
				break;
			case R.id.answer_back:// 返回主界面
				// Opens the level screen; a chosen level comes back through onNewIntent.
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, ControlActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.out_to_right,
						R.anim.in_from_left);
				break;

			}
		}
	};

	
}
