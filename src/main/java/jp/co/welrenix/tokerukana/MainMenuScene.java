/*
 * Shows a menu over another scene, with a back button, a bottom panel, two toggle bars for sound
 * effects and notifications, and a column of rows that depends on the previous scene and the saved
 * state. updateState builds or reconfigures the controls, reusing any that already exist, and ends
 * by enabling them; a call with state 1 only sets the backdrop depth to 2. In state 0, onReset
 * handles taps. Taps on the bottom panel or on rows 3, 4 and 5 disable every control with onSetup,
 * move to state 1 and push a new scene. When onReset later runs in state 1, it enables the
 * controls again with reloadResources and returns to state 0. onStop draws the scene at
 * backdropDepth first, then the translucent menu on top.
 */
package jp.co.welrenix.tokerukana;

import jp.co.welrenix.core.Graphics;
import jp.co.welrenix.core.SoundManager;
import jp.co.welrenix.core.Texture;
import jp.co.welrenix.tokerukana.board.BoardRenderer;
import jp.co.welrenix.tokerukana.board.SegmentedBar;
import jp.co.welrenix.tokerukana.board.TimedIconBar;
import jp.co.welrenix.tokerukana.quote.ButtonPanel;

public class MainMenuScene extends BillingBase {

  private Texture iconTexture, labelTexture;

  /**
   * Index passed to sceneAt in onStop to pick the scene drawn underneath. It is 1 normally and 2
   * while updateState runs with state 1, and it goes back to 1 when onReset leaves state 1.
   */
  public int backdropDepth = 1;

  private Texture backgroundTexture;

  /**
   * listX and listY anchor the row column. baseY, 30 px above listY, is the point the two toggle
   * bars stack upward from.
   */
  private float listX = 0, listY = 0, baseY = 0;

  private ButtonPanel itemList = null;

  private SegmentedBar backButton = null;

  private SegmentedBar bottomPanel = null;

  private BoardRenderer font = null;

  private TimedIconBar upButton = null, downButton = null;

  /**
   * The up button is enabled while sound effects are not paused. The down button follows
   * saveState.notificationsEnabled.
   */
  private void refreshButtons() {
    upButton.setOn(!SoundManager.getInstance().isEffectsPaused());
    downButton.setOn(GameHub.getInstance().saveState.notificationsEnabled);
  }

  @Override
  public void onReset() {
    int state = getState();

    switch (state) {
    case 0:
      // 戻る
      if (backButton.tryRelease()) {
        // Back pops straight to scene 1 when that was the previous scene. Otherwise it pushes
        // scene 0, first resetting the saved state to 0 if the previous scene was 2.
        if (GameHub.getInstance().previousSceneId() == 1) {
          GameHub.getInstance().popScene();
        } else {
          if (GameHub.getInstance().previousSceneId() == 2) {
            GameHub.getInstance().saveState.setState(0);
          }
          GameHub.getInstance().pushScene(0, GameHub.getInstance().gameFlow, 2);
        }
      }

      // 効果音
      if (upButton.tryToggle()) {
        // Each toggle flips its setting directly; refreshButtons later rereads both settings to
        // set the bars' on state.
        SoundManager.getInstance().setEffectsPaused(!SoundManager.getInstance().isEffectsPaused());
      }
      // 効果音
      if (downButton.tryToggle()) {
        GameHub.getInstance().saveState.notificationsEnabled = !GameHub.getInstance().saveState.notificationsEnabled;
      }

      // The bottom panel leads to the same push as rows 4 and 5.
      if (bottomPanel.tryRelease()) {
        onSetup();
        this.setState(1);
        GameHub.getInstance().pushScene(0, GameHub.getInstance().gameFlow, 10);
      }

      // 選択
      {
        // Row ids are the first constructor argument of each SegmentedBar built in updateState: 3
        // or 6 for the top row, 91 for the row below it and 10 for the bottom-centre row.
        int checkedId = itemList.findTappedId();
        if (checkedId >= 0) {
          switch (checkedId) {
          case 3:
            onSetup();
            this.setState(1);
            GameHub.getInstance().pushScene(0, GameHub.getInstance().gameFlow, 20);
            break;

          case 4:
          case 5:
            onSetup();
            this.setState(1);
            GameHub.getInstance().pushScene(0, GameHub.getInstance().gameFlow, 10);
            break;

          // Row 6 clears dayOffset and puzzleLang before pushing, so the next row build in
          // updateState picks id 3 with glyph 32 for the top row.
          case 6:
            onSetup();
            GameHub.getInstance().saveState.dayOffset = 0;
            GameHub.getInstance().saveState.puzzleLang = 0;
            GameHub.getInstance().pushScene(0, GameHub.getInstance().gameFlow, 2);
            break;

          case 10:
            GameHub.getInstance().logoutFacebook();
            break;

          case 91:
            GameHub.getInstance().popScene();
            break;
          }

          // Any tapped id, matched or not, rereads both toggle settings. The back key is only
          // checked on frames with no row tap.
          refreshButtons();
        } else if (GameHub.getInstance().isBackPressed()) {
          GameHub.getInstance().popScene();
        }
      }
      break;
    case 1:
      // State 1 ends on the next onReset: the backdrop returns to depth 1, the controls that
      // onSetup disabled are enabled, and input handling resumes in state 0.
      this.backdropDepth = 1;
      reloadResources();
      this.setState(0);
      break;
    }
  }

  @Override
  void onSetup() {
    if (backButton != null) {
      backButton.disable();
    }
    if (bottomPanel != null) {
      bottomPanel.disable();
    }
    if (itemList != null) {
      itemList.disableAll();
    }
    if (upButton != null) {
      upButton.disable();
    }
    if (downButton != null) {
      downButton.disable();
    }
  }

  /**
   * Drops the textures and controls. Only backButton, bottomPanel and itemList are released or
   * cleared first.
   */
  void reset() {
    backgroundTexture = null;
    font = null;
    this.iconTexture = null;

    if (backButton != null) {
      backButton.release();
    }
    backButton = null;

    if (bottomPanel != null) {
      bottomPanel.release();
    }
    bottomPanel = null;

    if (itemList != null) {
      itemList.clear();
    }
    itemList = null;

    upButton = null;
    downButton = null;
  }

  /**
   * Enables each control that exists, undoing onSetup.
   */
  void reloadResources() {
    if (backButton != null) {
      backButton.enable();
    }
    if (bottomPanel != null) {
      bottomPanel.enable();
    }
    if (itemList != null) {
      itemList.enableAll();
    }
    if (upButton != null) {
      upButton.enable();
    }
    if (downButton != null) {
      downButton.enable();
    }
  }

  @Override
  public void updateState(int state, int prev) {
    super.updateState(state, prev);

    GameHub.getInstance().sceneAt(1).onSetup();

    if (state == 1) {
      this.backdropDepth = 2;
    } else {
      font = GameHub.getInstance().boardRenderer;

      // リストの基準位置
      listX = (GameHub.getInstance().getScreenWidth() - 420) / 2.0f;
      // On a 640 px wide screen listX is 110, so the 420 px column spans 110 to 530. The toggle
      // bars end at that right edge, starting 168 px in at 362.
      listY = GameHub.getInstance().getScreenHeight() / 2;
      baseY = listY - 30;

      this.backdropDepth = 1;

      if (itemList == null) {
        itemList = new ButtonPanel();
      }
      // The panel is reused across calls and reset to the new anchor before rows are added.
      itemList.reset(listX, listY, 1.0f);

      Texture texture = font.getImage(font.getIndex());

      // Buttons share the bottom baseline and the 544 px span. The back button sits at its left
      // end, and the bottom panel is offset from the right end by the glyph-34 height.
      float by = GameHub.getInstance().getScreenHeight() - texture.getGlyphHeight(16) - 30;
      float sx = (GameHub.getInstance().getScreenWidth() - 544) / 2;

      // Controls are created only once; later calls keep their first positions and only reapply
      // images and colors.
      if (backButton == null) {
        backButton = new SegmentedBar(9, sx, by);
      }
      backButton.setWidth(168.0f);
      backButton.setOverlay(texture, 69);
      backButton.setOverlayColor(0, 0, 0);
      backButton.setBody(texture, 17);
      backButton.setLeftSegment(texture, 16);
      backButton.setRepeat(texture, 15);
      backButton.setRightSegment(texture, 14);

      if (bottomPanel == null) {
        float ox = GameHub.getInstance().getScreenWidth() - sx - texture.getGlyphHeight(34);
        bottomPanel = new SegmentedBar(4, ox, by);
      }
      bottomPanel.setBody(texture, 34);
      bottomPanel.setRepeat(texture, 34);
      bottomPanel.setFlashColor(0, 199, 229);
      bottomPanel.setMarginX(30);
      bottomPanel.setMarginY(30);
      bottomPanel.onAction();

      backButton.onAction();

      // 背景
      backgroundTexture = texture;

      // リストボタン
      {
        // From scene 2 with saved state 2 the top row and row 91 are built. From scene 1 only the
        // top row is built, and any other previous scene adds no rows here. The top row is added
        // only when selectedIcon is above 0.
        int sceneId = GameHub.getInstance().previousSceneId();

        // Scene state
        int sceneState = GameHub.getInstance().saveState.getState();

        if (sceneId == 2) {

          if (sceneState == 2) {
            SegmentedBar buttonSeg;
            // Both branches build the same top row: id 6 with glyph 74 when dayOffset is 1,
            // otherwise id 3 with glyph 32.
            if (!GameHub.getInstance().saveState.answerText.isEmpty()
                && GameHub.getInstance().saveState.prevState != 5) {
              if (GameHub.getInstance().saveState.dayOffset == 1) {
                buttonSeg = new SegmentedBar(6, 0, 0);
                buttonSeg.setOverlay(texture, 74);
              } else {
                buttonSeg = new SegmentedBar(3, 0, 0);
                buttonSeg.setOverlay(texture, 32);
              }
              buttonSeg.setWidth(420.0f);
              buttonSeg.setOverlayColor(0, 0, 0);
              buttonSeg.setBody(texture, 17);
              buttonSeg.setLeftSegment(texture, 16);
              buttonSeg.setRepeat(texture, 15);
              buttonSeg.setRightSegment(texture, 14);
              if (GameHub.getInstance().saveState.selectedIcon > 0) {
                itemList.add(buttonSeg);
              }

            } else {
              if (GameHub.getInstance().saveState.dayOffset == 1) {
                buttonSeg = new SegmentedBar(6, 0, 0);
                buttonSeg.setOverlay(texture, 74);
              } else {
                buttonSeg = new SegmentedBar(3, 0, 0);
                buttonSeg.setOverlay(texture, 32);
              }
              buttonSeg.setOverlayColor(0, 0, 0);
              buttonSeg.setWidth(420.0f);
              buttonSeg.setBody(texture, 17);
              buttonSeg.setLeftSegment(texture, 16);
              buttonSeg.setRepeat(texture, 15);
              buttonSeg.setRightSegment(texture, 14);
              if (GameHub.getInstance().saveState.selectedIcon > 0) {
                itemList.add(buttonSeg);
              }
            }
            {
              // Row 91, which pops this scene when tapped, is added whatever selectedIcon holds.
              SegmentedBar buttonSeg2 = new SegmentedBar(91, 0, 0);
              buttonSeg2.setWidth(420.0f);
              buttonSeg2.setOverlay(texture, 36);
              buttonSeg2.setOverlayColor(0, 0, 0);
              buttonSeg2.setBody(texture, 17);
              buttonSeg2.setLeftSegment(texture, 16);
              buttonSeg2.setRepeat(texture, 15);
              buttonSeg2.setRightSegment(texture, 14);
              itemList.add(buttonSeg2);
            }
          }
        } else if (sceneId == 1) {
          SegmentedBar buttonSeg;

          if (GameHub.getInstance().saveState.dayOffset == 1) {
            buttonSeg = new SegmentedBar(6, 0, 0);
            buttonSeg.setOverlay(texture, 74);
          } else {
            buttonSeg = new SegmentedBar(3, 0, 0);
            buttonSeg.setOverlay(texture, 32);
          }
          buttonSeg.setWidth(420.0f);
          buttonSeg.setOverlayColor(0, 0, 0);
          buttonSeg.setBody(texture, 17);
          buttonSeg.setLeftSegment(texture, 16);
          buttonSeg.setRepeat(texture, 15);
          buttonSeg.setRightSegment(texture, 14);
          if (GameHub.getInstance().saveState.selectedIcon > 0) {
            itemList.add(buttonSeg);
          }
        }
      }

      if (upButton == null) {
        // upButton sits one back-button height above baseY, and downButton one more height plus 15
        // px higher.
        upButton = new TimedIconBar(1, listX + 420.0f - 168.0f, baseY - backButton.getHeight());
      }
      upButton.setWidth(168.0f);
      upButton.setLeftIcon(texture, 16);
      upButton.setRightIcon(texture, 14);
      upButton.setImage(texture, 17);
      upButton.setOnImage(texture, 15);
      upButton.setKnob(-1, 78, 2.0f);
      upButton.setIcon(texture, 19);
      upButton.setTopIcon(texture, 18);
      upButton.setOffImage(texture, 42);
      upButton.setPressedImage(texture, 41);

      if (downButton == null) {
        downButton = new TimedIconBar(1, listX + 420.0f - 168.0f, baseY - backButton.getHeight() * 2.0f - 15);
      }
      downButton.setWidth(168.0f);
      downButton.setLeftIcon(texture, 16);
      downButton.setRightIcon(texture, 14);
      downButton.setImage(texture, 17);
      downButton.setOnImage(texture, 15);
      downButton.setKnob(-1, 78, 2.0f);
      downButton.setIcon(texture, 19);
      downButton.setTopIcon(texture, 18);
      downButton.setOffImage(texture, 42);
      downButton.setPressedImage(texture, 41);

      if (GameHub.getInstance().isSessionOpen()) {
        // With an open session, a row with id 10 is centered on the bottom baseline, and tapping
        // it logs out. It is the only row added with the extra true argument.
        SegmentedBar buttonSeg = new SegmentedBar(10, (GameHub.getInstance().getScreenWidth() - 168) / 2.0f, by);
        buttonSeg.setWidth(168.0f);
        buttonSeg.setOverlay(texture, 99);
        buttonSeg.setBody(texture, 93);
        buttonSeg.setLeftSegment(texture, 94);
        buttonSeg.setTintColor(84, 126, 204);
        buttonSeg.setRightSegment(texture, 94);
        buttonSeg.setRepeat(texture, 93);
        buttonSeg.setFlashColor(104, 146, 224);
        if (GameHub.getInstance().saveState.selectedIcon > 0) {
          itemList.add(buttonSeg, true);
        }
      }

      iconTexture = texture;
      labelTexture = texture;
      // The bars are set from the current settings, then every control is enabled.
      refreshButtons();

      reloadResources();

    }
  }

  @Override
  public void onStop() {

    Graphics p = Graphics.getInstance();

    // The backdrop scene is drawn first so that the menu, at alpha 0xe0 (224 of 255), shows it
    // faintly through.
    GameHub.getInstance().sceneAt(backdropDepth).onStop();

    p.setAlpha(0xe0);

    // background
    p.drawImage(backgroundTexture,
        0, 0, GameHub.getInstance().getScreenWidth(), GameHub.getInstance().getScreenHeight(),
        63);

    // Color and tint return to opaque white before title glyph 10, which is centered and placed
    // six glyph heights down.
    p.setColor(255, 255, 255, 255);
    p.setTint(255, 255, 255, 255);

    p.drawSprite(backgroundTexture,
        GameHub.getInstance().getScreenWidth() / 2 - backgroundTexture.getGlyphWidth(10) / 2.f,
        backgroundTexture.getGlyphHeight(10) * 6.f + 0,
        10);

    itemList.draw(0, 0);

    // When the previous scene is 4, neither the back button nor the bottom panel is drawn. The
    // panel also needs a prevState other than 5 and a positive selectedIcon.
    if (GameHub.getInstance().previousSceneId() != 4) {
      backButton.drawAtOrigin();
      if (GameHub.getInstance().saveState.prevState != 5 &&
          GameHub.getInstance().saveState.selectedIcon > 0) {
        bottomPanel.drawAtOrigin();
      }
    }

    upButton.draw();
    downButton.draw();

    // Icons 38 and 81 sit at listX, each vertically centered on the toggle bar it labels. Their y
    // is the bar's top plus half a button height minus half the glyph height.
    p.drawSprite(iconTexture,
        listX,
        baseY - backButton.getHeight() + (backButton.getHeight() / 2.0f - iconTexture.getGlyphHeight(38) / 2.0f),
        38);

    p.drawSprite(labelTexture,
        listX,
        baseY - backButton.getHeight() * 2.0f - 15 + (backButton.getHeight() / 2.0f - iconTexture.getGlyphHeight(81) / 2.0f),
        81);
  }

  @Override
  public int calculate(int actionId) {
    return 0;
  }

}
