/*
 * Runs the game's main state. It owns the scenes, a four-slot scene stack, the per-frame touch,
 * gesture and back-key state, the frame-rate measurement, and save and settings persistence. Input
 * arrives as pending values through handleTouch, setGesture and backKeyDown. update latches these
 * once per frame, runs the current scene and then calls render. pushScene and popScene switch the
 * current scene while keeping earlier ones on the stack. Ads, notifications, Facebook and toasts
 * are forwarded to the activity, which must be a MyActivity.
 */
package jp.co.welrenix.tokerukana;

import android.annotation.SuppressLint;
import android.os.SystemClock;

import java.math.BigInteger;

import jp.co.welrenix.core.App;
import jp.co.welrenix.core.AppUtils;
import jp.co.welrenix.engine.core.BaseGame;
import jp.co.welrenix.core.Graphics;
import jp.co.welrenix.core.SoundManager;
import jp.co.welrenix.core.Texture;
import jp.co.welrenix.storage.SaveData;
import jp.co.welrenix.launch.GameHost;
import jp.co.welrenix.tokerukana.board.BoardRenderer;
import jp.co.welrenix.tokerukana.board.LevelConfig;

/**
 * ゲームのメインインスタンス
 */
public class GameState extends BaseGame {
	public BattleScene titleScene;
	public GameScene saveState;
	public MainMenuScene menuScene;
	public BonusScene tutorialScene;
	public MessageDialog messageDialog;
	public FriendListScene friendListScene;
	/**
	 * Up to five textures; release deletes each non-null one and clears its slot.
	 */
	public Texture[] pointerPool = new Texture[5];
	public Texture[] inputPool = new Texture[0];
	public GameFlowState gameFlow;
	public BoardRenderer boardRenderer;
	
	/**
	 * Set when save.dat opens but fails its checksum; nothing here clears it again.
	 */
	boolean loadFailed;
	/**
	 * Latest scaled position written by handleTouch; update copies it into x and y once per frame.
	 */
	int touchX;
	int touchY;
	/**
	 * Position seen by the current frame; prevX and prevY hold the previous frame's value.
	 */
	int x;
	int y;
	/**
	 * Where the current touch started, set on the frame the touch began.
	 */
	int fixedX;
	int fixedY;
	int prevX;
	int prevY;
	/**
	 * Pending edge flags that handleTouch sets and the next update consumes.
	 */
	boolean touchDown;
	boolean touchUp;
	/**
	 * swiping is true only on the frame a touch began, swiped from that frame until release, and
	 * swipeEnded only on the release frame.
	 */
	boolean swiping;
	boolean swiped;
	boolean swipeEnded;
	/**
	 * backPressed is what scenes read for one frame; backKeyDown is the pending value that
	 * StartGuard sets.
	 */
	boolean backPressed;
	boolean backKeyDown;
	
	int frameCount = 0;
	public double fps = 0;
	double lastFpsTime = 0;
	Gesture lastGesture;
	Gesture gesture = Gesture.NO_GESTURE;
	boolean paused = false;
	
	/**
	 * Parallel stacks: slot i of sceneIdStack and sceneStack describe the same saved scene, and
	 * stackSize counts filled slots from 0 to 4.
	 */
	int[] sceneIdStack;
	BillingBase[] sceneStack;
	int sceneId; // 現在のシーンID
	int stackSize; // スタックサイズ
	BillingBase scene;
	
	public int previousSceneId(){ 
		// sceneIdAt(1) reads the slot filled by the latest push, which holds the scene that was
		// current before it.
		return sceneIdAt(1); // 1個前のシーンIDを取得する
	}
		
	public BillingBase currentScene() {
		return scene; // 現在のシーン取得
	}
		
	public BillingBase previousScene() {
		return sceneAt(1); // 一個前の画面取得
	}
	/**
	 * Starts with an empty stack and no current scene (id -1), and creates each scene object once;
	 * later transitions reuse these instances.
	 */
	GameState() {
		sceneIdStack = new int[4]; // シーンIDのスタック 
		sceneStack = new BillingBase[4];
		sceneId = -1; // 不正なシーンIDで項目クリア
		scene = null; // 現在のシーンクリア
		stackSize = 0; // スタックサイズ

		gameFlow = new GameFlowState();
		titleScene = new BattleScene();
		saveState = new GameScene();
		menuScene = new MainMenuScene();
		tutorialScene = new BonusScene();
		messageDialog = new MessageDialog();
		friendListScene = new FriendListScene();
		
		for (int i = 0; i < inputPool.length; i++) {
			inputPool[i] = new Texture();
		}
	}

	/**
	 * FPSの計測
	 */
	void updateFps() {
		// Frames are counted until at least 1000 ms have passed and then averaged over the real
		// elapsed span: 31 frames in 1033 ms give 31 / 1033 * 1000 ≈ 30.0 fps, and the count
		// restarts.
		double aktTime = SystemClock.elapsedRealtime();
		frameCount++;
		if (aktTime >= lastFpsTime + 1000.0) {
			fps = (frameCount) / ((aktTime - lastFpsTime)) * 1000.0;
			lastFpsTime = aktTime;
			frameCount = 0;
		}
	}

	/**
	 * Like the other forwarding methods here, this assumes App's activity is a MyActivity.
	 */
	public void showBanner() {
		((MyActivity) App.getInstance().getActivity()).showBanner();
	}

	public void hideBanner() {
		((MyActivity) App.getInstance().getActivity()).hideBanner();
	}

	public boolean isBannerShown() {
		return ((MyActivity) App.getInstance().getActivity()).isBannerShown();
	}

	public void showAd() {
		((MyActivity) App.getInstance().getActivity()).loadAd();
	}

	public void cancelNotifications() {
		((MyActivity) App.getInstance().getActivity()).cancelNotifications();
	}

	public void loginFacebook() {
		((MyActivity) App.getInstance().getActivity()).loginFacebook();
	}

	public void logoutFacebook() {
		((MyActivity) App.getInstance().getActivity()).logoutFacebook();
	}

	public boolean isSessionOpen() {
		return ((MyActivity) App.getInstance().getActivity()).sessionOpen;
	}

	public void showRanking() {
		((MyActivity) App.getInstance().getActivity()).fetchFriends();
	}

	public void showLoading() {
		((MyActivity) App.getInstance().getActivity()).showLoading();
	}

	public void onStart() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}
	
	public void showMessage(String msg) {
		((MyActivity) App.getInstance().getActivity()).showToast(msg);
	}

	public void postFeed(String action, String params, String need) {
		((MyActivity) App.getInstance().getActivity()).postFeed(action, params, need);
	}

	public void sendInvite(String fid, boolean toFriend) {
		((MyActivity) App.getInstance().getActivity()).sendInvite(fid, toFriend);
	}

	/**
	 * ジェスチャー入力
	 */
	public void setGesture(Gesture g) {
		gesture = g;
	}

	/**
	 * データのロード (0: save.dat, 1: settings.dat)
	 */
	int loadData(int flag) {
		// Returns 1 when the file opened, even if its checksum failed, and -1 only when save.dat
		// could not be opened; the settings branch never changes the result.
		int ret = 1;
		
		SaveData file = new SaveData();
		
		if (flag == 0) {
			if (file.load("save.dat")) { // セーブデータのロード
				file.beginDefaultChecksum(); // チェックサムのチェック開始
				
				if (file.verifyChecksum()) { // チェックサムは通ったか
					// Only format version 0 is read; any other version leaves every field
					// unchanged.
					int version = file.readInt();
					if (version == 0) {
						saveState.playerId = new BigInteger(file.readString());
						saveState.selectedIcon = file.readInt();
						saveState.boardData = file.readString();
						saveState.clearRate = file.readFloat();
						saveState.dayOffset = file.readInt();
						try {
							// deadline is stored as text; text that does not parse becomes -1.
							saveState.deadline = Long.parseLong(file.readString());
						} catch (Exception e) {
							saveState.deadline = -1;
						}
						saveState.clickCtr = file.readInt();
						saveState.answerText = file.readString();
						saveState.answerCnt = file.readInt();
						saveState.titleAds = file.readInt();
						saveState.inGameAds = file.readInt();
						saveState.retryCount = file.readInt();
						saveState.facebookId = file.readString();
						saveState.firstName = file.readString();
						// The language int is always in the file. When dayOffset is not positive,
						// the int is read and discarded so that later fields stay aligned, and
						// puzzleLang is forced to 0.
						if (saveState.dayOffset > 0) {
							saveState.puzzleLang = file.readInt();
						} else {
							saveState.puzzleLang = 0;
							file.readInt();
						}
						saveState.lastName = file.readString();
						saveState.label2 = file.readString();      
						saveState.friendInfo = file.readAll();
					}
				} else {
					// A corrupt save is logged and flagged, but the caller still gets 1.
					GameHost.getInstance().log("LOAD_ERROR");
					loadFailed = true;
				}
				
				file.finish(); // オープン終了
			} else {
				ret = -1;
			}
		} else if (flag == 1) {
			if (file.load("settings.dat")) {
				file.beginDefaultChecksum(); // チェックサムのチェック開始
				if (file.verifyChecksum()) {
					int version = file.readInt();
					if (version == 0) {
						file.beginDefaultChecksum(); // チェックサムのチェック開始
						
						// Order must match saveData(1): the effects-paused flag first, then the
						// notifications flag.
						SoundManager.getInstance().setEffectsPaused(file.readBoolean());
						saveState.notificationsEnabled = file.readBoolean();
					}
				}
				file.finish(); // クローズ
			}
		}

		
		return ret;
	}

	/**
	 * タッチイベントのハンドル
	 */
	public void handleTouch(int type, int ex, int ey, int pointId) {
		// Screen pixels are converted into game coordinates with GameHost before being stored.
		int x = GameHost.scaleX(ex);
		int y = GameHost.scaleY(ey);
		
		// Type 0 is down, 1 is move and 2 is up, as GameSurfaceView sends them; other values
		// change nothing.
		switch (type) {
		case 0:
			touchDown = true;
			touchX = x;
			touchY = y;
			break;
		case 1:
			touchX = x;
			touchY = y;
			break;
		case 2:
			touchUp = true;
			touchX = x;
			touchY = y;
			break;
		}
	}

	/**
	 * 現画面の保存、押された先の画面をスタックの最上部にセットする	
	 */
	public void pushScene(int type, BillingBase nextScene, int state) {
		pushScene(type, nextScene, state, 0);
	}

	/**
	 * 現画面をスタックに積み、指定した画面に切り替える
	 */
	public void pushScene(int type, BillingBase nextScene, int state, int param) {
		GameHost.getInstance();
		// An ad is loaded on every transition while either ad flag is 1 and the network is
		// connected, and the banner is hidden in every case.
		if ((GameHub.getInstance().saveState.titleAds == 1 || GameHub.getInstance().saveState.inGameAds == 1) && AppUtils.isNetworkConnected()) {
			GameHub.getInstance().showAd();
		}
		
		hideBanner();
				
		// スタックが満杯なら古い要素から1つずつずらす
		if (stackSize >= sceneIdStack.length) {
			int i;
			// スタックを1つシフト
			for (i = 0; i < stackSize - 1; i++) {				
				sceneIdStack[i] = sceneIdStack[i + 1];
				sceneStack[i] = sceneStack[i + 1];
			}
			
			// 現在のシーンをスタックの最上部へ格納
			sceneIdStack[i] = sceneId;
			sceneStack[i] = scene;
		} else {
			sceneIdStack[stackSize] = sceneId; // シーンID
			sceneStack[stackSize] = scene; // 画面
			stackSize++;
		}		
		// The new scene becomes current before updateState runs on it.
		sceneId = type; // 新しい画面にセット
		scene = nextScene;

		if (nextScene != null) {
			// 画面の変更
			nextScene.updateState(state, param);
		} else {
			getSceneId();
		}
	}

	public void sendConversion(int id) {
		((MyActivity) App.getInstance().getActivity()).sendConversion(id);
	}

	public void scheduleNotification(int ttl) {
		((MyActivity) App.getInstance().getActivity()).scheduleNotification(ttl);
	}

	/**
	 * 開始
	 */
	public void startNewGame() {
		// After BaseGame's init, registers the five level sounds and then enters the game flow
		// scene with state 99.
		init();
		
		SoundManager.getInstance().setSounds(LevelConfig.soundFlags, 5);

		pushScene(0, gameFlow, 99);
	}

	public void restart() {
		// Rebuilds the sound pool, loads sounds 0 to 4 and re-reads settings.dat; endSession
		// undoes the sound part.
		SoundManager.getInstance().createSoundPool();

		for (int i = 0; i < 5; i++) {
			SoundManager.getInstance().loadSound(i);
		}
		
		loadData(1);
	}

	public void endSession() {
		SoundManager.getInstance().stopAll();
		for (int i = 0; i < 5; i++) {
			SoundManager.getInstance().unloadSound(i);
		}
		
		SoundManager.getInstance().release();
		
		// Settings are written on the way out unless the current scene id is 4.
		if (getSceneId() != 4) {
			saveData(1);
		}
	}

	/**
	 * リソースのリリース（dispose）
	 */
	public void release() {
		// Settings are written before anything else because saveData(1) reads saveState, which is
		// cleared further down.
		if (getSceneId() != 4) {
			saveData(1);
		}
		
		if (boardRenderer != null) {
			boardRenderer.clear();
			boardRenderer = null;
		}
		
		for (int i = 0; i < pointerPool.length; i++) {
			if (pointerPool[i] != null) {
				pointerPool[i].deleteTexture();
				pointerPool[i] = null;
			}
		}

		for (int i = 0; i < inputPool.length; i++) {
			if (inputPool[i] != null) {
				inputPool[i].deleteTexture();
				inputPool[i] = null;
			}
		}
		
		if (saveState != null) {
			saveState.reset();
			saveState = null;
		}
		
		if (menuScene != null) {
			menuScene.reset();
			menuScene = null;
		}
		
		if (messageDialog != null) {
			messageDialog.onDispose();
			messageDialog = null;
		}
		
		if (titleScene != null) {
			titleScene = null;
		}
		
		if (tutorialScene != null) {
			tutorialScene.reset();
			tutorialScene = null;
		}
	}

	/**
	 * 入力の更新と現在のシーンの更新
	 */
	@SuppressLint("WrongCall")
	public void update() {
		updateFps(); // FPSのアップデート

		// The previous position is kept before the new pending one is latched, so scenes can
		// measure movement per frame.
		prevX = x;
		prevY = y;
		x = touchX;
		y = touchY;
		lastGesture = gesture;

		// A tap whose down and up both arrived since the last frame is pressed now and released on the next.
		if (touchDown) {
			touchDown = false;
			swipeEnded = false;
			swiped = true;
			swiping = true;
			// Fixed and previous positions both jump to the touch point, so the first frame of a
			// touch shows zero movement.
			fixedX = prevX = x;
			fixedY = prevY = y;
		} else if (touchUp) { // タッチアップされたらスワイプ終了させる
			touchUp = false;
			swipeEnded = true;
			swiped = false;
			swiping = false;
		} else {
			// Between events only the one-frame flags drop; swiped keeps its value, so a held
			// touch keeps isTouching true.
			swipeEnded = false;
			swiping = false;
		}
		
		// The gesture just copied into lastGesture is cleared, so it is reported for exactly one
		// frame.
		if (gesture != Gesture.NO_GESTURE) {
			gesture = Gesture.NO_GESTURE;
		}
		
		// The back key works the same way: it is visible for one frame, then the pending value is
		// cleared.
		backPressed = backKeyDown;
		backKeyDown = false;
		
		// The current scene's onReset runs each frame after input is latched; render then calls
		// its onStop.
		if (currentScene() != null) {
			currentScene().onReset();
		} else {
			getSceneId();
		}

		render();
	}

	/**
	 * 描画
	 */
	@SuppressLint("WrongCall")
	public void render() {
		Graphics.getInstance().beginFrame(); 
		Graphics.getInstance().endFrame();
			
		if (currentScene() != null) {
			currentScene().onStop();
		} else {
			getSceneId();
		}
			
		Graphics.getInstance().batch.finish();			
	}

	/**
	 * xのgetter
	 */
	public int getX() { 
		return x; // x座標getter
	}

	/**
	 * yのgetter
	 */
	public int getY() {
		return y; // y座標getter
	}

	/**
	 * スワイプ開始時のxの取得
	 */
	public int getFixedX() {
		return fixedX;
	}

	/**
	 * スワイプ開始時のyの取得
	 */
	public int getFixedY() {
		return fixedY;
	}

	/**
	 * このフレームでタッチが開始されたかどうか
	 */
	public boolean isTouchBegan() {
		return swiping;
	}

	/**
	 * タッチ中かどうか (開始から離すまで)
	 */
	public boolean isTouching() {
		return swiped;
	}

	/**
	 * スワイプを離したかどうか
	 */
	public boolean isReleased() {
		return swipeEnded;
	}

	/**
	 * 戻るキーが押されたかどうか
	 */
	public boolean isBackPressed() {
		return backPressed;
	}

	/**
	 * ジェスチャーのgetter
	 */
	public Gesture getLastGesture() {
		return lastGesture; // 最後に保存されたジェスチャー
	}

	/**
	 * ゲームのロード
	 */
	int loadGame() {
		return loadData(0);
	}

	/**
	 * ゲームのセーブ
	 */
	public void saveGame() {
		saveData(0);
	}

	/**
	 * Does nothing on an empty stack; otherwise it restores the most recently pushed id and scene.
	 * Entries dropped by a full-stack push cannot come back.
	 */
	public void popScene() {
		if (stackSize > 0) {			
			stackSize--; // スタックを1つ戻す
			sceneId = sceneIdStack[stackSize]; // 1個前のシーンIDを復元			
			scene = sceneStack[stackSize]; // 1個前のシーンを復元
		}
	}

	/**
	 * シーンIDのgetter
	 */
	public int getSceneId() {
		return sceneId;
	}

	/**
	 * データのセーブ (0: save.dat, 1: settings.dat)
	 */
	public void saveData(int flag) {

		SaveData file2 = new SaveData();
		// Writes version 0 and then the fields in the exact order loadData(0) reads them; changing
		// one side alone misaligns every later field.
		if (flag == 0) {
			// Nothing is written if the file cannot be opened for writing.
			if (file2.startWriting("save.dat")) {
				file2.beginDefaultChecksum();
				file2.writeInt(0);
				file2.writeString(saveState.playerId.toString());
				file2.writeInt(saveState.selectedIcon);
				file2.writeString(saveState.boardData);
				file2.writeFloat(saveState.clearRate);
				file2.writeInt(saveState.dayOffset);
				// deadline goes out as text, matching the parse in loadData.
				file2.writeString(String.valueOf(saveState.deadline));
				file2.writeInt(saveState.clickCtr);
				file2.writeString(saveState.answerText);
				file2.writeInt(saveState.answerCnt);
				file2.writeInt(saveState.titleAds);
				file2.writeInt(saveState.inGameAds);
				file2.writeInt(saveState.retryCount);
				file2.writeString(saveState.facebookId);
				file2.writeString(saveState.firstName);
				file2.writeInt(saveState.puzzleLang);
				file2.writeString(saveState.lastName);     
				file2.writeString(saveState.label2);     
												
				file2.finish();
			}
		} else if (flag == 1) {
			if (file2.startWriting("settings.dat")) {
				file2.beginDefaultChecksum();
				file2.writeInt(0);
				file2.writeBoolean(SoundManager.getInstance().isEffectsPaused());
				file2.writeBoolean(saveState.notificationsEnabled);
				file2.finish();
			}
		}
	}

	/**
	 * 指定した数だけ前のシーンID（無ければ-1）
	 */
	public int sceneIdAt(int skips) {
		// With stackSize 3, skips 1 reads slot 2, skips 3 reads slot 0, and skips 4 returns -1.
		if (stackSize - skips >= 0) {
			return sceneIdStack[stackSize - skips];
		} else {
			return -1;
		}
	}

	/**
	 * スタックがあれば指定した数だけ前のシーンを、無ければnullを取得する
	 */
	public BillingBase sceneAt(int skips) {
		// Only emptiness is checked, so skips must lie between 1 and stackSize to reach a pushed
		// slot.
		if (stackSize > 0) {
			return sceneStack[stackSize - skips];
		} else {
			return null;
		}
	}
}
