/*
 * Runs the online part of the game as an integer state machine. Entering a state (updateState)
 * starts a server request, a billing step or a scene change, and each later onReset call waits
 * until a reply has been accepted. Replies come back through calculate: on success it sets
 * inputAccepted, so the next onReset acts on the reloaded save and moves to another state or
 * scene; on failure it arms a timed resend. postSolveResult posts the saved player data with the
 * current state number as the action, and it gives up with an error message after three sends.
 * handleActionTap feeds billing results into the purchase states, and onStop draws a dimmed
 * loading overlay in every state except 0.
 */
package jp.co.welrenix.tokerukana;

import android.text.format.Time;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import jp.co.welrenix.core.App;
import jp.co.welrenix.core.Graphics;
import jp.co.welrenix.core.StringUtils;
import jp.co.welrenix.core.Texture;
import jp.co.welrenix.launch.GameHost;
import jp.co.welrenix.tokerukana.api.AnswerHandler;
import jp.co.welrenix.tokerukana.api.AuthHandler;
import jp.co.welrenix.tokerukana.api.FriendInfoHandler;
import jp.co.welrenix.tokerukana.api.GidHandler;
import jp.co.welrenix.tokerukana.api.ProblemHandler;
import jp.co.welrenix.tokerukana.api.PuzzleHandler;
import jp.co.welrenix.tokerukana.api.ResponseHandler;
import jp.co.welrenix.tokerukana.api.ScoreHandler;
import jp.co.welrenix.tokerukana.board.BoardRenderer;
import jp.co.welrenix.tokerukana.board.GameTexture;
import jp.co.welrenix.tokerukana.core.Language;
import jp.co.welrenix.tokerukana.core.Layout;
import jp.co.welrenix.tokerukana.core.Localizer;
import jp.co.welrenix.tokerukana.core.StringKey;
import jp.co.welrenix.tokerukana.core.VoiceLine;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GameFlowState extends BillingBase {
  /**
   * Resend delay after a failed reply, counted in onReset calls. It is five times the configured
   * frame rate, so 30 gives 150.
   */
  static final int maxWaitFrames = AppConfig.getInstance().frameRate * 5;
  /**
   * Holds the request in flight. postSolveResult sets it, and calculate clears it on any reply
   * except a failure in state 33.
   */
  ResponseHandler pendingRequest = null;
  /**
   * Set by a successful reply in calculate, by handleActionTap in states 11 and 21, or directly in
   * state 4 for a long result text. Each onReset branch acts only once this is true, and
   * updateState clears it on every state change except 99.
   */
  boolean inputAccepted = false;
  /**
   * waitCounter starts at twice the frame rate and is reset only after a resend, never on a state
   * change. If it has already run below zero, the next failure is resent on the very next onReset
   * call. retryCount allows three sends before postSolveResult gives up.
   */
  int waitCounter = AppConfig.getInstance().frameRate * 2, retryCount;
  /**
   * Armed by a failed reply in calculate. The waiting branch in onReset resends once this is set
   * and waitCounter is below zero, then disarms it.
   */
  boolean timeoutPending = false;
  /**
   * Spinner animation counter; onStop adds one each time it draws the overlay.
   */
  int animFrame = 0;
  Texture loadingText;
  /**
   * Reassigned in updateState from the board renderer's current image, so it follows the theme
   * picked at startup.
   */
  Texture spinnerImage;

  GameFlowState(){
    retryCount = 3;
    if (loadingText == null){
      loadingText = new Texture();
    }
  }
  
  @Override
  void onSetup(){
  }

  /**
   * Static entry point that routes the billing manager's state into the purchase states of the
   * shared gameFlow instance. Billing state 0 shows a purchase-connection error, where the text
   * plus code 75 formats as "(EPG075)". State 2 consumes the stored purchase token, and state 4
   * posts an AuthHandler request carrying the purchase data.
   */
  static void handleActionTap(int actionMode){
    int state = GameHub.getInstance().gameFlow.getState();
    // States 11 and 21 wait for item details; any nonzero billing state lets onReset continue.
    if (state == 11 || state == 21)
    {
      if (BillingManager.getInstance().state == 0){
        String s = StringUtils.format("%s (%s%03d)", Localizer.getInstance().getString(VoiceLine._sv_line0, StringKey._e_conPur), "EPG", 75);
        GameHost.getInstance().showMessage(s);
        GameHub.getInstance().popScene();
      } else {
        GameHub.getInstance().gameFlow.inputAccepted = true;
      }
    }
    else if (state == 12 || state == 22){
      if (BillingManager.getInstance().state == 0){
        String s = StringUtils.format("%s (%s%03d)", Localizer.getInstance().getString(VoiceLine._sv_line0, StringKey._e_conPur), "EPG", 34);
        GameHost.getInstance().showMessage(s);
        GameHub.getInstance().popScene();
      } else if (BillingManager.getInstance().state == 2){
        BillingManager.getInstance().consumeItem(BillingManager.getInstance().purchaseToken);
        GameHub.getInstance().popScene();
      }
      
      // This is a separate if rather than an else-if, so the billing state is read again after the
      // branches above have run.
      if (BillingManager.getInstance().state == 4){
        AuthHandler request = new AuthHandler();
        GameHub.getInstance().gameFlow.postSolveResult(request);
      }
    }
    else if (state == 33){
      if (BillingManager.getInstance().state == 0){
        String s = StringUtils.format("%s (%s%03d)", Localizer.getInstance().getString(VoiceLine._sv_line0, StringKey._e_conPur), "EPG", 34);
        GameHost.getInstance().showMessage(s);
      } else if (BillingManager.getInstance().state == 2){
        BillingManager.getInstance().consumeItem(BillingManager.getInstance().purchaseToken);
      } else if (BillingManager.getInstance().state == 4){
        AuthHandler request = new AuthHandler();
        GameHub.getInstance().gameFlow.postSolveResult(request);
      }
    }
  }

  /**
   * Called repeatedly. Each branch either waits for inputAccepted, counting waitCounter down and
   * resending the state's request once a failure is armed, or acts on the accepted reply and moves
   * on.
   */
  @Override
  void onReset(){
    int state = getState();
    // State 99 is startup. It lays out the screen, builds the board renderer, picks theme and
    // language, restores purchases and loads the save, then leaves for the flow or the tutorial.
    if (state == 99){
      Layout.getInstance().layout(GameHub.getInstance().getWidth(), GameHub.getInstance().getHeight(), false);
      GameHub.getInstance().boardRenderer = new BoardRenderer();
      GameHub.getInstance().boardRenderer.load();
      String locale = java.util.Locale.getDefault().toString();
      // A "ja" or "ko" locale, with or without a country, gets its own theme. A "zh" locale ending
      // in "TW" gets the traditional theme, and any other locale falls back to English.
      if (locale.startsWith("ja")){
        GameHub.getInstance().boardRenderer.setIndex(GameTexture._mt_gameInterfaceJP.ordinal());
        Localizer.getInstance().setLanguage(Language._l_JP);
      } else if (locale.startsWith("ko")){
        GameHub.getInstance().boardRenderer.setIndex(GameTexture._mt_gameInterfaceKO.ordinal());
        Localizer.getInstance().setLanguage(Language._l_KO);
      }
      else if (locale.startsWith("zh")){
        // For example, "zh_TW" takes this branch, while "zh_CN" falls through to the simplified
        // theme.
        if (locale.endsWith("TW")){
          GameHub.getInstance().boardRenderer.setIndex(GameTexture._mt_gameInterfaceZH_T.ordinal());
          Localizer.getInstance().setLanguage(Language._l_ZH_T);
        } else {
          GameHub.getInstance().boardRenderer.setIndex(GameTexture._mt_gameInterfaceZH.ordinal());
          Localizer.getInstance().setLanguage(Language._l_ZH);
        }
      } else {
        GameHub.getInstance().boardRenderer.setIndex(GameTexture._mt_gameInterfaceEN.ordinal());
        Localizer.getInstance().setLanguage(Language._l_EN);
      }
      
      BillingManager.getInstance().restorePurchases(this);
      loadingText.loadSystemFont("L O A D I N G", 18);
      int loadResult = GameHub.getInstance().loadGame();
      // When the load fails and no session is open, the tutorial is pushed here; a load result of
      // 0 or less below pushes it as well.
      if (GameHub.getInstance().loadFailed){
        if (GameHub.getInstance().isSessionOpen()){
          GameHub.getInstance().cancelNotifications();
        } else {
          GameHub.getInstance().pushScene(4, GameHub.getInstance().tutorialScene, 0);
        }
      }
      // A positive load result re-pushes this flow with 2, the state that fetches the puzzle.
      if (loadResult > 0){
        GameHub.getInstance().pushScene(0, GameHub.getInstance().gameFlow, 2);
      } else {
        GameHub.getInstance().pushScene(4, GameHub.getInstance().tutorialScene, 0);
      }
    }
    // Once friend info arrives, the flow is popped and the friend list is shown. Until then, a
    // failed FriendInfoHandler reply is resent after the countdown.
    if (state == 53){
      if (inputAccepted){
        GameHub.getInstance().popScene();
        GameHub.getInstance().pushScene(6, GameHub.getInstance().friendListScene, 0, 0);
      } else {
        waitCounter--;
        // Worked example at frame rate 30: with waitCounter at 10 when a failure arrives, the
        // resend happens 11 calls later, when the counter reaches -1. The counter is then set to
        // 150, so the next resend comes at least 151 calls later.
        if (timeoutPending && waitCounter < 0){
          FriendInfoHandler request = new FriendInfoHandler();
          postSolveResult(request);
          timeoutPending = false;
          waitCounter = maxWaitFrames;
        }
      }
    }
    else if  (state == 50){
      if (inputAccepted){
        setState(53);
      }
    }
    else if (state == 511){
      if (inputAccepted){
        if (GameHub.getInstance().isSessionOpen()){
          setState(51);
        } else {
          setState(0);
        }
      }
    }
    else if (state == 51){
      if (inputAccepted){
        setState(52);
      }
    }
    else if (state == 52){
      if (inputAccepted){
        GameHub.getInstance().pushScene(0, GameHub.getInstance().gameFlow, 2);
      } else {
        waitCounter--;
        if (timeoutPending && waitCounter < 0){
          GidHandler request = new GidHandler();
          postSolveResult(request);
          timeoutPending = false;
          waitCounter = maxWaitFrames;
        }
      }
    }
    else if (state == 0){
      GameHub.getInstance().pushScene(1, GameHub.getInstance().titleScene, 0);
    }
    else if (state == 2){
      if (inputAccepted){
        GameHub.getInstance().loadGame();
        
        // apply bonus(s)
        if (GameHub.getInstance().saveState.clickCtr > 0){
          GameHub.getInstance().titleScene.ready = true;
          GameHub.getInstance().saveState.clickCtr = 0;
          GameHub.getInstance().saveGame();
        } else {
          GameHub.getInstance().titleScene.ready = false;
        }
        setState(0);
      } else {
        waitCounter--;
        if (timeoutPending && waitCounter < 0){
          PuzzleHandler request = new PuzzleHandler();
          postSolveResult(request);
          timeoutPending = false;
          waitCounter = maxWaitFrames;
        }
      }
    }
    else if (state == 1){
      if (inputAccepted){
        GameHub.getInstance().loadGame();
        setState(2);
        
        
        
      } else {
        waitCounter--;
        if (timeoutPending && waitCounter < 0){
          GidHandler request = new GidHandler();
          postSolveResult(request);
          timeoutPending = false;
          waitCounter = maxWaitFrames;
        }
      }
    }
    else if (state == 4){
      if (inputAccepted){
        GameHub.getInstance().loadGame();
        GameHub.getInstance().popScene();
      } else {
        waitCounter--;
        if (timeoutPending && waitCounter < 0){
          ScoreHandler request = new ScoreHandler();
          postSolveResult(request);
          timeoutPending = false;
          waitCounter = maxWaitFrames;
        }
      }
    }
    else if (state == 5){
      if (inputAccepted){
        GameHub.getInstance().loadGame();
        GameHub.getInstance().pushScene(2, GameHub.getInstance().saveState, 5, 0);
      } else {
        waitCounter--;
        if (timeoutPending && waitCounter < 0){
          AnswerHandler request = new AnswerHandler();
          postSolveResult(request);
          timeoutPending = false;
          waitCounter = maxWaitFrames;
        }
      }
    }
    else if (state == 6){
      if (inputAccepted){
        GameHub.getInstance().loadGame();
        // updateState zeroed this and saved before sending, so only a reloaded value of 1 returns
        // to state 2 with dayOffset 0. Any other value sets dayOffset 1, which sends the next
        // entry to state 2 back here through 6.
        if (GameHub.getInstance().saveState.retryCount == 1){
          GameHub.getInstance().saveState.dayOffset = 0;
          setState(2);
        } else {
          GameHub.getInstance().saveState.dayOffset = 1;
          GameHub.getInstance().saveState.puzzleLang = 1;
          // apply bonus(s)
          if (GameHub.getInstance().saveState.clickCtr > 0){
            GameHub.getInstance().titleScene.ready = true;
            GameHub.getInstance().saveState.clickCtr = 0;
            GameHub.getInstance().saveGame();
          } else {
            GameHub.getInstance().titleScene.ready = false;
          }
          GameHub.getInstance().cancelNotifications();
          setState(0);
        }
      } else {
        waitCounter--;
        if (timeoutPending && waitCounter < 0){
          PuzzleHandler request = new PuzzleHandler();
          postSolveResult(request);
          timeoutPending = false;
          waitCounter = maxWaitFrames;
        }
      }
    }
    else if (state == 10){
      if (inputAccepted){
        GameHub.getInstance().loadGame();
        // With no clicks left, the two product labels from the save become billing items 0 and 1,
        // and the flow moves on to query their details. Otherwise the click is spent and saved,
        // and the flow restarts at 5.
        if (GameHub.getInstance().saveState.clickCtr <= 0){
          inputAccepted = false;
          // init the billing manager to display the item
          BillingManager.getInstance().items.clear();
          BillingManager.getInstance().items.add(GameHub.getInstance().saveState.label1);
          BillingManager.getInstance().items.add(GameHub.getInstance().saveState.label2);
          setState(11);
        } else {
          GameHub.getInstance().saveState.clickCtr = 0;
          GameHub.getInstance().saveGame();
          GameHub.getInstance().popScene();
          GameHub.getInstance().pushScene(0, GameHub.getInstance().gameFlow, 5);
        }
      } else {
        waitCounter--;
        if (timeoutPending && waitCounter < 0){
          ProblemHandler request = new ProblemHandler();
          postSolveResult(request);
          timeoutPending = false;
          waitCounter = maxWaitFrames;
        }
      }
    }
    else if (state == 20){
      if (inputAccepted){
        GameHub.getInstance().loadGame();
        if (GameHub.getInstance().saveState.clickCtr <= 0){
          inputAccepted = false;
          // init the billing manager to display the item
          BillingManager.getInstance().items.clear();
          BillingManager.getInstance().items.add(GameHub.getInstance().saveState.label1);
          BillingManager.getInstance().items.add(GameHub.getInstance().saveState.label2);
          setState(21);
        } else {
          GameHub.getInstance().saveState.clickCtr = 0;
          GameHub.getInstance().saveGame();
          GameHub.getInstance().popScene();
          GameHub.getInstance().pushScene(0, GameHub.getInstance().gameFlow, 6);
        }
      } else {
        waitCounter--;
        if (timeoutPending && waitCounter < 0){
          ProblemHandler request = new ProblemHandler();
          postSolveResult(request);
          timeoutPending = false;
          waitCounter = maxWaitFrames;
        }
      }
    }
    else if (state == 11){
      if (inputAccepted){
        GameHub.getInstance().loadGame();
        BillingManager bm = BillingManager.getInstance();
        // When item 1 has no title, an EPG024 error is shown and the scene is popped. Otherwise
        // the purchase dialog opens with 2; state 21 uses 1.
        if (bm.getTitle(bm.getItem(1)) == null){
          String s = StringUtils.format("%s (%s%03d)", Localizer.getInstance().getString(VoiceLine._sv_line0, StringKey._e_conPur), "EPG", 24);
          GameHost.getInstance().showMessage(s);
          GameHub.getInstance().popScene();
        } else {
          GameHub.getInstance().popScene();
          GameHub.getInstance().pushScene(5, GameHub.getInstance().messageDialog, 2);
        }
      }
    }
    else if (state == 21){
      if (inputAccepted){
        GameHub.getInstance().loadGame();
        BillingManager bm = BillingManager.getInstance();
        if (bm.getTitle(bm.getItem(1)) == null){
          String s = StringUtils.format("%s (%s%03d)", Localizer.getInstance().getString(VoiceLine._sv_line0, StringKey._e_conPur), "EPG", 24);
          GameHost.getInstance().showMessage(s);
          GameHub.getInstance().popScene();
        } else {
          GameHub.getInstance().popScene();
          GameHub.getInstance().pushScene(5, GameHub.getInstance().messageDialog, 1);
        }
      }
    }
    else if (state == 12){
      if (inputAccepted){
        GameHub.getInstance().loadGame();
        GameHub.getInstance().popScene();
        GameHub.getInstance().popScene();
        GameHub.getInstance().pushScene(5, GameHub.getInstance().messageDialog, 9);
        // consume the item
        BillingManager.getInstance().consumeItem(BillingManager.getInstance().purchaseToken);
      } else {
        waitCounter--;
        if (timeoutPending && waitCounter < 0){
          AuthHandler request = new AuthHandler();
          postSolveResult(request);
          timeoutPending = false;
          waitCounter = maxWaitFrames;
        }
      }
    }
    else if (state == 22){
      if (inputAccepted){
        GameHub.getInstance().loadGame();
        GameHub.getInstance().popScene();
        GameHub.getInstance().popScene();
        GameHub.getInstance().pushScene(5, GameHub.getInstance().messageDialog, 10);
        // consume the item
        BillingManager.getInstance().consumeItem(BillingManager.getInstance().purchaseToken);
      } else {
        waitCounter--;
        if (timeoutPending && waitCounter < 0){
          AuthHandler request = new AuthHandler();
          postSolveResult(request);
          timeoutPending = false;
          waitCounter = maxWaitFrames;
        }
      }
    }
    else if (state == 33){
      if (inputAccepted){
        GameHub.getInstance().loadGame();
        setState(2);
        // consume the item
        BillingManager.getInstance().consumeItem(BillingManager.getInstance().purchaseToken);
        String productId = null;
        try {
          JSONObject json = new JSONObject(BillingManager.getInstance().purchaseData);
          productId = json.getString("productId");
        }
        catch (JSONException exception)
        {
        }
        int whichSolution = 1;
        if (productId.compareTo(GameHub.getInstance().saveState.label2) == 0){
          whichSolution = 0;
        }
        
        VoiceLine voiceLine;
        if (whichSolution == 0)
          voiceLine = VoiceLine._sv_line1;
        else
          voiceLine = VoiceLine._sv_line0;
        
        String s = Localizer.getInstance().getString(voiceLine, StringKey._r_puzzleSolution) + 
            Localizer.getInstance().getString(VoiceLine._sv_line0, StringKey._r_hasBeenUpdated);
        GameHub.getInstance().showMessage(s);
      } else {
        waitCounter--;
        if (timeoutPending && waitCounter < 0){
          AuthHandler request = new AuthHandler();
          postSolveResult(request);
          timeoutPending = false;
          waitCounter = maxWaitFrames;
        }
      }
    }
  }
  
  /**
   * Draws the loading overlay in every state except 0. It lays glyph 63 of spinnerImage over the
   * whole screen at alpha 150, puts the loading text 30 units above the spinner, then draws the
   * spinner.
   */
  @Override
  void onStop(){
    int phase = getState();
    Graphics g = Graphics.getInstance();
    g.begin();
    g.end();
    
    // draw spinner
    if (phase != 0){
      g.setAlpha(150);
      g.drawTexture(spinnerImage, 0, 0, GameHub.getInstance().getWidth(), GameHub.getInstance().getHeight(), 55 + 8);
      g.setColor(255,255,255,255);
      g.drawAligned(loadingText, GameHub.getInstance().getWidth() / 2, GameHub.getInstance().getHeight() / 2 - spinnerImage.getGlyphHeight(55) / 2.0f - 30, 5);
      // Cycles through glyphs 55 to 62, holding each for four draws. For example, animFrame 13
      // gives 13 / 4 = 3.25, floored to 3, so glyph 58.
      int animationFrame = (int)Math.floor((animFrame++ % 32) / 4.0f) + 55;
      g.drawSprite(spinnerImage, GameHub.getInstance().getWidth() / 2 - spinnerImage.getGlyphHeight(55) / 2.0f, GameHub.getInstance().getHeight() / 2 - spinnerImage.getGlyphWidth(55) / 2.0f, animationFrame);
    }
  }

  /**
   * Runs on each state change. It clears inputAccepted and resets retryCount, so each new state
   * gets three sends, then starts the step for the new state. Startup state 99 is skipped here
   * because onReset handles it.
   */
  @Override
  void updateState(int state, int oldState){
    super.updateState(state, oldState);
    if (state != 99){
      inputAccepted = false;
      retryCount = 3;
      spinnerImage = GameHub.getInstance().boardRenderer.getImage(GameHub.getInstance().boardRenderer.getIndex());
      if (state == 53){
        // Friend info needs both a positive playerId and a selected icon; otherwise the flow falls
        // back to fetching a puzzle in state 2.
        if (GameHub.getInstance().saveState.playerId.compareTo(BigInteger.ZERO) > 0 && GameHub.getInstance().saveState.selectedIcon > 0){
          FriendInfoHandler request = new FriendInfoHandler();
          postSolveResult(request);
        }
        else {
          setState(2);
        }
      }
      else if (state == 50){
        GameHub.getInstance().loadGame();
        GameHub.getInstance().showRanking();
        
      }
      else if (state == 511){
        GameHub.getInstance().loginFacebook();
        
      }
      else if (state == 51){
        GameHub.getInstance().showRanking();
      }
      else if (state == 52){
        // Without a positive playerId, the flow goes to state 1 to request a gid first.
        if (GameHub.getInstance().saveState.playerId.compareTo(BigInteger.ZERO) > 0){
          GidHandler request = new GidHandler();
          postSolveResult(request);
        } else {
          setState(1);
        }
      }
      else if (state == 53){
        if (GameHub.getInstance().saveState.playerId.compareTo(BigInteger.ZERO) > 0 && GameHub.getInstance().saveState.selectedIcon > 0){
          FriendInfoHandler request = new FriendInfoHandler();
          postSolveResult(request);
        } else if (GameHub.getInstance().saveState.playerId.compareTo(BigInteger.ZERO) > 0){
          setState(1);
        }
        else {
          setState(2);
        }
      }
      else if (state == 2){
        // A set day offset with a known player goes to state 6 instead of fetching a puzzle
        // directly.
        if (GameHub.getInstance().saveState.dayOffset == 1 && 
            GameHub.getInstance().saveState.playerId.compareTo(BigInteger.ZERO) > 0){
          setState(6);
        }
        else if (GameHub.getInstance().saveState.playerId.compareTo(BigInteger.ZERO) > 0){
          PuzzleHandler request = new PuzzleHandler();
          postSolveResult(request);
        }
        else {
          setState(1);
        }
      }
      else if (state == 1){
        GameHub.getInstance().tutorialScene.reset();
        GidHandler request = new GidHandler();
        postSolveResult(request);
      }
      else if (state == 0){
        // nothing to request
      }
      else if (state == 4){
        // A result text of 999 characters or more is not sent. It is accepted at once, so onReset
        // just reloads and pops.
        if (GameHub.getInstance().saveState.resultText.length() >= 999){
          inputAccepted = true;
        } else {
          ScoreHandler request = new ScoreHandler();
          postSolveResult(request);
        }
      }
      else if (state == 5){
        AnswerHandler request = new AnswerHandler();
        postSolveResult(request);
        
      }
      else if (state == 6){
        // The save's retryCount is zeroed and written before the request; onReset reads it back to
        // choose the next state.
        GameHub.getInstance().saveState.retryCount = 0;
        GameHub.getInstance().saveGame();
        PuzzleHandler request = new PuzzleHandler();
        postSolveResult(request);
      }
      else if (state == 10 || state == 20){
        ProblemHandler request = new ProblemHandler();
        postSolveResult(request);
      }
      else if (state == 11){
        // Queries item details; handleActionTap then sets inputAccepted or shows an error,
        // depending on the billing state.
        BillingManager.getInstance().queryDetails(this);
      }
      else if (state == 21){
        BillingManager.getInstance().queryDetails(this);
      }
      else if (state == 12){
        // Buys item 0 (label1) in state 12 and item 1 (label2) in state 22. The server check
        // follows from handleActionTap once billing reaches state 4.
        BillingManager.getInstance().buyItem(this, BillingManager.getInstance().getItem(0));
      }
      else if (state == 22){
        BillingManager.getInstance().buyItem(this, BillingManager.getInstance().getItem(1));
      }
    }
  }

  /**
   * Reply callback for pendingRequest. A code of 1 is success: it sets inputAccepted and returns
   * 1. Any other code returns -1 and arms timeoutPending, so onReset resends after its countdown.
   */
  @Override
  public int calculate(int resultCode) {
    int result = -1;
    if (resultCode == 1){
      inputAccepted = true;
      pendingRequest = null;
      result = 1;
    } else {
      if (getState() != 33){ // state 33 keeps its pending request
        pendingRequest = null;
      }
      timeoutPending = true;
    }
    return result;
  }
  
  void postSolveResult(ResponseHandler request){
    int mode = getState();
    boolean encounteredTimeout = false;
    // retryCount-- == 0 lets three sends through. Starting from 3, the calls see 3, 2 and 1, and
    // the fourth sees 0. That call shows the state's network error, for example "(ERN055)" in
    // state 4, or pushes dialog 99 for other states. It then resets the count to 3 and sends
    // nothing.
    if (retryCount-- == 0){
      encounteredTimeout = true;
      if (mode == 4){
        String s = StringUtils.format("%s (%s%03d)", Localizer.getInstance().getString(VoiceLine._sv_line0, StringKey._e_conNet), "ERN", 55);
        GameHost.getInstance().showMessage(s);
        GameHub.getInstance().popScene();
      }
      else if (mode == 5){
        String s = StringUtils.format("%s (%s%03d)", Localizer.getInstance().getString(VoiceLine._sv_line0, StringKey._e_conNet), "ERN", 35);
        GameHost.getInstance().showMessage(s);
        GameHub.getInstance().popScene();
      }
      else if (mode == 22 || mode == 12){
        String s = StringUtils.format("%s (%s%03d)", Localizer.getInstance().getString(VoiceLine._sv_line0, StringKey._e_conNet), "ERN", 46);
        GameHost.getInstance().showMessage(s);
        GameHub.getInstance().popScene();
      }
      else if (mode == 33){
        String s = StringUtils.format("%s (%s%03d)", Localizer.getInstance().getString(VoiceLine._sv_line0, StringKey._e_conNet), "ERN", 48);
        GameHost.getInstance().showMessage(s);
        // State 33 falls back to fetching a puzzle instead of popping a scene.
        setState(2);
      }
      else {
        GameHub.getInstance().pushScene(5, GameHub.getInstance().messageDialog, 99);
      }
      retryCount = 3;
    }
    if (!encounteredTimeout)
    {
      pendingRequest = request;
      // The handler reports its result back to calculate on this object.
      pendingRequest.callback = this;
      
      // send request
      Time t = new Time();
      t.setToNow();
      // The action field is the current state number, so state 52 sends "52" and the server sees
      // which step is asking.
      String action = StringUtils.format("%d", mode);
      String gid = GameHub.getInstance().saveState.playerId.toString();
      String pzid = Long.toString(GameHub.getInstance().saveState.selectedIcon);
      String nx = StringUtils.format("%d", GameHub.getInstance().saveState.puzzleLang);
      String ss = GameHub.getInstance().saveState.resultText;
      String rs = "";
      String sig = "";
      String qt = "" + GameHub.getInstance().saveState.quoteType;
      String fb = GameHub.getInstance().saveState.facebookId;
      // Purchase data and signature are sent only in the paid states, with null values turned into
      // empty strings.
      if (mode == 33 || mode == 22 || mode == 12){ // paying solution
        rs = BillingManager.getInstance().purchaseData == null ? "" : BillingManager.getInstance().purchaseData;
        sig = BillingManager.getInstance().signature == null ? "" : BillingManager.getInstance().signature;
      }
      String fl = GameHub.getInstance().saveState.friendIds != null ? GameHub.getInstance().saveState.friendIds.toString() : "";

      List<NameValuePair> postList = new ArrayList<NameValuePair>();
      postList.add(new BasicNameValuePair("action", action));
      postList.add(new BasicNameValuePair("gid", gid));
      postList.add(new BasicNameValuePair("pzid", pzid));
      postList.add(new BasicNameValuePair("nx", nx));
      postList.add(new BasicNameValuePair("ss", ss));
      postList.add(new BasicNameValuePair("rs", rs));
      postList.add(new BasicNameValuePair("sig", sig));
      postList.add(new BasicNameValuePair("qt", qt));
      postList.add(new BasicNameValuePair("fb", fb));
      postList.add(new BasicNameValuePair("fl", fl));

      // The server address comes from the tokerukana.server system property, with a built-in
      // default. The activity's GL surface view is passed along with the handler and the form
      // fields.
      ResponseHandler.send(request, System.getProperty("tokerukana.server", "https://solve.puzzle.example/user.php"), postList, ( (MyActivity) (App.getInstance().getActivity()) ).getGLSurfaceView());
    }
  }
}
