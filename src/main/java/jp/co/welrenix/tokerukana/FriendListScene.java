/*
 * Shows a scrollable list of friend cards read from the saved friend data, with a back button, an
 * invite button and the user's avatar board. updateState builds everything: it tears down the old
 * list and buttons through reset, lays out the two buttons, fills friendList with one QuoteCard
 * per friend entry and makes a new avatar. Each frame onReset advances the intro slide and, once
 * the slide has finished, handles invites, going back, dragging and flick scrolling. onStop draws
 * the background, the sliding list, the top and bottom bars, the avatar and the buttons. The touch
 * fields carry drag and flick state from one onReset call to the next.
 */
package jp.co.welrenix.tokerukana;

import jp.co.welrenix.core.AppUtils;
import jp.co.welrenix.core.Graphics;
import jp.co.welrenix.core.StringUtils;
import jp.co.welrenix.core.Texture;
import jp.co.welrenix.launch.GameHost;
import jp.co.welrenix.tokerukana.core.Layout;
import jp.co.welrenix.tokerukana.core.Localizer;
import jp.co.welrenix.tokerukana.core.StringKey;
import jp.co.welrenix.tokerukana.core.VoiceLine;
import jp.co.welrenix.tokerukana.board.Board;
import jp.co.welrenix.tokerukana.board.BoardFactory;
import jp.co.welrenix.tokerukana.board.BoardRenderer;
import jp.co.welrenix.tokerukana.board.SegmentedBar;
import jp.co.welrenix.tokerukana.easing.Easing;
import jp.co.welrenix.tokerukana.quote.ButtonPanel;
import jp.co.welrenix.tokerukana.quote.QuoteCard;
import jp.co.welrenix.tokerukana.quote.ScrollList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendListScene extends BillingBase {

  ///////////////////////////////////////////////////////////////////////////
  //// class member
  ///////////////////////////////////////////////////////////////////////////

  protected static final int frameRate = AppConfig.getInstance().frameRate;

  /**
   * Number of frames a flick lasts after release. frameRate is in frames per second, since the
   * release velocity divides touch frames by it to get seconds, so a flick lasts half a second.
   */
  static final int halfRate = frameRate / 2;

  ///////////////////////////////////////////////////////////////////////////
  //// constructors
  ///////////////////////////////////////////////////////////////////////////

  FriendListScene() {
  }

  ///////////////////////////////////////////////////////////////////////////
  //// instance member
  ///////////////////////////////////////////////////////////////////////////

  Texture texture;

  /**
   * Intro progress from 0 to animLength. reset puts it back to 0 so the list slides in again after
   * a rebuild.
   */
  int animFrame = 0;

  /**
   * The intro lasts one second's worth of frames.
   */
  final int animLength = frameRate;

  boolean closing = false;

  /**
   * Finger y at the previous touching frame, used for the per-frame drag distance.
   */
  private float lastTouchY;

  /**
   * Finger y where the current touch began; the release velocity is measured from here.
   */
  private float startTouchY;

  /**
   * True while a released flick is still being played out over halfRate frames.
   */
  private boolean flicking;

  private int flickFrames;

  private float flickVelocity;

  /**
   * Frames seen touching in the current touch; zero means a release with no move frame.
   */
  private int touchFrames;

  ///////////////////////////////////////////////////////////////////////////
  //// instance method
  ///////////////////////////////////////////////////////////////////////////

  @Override
  public int calculate(int phase) {
    return 0;
  }

  @Override
  void onSetup() {}

  void onLoaded() {}

  boolean ready = false;

  float listX = 0;

  float centerY = 0;

  float listY = 0;

  boolean selfFound = false;

  ButtonPanel itemGroup = null;

  @Override
  void onReset() {

    // イントロのアニメーション
    animFrame = ((animFrame++) == animLength) ? animLength : animFrame;
    // animFrame++ yields the old value, so the line above adds one per call and holds at
    // animLength once the old value equals it. With animLength 60, input is ignored for the first
    // 59 calls.
    if (animFrame == animLength) {

      // A tapped row takes priority: the invite button is only checked when no row was tapped this
      // frame.
      int checkedId = friendList.findTappedIndex();
      if (checkedId >= 0) {
        // Offline, no invite is sent. Online, the tapped card's answer, which updateState sets to
        // its fid, is passed together with true.
        if (!AppUtils.isNetworkConnected()) {
          /// ネットワークなし
          StringKey skey = StringKey._e_conNet;
          String base = Localizer.getInstance().getString(VoiceLine._sv_line0, skey);
          // %03d pads 32 to three digits, so the message ends with " (ERN032)". The invite-button
          // path below shows the same text.
          String msg = StringUtils.format("%s (%s%03d)", base, "ERN", 32);
          GameHost.getInstance().showMessage(msg);
        } else {
          /// ネットワークあり
          GameHub.getInstance().sendInvite(friendList.get(checkedId).getAnswer(), true);        
        }
      } else {
        if (inviteButton.tryRelease()) {
          if (!AppUtils.isNetworkConnected()) {
            /// ネットワークなし
            StringKey skey = StringKey._e_conNet;
            String base = Localizer.getInstance().getString(VoiceLine._sv_line0, skey);
            String msg = StringUtils.format("%s (%s%03d)", base, "ERN", 32);
            GameHost.getInstance().showMessage(msg);
          } else {
            // The invite button sends with no friend id and false, unlike a row tap.
            GameHub.getInstance().sendInvite(null, false); 
          }
        }
      }
      // The hardware back key acts like the back button. If scene 5 is on top after the first pop,
      // two more scenes are popped, so the user leaves three scenes in all. The game is saved
      // either way.
      if (backButton.tryRelease() || GameHub.getInstance().isBackPressed()) {
        GameHub.getInstance().popScene();
        if (GameHub.getInstance().getSceneId() == 5) {
          GameHub.getInstance().popScene();
          GameHub.getInstance().popScene();          
        }
        GameHub.getInstance().saveGame();
      }

      // A new touch cancels any running flick and anchors startTouchY for the release velocity.
      if (GameHub.getInstance().isTouchBegan()) {
        lastTouchY = GameHub.getInstance().getY();
        startTouchY = lastTouchY;
        flicking = false;
        flickFrames = 0;
        flickVelocity = 0.0f;
        touchFrames = 0;
      }
      if (GameHub.getInstance().isTouching()) {
        flicking = false;
        touchFrames++;
        float d = lastTouchY - GameHub.getInstance().getY();
        // Within 128 px of the top or bottom edge, the band covered by the frame bars in onStop,
        // the list moves a quarter as far. A 40 px drag down there gives d = -10 and a shift of
        // +5.
        if (GameHub.getInstance().getY() < 128
            || GameHub.getInstance().getY() > GameHub.getInstance().getScreenHeight() - 128) {
          d = d * 0.25f;
        }
        // The list moves half the finger distance, in the finger's direction. Dragging 40 px down
        // gives d = -40 and a shift of +20.
        friendList.shiftAll(-d * 0.5f);
        // Updating lastTouchY every frame makes d the step since the previous frame rather than
        // since the touch began.
        lastTouchY = GameHub.getInstance().getY();

      }
      if (GameHub.getInstance().isReleased()) {
        // Pixels per second over the frames that saw movement. 120 px over 30 move frames at 60
        // fps is 0.5 s, which gives 240, scaled below to 2.4. A release with no move frame flicks nothing.
        flickVelocity = touchFrames == 0 ? 0.0f : (GameHub.getInstance().getY() - startTouchY) / ((float) touchFrames / frameRate);
        flickVelocity = flickVelocity / 100.0f;
        friendList.setVelocity(flickVelocity);
        friendList.clampBottom();
        friendList.snapToTop();
        // flickFrames restarts at 0 so the flick below runs its full halfRate frames from this
        // release.
        flickFrames = 0;
        touchFrames = 0;
        flicking = true;
      }
      if (flicking) {
        // Counts 1, 2, … up to halfRate and then holds, by the same post-increment pattern as
        // animFrame. The flick ends on the frame it reaches halfRate, so with halfRate 30 it plays
        // for 30 frames.
        flickFrames = (flickFrames++ == halfRate) ? halfRate : flickFrames;
        // settle consumption velocity
        if (friendList.isMoving()) {
          // As flickFrames runs from 1 to halfRate the ratio climbs toward 1. The settle factor, 1
          // minus the eased ratio, falls toward 0 while the scroll factor below rises toward 1.
          friendList.settle(1.0f - Easing.sineInOut((float) flickFrames / halfRate));
          friendList.clampBottom();
          friendList.snapToTop();
        }
        // apply flick velocity
        friendList.scroll(Easing.sineInOut((float) flickFrames / halfRate));
        if (flickFrames == halfRate) {
          flicking = false;
        }
      }
    }
  }

  ScrollList friendList = null;

  SegmentedBar backButton = null;

  SegmentedBar inviteButton = null;

  BoardRenderer font = null;

  Board avatar = null;

  int layerIndex = 1;

  @Override
  void updateState(int state, int prev) {
    super.updateState(state, prev);

    // リソース読み込み
    selfFound = false;

    // Rebuilding starts from reset, which clears the old list, releases the old buttons and
    // rewinds the intro, and the loading indicator shows while the new parts are made.
    reset();

    GameHub.getInstance().showLoading();

    font = GameHub.getInstance().boardRenderer;

    // リストの基準位置
    listX = (GameHub.getInstance().getScreenWidth() - 420) / 2.0f;
    // listX centers a 420 px column; listY sits 30 px above the screen middle.
    centerY = GameHub.getInstance().getScreenHeight() / 2;
    listY = centerY - 30;

    // セグメント初期化
    texture = font.getImage(font.getIndex());

    // Both buttons share a baseline 30 px plus the glyph-16 height above the bottom. sx centers a
    // 544 px span, and the invite button mirrors the back button at its right end. On a 640 px
    // screen sx is 48, back spans 48 to 216 and invite spans 424 to 592.
    float by = GameHub.getInstance().getScreenHeight() - texture.getGlyphHeight(16) - 30;
    float sx = (GameHub.getInstance().getScreenWidth() - 544) / 2;

    backButton = new SegmentedBar(1, sx, by);
    backButton.setWidth(168.0f);
    backButton.setOverlay(texture, 82);
    backButton.setOverlayColor(255, 255, 255);
    backButton.setBody(texture, 13);
    backButton.setLeftSegment(texture, 12);
    backButton.setRepeat(texture, 15);
    backButton.setRightSegment(texture, 14);
    backButton.onAction();

    inviteButton = new SegmentedBar(1, GameHub.getInstance().getScreenWidth() - sx - 168.0f, by);
    inviteButton.setWidth(168.0f);
    inviteButton.setOverlay(texture, 97);
    inviteButton.setBody(texture, 93);
    inviteButton.setLeftSegment(texture, 94);
    inviteButton.setTintColor(84, 126, 204);
    inviteButton.setRightSegment(texture, 94);
    inviteButton.setRepeat(texture, 93);
    inviteButton.setFlashColor(104, 146, 224);
    inviteButton.onAction();

    // リストボタン
    if (friendList != null) {
      friendList.clear();
      friendList = null;
    }

    // The list's x centers a 468 px width, and its last argument is the screen height less 143.
    friendList = new ScrollList();
    friendList.init(
        (GameHub.getInstance().getScreenWidth() - 468) / 2,
        143.0f,
        143.0f,
        GameHub.getInstance().getScreenHeight() - 128.0f - 15.0f);

    // Any JSON or lookup failure is logged and keeps the rows added so far. If friendInfo is not
    // a JSONArray, ja stays null and the loop throws at once, leaving the list empty.
    try {
      JSONArray ja = null;
      if ((GameHub.getInstance().saveState.friendInfo instanceof JSONArray)) {
        ja = (JSONArray) GameHub.getInstance().saveState.friendInfo;
      }
      for (int i = 0; i < ja.length(); i++) {
        JSONObject jo = ja.getJSONObject(i);
        QuoteCard qc = new QuoteCard(texture);
        String fid = jo.getString("fid");
        boolean self = false;
        
        // A row counts as the user's own when its fid equals the string form of facebookId.
        if (GameHub.getInstance().saveState.facebookId.toString().compareTo(jo.getString("fid")) == 0) {
          self = true;
        }
        if (fid != null) {
          // The first entry matching the user's own id takes the names held on the user. Other ids
          // take their names from friendNames.
          if (self && !selfFound) {
            qc.setFirstName(GameHub.getInstance().saveState.firstName);
            qc.setLastName(GameHub.getInstance().saveState.lastName);            
          } else {
            qc.setFirstName(GameHub.getInstance().saveState.friendNames.get(jo.getString("fid")).get("first_name"));
            qc.setLastName(GameHub.getInstance().saveState.friendNames.get(jo.getString("fid")).get("last_name"));
          }
          qc.setPhoto(fid);
          qc.setType(jo.getInt("quote"));
          if (jo.getString("cleared") != null) {
            // steps is read and applied only when setSelected accepts the cleared value.
            if (qc.setSelected(jo.getInt("cleared"))) {
              qc.setFrame(jo.getInt("steps"));
            }
          }
          // Numbers come from the array position, so a skipped duplicate self entry leaves a gap
          // in the numbering.
          qc.setNumber(i + 1);
          qc.setAnswer(jo.getString("fid"));
          // Only the first self entry is added; later entries with the user's id are built but
          // dropped. Other friends are always added.
          if (!self || !selfFound) {            
            friendList.add(qc);
          }
          if (self) {
            selfFound = true;
          }
        }
      }
      // Once filled, the list is snapped to the top and scrolled with factor 1.0, the value the
      // flick loop reaches on its last frame.
      friendList.snapToTop();
      friendList.scroll(1.0f);

    } catch (Exception e) {
      e.printStackTrace();
    }

    if (avatar != null) {

      // The previous avatar drops its links before a new board replaces it.
      avatar.releaseLinks();
      avatar = null;
    }

    avatar = BoardFactory.createBoard();

    onLoaded();
  }

  @Override
  void onStop() {
    // Drawing order matters: the list goes between the full-screen background and the two 128 px
    // bars, so rows scrolled under the bars are hidden. The list is shifted down by the screen
    // height times 1 minus the eased intro ratio, so it starts a full screen low and rises into
    // place as animFrame reaches animLength.
    Graphics p = Graphics.getInstance();
    p.beginFrame();

    p.setAlpha(255);

    // 背景
    p.drawImage(texture,
        0, 0,
        GameHub.getInstance().getScreenWidth(), GameHub.getInstance().getScreenHeight(),
        50);

    // リスト
    friendList.draw(0,
        GameHub.getInstance().getScreenHeight() * (1.f - Easing.cubicOut((float) animFrame / animLength)));

    // 上枠
    p.drawImage(texture,
        0, 0,
        GameHub.getInstance().getScreenWidth(), 128,
        50);

    // Glyph 98 is stretched to twice its width and centered: here just below the top bar, and
    // below at the top edge of the bottom bar.
    p.drawImage(texture,
        (GameHub.getInstance().getScreenWidth() - texture.getGlyphWidth(98) * 2.f) / 2.f,
        128,
        (texture.getGlyphWidth(98)) * 2.f,
        texture.getGlyphHeight(98),
        98);

    // 下枠
    p.drawImage(texture,
        0, GameHub.getInstance().getScreenHeight() - 128,
        GameHub.getInstance().getScreenWidth(), 128,
        50);

    p.drawImage(texture,
        (GameHub.getInstance().getScreenWidth() - texture.getGlyphWidth(98) * 2.f) / 2.f,
        GameHub.getInstance().getScreenHeight() - 128,
        texture.getGlyphWidth(98) * 2.f,
        texture.getGlyphHeight(98),
        98);

    // 影
    {
      // The shadow glyph is drawn black, then the color goes back to opaque white so later draws
      // are not tinted.
      p.setColor(0, 0, 0, 255);
      p.drawSprite(texture,
          GameHub.getInstance().getScreenWidth() / 2 - texture.getGlyphWidth(88) / 2.f,
          128 - texture.getGlyphHeight(88) - 30,
          88);
      p.setColor(255, 255, 255, 255);
    }

    {
      // The avatar frame and board share one position and the 0.125 scale. They sit 30 px above
      // the point that is 0.125 grid widths above the 128 px bar.
      font.drawBoardFrame(p,
          Layout.getInstance().gridWidth,
          texture.getGlyphWidth(67) / 4.f + 100.0f,
          128 - Layout.getInstance().gridWidth * 0.125f - 30,
          0.125f);
      font.drawBoard(p, avatar,
          texture.getGlyphWidth(67) / 4.f + 100.0f,
          128 - Layout.getInstance().gridWidth * 0.125f - 30,
          true,
          0.125f
          );
    }

    backButton.drawAtOrigin();
    inviteButton.drawAtOrigin();
  }

  /**
   * Clears the list, releases both buttons and rewinds the intro. updateState calls it before
   * rebuilding.
   */
  void reset() {
    if (friendList != null) {
      friendList.clear();
    }
    friendList = null;

    if (backButton != null) {
      backButton.release();
    }
    backButton = null;

    if (inviteButton != null) {
      inviteButton.release();
    }
    inviteButton = null;

    animFrame = 0;
  }
}
