/*
 * Runs an animated screen whose state lives in frame counters: onReset advances them and reads
 * panel taps, onStop draws everything from their values, and updateState rebuilds the layout,
 * board and buttons and zeroes them. Each counter climbs by one per onReset call and then holds at
 * its step count, and a full counter sets a phase flag that lets the next counter start. Tapping
 * button 11 starts the exit chain (timer3, then timer7, timer8 and timer9), which ends by pushing
 * scene 2. onStop reads fields that only updateState sets, so updateState must run before the
 * first draw.
 */
package jp.co.welrenix.tokerukana;

import java.math.BigInteger;

import jp.co.welrenix.core.AppUtils;
import jp.co.welrenix.core.Graphics;
import jp.co.welrenix.core.StringUtils;
import jp.co.welrenix.core.Texture;
import jp.co.welrenix.launch.GameHost;
import jp.co.welrenix.tokerukana.core.Layout;
import jp.co.welrenix.tokerukana.board.Board;
import jp.co.welrenix.tokerukana.board.BoardFactory;
import jp.co.welrenix.tokerukana.board.BoardRenderer;
import jp.co.welrenix.tokerukana.board.SegmentedBar;
import jp.co.welrenix.tokerukana.core.Localizer;
import jp.co.welrenix.tokerukana.core.StringKey;
import jp.co.welrenix.tokerukana.core.VoiceLine;
import jp.co.welrenix.tokerukana.easing.Easing;
import jp.co.welrenix.tokerukana.quote.ButtonPanel;

public class BattleScene extends BillingBase {
	/**
	 * Read once when the class loads, and every step count below is derived from it.
	 */
	static final int frameRate = AppConfig.getInstance().frameRate;
	/**
	 * The division is on ints before the float conversion, so an odd frameRate of 45 gives 22
	 * steps, not 22.5.
	 */
	static final float fadeInSteps = frameRate / 2;
	static final float slideSteps = frameRate;
	static final float fadeOutSteps = frameRate / 2;
	static final float blinkSteps = frameRate / 2;
	static final float flashSteps = frameRate / 2;
	static final float pulseSteps = frameRate / 2;
	/**
	 * Integer division comes first, so a frameRate of 50 gives 50 / 3 = 16, times 2 = 32 steps.
	 */
	static final float scrollSteps = frameRate / 3 * 2;
	static final float zoomSteps = frameRate / 2;
	static final float bonusSteps = frameRate / 2;
	float iconX;
	float iconY;

	float labelX;
	float labelY;

	float scoreX;
	float scoreY;

	float panelBottomY;
	Texture iconImage;
	Texture numberFont;
	Texture scoreFont;
	Texture labelImage;
	Texture timeLabelText;

	float bgHeight;
	float bgWidth;
	float bgLeft;
	float bgTop;
	/**
	 * Recreated by each updateState, which releases the previous board first.
	 */
	Board board = null;
	BoardRenderer background = null;
	ButtonPanel buttonPanel = null;
	SegmentedBar countdownSprite = null;
	SegmentedBar leftWheel = null;
	SegmentedBar bottomBar = null;
	SegmentedBar facebookButton = null;

	/**
	 * -1 until a tap on button 11 stores its id.
	 */
	int lastButton = -1;
	/**
	 * From their use in onStop: timer1 fades the cover, timer2 slides the panel and scales the
	 * board, timer3 runs the exit, timer4 opens the band, timer5 fades in the icon and counts the
	 * score, timer6 pulses glyph 80, timer7 scrolls the board back, timer8 brings in the side bars
	 * and timer9 fades in glyph 11.
	 */
	int timer1 = 0;
	int timer2 = 0;
	int timer3 = 0;
	int timer4 = 0;
	boolean started = false;
	int timer5 = 0;
	boolean phase1Done = false;
	int timer6 = 0;
	boolean phase2Done = false;
	int timer7 = 0;
	boolean phase3Done = false;
	int timer8 = 0;
	boolean phase4Done = false;
	int timer9 = 0;
	boolean phase5Done = false;
	boolean phase6Done = false;
	/**
	 * updateState does not clear this flag; it picks the four-argument pushScene and makes onStop
	 * draw bottomBar.
	 */
	boolean ready = false;

	BattleScene() {

	}

	/**
	 * Per-frame step: timer1 and timer2 start at once, timer4 waits for timer1, timer5 waits for
	 * timer2, and timer6 waits for timer5.
	 */
	@Override
	void onReset() {
		// each timer counts up by one per call and stops at its step count
		timer1 = timer1++ == (int) fadeInSteps ? (int) fadeInSteps : timer1;
		timer2 = timer2++ == (int) slideSteps ? (int) slideSteps : timer2;
		// Comparing the int counter with the float is exact because every step count is a whole
		// number.
		if (timer1 == fadeInSteps) {
			phase1Done = true;
		}
		if (timer2 == slideSteps) {
			phase2Done = true;
		}
		if (phase1Done) {
			timer4 = timer4++ == (int) blinkSteps ? (int) blinkSteps : timer4;
		}
		if (phase2Done) {
			timer5 = timer5++ == (int) flashSteps ? (int) flashSteps : timer5;
		}
		// This block runs on every call after timer5 fills, not only once.
		if (timer5 == flashSteps) {
			enableButtons();
			phase3Done = true;
			
			// The banner is only touched when titleAds is 1: shown before the start tap, hidden
			// after it.
			if(GameHub.getInstance().saveState.titleAds == 1){
				if (!started) {
					GameHub.getInstance().showBanner();
				} else {
					GameHub.getInstance().hideBanner();
				}
			}
		}

		// This runs after enableButtons above in the same call, so once started the panel stays
		// disabled even though enableButtons keeps being called.
		if (started) {
			timer3 = timer3++ == (int) fadeOutSteps ? (int) fadeOutSteps : timer3;
			buttonPanel.disableAll();
		}

		
		if (phase3Done) {
			timer6 = timer6++ == (int) pulseSteps ? (int) pulseSteps : timer6;
		}

		// The exit chain runs timer3, then timer7, then timer8, then timer9, each waiting for the
		// one before to fill.
		if (timer3 == fadeOutSteps) {
			phase4Done = true;
		}

		if (phase4Done) {
			timer7 = timer7++ == (int) scrollSteps ? (int) scrollSteps : timer7;
		}

		if (timer7 == scrollSteps) {
			phase5Done = true;
		}

		if (phase5Done) {
			timer8 = timer8++ == (int) zoomSteps ? (int) zoomSteps : timer8;
		}

		if (timer8 == zoomSteps) {
			phase6Done = true;
		}

		if (phase6Done) {
			timer9 = timer9++ == (int) bonusSteps ? (int) bonusSteps : timer9;
		}
		
		// The condition stays true once timer9 holds at bonusSteps, so this push repeats on each
		// later call.
		if (phase6Done && timer9 == bonusSteps) {
			if(!ready){
				GameHub.getInstance().pushScene(2, GameHub.getInstance().saveState, 0);
			}else{
				GameHub.getInstance().pushScene(2, GameHub.getInstance().saveState, 0, 1);
			}
		}
		
		int buttonId = buttonPanel.findTappedId();

		// Taps are acted on only before the start tap; afterwards findTappedId is still read but
		// ignored.
		if (!started) {
			// Id 11 is buttonC, the full-width button.
			if (buttonId == 11) {
				started = true;
				lastButton = buttonId;
				buttonPanel.disableAll();
				GameHub.getInstance().cancelNotifications();
			}

			// Id 12 is buttonA.
			if (buttonId == 12) {
				GameHub.getInstance().pushScene(3, GameHub.getInstance().menuScene, 0);
				buttonPanel.disableAll();
	
			}
			
			// Id 13 is the bonus button built when no session is open.
			if (buttonId == 13) {
				GameHub.getInstance().pushScene(5, GameHub.getInstance().messageDialog, 70);			
			}
			
			// Id 14 is the bonus button built when a session is open.
			if (buttonId == 14) {
				if(!AppUtils.isNetworkConnected()){	
					// %03d pads the number to three digits, so the suffix reads "(ERN032)".
					String message = StringUtils.format("%s (%s%03d)", Localizer.getInstance().getString(VoiceLine._sv_line0, StringKey._e_conNet), "ERN", 32);
					GameHost.getInstance().showMessage(message);	
				}else{
					GameHub.getInstance().pushScene(0, GameHub.getInstance().gameFlow, 50);		
				}
			}
		}
	}
	
	@Override
	void updateState(int newState, int oldState) {
		super.updateState(newState, oldState);
		// Zeroes every counter and phase flag so the animation replays from the start.
		this.timer1 = 0;
		this.timer2 = 0;
		this.timer3 = 0;
		this.timer4 = 0;
		this.timer5 = 0;
		this.timer6 = 0;
		this.timer7 = 0;
		this.timer8 = 0;
		this.timer9 = 0;
		this.started = false;
		this.phase1Done = false;
		this.phase2Done = false;
		this.phase3Done = false;
		this.phase4Done = false;
		this.phase5Done = false;
		this.phase6Done = false;
		this.lastButton = -1;
		
		// The answer text is read before saveState.reset and written back after, so it outlives
		// the reset when entering state 0.
		if(newState == 0 && GameHub.getInstance().saveState.answerText != null){
			String answer = String.format("%s", GameHub.getInstance().saveState.answerText);
			GameHub.getInstance().saveState.reset();
			GameHub.getInstance().saveState.answerText = answer;
		}
		
		// The shared renderer is fetched once and kept.
		if(this.background == null){
			this.background = GameHub.getInstance().boardRenderer;
		}
		
		this.labelImage = this.background.getImage(this.background.getIndex());
		this.iconImage = this.labelImage;
				 
		// Width, height, left and top come from the Layout fields as written, including bgHeight
		// from gridWidth.
		this.bgWidth = Layout.getInstance().cellSize;
		this.bgHeight = Layout.getInstance().gridWidth;
		this.bgLeft = Layout.getInstance().offsetX;
		// The board sits 20 above rowHeight.
		this.bgTop = Layout.getInstance().rowHeight - 20.0F;

		// Releases the old board's links before it is replaced.
		if (board != null) {
			board.releaseLinks();
			board = null;
		}

		board = BoardFactory.createBoard();
		// Centres a 420-wide panel: a width of 720 gives (720 - 420) / 2 = 150.
		float panelLeft = (GameHub.getInstance().getWidth() - 420) / 2.0F;
		float panelTop = bgTop + bgHeight + 15.0F;
						
		// Centres glyph 7 horizontally using getGlyphHeight as its horizontal size, and places it
		// 15 above the board using getGlyphWidth.
		iconX = (GameHub.getInstance().getWidth() / 2 - this.iconImage.getGlyphHeight(7) / 2.0F);		
		iconY = bgTop - this.iconImage.getGlyphWidth(7) - 15.0F;
		
		labelX = (GameHub.getInstance().getWidth() / 2 - this.labelImage.getGlyphHeight(35) / 2.0F);
		// Places the label 70% of the way down the board, offset by half of 70% of glyph 67's
		// getGlyphWidth plus 7.5.
		labelY = bgTop + bgHeight*0.7f + this.labelImage.getGlyphWidth(67)*0.7f/2 + 7.5f;
		// panelBottomY is 57 below the label's glyph 35 extent; scoreY and the band in onStop hang
		// from it.
		panelBottomY = labelY + this.labelImage.getGlyphWidth(35) + 7 + 50;

		if(this.numberFont == null){
			this.numberFont = this.labelImage;
		}
		
			
		if(this.timeLabelText == null){
			this.timeLabelText = new Texture();
		}
		
		// The time label is rebuilt from the localized string at size 20 on every updateState.
		this.timeLabelText.loadSystemFont(Localizer.getInstance().getString(VoiceLine._sv_line0, StringKey._s_timeLeft), 20);			
		
		if(this.scoreFont == null){
			this.scoreFont = this.labelImage;
		}
		
		if(this.numberFont == null){
			this.numberFont = this.labelImage;
		}
	
		int target;
		
		// onStop makes the same dayOffset choice of glyph, so the two must stay in step.
		if(GameHub.getInstance().saveState.dayOffset == 1){
			target = 76;
		}
		else{
			target = 33;
		}
			
		scoreX = (GameHub.getInstance().getWidth() / 2 - this.scoreFont.getGlyphHeight(target) / 2.0F);
		// Works out to 38 above panelBottomY.
		scoreY = panelBottomY - 50 + 7 + 5;
		
		if (buttonPanel == null) {
			buttonPanel = new ButtonPanel();
		}

		buttonPanel.reset(panelLeft, panelTop, 1);
		
		float leftWidth = 0;
		
		if(GameHub.getInstance().saveState.dayOffset == 1){
			leftWidth = 420;
		}else{
			// Two half buttons and a 15 gap fill the panel: 202.5 + 15 + 202.5 = 420.
			leftWidth = 420 / 2 - 7.5f;
		}
		
		// buttonC (id 11) spans the full panel width with glyph 30 on top.
		SegmentedBar buttonC = new SegmentedBar(11, 0, 0);
		buttonC.setWidth(420);
		buttonC.setOverlay(this.labelImage, 30);
		buttonC.setBody(this.labelImage, 13);
		buttonC.setLeftSegment(this.labelImage, 12);
		buttonC.setRepeat(this.labelImage, 15);
		buttonC.setRightSegment(this.labelImage, 14);
		buttonC.setSound(3);
		buttonPanel.add(buttonC);
		
		SegmentedBar buttonA = new SegmentedBar(12, 0, 0);
		buttonA.setWidth(leftWidth);
		buttonA.setOverlay(this.labelImage, 31);
		buttonA.setBody(this.labelImage, 13);
		buttonA.setLeftSegment(this.labelImage, 12);
		buttonA.setRepeat(this.labelImage, 15);
		buttonA.setRightSegment(this.labelImage, 14);
		buttonPanel.add(buttonA);
			
		// A bonus button exists only when dayOffset is 0; its id is 13 without an open session and
		// 14 with one, which picks its branch in onReset.
		if(GameHub.getInstance().saveState.dayOffset == 0){
			if(!GameHub.getInstance().isSessionOpen()){
				// Sits 15 right of buttonA's width and 15 below buttonC's height.
				float bonusRight = panelLeft + leftWidth + 15;
				float bonusTop = panelTop + buttonC.getHeight() + 15;
				
				this.facebookButton = new SegmentedBar(13, bonusRight, bonusTop);
				this.facebookButton.setWidth(leftWidth);
				this.facebookButton.setOverlay(this.labelImage, 95);
				this.facebookButton.setBody(this.labelImage, 93);
				this.facebookButton.setLeftSegment(this.labelImage, 94);
				this.facebookButton.setTintColor(84, 126, 204);
				this.facebookButton.setRightSegment(this.labelImage, 94);
				this.facebookButton.setRepeat(this.labelImage, 93);
				this.facebookButton.setFlashColor(104, 146, 224);
				buttonPanel.add(this.facebookButton, true);
			}else{
				float bonusRight = panelLeft + leftWidth + 15;
				float bonusTop = panelTop + buttonC.getHeight() + 15;
				
				this.facebookButton = new SegmentedBar(14, bonusRight, bonusTop);
				this.facebookButton.setWidth(leftWidth);
				this.facebookButton.setOverlay(this.labelImage, 92);
				this.facebookButton.setBody(this.labelImage, 93);
				this.facebookButton.setLeftSegment(this.labelImage, 94);
				this.facebookButton.setTintColor(84, 126, 204);
				this.facebookButton.setRightSegment(this.labelImage, 94);
				this.facebookButton.setRepeat(this.labelImage, 93);
				this.facebookButton.setFlashColor(104, 146, 224);
				buttonPanel.add(this.facebookButton, true);
			}
		}
		
		float offsetY = bgTop - 15.0F - this.iconImage.getGlyphWidth(12) + 20;

		// Created only once, so its position is fixed by the first updateState; later calls only
		// restyle it.
		if (this.leftWheel == null) {
			this.leftWheel = new SegmentedBar(0, bgLeft + bgHeight - (54 * 2) + this.iconImage.getGlyphHeight(67) / 4.0F, offsetY);
			this.leftWheel.setWidth((54 * 2));
		}

		this.leftWheel.setOverlay(this.iconImage, 8);
		this.leftWheel.setBody(this.iconImage, 13);
		this.leftWheel.setRepeat(this.iconImage, 15);
		this.leftWheel.setLeftSegment(this.iconImage, 12);
		this.leftWheel.setRightSegment(this.iconImage, 14);

		if (this.countdownSprite == null) {
			this.countdownSprite = new SegmentedBar(0, bgLeft - this.iconImage.getGlyphHeight(67) / 4.0F, offsetY);
		}

		this.countdownSprite.setWidth((54 * 2));
		this.countdownSprite.setOverlay(this.iconImage, 9);
		this.countdownSprite.setBody(this.iconImage, 13);
		this.countdownSprite.setLeftSegment(this.iconImage, 12);
		this.countdownSprite.setRepeat(this.iconImage, 15);
		this.countdownSprite.setRightSegment(this.iconImage, 14);
		
		if (this.bottomBar == null) {
			// Aligns the bar's right edge with a centred 544-wide strip: width 168 (48 × 3.5) is
			// subtracted from the strip's right edge.
			this.bottomBar = new SegmentedBar(0, (GameHub.getInstance().getWidth() - 544) / 2 + 544 - 168, 0);
		}
		
		// Recomputed each time and raised a further 100 when inGameAds is 1.
		this.bottomBar.y = GameHub.getInstance().getHeight() - this.iconImage.getGlyphWidth(16) - 30 - (GameHub.getInstance().saveState.inGameAds == 1 ? 100 : 0);
		this.bottomBar.setWidth(48 * 3.5f);
		this.bottomBar.setOverlay(this.iconImage, 47);		
		this.bottomBar.setBody(this.iconImage, 13);
		this.bottomBar.setLeftSegment(this.iconImage, 12);
		this.bottomBar.setRepeat(this.iconImage, 15);
		this.bottomBar.setRightSegment(this.iconImage, 14);
		
		// Runs last so the buttons just added stay disabled until timer5 fills.
		this.onSetup();
	}

	@Override
	void onStop() {
		Graphics graphics = Graphics.getInstance();
		graphics.begin();

		graphics.setAlpha(255);
		// Draws the full-screen background with glyph 48 at full alpha.
		graphics.drawImage(this.background.getImage(this.background.getIndex()), 0, 0, GameHub.getInstance().getWidth(), GameHub.getInstance().getHeight(), 48);
		// Fades icon and label in with timer5 and out with timer3.
		graphics.setAlpha((int)((255 * (Easing.quadIn(timer5 / flashSteps) - Easing.quadOut(timer3 / fadeOutSteps)))));
		graphics.drawSprite(this.iconImage, iconX, iconY, 7);
		graphics.drawSprite(this.labelImage, labelX, labelY, 35);
		
		graphics.setAlpha(255);

		// Panel offset grows with timer2 and shrinks with timer3, so the panel is drawn lower by
		// the screen height minus this offset.
		float panelOffsetY = GameHub.getInstance().getHeight() * (Easing.cubicOut(timer2 / slideSteps) - Easing.cubicIn(timer3 / fadeOutSteps));
		this.buttonPanel.draw(0, GameHub.getInstance().getHeight() - panelOffsetY);

		// The board scale changes by up to 0.3 as timer2 and timer7 run.
		float scaleFactor = 1 - 0.3f * (Easing.quadIn((this.timer2 * 1.0f) / slideSteps) - Easing.quadIn(this.timer7 / scrollSteps));
		// Centres the scaled board: bgHeight 400 at scale 0.7 gives (400 - 280) / 2 = 60.
		float cellOffset = (this.bgHeight - this.bgHeight * scaleFactor) / 2;
		float offsetY = this.bgHeight * 0.3f / 2 * (1 - Easing.quadIn(this.timer2 / slideSteps)) - 20 * Easing.quadIn(this.timer7 / scrollSteps);
		this.background.drawBoardFrame(graphics, this.bgHeight, this.bgLeft + cellOffset, this.bgTop - offsetY, scaleFactor);
		this.background.drawBoard(graphics, this.board, this.bgLeft + cellOffset, this.bgTop - offsetY, true, scaleFactor);

		graphics.setColor(128, 128, 128, 255);
		// The band grows with timer4 and shrinks with timer3; its top moves up by half its height,
		// so it opens around panelBottomY.
		graphics.drawImage(this.labelImage, 0, this.panelBottomY - 100 * Easing.cubicIn((this.timer4 * 1.0f) / blinkSteps) / 2 + 100 * Easing.cubicOut((this.timer3 * 1.0f) / fadeOutSteps) / 2, GameHub.getInstance().getWidth(),
												   100 * Easing.cubicIn((this.timer4 * 1.0f) / blinkSteps) - 100 * Easing.cubicOut((this.timer3 * 1.0f) / fadeOutSteps), 50);
		graphics.setColor(255, 255, 255, 255);
		// One alpha for the band text, glyph and score, rising with timer4 and falling with
		// timer3.
		int partMask = Math.round(255 * (Easing.expoIn((this.timer4 * 1.0f) / blinkSteps) - Easing.expoOut((this.timer3 * 1.0f) / fadeOutSteps)));
		graphics.setColorRgba(255, 255, 255, partMask);
		
		// Width comes from the final value, so the row does not shift while the shown number
		// counts up.
		float bestWidth = this.background.digitsWidth(BigInteger.valueOf((long) (GameHub.getInstance().saveState.clearRate * 100)));
		float bestHeight = this.background.digitHeight();
		float scaleBig = 1.2f;
		bestWidth *= scaleBig;
		bestHeight *= scaleBig;
			
		float placeWidth = 10 + this.numberFont.getGlyphHeight(70);
		float unitWidth = 10 + this.numberFont.getGlyphHeight(37);
		int target;
		
		if(GameHub.getInstance().saveState.dayOffset == 1){
			target = 76;
		}
		else{
			target = 33;
		}
		
		graphics.setAlpha(partMask);
		graphics.drawSprite(this.scoreFont, this.scoreX, this.scoreY, target);
		
		// Centres the row of glyph 37, digits and glyph 70 on screen.
		float scoreStartX = GameHub.getInstance().getWidth() / 2 - (placeWidth + bestWidth + unitWidth) / 2;
		float scoreStartY = scoreY + this.scoreFont.getGlyphWidth(target) + 15;	
		graphics.drawSprite(this.numberFont, scoreStartX, scoreStartY, 37);
		
		// The code treats this x as the digits' centre, adding half their width before and after.
		scoreStartX += 30 + unitWidth + bestWidth / 2;
		
		// The number counts up with timer5: a clearRate of 0.85 gives 85 times the eased fraction
		// of timer5.
		this.background.drawDigits(graphics, scoreStartX, scoreStartY - (bestHeight - this.numberFont.getGlyphWidth(37))/2, BigInteger.valueOf((long) (Math.round(GameHub.getInstance().saveState.clearRate * 100) * (Easing.quadIn(timer5 / flashSteps)))), scaleBig, 1);
		graphics.drawSprite(this.numberFont, scoreStartX + 30 + bestWidth / 2, scoreStartY, 70);
		
		graphics.setAlpha(255);
		
		// Runs from -100 to 0 as timer8 fills.
		float countdownOffset = -100 + 100 * Easing.linear(timer8 / zoomSteps);
	
		// Everything below, including the fade-in cover, is drawn only when drawTimeGauge returns
		// something other than -1.
		if(this.background.drawTimeGauge(graphics, this.labelImage, this.timeLabelText, countdownOffset) != -1){
			graphics.setColor(255, 255, 255, 255);
			
			if (this.phase3Done) {
				// Glyph 80's alpha rises with timer6 and falls with timer7.
				graphics.setColor(96, 96, 96, Math.round(255 * (Easing.linear(this.timer6 / pulseSteps) - Easing.linear(this.timer7 / scrollSteps))));
				graphics.setTransform(5);
				// Raised 100 above the bottom when titleAds is 1, otherwise 7, plus a further 7.
				graphics.drawSprite(this.labelImage, GameHub.getInstance().getWidth() / 2 - this.labelImage.getGlyphHeight(80) / 2.0F, GameHub.getInstance().getHeight()  - this.labelImage.getGlyphWidth(80) - (GameHub.getInstance().saveState.titleAds == 1 ? 100 : 7) - 7.0F, 80);
				graphics.setTransform(0);
			}

			graphics.setColor(255, 255, 255, 255);
		
			if (this.phase5Done) {				
				// Starts at -y, which moves the sprites up to the screen top, and reaches 0 as
				// timer8 fills.
				float countdownMove = -this.countdownSprite.y + this.countdownSprite.y * Easing.quadIn(this.timer8 / zoomSteps);
				// Slides the bottom bar up by 100 over the same span.
				float bottomBarOffset = 100 - 100 * Easing.quadIn(this.timer8 / zoomSteps);
				graphics.setAlpha((int)(255* Easing.quadIn(this.timer8 / zoomSteps)));
				this.countdownSprite.draw(0, countdownMove);
				graphics.setAlpha((int)(255* Easing.quadIn(this.timer8 / zoomSteps)));
				this.leftWheel.draw(0, countdownMove);
				if(ready){
					graphics.setAlpha((int)(255* Easing.quadIn(this.timer8 / zoomSteps)));
					this.bottomBar.draw(0, bottomBarOffset);
				}
			}
			
			if(this.phase6Done){		
				
				Texture img = this.background.getImage(this.background.getIndex());
				
				float glyphX = GameHub.getInstance().getWidth() / 2 - img.getGlyphHeight(11) / 2.0F;
				float digitsX = GameHub.getInstance().getWidth() / 2;
				float digitsY = this.bgTop + 20 - this.background.digitHeight() - 15.0F;
				float glyphY = img.getGlyphWidth(11) + 7;
				// Halving, rounding and doubling gives an even whole number. For example, digitsY
				// 100 with glyph 40 gives (100 - 47) / 2 = 26.5, which rounds to 27, giving 54.
				glyphY = (digitsY - glyphY) / 2;
				glyphY = Math.round(glyphY) * 2;
				
				// Glyph 11 and the zero digits fade in together with timer9.
				int glyphAlpha = Math.round(255 * Easing.quadIn(this.timer9 / bonusSteps));
				graphics.setColor(196, 196, 196, glyphAlpha);
				graphics.drawSprite(img, glyphX, glyphY, 11);
				graphics.setColor(128, 128, 128, glyphAlpha);
				this.background.drawDigits(graphics, digitsX, digitsY, BigInteger.ZERO, 1, 1);
			
				graphics.setColor(255, 255, 255, 255);
			}

			// The cover starts opaque and clears as timer1 reaches fadeInSteps.
			graphics.setAlpha(255 - Math.round(255 * Easing.expoIn((this.timer1 * 1.0f) / fadeInSteps)));
			graphics.drawImage(this.background.getImage(this.background.getIndex()), 0, 0, GameHub.getInstance().getWidth(), GameHub.getInstance().getHeight(), 63);
	
			graphics.setAlpha(255);
		}
	}
	
	@Override
	public int calculate(int data) {
		// Always returns 0.
		return 0;
	}

	@Override
	void onSetup() {
		// Each part is null-checked, so calling this before updateState has built them skips those
		// parts.
		if (this.leftWheel != null) {
			this.leftWheel.disable();
		}

		if (this.countdownSprite != null) {
			this.countdownSprite.disable();
		}
		
		if (this.bottomBar != null) {
			this.bottomBar.disable();
		}

		if (this.buttonPanel != null) {
			this.buttonPanel.disableAll();
		}
	}

	/**
	 * Called on each onReset once timer5 is full; the null check covers calls before updateState.
	 */
	void enableButtons() {
		if (this.buttonPanel != null) {
			this.buttonPanel.enableAll();
		}
	}
}
