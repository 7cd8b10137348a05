/*
 * Runs one puzzle round as a state machine built from three hooks. onReset advances the current
 * state by one step per call, onStop draws whatever getLastValue() reports, and updateState
 * prepares fields, textures and menus when the state changes. State 1 plays mainField behind the
 * start menu, 3 plays the animation before the results, 4 shows the result screen, and 5 shows
 * mainField and a replay subField that the left and right menus scroll between. State 2 pushes
 * GameHub's menuScene and later hands prevState back to the base class. Update and draw share the
 * step counters and flags: onReset raises each counter toward a fixed limit, onStop turns the
 * counters into eased offsets and alpha values, and onStop itself sets flashed, which starts the
 * next update phase.
 */
package jp.co.welrenix.tokerukana;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.List;

import jp.co.welrenix.core.Graphics;
import jp.co.welrenix.core.SoundManager;
import jp.co.welrenix.core.StringUtils;
import jp.co.welrenix.core.Texture;
import jp.co.welrenix.launch.GameHost;
import jp.co.welrenix.tokerukana.quote.QuoteType;
import jp.co.welrenix.tokerukana.core.Layout;
import jp.co.welrenix.tokerukana.core.Localizer;
import jp.co.welrenix.tokerukana.core.StringKey;
import jp.co.welrenix.tokerukana.core.VoiceLine;
import jp.co.welrenix.tokerukana.board.Board;
import jp.co.welrenix.tokerukana.board.BoardRenderer;
import jp.co.welrenix.tokerukana.board.Cell;
import jp.co.welrenix.tokerukana.board.PlayScene;
import jp.co.welrenix.tokerukana.board.SegmentedBar;
import jp.co.welrenix.tokerukana.board.SquareType;
import jp.co.welrenix.tokerukana.easing.Easing;

/**
 * Overrides the BillingBase hooks onReset, onStop, updateState, onSetup and calculate; the
 * remaining methods are helpers that those hooks call.
 */
public class GameScene extends BillingBase
{
    /**
     * Tail of the chain that collectPlayerCells builds from startCell. It is static, so every
     * GameScene instance shares it, and each call clears it first.
     */
    static Cell lastCell;

    /**
     * Read once from the AppConfig singleton when the class loads; every duration below is derived
     * from it.
     */
    protected static final int frameRate = AppConfig.getInstance().frameRate;

    /**
     * Start value of counter. The countdown in updatePlay goes from here down to 0, and state 3
     * climbs back up to it.
     */
    protected static final float startDelay = Layout.SMALL_GAP * 2;
    /**
     * frameRate is an int, so these divide as integers before widening. With frameRate 64: fadeStep
     * 6 (not 6.4), scrollDuration 32, blinkDuration 21, resultDuration 384. All durations count
     * onReset calls.
     */
    protected static final float fadeStep = frameRate / 10;
    protected static final float gridStep = frameRate;
    protected static final float scrollDuration = frameRate / 2;
    protected static final float fadeDuration = frameRate;
    protected static final float flashDuration = frameRate * 2;
    protected static final float holdDuration = frameRate;
    protected static final float blinkDuration = frameRate / 3;
    /**
     * Input on the result screen is ignored until resultCtr reaches this. With frameRate 64 the
     * footer group starts at 5 * 64 = 320 and fades in over fadeDuration 64, so it finishes
     * exactly at 384.
     */
    protected static final float resultDuration = frameRate * 6;

    /**
     * Vertical anchors for the result texts. updateState(4) measures them from the loaded
     * textures, and the drawState 4 branch of onStop reads them.
     */
    protected float nrPosY;
    protected float stepsY;
    protected float scoresY;
    protected float resultY;
    protected float bottomY;
    protected float footerY;
    protected float centerY;
    public String boardData;

    protected Texture font;
    protected Texture background = null;
    protected Texture newRecordText = null;
    protected Texture stepsText = null;
    protected Texture scoreText = null;
    protected Texture timeLeftText = null;
    /**
     * Has 15 slots, but updateState(4) loads text only into indexes 0 to 9, and onStop's switch
     * draws only those ten.
     */
    protected Texture[] lineTexts = new Texture[15];
    protected Texture photoImage = null;

    /**
     * leftMenu and rightMenu exist only after the replay setup of state 5. startMenu is built the
     * first time state 1 is entered.
     */
    protected SegmentedBar leftMenu = null;
    protected SegmentedBar rightMenu = null;
    protected SegmentedBar startMenu = null;
    protected BoardRenderer renderer = null;

    /**
     * Head of the player-cell chain. updatePlay creates it at (-1, -1) just before
     * collectPlayerCells fills it, and reset() releases it through checkChain.
     */
    protected Cell startCell = null;

    /**
     * Counts down in updatePlay while mainField is paused. It is set to -1 when state 3 starts and
     * then climbs back to startDelay, which opens the fade.
     */
    protected int counter = (int) startDelay;
    protected int tickCtr = 0;
    protected int timeCounter = 0;
    protected int scrollCtr = 0;
    protected boolean scrolling = false;
    protected int fadeCtr = 0;
    protected boolean fade = false;
    protected int flashCtr = 0;
    protected boolean flashed = false;
    protected int holdCtr = 0;
    protected boolean held = false;
    protected int backoffCtr = 0;
    protected boolean backoff = false;
    protected int resultCtr = 0;
    /**
     * Chooses which field state 5 shows and scrolls toward. onSetup and showMenus use it to pick
     * between leftMenu and rightMenu, and the banner logic uses it too.
     */
    protected boolean onMainField = true;

    public PlayScene mainField = null;
    public PlayScene subField = null;
    SegmentedBar resultPanel = null;
    public double elapsedSeconds = 0.0;
    public BigInteger playerId = BigInteger.ZERO;
    /**
     * A value above 0 turns on the time gauge in every draw state and makes state 4 push gameFlow
     * with argument 4.
     */
    public int selectedIcon = -1;
    /**
     * When answerCnt or clickCtr is 0 and there is no replay text, entering state 5 shows one of
     * two error notices.
     */
    public int answerCnt = -1;
    public int newRecord = 0;
    public int clickCtr = -1;
    public long deadline = -1L;
    public int titleAds = 0;
    /**
     * Only the value 1 enables the banner handling in onReset and the raised leftMenu position in
     * state 5.
     */
    public int inGameAds = 0;
    /**
     * This field decides the result-screen details: 1 hides the result panel and selects
     * resultVarText5, and 0 shows the footer lines. The hour count itself uses saveState.dayOffset
     * instead.
     */
    public int dayOffset = 0;
    public int puzzleLang = 0;
    public boolean notificationsEnabled = false;
    public int retryCount = 0;
    public boolean adsEnabled = true;
    public int quoteType = QuoteType._nQuoteDefault.ordinal();
    /**
     * Text that subField replays in state 5. reset() sets it to "", which sends state 5 down its
     * fallback branch.
     */
    public String answerText = null;
    /**
     * Captured from mainField when state 3 begins. Its length is the step count shown on the
     * result screen, and a length above 999 makes the result screen push gameFlow instead of
     * reloading.
     */
    public String resultText = "";
    public float clearRate = 0.0F;
    public String firstName = "";
    public String facebookId = "";
    public List<String> friendIds = null;
    public HashMap<String, HashMap<String, String>> friendNames = null;
    public String label1 = "";
    public String label2 = "";
    public String lastName = "";
    public Object friendInfo = null;

    /**
     * The state held before the last updateState call. State 2 restores it, and onStop draws the
     * state-5 menus only when it is 5.
     */
    int prevState = 0;

    /**
     * Advances the current state by one step. Each timed phase raises its counter by one per call
     * up to a limit, and the next phase's flag turns on when the previous counter reaches its
     * limit. States 1 and 5 return to state 2 when their field reports done.
     */
    @Override
    public void onReset()
    {
        int currentState = getState();

        // Banner handling only applies in inGameAds 1. It is hidden while the main field is on
        // screen in state 5, or in state 1 without an input phase. It is shown on the sub field in
        // state 5 and on the result screen.
        if (inGameAds == 1 && GameHub.getInstance().isBannerShown())
        {
            if (currentState == 5 && onMainField)
            {
                GameHub.getInstance().hideBanner();
            }
            if (currentState == 1 && !mainField.hasInputPhase())
            {
                GameHub.getInstance().hideBanner();
            }
        }
        if (inGameAds == 1 && !GameHub.getInstance().isBannerShown() && currentState == 5 && !onMainField)
        {
            GameHub.getInstance().showBanner();
        }
        if (inGameAds == 1 && !GameHub.getInstance().isBannerShown() && currentState == 4)
        {
            GameHub.getInstance().showBanner();
        }

        // State 1 checks the field's done flag first, then a release of the start menu, and
        // otherwise advances play through updatePlay.
        if (currentState == 1)
        {
            if (mainField.isDone())
            {
                setState(2);
            }
            else if (startMenu.tryRelease())
            {
                // Pushes gameFlow and then drops both fields through reset(), which also sets
                // state to 0 directly.
                GameHub.getInstance().pushScene(0, GameHub.getInstance().gameFlow, 2);

                reset();
            }
            else
            {
                updatePlay();
            }
        }
        else if (currentState == 2)
        {
            // Calls the base class directly, so the counter reset in this class's updateState does
            // not run. An interrupted phase therefore resumes at prevState with its counters
            // intact.
            super.updateState(prevState, 0);

            mainField.clearDone();

            if (subField != null)
            {
                subField.clearDone();
            }

            SoundManager.getInstance().resume();

            showMenus();
        }
        else if (currentState == 3)
        {
            // Each counter counts up and then stays at its limit
            counter = (counter++ == (int) startDelay ? (int) startDelay : counter);
            // Entering from updatePlay at -1, counter needs startDelay + 1 calls to reach its
            // limit before tickCtr starts. At the limit, counter++ yields startDelay, the test
            // passes, and the assignment overwrites the incremented value, so counter stays put.
            if (counter == startDelay)
            {
                tickCtr = (tickCtr++ == (int) fadeStep ? (int) fadeStep : tickCtr);
            }
            if (tickCtr == fadeStep)
            {
                fade = true;
            }
            if (fade)
            {
                fadeCtr = (fadeCtr++ == (int) fadeDuration ? (int) fadeDuration : fadeCtr);
            }
            // flashed is set by onStop once the chain has been drawn, so this phase waits on the
            // drawing code.
            if (flashed)
            {
                if (flashCtr == 0)
                {
                    // flashCtr is 0 only on the first flashed call, so sound 2 plays once per
                    // flash.
                    mainField.controller.playSound(2);
                }
                flashCtr = (flashCtr++ == (int) flashDuration ? (int) flashDuration : flashCtr);
            }
            if (flashCtr == flashDuration)
            {
                backoff = true;
            }
            if (backoff)
            {
                backoffCtr = (backoffCtr++ == (int) blinkDuration ? (int) blinkDuration : backoffCtr);
            }
            // After the blink has filled in, a tap or the back key starts the hold. Without input,
            // state 3 stays here indefinitely.
            if (backoffCtr == blinkDuration
                    && (GameHub.getInstance().isReleased() || GameHub.getInstance().isBackPressed()))
            {
                held = true;
            }
            if (held)
            {
                holdCtr = (holdCtr++ == (int) holdDuration ? (int) holdDuration : holdCtr);
            }
            // With frameRate 64, the hold takes 64 calls after the input before the results
            // appear.
            if (holdCtr == holdDuration)
            {
                setState(4);
            }
        }
        else if (currentState == 4)
        {
            // A plain cap at resultDuration. It is reset to 0 when updateState handles state 4.
            resultCtr = (resultCtr++ == (int) resultDuration ? (int) resultDuration : resultCtr);
            // The panel becomes usable only after the full delay, outside an exit fade, with a
            // session open and dayOffset not 1. It is enabled lazily because updateState creates
            // it disabled.
            if (resultCtr == resultDuration && !fade && GameHub.getInstance().isSessionOpen()
                    && dayOffset != 1)
            {
                if (resultPanel.isDisabled())
                {
                    resultPanel.enable();
                }
                if (resultPanel.tryRelease())
                {
                    resultPanel.disable();

                    // The return skips the tap handling and the fade for this call.
                    GameHub.getInstance().pushScene(5, GameHub.getInstance().messageDialog, 20);

                    return;
                }
            }
            // Ignores taps made while the result panel is held, so pressing the panel does not
            // also start the exit fade.
            if ((GameHub.getInstance().isReleased() || GameHub.getInstance().isBackPressed())
                    && !resultPanel.isHeld() && resultCtr == resultDuration)
            {
                fade = true;
                resultPanel.disable();

                // For very long results the scene is left through gameFlow and no reload happens.
                if (resultText.length() > 999)
                {
                    GameHub.getInstance().pushScene(0, GameHub.getInstance().gameFlow, 2);

                    return;
                }
            }
            if (fade)
            {
                fadeCtr = (fadeCtr++ == (int) fadeDuration ? (int) fadeDuration : fadeCtr);
                // Rewinds mainField SMALL_GAP counts before the fade completes, so the board is
                // already rewound when the overlay clears.
                if (fadeCtr == fadeDuration - Layout.SMALL_GAP)
                {
                    mainField.rewind(false);
                }

                mainField.update();
            }
            // fade is cleared before the state changes. A new round's field is then loaded with a
            // copy of the input text that the result screen was showing.
            if (fade && fadeCtr == fadeDuration)
            {
                fade = false;

                String newWord = StringUtils.format("%s", new Object[] { mainField.getInputText() });

                setState(0);

                mainField.loadStage(newWord);
            }
        }
        else if (currentState == 5)
        {
            // The scroll runs toward scrollDuration when heading to the main field and toward 0
            // when heading to the sub field. Only the pressed side's menu is disabled while it
            // runs, and onSetup has already disabled the other.
            if (scrolling)
            {
                if (scrollCtr == scrollDuration || scrollCtr == 0)
                {
                    if (onMainField)
                    {
                        rightMenu.disable();
                    }
                    else
                    {
                        leftMenu.disable();
                    }
                }
                if (onMainField)
                {
                    scrollCtr = (scrollCtr++ == (int) scrollDuration ? (int) scrollDuration : scrollCtr);
                }
                else
                {
                    // Mirror of the upward cap: from 0, scrollCtr-- yields 0, and the assignment
                    // replaces the -1 with 0.
                    scrollCtr = (scrollCtr-- == 0 ? 0 : scrollCtr);
                }
            }
            // On arrival, showMenus reactivates both fields, so the hidden field's controls are
            // switched off again right after.
            if (scrolling && (scrollCtr == scrollDuration || scrollCtr == 0))
            {
                scrolling = false;

                showMenus();

                if (!onMainField)
                {
                    mainField.deactivateControls();
                }
                else
                {
                    subField.deactivateControls();
                }
            }
            // Pressing leftMenu heads to subField and pressing rightMenu heads back to mainField.
            // onSetup deactivates both fields until the scroll ends.
            if (leftMenu.tryRelease())
            {
                scrolling = true;
                onMainField = false;

                leftMenu.onAction();

                onSetup();
            }
            if (rightMenu.tryRelease())
            {
                scrolling = true;
                onMainField = true;

                rightMenu.onAction();

                onSetup();
            }
            // Only the visible field is advanced or checked for completion.
            if (onMainField)
            {
                if (mainField.isDone())
                {
                    onSetup();
                    setState(2);
                }
                else
                {
                    updatePlay();
                }
            }
            else if (subField.isDone())
            {
                onSetup();
                setState(2);
            }
            else
            {
                subField.update();
            }
        }
    }

    /**
     * Prepares the scene for newState. The old state is recorded first, the base class is updated,
     * and then the branch for newState builds or reloads what it draws. mode 1 reuses the current
     * fields to go straight to the two-field view.
     */
    @Override
    public void updateState(int newState, int mode)
    {
        // Must run before super.updateState, which may change state.
        prevState = state;

        if (renderer == null)
        {
            renderer = GameHub.getInstance().boardRenderer;
        }

        super.updateState(newState, mode);

        // Every state except 2 restarts the timed phases, so state 2 works as a pause that keeps
        // them. counter is left alone here because it links play to state 3.
        if (newState != 2)
        {
            tickCtr = 0;
            timeCounter = 0;
            scrollCtr = 0;
            fadeCtr = 0;
            flashCtr = 0;
            backoffCtr = 0;
            holdCtr = 0;
            resultCtr = 0;

            scrolling = false;
            fade = false;
            flashed = false;
            backoff = false;
            held = false;
        }
        // Same reset as above, plus counter, which is returned to the start of the countdown.
        if (newState == 0)
        {
            counter = (int) startDelay;
            tickCtr = 0;
            timeCounter = 0;
            scrollCtr = 0;
            fadeCtr = 0;
            flashCtr = 0;
            backoffCtr = 0;
            holdCtr = 0;
            resultCtr = 0;

            scrolling = false;
            fade = false;
            flashed = false;
            backoff = false;
            held = false;

            // mode 1 keeps the current fields for replay. Otherwise reset() drops both fields,
            // so mainField is rebuilt just below.
            if (mode != 1)
            {
                reset();
            }
            if (background == null)
            {
                background = new Texture();
            }

            // The sprite sheet that the renderer currently selects. The menus and overlays index
            // glyphs from it by number.
            font = renderer.getImage(renderer.getIndex());

            if (mainField == null)
            {
                mainField = new PlayScene();
                mainField.reset();
            }
            // Reset again in mode 0, even when the field was just rebuilt above.
            if (mode == 0)
            {
                mainField.reset();
            }

            if (timeLeftText == null)
            {
                timeLeftText = new Texture();
            }

            timeLeftText.loadSystemFont(Localizer.getInstance().getString(
                    VoiceLine._sv_line0, StringKey._s_timeLeft), 20);

            mainField.update();

            // mode 1 calls this override directly for state 5, so the replay setup runs without
            // going through setState.
            if (mode == 1)
                updateState(5, 1);
            else
                setState(1);
        }
        else if (newState == 2)
        {
            // Disables input on the fields and menus before the menu scene covers them.
            onSetup();

            GameHub.getInstance().pushScene(3, GameHub.getInstance().menuScene, 0);
        }
        else if (newState == 1)
        {
            // Places the bar 30 above the screen bottom, also subtracting the width of glyph 16.
            float barY = GameHub.getInstance().getHeight()
                    - font.getGlyphWidth(16) - 30.0F;
            if (startMenu == null)
            {
                // (width - 544) / 2 centers a 544-wide strip. For a 640-wide screen the bar starts
                // at x 48.
                startMenu = new SegmentedBar(3,
                        (GameHub.getInstance().getWidth() - 544) / 2, barY);
                startMenu.setWidth(168.0F);
                startMenu.setOverlay(font, 69);
                startMenu.setBody(font, 13);
                startMenu.setLeftSegment(font, 12);
                startMenu.setRepeat(font, 15);
                startMenu.setRightSegment(font, 14);
            }
            startMenu.onAction();
            showMenus();
        }
        else if (newState == 3)
        {
            // The score is captured at the start of the animation, before the round's field is
            // reloaded.
            resultText = mainField.getInputText();

            if (GameHub.getInstance().getSceneId() != 4)
            {
                GameHub.getInstance().cancelNotifications();
            }
        }
        else if (newState == 4)
        {
            // Allocates all 15 text textures once. They are reused on later rounds.
            if (selectedIcon > 0 && GameHub.getInstance().getSceneId() != 4)
            {
                GameHub.getInstance().pushScene(0, GameHub.getInstance().gameFlow, 4);
            }
            for (int index = 0; index < 15; index++)
            {
                if (lineTexts[index] == null)
                {
                    lineTexts[index] = new Texture();
                }
            }
            if (GameHub.getInstance().isSessionOpen())
            {
                if (photoImage == null)
                {
                    photoImage = new Texture();
                }
                // The asset is named after the Facebook id in saveState.facebookId, e.g. 123 gives
                // "123.jpg".
                photoImage.loadAsset(StringUtils.format("%s.jpg",
                        new Object[] { GameHub.getInstance().saveState.facebookId.toString() }));
            }
            lineTexts[0].loadSystemFont(Localizer.getInstance().getString(
                    VoiceLine._sv_line0, StringKey._s_resultFixedText1), 30);
            lineTexts[1].loadSystemFont(Localizer.getInstance().getString(
                    VoiceLine._sv_line1, StringKey._s_resultFixedText1), 30);
            resultY = GameHub.getInstance().getHeight() / 2
                    - lineTexts[0].getHeight() - 90 - 48;

            // Seconds until saveState.deadline. A dayOffset of 1 in saveState adds one day before
            // converting to hours.
            float remaining = GameHub.getInstance().saveState.deadline
                    - System.currentTimeMillis() / 1000.0F;
            float hoursLeft = ((GameHub.getInstance().saveState.dayOffset == 1 ? 86400 : 0)
                    + remaining) / 3600.0F;

            StringKey messageKey;

            // Bucket example: 18000 seconds left with saveState.dayOffset 0 gives 5 hours and
            // resultVarText2. A past deadline gives a negative value, which falls into the first
            // bucket.
            if (hoursLeft < 2.0F)
            {
                messageKey = StringKey._s_resultVarText1;
            }
            else if (hoursLeft >= 2.0F && hoursLeft < 12.0F)
            {
                messageKey = StringKey._s_resultVarText2;
            }
            else if (hoursLeft >= 12.0F && hoursLeft < 22.0F)
            {
                messageKey = StringKey._s_resultVarText3;
            }
            else if (hoursLeft >= 22.0F && hoursLeft < 24.0F)
            {
                messageKey = StringKey._s_resultVarText4;
            }
            else if (dayOffset == 1)
            {
                messageKey = StringKey._s_resultVarText5;
            }
            else
            {
                messageKey = StringKey._s_resultVarText4;
            }
            lineTexts[2].loadSystemFont(Localizer.getInstance().getString(
                    VoiceLine._sv_line0, messageKey), 34);

            // Shrink the font until the line fits the screen width
            for (int shrink = 0; lineTexts[2].getWidth() >= GameHub
                    .getInstance().getWidth() - 20; shrink++)
            {
                // Retries at size 33, 32, and so on, until the line is narrower than the screen
                // width minus 20. For a 640-wide screen that means under 620.
                lineTexts[2].loadSystemFont(Localizer.getInstance().getString(VoiceLine._sv_line0, messageKey), 34 - (shrink + 1));
            }
            centerY = GameHub.getInstance().getHeight() / 2
                    - lineTexts[2].getHeight();
            lineTexts[3].loadSystemFont(Localizer.getInstance().getString(
                    VoiceLine._sv_line0, StringKey._s_resultFixedText2), 30);
            lineTexts[4].loadSystemFont(Localizer.getInstance().getString(
                    VoiceLine._sv_line1, StringKey._s_resultFixedText2), 30);
            lineTexts[5].loadSystemFont(Localizer.getInstance().getString(
                    VoiceLine._sv_line2, StringKey._s_resultFixedText2), 30);
            lineTexts[6].loadSystemFont(Localizer.getInstance().getString(
                    VoiceLine._sv_line3, StringKey._s_resultFixedText2), 30);
            bottomY = GameHub.getInstance().getHeight() / 2 + 60;
            lineTexts[7].loadSystemFont(Localizer.getInstance().getString(
                    VoiceLine._sv_line0, StringKey._s_resultFixedText3), 20);
            lineTexts[8].loadSystemFont(Localizer.getInstance().getString(
                    VoiceLine._sv_line1, StringKey._s_resultFixedText3), 20);
            lineTexts[9].loadSystemFont(Localizer.getInstance().getString(
                    VoiceLine._sv_line2, StringKey._s_resultFixedText3), 20);
            footerY = GameHub.getInstance().getHeight() / 2 + 270;

            float barY = GameHub.getInstance().getHeight()
                    - font.getGlyphWidth(16) - 30.0F;
            if (resultPanel == null)
            {
                // Starts 75 into the 544 strip, so the 60-wide photo drawn at the strip's left
                // edge has a 15 gap before the panel.
                resultPanel = new SegmentedBar(4,
                        (GameHub.getInstance().getWidth() - 544) / 2 + 60 + 15, barY);
                resultPanel.setWidth(420.0F);
                resultPanel.setImage(new Texture());
                resultPanel.getImage().loadSystemFont(
                        Localizer.getInstance().getLineText(
                                QuoteType._nQuoteDefault.ordinal()), 30);
                resultPanel.setOverlayColor(0, 0, 0);
                resultPanel.setRightCap(font, 91);
                resultPanel.setBody(font, 90);
                resultPanel.setLeftCap(font, 89);
                resultPanel.setFlashColor(0, 199, 229);
                resultPanel.setRightEnd(font, 91);
                resultPanel.setRepeat(font, 90);
                resultPanel.setLeftEnd(font, 89);
                resultPanel.setMarginX(80.0F);
                resultPanel.setMarginY(40.0F);
                // Created disabled. onReset enables it only after resultDuration.
                resultPanel.disable();
            }
            if (newRecordText == null)
            {
                newRecordText = new Texture();
            }
            newRecordText.loadSystemFont(Localizer.getInstance().getString(VoiceLine._sv_line0, StringKey._s_newRecord), 28);

            if (stepsText == null)
            {
                stepsText = new Texture();
            }
            if (scoreText == null)
            {
                scoreText = new Texture();
            }

            // The score is the character count of resultText, and a count of 1 switches to the
            // singular label.
            scoreText.loadSystemFont(StringUtils.format("%d", Integer.valueOf(resultText.length())), 80);

            if (resultText.length() == 1)
            {
                stepsText.loadSystemFont("STEP", 40);
            }
            else
            {
                stepsText.loadSystemFont("STEPS", 40);
            }

            // Stacks upward from the score: the step label goes 15 above it, and the new-record
            // label goes 30 above that.
            scoresY = GameHub.getInstance().getHeight() / 2 - 260;

            stepsY = scoresY - 15.0F - stepsText.getHeight();
            nrPosY = stepsY - 30.0F - newRecordText.getHeight();
        }
        else if (newState == 5)
        {
            if (timeLeftText == null)
            {
                timeLeftText = new Texture();
            }

            timeLeftText.loadSystemFont(Localizer.getInstance().getString(
                    VoiceLine._sv_line0, StringKey._s_timeLeft), 20);
            // Without replay text there is nothing to show. After any notices, the scene returns
            // to state 1, or to state 0 when no field exists.
            if (answerText.length() <= 0)
            {
                if (clickCtr == 0)
                {
                    // "%03d" pads the code to three digits, so 40 appears as EPG040 after the
                    // localized message.
                    String notice1 = StringUtils.format("%s (%s%03d)", Localizer
                            .getInstance().getString(VoiceLine._sv_line0,
                                    StringKey._e_conPur), "EPG",
                            Integer.valueOf(40));
                    GameHost.getInstance().showMessage(notice1);
                }
                if (answerCnt == 0)
                {
                    String notice2 = StringUtils.format("%s (%s%03d)", Localizer
                            .getInstance().getString(VoiceLine._sv_line0,
                                    StringKey._e_conPur), "EPG",
                            Integer.valueOf(41));
                    GameHost.getInstance().showMessage(notice2);
                }
                if (mainField == null)
                {
                    setState(0);
                }
                else
                {
                    setState(1);
                }
            }
            else
            {
                // Sets up the replay: subField loads answerText, and both fields enter replay mode
                // with their done flags cleared, so neither ends state 5 at once.
                if (subField == null)
                {
                    subField = new PlayScene();
                }
                if (mainField == null)
                {
                    mainField = new PlayScene();
                    mainField.reset();
                    mainField.update();
                }
                // A main field still waiting for input is restarted before replay mode is applied.
                if (mainField.hasInputPhase())
                {
                    mainField.reset();
                }
                if (background == null)
                {
                    background = new Texture();
                }

                font = renderer.getImage(renderer.getIndex());

                subField.reset();
                subField.update();
                onMainField = false;

                subField.loadStage(answerText);
                subField.setReplayMode();

                mainField.setReplayMode();
                mainField.clearDone();
                subField.clearDone();

                float barY = GameHub.getInstance().getHeight()
                        - font.getGlyphWidth(16) - 30.0F;
                Texture menuSheet = renderer.getImage(renderer.getIndex());
                if (leftMenu == null)
                {
                    // leftMenu and rightMenu share the same x, right-aligned in the 544 strip. For
                    // a 640-wide screen that is 48 + 544 - 168 = 424.
                    leftMenu = new SegmentedBar(1,
                            (GameHub.getInstance().getWidth() - 544) / 2 + 544

                            - 168, barY);
                }
                leftMenu.setWidth(168.0F);
                leftMenu.setOverlay(menuSheet, 47);
                leftMenu.setBody(menuSheet, 13);
                leftMenu.setLeftSegment(menuSheet, 12);
                leftMenu.setRepeat(menuSheet, 15);
                leftMenu.setRightSegment(menuSheet, 14);
                // Only in inGameAds 1, leftMenu sits 100 above rightMenu.
                if (inGameAds == 1)
                {
                    leftMenu.y = barY - 100.0F;
                }

                if (rightMenu == null)
                {
                    rightMenu = new SegmentedBar(2,
                            (GameHub.getInstance().getWidth() - 544) / 2 + 544

                            - 168, barY);
                }
                rightMenu.setWidth(168.0F);
                rightMenu.setOverlay(menuSheet, 64);
                rightMenu.setBody(menuSheet, 13);
                rightMenu.setLeftSegment(menuSheet, 12);
                rightMenu.setRepeat(menuSheet, 15);
                rightMenu.setRightSegment(menuSheet, 14);
                // mode 1 opens directly on the main field with no scroll. Any other value starts
                // on subField with scrollCtr at scrollDuration, and state 5 counts that down to 0
                // to slide it in.
                if (mode == 1)
                {
                    scrolling = false;
                    scrollCtr = (int) scrollDuration;
                    onMainField = true;
                }
                else
                {
                    scrolling = true;
                    scrollCtr = (int) scrollDuration;
                    onMainField = false;
                }

                showMenus();
            }
        }
    }

    // Links the board's player squares into a chain that starts at startCell
    protected void collectPlayerCells(Board board)
    {
        // Requires startCell to be non-null. The scan covers an 8 by 8 board.
        lastCell = null;
        for (int row = 0; row < 8; row++)
        {
            // Reads each row from right to left, so players at (0,7), (0,3) and (2,5) become
            // startCell (0,7), then (0,3), then (2,5), with lastCell ending on (2,5).
            for (int column = 7; column >= 0; column--)
            {
                if (board.typeAt(row, column) == SquareType.SQ_PLAYER)
                {
                    Cell localCell = new Cell(row, column);
                    // The first player square is copied into startCell itself rather than linked,
                    // which keeps startCell as the chain head.
                    if (startCell.row == -1 && startCell.column == -1)
                    {
                        startCell.row = localCell.row;
                        startCell.column = localCell.column;
                        lastCell = startCell;
                    }
                    else
                    {
                        // Reached only when startCell already held coordinates on entry.
                        if (lastCell == null)
                        {
                            lastCell = startCell;
                        }
                        else
                        {
                            lastCell.next = localCell;
                        }
                        lastCell = localCell;
                    }
                }
            }
        }
    }

    /**
     * Draws the state reported by getLastValue(), using the counters that onReset advanced.
     * Several branches reset tint or opacity after drawing, so later draws start from opaque
     * white.
     */
    @Override
    public void onStop()
    {
        int drawState = getLastValue();
        Graphics graphics = Graphics.getInstance();

        // The start menu is drawn only while the field waits for input, and the time gauge only
        // after that.
        if (drawState == 1)
        {
            mainField.redraw();

            if (mainField.hasInputPhase())
            {
                startMenu.drawAtOrigin();
            }

            // The tint is restored only when the gauge does not return -1.
            if (selectedIcon > 0 && !mainField.hasInputPhase()
                    && renderer.drawTimeGauge(graphics, font, timeLeftText, 0.0F) != -1)
            {
                graphics.setTintColor(255, 255, 255, 255);
            }
        }
        else if (drawState == 2)
        {
            // Draws the field that was visible, along with the menu it had if state 5 was
            // interrupted.
            if (onMainField)
            {
                mainField.redraw();
                if (prevState == 5)
                {
                    leftMenu.drawAtOrigin();
                }
                if (selectedIcon > 0 && renderer.drawTimeGauge(graphics, font, timeLeftText, 0.0F) != -1)
                {
                    graphics.setTintColor(255, 255, 255, 255);
                }
            }
            else
            {
                subField.redraw();
                if (prevState == 5)
                {
                    rightMenu.drawAtOrigin();
                }
            }
        }
        else if (drawState == 3)
        {
            mainField.redraw();

            // Vertical center of the flash mark: the grid top plus twice the height of glyph 75.
            float markY = Layout.getInstance().rowHeight + Layout.getInstance().gridWidth
                    + font.getGlyphWidth(75) * 2.0F;

            // The overlay eases in with tickCtr. Once flashed is set, a full 1 is subtracted from
            // the eased value before it is scaled to 255.
            graphics.setOpacity(Math
                    .round((Easing.quadOut(tickCtr * 1.0F / fadeStep) - (flashed ? 1 : 0))
                            * 255.0F));

            graphics.drawTextureSized(font, 0.0F, 0.0F, GameHub.getInstance()
                    .getWidth(), GameHub.getInstance().getHeight(), 63);
            // When the gauge returns -1, the chain, flash and hold overlay are skipped for this
            // call. The gauge and leftMenu slide out by 100 and 200 times the eased fade.
            if (selectedIcon <= 0 || renderer.drawTimeGauge(graphics, font, timeLeftText,
                    -100.0F * Easing.quadOut(tickCtr * 1.0F / fadeStep)) != -1)
            {
                if (prevState == 5)
                {
                    leftMenu.draw(0.0F, 200.0F * Easing.quadOut(tickCtr * 1.0F / fadeStep));
                }
                graphics.setTintColor(255, 255, 255);
                // The chain is drawn from startCell only once the fade is complete. A true result
                // sets flashed, which starts flashCtr in onReset.
                if (tickCtr == fadeStep
                        && renderer.drawChain(graphics, startCell, Layout.getInstance().offsetX,
                        Layout.getInstance().rowHeight, 1.0F))
                {
                    flashed = true;
                }
                // A horizontal band of sprite 50, centered on markY, grows to 1.5 times glyph 75's
                // height over blinkDuration.
                if (backoff)
                {
                    graphics.setTintColor(240, 240, 240,
                            Math.round(255.0F * Easing.quadOut(backoffCtr / blinkDuration)));
                    graphics.drawTextureSized(font, 0.0F, markY - font.getGlyphWidth(75)
                            * 1.5F
                            * Easing.quadOut(backoffCtr / blinkDuration) / 2.0F,

                            GameHub.getInstance().getWidth(), font.getGlyphWidth(75) * 1.5F
                                    * Easing.quadOut(backoffCtr / blinkDuration), 50);
                    graphics.setTintColor(255, 255, 255, 255);
                }

                if (flashed)
                {
                    // The mark starts at 3 times its size and shrinks by twice the eased flash
                    // progress.
                    float scale = 3.0F - 2.0F * Easing.linear(flashCtr / flashDuration);
                    graphics.setTintColor(0, 0, 0, 255);
                    graphics
                            .drawTextureSized(
                                    font,
                                    GameHub.getInstance().getWidth() / 2
                                            - font.getGlyphHeight(75) * scale / 2.0F,
                                    markY - font.getGlyphWidth(75) * scale / 2.0F,
                                    font.getGlyphHeight(75) * scale,
                                    scale * font.getGlyphWidth(75), 75);

                    // A full-screen sprite 50 fades out over the flash, while the mark stays
                    // opaque black.
                    graphics
                            .setTintColor(
                                    255,
                                    255,
                                    255,
                                    Math.round(255.0F * (1.0F - Easing.linear(flashCtr / flashDuration))));

                    graphics.drawTextureSized(font, 0.0F, 0.0F,
                            GameHub.getInstance().getWidth(),
                            GameHub.getInstance().getHeight(), 50);
                }
                // The hold overlay thickens as holdCtr rises, covering the board just before state
                // 4.
                graphics.setOpacity(Math.round(255.0F * Easing.quadOut(holdCtr / holdDuration)));
                graphics.drawTextureSized(font, 0.0F, 0.0F, GameHub.getInstance().getWidth(),
                        GameHub.getInstance().getHeight(), 63);
            }
        }
        else if (drawState == 4)
        {
            mainField.redraw();

            // The overlay from state 3 clears as the exit fade runs.
            graphics.setOpacity(Math.round(255.0F * (1.0F - Easing.quadOut(fadeCtr * 1.0F / fadeDuration))));
            graphics.drawTextureSized(font, 0.0F, 0.0F, GameHub.getInstance().getWidth(),
                    GameHub.getInstance().getHeight(), 63);

            // The result texts fade in one group after another
            int titleAlpha = Math.round((Easing.linear(Math.max(resultCtr - frameRate, 0) / fadeDuration > 1.0F ? 1.0F
                    : Math.max(resultCtr - frameRate, 0) / fadeDuration) - Easing.quadIn(fadeCtr * 1.0F / fadeDuration)) * 255.0F);
            // Each text group waits its own offset and then fades in over fadeDuration, clamped at
            // 1. Example with frameRate 64 and resultCtr 96: titles are at 32 / 64 = 0.5, lines at
            // 0, footer at 0. The exit fade's quadIn term lowers all three together.
            int lineAlpha = Math.round((Easing.linear(Math.max(resultCtr - frameRate * 3, 0) / fadeDuration > 1.0F ? 1.0F
                    : Math.max(resultCtr - frameRate * 3, 0) / fadeDuration) - Easing.quadIn(fadeCtr * 1.0F / fadeDuration)) * 255.0F);
            int footerAlpha = Math.round((Easing.linear(Math.max(resultCtr - frameRate * 5, 0) / fadeDuration > 1.0F ? 1.0F
                    : Math.max(resultCtr - frameRate * 5, 0) / fadeDuration) - Easing.quadIn(fadeCtr * 1.0F / fadeDuration)) * 255.0F);
            int centerX = GameHub.getInstance().getWidth() / 2;
            // The new-record label is drawn in a yellow tint, and only when newRecord is above 0.
            if (newRecord > 0)
            {
                graphics.setTextColor(255, 212, 0, titleAlpha);
                graphics.drawAligned(newRecordText, centerX, nrPosY, 5);
            }
            graphics.setTextColor(255, 255, 255, titleAlpha);
            graphics.drawAligned(stepsText, centerX, stepsY, 5);
            graphics.drawAligned(scoreText, centerX, scoresY, 5);
            for (int index = 0; index < lineTexts.length; index++)
            {
                switch (index)
                {
                    case 0:
                    case 1:
                        graphics.setTextColor(255, 255, 255, lineAlpha);
                        graphics.drawAligned(lineTexts[index], centerX, resultY + index * 48, 1);
                        break;
                    case 2:
                        graphics.setTextColor(255, 255, 255, lineAlpha);
                        graphics.drawAligned(lineTexts[index], centerX, centerY, 1);
                        break;
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        graphics.setTextColor(255, 255, 255, lineAlpha);
                        graphics.drawAligned(lineTexts[index], centerX, bottomY + (index - 3) * 48, 1);
                        break;
                    case 7:
                    case 8:
                    case 9:
                        // The footer lines appear only when dayOffset is 0.
                        if (dayOffset == 0)
                        {
                            graphics.setTextColor(255, 255, 255, footerAlpha);
                            graphics.drawAligned(lineTexts[index], centerX, footerY + (index - 6) * 24, 1);
                        }
                        break;
                    default:
                        break;
                }
            }
            // The photo and result panel fade in with the footer group.
            if (GameHub.getInstance().isSessionOpen() && dayOffset != 1 && newRecord > 0)
            {
                graphics.setOpacity(footerAlpha);
                graphics.setImageAlpha(footerAlpha);
                float photoY = GameHub.getInstance().getHeight() - font.getGlyphWidth(16) - 30.0F;
                // The photo sits at the left edge of the 544 strip, on the same baseline as the
                // menu bars.
                graphics.drawImage(photoImage, (GameHub.getInstance().getWidth() - 544) / 2, photoY, 60.0F, 60.0F);
                resultPanel.drawAtOrigin();
            }
            graphics.setTextColor(255, 255, 255, titleAlpha);
            graphics.drawAligned(background, GameHub.getInstance().getWidth() / 2,
                    GameHub.getInstance().getHeight() / 2, 5);
            // Restores full alpha so the next frame's drawing is not faded.
            graphics.setImageAlpha(255);
            graphics.setOpacity(255);
        }
        else if (drawState == 5)
        {
            // mainField is drawn at the origin and stays fixed while subField and rightMenu slide
            // above it.
            mainField.update(0.0F, 0.0F);

            leftMenu.drawAtOrigin();
            if (selectedIcon > 0)
            {
                // A gauge result of -1 ends this draw, so subField and rightMenu are not drawn for
                // it.
                if (renderer.drawTimeGauge(graphics, font, timeLeftText, 0.0F) == -1)
                {
                    return;
                }
                graphics.setTintColor(255, 255, 255, 255);
            }

            // The offset is 0 at scrollCtr 0, where subField is in view, and grows upward by a
            // share of the screen height given by Easing.backIn.
            subField.update(0.0F, -GameHub.getInstance().getHeight()
                    * Easing.backIn(scrollCtr * 1.0F / scrollDuration));
            rightMenu.draw(0.0F, -GameHub.getInstance().getHeight()
                    * Easing.backIn(scrollCtr * 1.0F / scrollDuration));
        }
    }

    /**
     * Returns 0 for any input.
     */
    @Override
    public int calculate(int result)
    {
        return 0;
    }

    /**
     * Mirror of showMenus. It deactivates both fields, disables the menu for the current side, and
     * disables the result panel when a session is open.
     */
    @Override
    public void onSetup()
    {
        if (mainField != null)
        {
            mainField.deactivateControls();
        }
        if (subField != null)
        {
            subField.deactivateControls();
        }
        if (!onMainField)
        {
            if (rightMenu != null)
            {
                rightMenu.disable();
            }
        }
        else if (leftMenu != null)
        {
            leftMenu.disable();
        }
        if (GameHub.getInstance().isSessionOpen() && resultPanel != null)
        {
            resultPanel.disable();
        }
    }

    /**
     * Calls render() on each existing field, then drops both fields, the result panel and the
     * start chain, clearing the replay text and click state. state is assigned directly, so no
     * updateState branch runs here.
     */
    public void reset()
    {
        if (mainField != null)
        {
            mainField.render();
        }
        mainField = null;
        if (subField != null)
        {
            subField.render();
        }
        subField = null;
        if (resultPanel != null)
        {
            resultPanel.release();
        }
        resultPanel = null;

        if (startCell != null)
        {
            // The chain is passed to checkChain before startCell is cleared, so the next round
            // builds a fresh chain.
            startCell.checkChain(startCell);
        }
        startCell = null;

        answerText = "";

        // clickCtr returns to -1, so state 5's clickCtr notice stays off until the counter is set
        // to 0 again.
        clickCtr = -1;
        onMainField = true;
        prevState = 0;
        state = 0;
    }

    /**
     * Advances mainField. While it is paused, this also runs the countdown that leads into state
     * 3, building the player chain on the last step.
     */
    public void updatePlay()
    {
        if (!mainField.isPaused())
        {
            mainField.update();
        }
        else
        {
            mainField.update();
            if (mainField.allCellsDone())
            {
                mainField.setHighlighted(true);
            }
            // startDelay is twice SMALL_GAP, so sound 1 plays halfway through. For example, with a
            // SMALL_GAP of 8 the sound plays when counter reads 8 on the way down from 16.
            if (counter == startDelay - Layout.SMALL_GAP)
            {
                mainField.controller.playSound(1);
            }
            // The post-decrement tests the old value, so the countdown takes startDelay + 1 paused
            // calls. With a startDelay of 16, the 17th call switches to state 3.
            if ((counter--) == 0)
            {
                startCell = new Cell(-1, -1);
                startCell.count = 0;
                collectPlayerCells(mainField.getBoard());
                setState(3);
                // Set explicitly so that state 3 counts up from -1.
                counter = -1;
            }
        }
    }

    /**
     * Mirror of onSetup. It activates both fields, enables the menu for the current side, and
     * enables the result panel when a session is open.
     */
    public void showMenus()
    {
        if (mainField != null)
        {
            mainField.activateControls();
        }
        if (subField != null)
        {
            subField.activateControls();
        }
        if (!onMainField)
        {
            if (rightMenu != null)
            {
                rightMenu.enable();
            }
        }
        else if (leftMenu != null)
        {
            leftMenu.enable();
        }
        if (GameHub.getInstance().isSessionOpen() && resultPanel != null)
        {
            resultPanel.enable();
        }
    }
}
