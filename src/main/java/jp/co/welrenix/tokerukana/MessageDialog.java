/*
 * Shows a modal overlay whose contents depend on a numeric state id: texts and two buttons for
 * states 1, 2 and 70, with a price from BillingManager in 1 and 2; single-button texts for 9, 10
 * and 99; and a category list for 20. updateState must run first for each state. It lays positions
 * out from the screen size, loads localized strings into reusable textures, and styles three
 * buttons and the list. onReset is then called repeatedly: it advances a slide-in counter and
 * turns list taps, button releases and the back key into scene pops and pushes on GameHub,
 * sometimes saving the game. onStop draws the previous scene, dims it, then draws either the list
 * or the panel and its buttons.
 */
package jp.co.welrenix.tokerukana;

import jp.co.welrenix.core.AppUtils;
import jp.co.welrenix.core.Graphics;
import jp.co.welrenix.core.StringUtils;
import jp.co.welrenix.core.Texture;
import jp.co.welrenix.launch.GameHost;
import jp.co.welrenix.tokerukana.board.BoardRenderer;
import jp.co.welrenix.tokerukana.board.SegmentedBar;
import jp.co.welrenix.tokerukana.core.Localizer;
import jp.co.welrenix.tokerukana.core.StringKey;
import jp.co.welrenix.tokerukana.core.VoiceLine;
import jp.co.welrenix.tokerukana.easing.Easing;
import jp.co.welrenix.tokerukana.quote.ButtonPanel;
import jp.co.welrenix.tokerukana.quote.QuoteType;

/**
 * Holds the layout values, textures and buttons shared by updateState, onReset and onStop.
 * updateState recomputes the values on each call, while textures and buttons are created once and
 * reused across states.
 */
public class MessageDialog extends BillingBase {
    
    protected static final int frameRate = AppConfig.getInstance().frameRate;
    /**
     * progressScale is the number of onReset calls the slide-in takes, equal to frameRate; e.g.
     * with frameRate 30 the list finishes arriving after 30 calls.
     */
    static final float progressScale = frameRate * 1.0F;
    /**
     * progress counts from 0 up to progressScale and drives the list animation in onStop.
     */
    float centerX, centerY, buttonY, buttonLeftX, listTop, scrollOffset, listHeight, titleY, buttonsY, bodyY, progress;
    boolean initialized;
    Texture backgroundTexture;
    int subMode;
    SegmentedBar primaryButton;
    SegmentedBar secondaryButton;
    SegmentedBar okButton;
    BoardRenderer textureBank;
    ButtonPanel choiceList;
    Texture titleText, bodyText, headerText;
    /**
     * Three line slots; lineTexts[2] is drawn at the same position as lineTexts[1].
     */
    Texture[] lineTexts;
    
    /**
     * Everything starts zeroed or null; the three line slots stay empty until updateState fills
     * them.
     */
    MessageDialog() {
        centerX = centerY = buttonY = buttonLeftX = listTop = scrollOffset = listHeight = titleY = buttonsY = bodyY = progress = 0;
        initialized = false;
        subMode = 0;
        primaryButton = null;
        secondaryButton = null;
        okButton = null;
        textureBank = null;
        choiceList = null;
        titleText = bodyText = headerText = null;
        lineTexts = new Texture[3];
    }
    
    @Override
    void onReset() {
        int state = getState(); // get current MessageDialog state id
        // advance the slide-in animation; it stays at the end once reached
        float previous = progress;
        // progress starts at 0 and grows by exactly 1.0, so it reaches progressScale exactly and
        // the equality test holds it there; with progressScale 30 the 31st call leaves it at 30.
        progress = 1.0F + previous;
        progress = (previous == progressScale) ? progressScale : progress;
        // The category list only takes input once the slide-in is complete; before that, state 20
        // falls through to the button handling below.
        if (progress == progressScale && state == 20 /* category list */) {
            int pressedId = choiceList.findPressedId();
            int tappedId = choiceList.findTappedId();
            // A tapped entry's id is the quote type index set in updateState (1 and up). It is
            // stored as quoteType, its label is rendered into the result panel at size 30, and
            // this dialog is replaced by gameFlow state 4.
            if (tappedId >= 0) {
                int cat = tappedId;
                GameHub.getInstance().saveState.quoteType = cat;
                GameHub.getInstance().saveState.resultPanel.getImage().loadSystemFont(Localizer.getInstance().getLineText(cat), 30);
                GameHub.getInstance().popScene();
                GameHub.getInstance().pushScene(0, GameHub.getInstance().gameFlow, 4);
            } else if (pressedId < 0 && GameHub.getInstance().isReleased()) {
                GameHub.getInstance().saveState.resultPanel.enable();
                GameHub.getInstance().popScene();
            }
            return;
        }
        int idx;
        // idx is 1 when the ok or primary button is released, 0 for the secondary button and -1
        // for none. The && short-circuits, so primaryButton.tryRelease is not called when okButton
        // was released in the same call.
        if (!okButton.tryRelease() && !primaryButton.tryRelease()) {
            idx = secondaryButton.tryRelease() ? 0 : -1;
        } else {
            idx = 1;
        }
        // The back key overrides the buttons: it counts as confirm (1) in states 9, 10 and 99 and
        // as cancel (0) in every other state.
        if (GameHub.getInstance().isBackPressed()) idx = (state == 10 || state == 9 || state == 99) ? 1 : 0;
        // Navigation through this switch happens only in states 1, 2, 99 and 70; states 9 and 10
        // are handled by the checks further down.
        if (idx >= 0 && (state == 1 || state == 2 || state == 99 || state == 70)) switch (idx) {
        case 1:
            if (state == 2) {
                GameHub.getInstance().pushScene(0, GameHub.getInstance().gameFlow, 12);
            } else if (state == 1) {
                GameHub.getInstance().pushScene(0, GameHub.getInstance().gameFlow, 22);
            } else if (state == 99) {
                // Pops scenes 0 and 5 until another scene is on top or the stack is empty.
                while (GameHub.getInstance().stackSize > 0 && (GameHub.getInstance().getSceneId() == 0 || GameHub.getInstance().getSceneId() == 5))
                    GameHub.getInstance().popScene();
                // Re-enters gameFlow at its own current state once the dialog scenes are cleared.
                GameHub.getInstance().pushScene(0, GameHub.getInstance().gameFlow, GameHub.getInstance().gameFlow.getState());
            } else if (state == 70) {
                while (GameHub.getInstance().stackSize > 0 && (GameHub.getInstance().getSceneId() == 0 || GameHub.getInstance().getSceneId() == 5))
                    GameHub.getInstance().popScene();
                GameHost.getInstance();
                // Without a network, the error text ends in "(ERN032)", since %03d pads 32 to
                // three digits. No scene is pushed, although the dialog scenes were already
                // popped.
                if (AppUtils.isNetworkConnected()) {
                    GameHub.getInstance().pushScene(0, GameHub.getInstance().gameFlow, 511);
                } else {
                    String errMsg = StringUtils.format("%s (%s%03d)", Localizer.getInstance().getString(VoiceLine._sv_line0, StringKey._e_conNet), "ERN", 32);
                    GameHost.getInstance().showMessage(errMsg);
                }
            }
        break;
        case 0:
            // Cancel pops only this dialog and sets the menu's backdropDepth to 1.
            GameHub.getInstance().popScene();
            GameHub.getInstance().menuScene.backdropDepth = 1;
        break;
        default: break;
        }
        // && binds tighter than ||, so this block runs for state 2 on every call whatever idx is,
        // and for state 9 only on confirm. A positive clickCtr is cleared and saved, two scenes
        // are popped and gameFlow state 5 is pushed.
        if (state == 2 || state == 9 && idx == 1) {
            if (GameHub.getInstance().saveState.clickCtr > 0) {
                GameHub.getInstance().saveState.clickCtr = 0;
                GameHub.getInstance().saveGame();
                GameHub.getInstance().popScene();
                GameHub.getInstance().popScene();
                GameHub.getInstance().pushScene(0, GameHub.getInstance().gameFlow, 5);
            } else if (state == 9 && idx == 1) {
                String errMsg = StringUtils.format("%s (%s%03d)", Localizer.getInstance().getString(VoiceLine._sv_line0, StringKey._e_conNet), "ERN", 49);
                GameHost.getInstance().showMessage(errMsg);
                GameHub.getInstance().popScene();
                GameHub.getInstance().popScene();
                GameHub.getInstance().pushScene(0, GameHub.getInstance().gameFlow, 2);
            }
        }
        // Same precedence as above: state 1 on every call, state 10 only on confirm. A positive
        // clickCtr also turns adsEnabled off before saving, and the flow goes to gameFlow state 6
        // instead of 5.
        if (state == 1 || state == 10 && idx == 1) {
            if (GameHub.getInstance().saveState.clickCtr > 0) {
                GameHub.getInstance().saveState.clickCtr = 0;
                GameHub.getInstance().saveState.adsEnabled = false;
                GameHub.getInstance().saveGame();
                GameHub.getInstance().popScene();
                GameHub.getInstance().popScene();
                GameHub.getInstance().pushScene(0, GameHub.getInstance().gameFlow, 6);
            } else if (state == 10 && idx == 1) {
                String errMsg = StringUtils.format("%s (%s%03d)", Localizer.getInstance().getString(VoiceLine._sv_line0, StringKey._e_conNet), "ERN", 49);
                GameHost.getInstance().showMessage(errMsg);
                GameHub.getInstance().popScene();
                GameHub.getInstance().popScene();
                GameHub.getInstance().pushScene(0, GameHub.getInstance().gameFlow, 2);
            }
        }
    }
    
    /**
     * Ignores resultCode and always returns 0.
     */
    @Override public int calculate(int resultCode) { return 0; }
    
    @Override
    void onSetup() { }
    
    void onDispose() { }
    
    @Override
    void updateState(int state, int subMode) {
        super.updateState(state, subMode); // first call updateState() in parent class
        // The list is cleared rather than recreated, so the entries added for state 20 do not pile
        // up across calls.
        if (choiceList != null)
            choiceList.clear();
        else
            choiceList = new ButtonPanel();
        // Centres the list's 420-wide entries horizontally and starts it a third of the way down
        // the screen.
        choiceList.reset((GameHub.getInstance().getWidth() - 420) / 2, GameHub.getInstance().getHeight() / 3, 2.0F);
        choiceList.disableAll();
        this.textureBank = GameHub.getInstance().boardRenderer;
        // Layout is derived from the screen centre. For a 720x1280 screen: centerX 360, centerY
        // 640, buttonLeftX 276, buttonY 716, listTop 640-210-30 = 400, titleY 474, buttonsY 540,
        // bodyY 670.
        this.centerX = GameHub.getInstance().getWidth() / 2;
        this.centerY = GameHub.getInstance().getHeight() / 2;
        this.buttonLeftX = this.centerX - 84.0F;
        this.buttonY = this.centerY + 68.0F + 8.0F;
        this.listHeight = 420.0F;
        this.listTop = this.centerY - this.listHeight / 2.0F - 30.0F;
        this.titleY = this.centerY - 158.0F - 8.0F;
        this.buttonsY = this.centerY - 100.0F;
        this.bodyY = this.centerY + 30.0F;
        // Zeroing progress restarts the slide-in on every call.
        this.progress = 0;
        this.initialized = false;
        // The current board image serves as an atlas; the glyph indices used below pick the
        // backdrop, panel and button pieces out of it.
        final Texture atlas = this.textureBank.getImage(this.textureBank.getIndex());
        this.backgroundTexture = atlas;
        // Textures are created once and reused. A state that does not load a slot keeps what an
        // earlier call put there: lineTexts[2] in states 1, 2, 9 and 10, and bodyText in states 9
        // and 10.
        for (int i=0; i<3 ; ++i)
            if (this.lineTexts[i] == null) this.lineTexts[i] = new Texture();
        if (this.titleText == null) this.titleText = new Texture();
        if (this.bodyText == null) this.bodyText = new Texture();
        if (this.headerText == null) this.headerText = new Texture();
        // headerText is drawn only in states 1 and 2, but it is loaded for every state other than
        // 99, 70 and 20. State 1 prices item 1 and the others price item 0, with a trailing space.
        if (state != 99 && state != 70 && state != 20) {
            String itemId = (state == 1) ? BillingManager.getInstance().getItem(1) : BillingManager.getInstance().getItem(0);
            String pricingStr = StringUtils.format("%s ", BillingManager.getInstance().getPrice(itemId));
            this.headerText.loadSystemFont(pricingStr, 28);
        }
        switch (state) {
            case 70: {
                this.titleText.loadSystemFont(Localizer.getInstance().getString(VoiceLine._sv_line0,
                                                                                StringKey._f_fbWarnTitle),
                                              36);
                // The body joins the first and second lines of the same key into one texture.
                this.bodyText.loadSystemFont(StringUtils.format("%s%s",
                                                                Localizer.getInstance().getString(VoiceLine._sv_line0,
                                                                                                  StringKey._f_fbSubWarning),
                                                                Localizer.getInstance().getString(VoiceLine._sv_line1,
                                                                                                  StringKey._f_fbSubWarning)),
                                             20);
                this.lineTexts[0].loadSystemFont(Localizer.getInstance().getString(VoiceLine._sv_line0,
                                                                                   StringKey._f_fbWarning),
                                                 28);
                this.lineTexts[1].loadSystemFont(Localizer.getInstance().getString(VoiceLine._sv_line1,
                                                                                   StringKey._f_fbWarning),
                                                 28);
                // The third line is loaded as a single space so nothing from an earlier state
                // shows there.
                this.lineTexts[2].loadSystemFont(" ", 28);
            } break;
            case 1: {
                this.titleText.loadSystemFont(Localizer.getInstance().getString(VoiceLine._sv_line0,
                                                                                StringKey._s_tmrTitle),
                                              36);
                this.bodyText.loadSystemFont(Localizer.getInstance().getString(VoiceLine._sv_line0,
                                                                               StringKey._s_tmrText2),
                                             20);
                this.lineTexts[0].loadSystemFont(Localizer.getInstance().getString(VoiceLine._sv_line0,
                                                                                   StringKey._s_tmrText1),
                                                 28);
                this.lineTexts[1].loadSystemFont(Localizer.getInstance().getString(VoiceLine._sv_line1,
                                                                                   StringKey._s_tmrText1),
                                                 28);
            } break;
            case 2: {
                // Title and body use the second line of their keys when saveState.dayOffset is 1,
                // and the first line otherwise.
                this.titleText.loadSystemFont(Localizer.getInstance().getString((GameHub.getInstance().saveState.dayOffset == 1) ? VoiceLine._sv_line1 : VoiceLine._sv_line0,
                                                                                StringKey._s_solTitle),
                                              36);
                this.bodyText.loadSystemFont(Localizer.getInstance().getString((GameHub.getInstance().saveState.dayOffset == 1) ? VoiceLine._sv_line1 : VoiceLine._sv_line0,
                                                                               StringKey._s_solText2),
                                             20);
                this.lineTexts[0].loadSystemFont(Localizer.getInstance().getString(VoiceLine._sv_line0,
                                                                                   StringKey._s_solText1),
                                                 28);
                this.lineTexts[1].loadSystemFont(Localizer.getInstance().getString(VoiceLine._sv_line1,
                                                                                   StringKey._s_solText1),
                                                 28);
            } break;
            case 9: {
                this.titleText.loadSystemFont(Localizer.getInstance().getString(VoiceLine._sv_line0,
                                                                                StringKey._s_solPur),
                                              36);
                this.lineTexts[0].loadSystemFont(Localizer.getInstance().getString(VoiceLine._sv_line0,
                                                                                   StringKey._s_solPurText1),
                                                 28);
                this.lineTexts[1].loadSystemFont(Localizer.getInstance().getString(VoiceLine._sv_line1,
                                                                                   StringKey._s_solPurText1),
                                                 28);
            } break;
            case 10: {
                this.titleText.loadSystemFont(Localizer.getInstance().getString(VoiceLine._sv_line0,
                                                                                StringKey._s_tmrPurTitle),
                                              36);
                this.lineTexts[0].loadSystemFont(Localizer.getInstance().getString(VoiceLine._sv_line0,
                                                                                   StringKey._s_tmrPurText1),
                                                 28);
                this.lineTexts[1].loadSystemFont(Localizer.getInstance().getString(VoiceLine._sv_line1,
                                                                                   StringKey._s_tmrPurText1),
                                                 28);
            } break;
            case 20: { // one list entry per quote type
                // Entries run from ordinal 1 up to one below _numQuotes, skipping 0. Each bar's id
                // is its index, which onReset stores as quoteType. If _numQuotes had ordinal 5,
                // four entries with ids 1 to 4 would be added.
                for (int i=1; i<QuoteType._numQuotes.ordinal() ; ++i) {
                    SegmentedBar catEntry = new SegmentedBar(i, 0.0F, 0.0F);
                    catEntry.setWidth(420.0F);
                    Texture catEntryText = new Texture();
                    catEntryText.loadSystemFont(Localizer.getInstance().getLineText(i), 30);
                    catEntry.setImage(catEntryText);
                    catEntry.setOverlayColor(0, 0, 0);
                    // List entries use the same atlas pieces (17, 16, 15, 14) as the secondary
                    // button.
                    catEntry.setBody(atlas, 17);
                    catEntry.setLeftSegment(atlas, 16);
                    catEntry.setRepeat(atlas, 15);
                    catEntry.setRightSegment(atlas, 14);
                    choiceList.add(catEntry, false);
                }
            } break;
            case 99: {
                // Blanks the title, body and third line at size 20. The title is then reloaded at
                // size 36, so only body and lineTexts[2] stay blank.
                this.titleText.loadSystemFont(" ", 20);
                this.bodyText.loadSystemFont(" ", 20);
                this.lineTexts[2].loadSystemFont(" ", 20);
                this.titleText.loadSystemFont(Localizer.getInstance().getString(VoiceLine._sv_line0,
                                                                                StringKey._e_conNetDia),
                                              36);
                this.lineTexts[0].loadSystemFont(Localizer.getInstance().getString(VoiceLine._sv_line1,
                                                                                   StringKey._e_conNetDia),
                                                 28);
                // This line renders as "(ERN032)".
                this.lineTexts[1].loadSystemFont(StringUtils.format("(%s%03d)", "ERN", 32),
                                                 28);
            } break;
        }
        this.subMode = subMode;
        // Buttons are created only once. This constructor call is the only place here that sets
        // their position, so later calls restyle them without moving them.
        if (primaryButton == null) {
            // The primary sits 168 right of buttonLeftX and the secondary 168 left of it, one
            // button width each. okButton sits between them at buttonLeftX.
            primaryButton = new SegmentedBar(1, buttonLeftX + 168.0F, buttonY);
        }
        primaryButton.setWidth(168.0F);
        // State 70 gives the primary the same overlay glyph (49) as okButton; every other state
        // uses 53.
        if (state == 70) {
            primaryButton.setOverlay(atlas, 49);
        } else {
            primaryButton.setOverlay(atlas, 53);
        }
        primaryButton.setBody(atlas, 13);
        primaryButton.setLeftSegment(atlas, 12);
        primaryButton.setRepeat(atlas, 15);
        primaryButton.setRightSegment(atlas, 14);
        primaryButton.onAction();
        if (secondaryButton == null) {
            secondaryButton = new SegmentedBar(0, buttonLeftX - 168.0F, buttonY);
        }
        secondaryButton.setWidth(168.0F);
        secondaryButton.setOverlay(atlas, 54);
        // The secondary is tinted grey and built from the same pieces as the list entries, unlike
        // the other two buttons.
        secondaryButton.setTintColor(96, 96, 96);
        secondaryButton.setBody(atlas, 17);
        secondaryButton.setLeftSegment(atlas, 16);
        secondaryButton.setRepeat(atlas, 15);
        secondaryButton.setRightSegment(atlas, 14);
        secondaryButton.onAction();
        if (okButton == null) {
            okButton = new SegmentedBar(1, buttonLeftX, buttonY);
        }
        okButton.setWidth(168.0F);
        okButton.setOverlay(atlas, 49);
        okButton.setBody(atlas, 13);
        okButton.setLeftSegment(atlas, 12);
        okButton.setRepeat(atlas, 15);
        okButton.setRightSegment(atlas, 14);
        okButton.onAction();
    }
    
    @Override
    void onStop() {
        Graphics g = Graphics.getInstance();
        // Draws the scene underneath first so this dialog appears over it. It then dims the whole
        // screen with glyph 0x3f at alpha 0xe0 and restores full alpha.
        GameHub.getInstance().previousScene().onStop();
        g.setAlpha(0xe0);
        g.drawImage(backgroundTexture, 0, 0, GameHub.getInstance().getWidth(), GameHub.getInstance().getHeight(), 0x3f);
        g.setAlpha(0xff);
        switch (getState()) {
        case 20:
            // The list slides up from the bottom with a y offset of height*(1 -
            // cubicOut(progress/progressScale)). That is the full screen height at progress 0 and
            // 0 once progress reaches progressScale.
            choiceList.draw(0, GameHub.getInstance().getHeight() * (1 - Easing.cubicOut(progress / progressScale)));
            break;
        default:
            // The panel is built from three pieces: a top strip from glyph 51, as tall as its
            // glyph width; a middle from glyph 50 stretched to listHeight; and the top strip
            // flipped for the bottom. top accumulates so each piece starts where the last ended.
            float top = listTop;
            g.drawImage(backgroundTexture, 0, top, GameHub.getInstance().getWidth(), backgroundTexture.getGlyphWidth(51), 51);
            top += backgroundTexture.getGlyphWidth(51);
            g.drawImage(backgroundTexture, 0, top, GameHub.getInstance().getWidth(), listHeight, 50);
            top += listHeight;
            g.setFlip(2);
            g.drawImage(backgroundTexture, 0, top, GameHub.getInstance().getWidth(), backgroundTexture.getGlyphWidth(51), 51);
            g.setFlip(0);
            g.setColor(0, 0, 0, 0xFF);
            g.drawTexture(titleText, centerX, titleY, 1);
            g.setColor(0x80, 0x80, 0x80, 0xFF);
            g.drawTexture(lineTexts[0], centerX, buttonsY, 1);
            g.drawTexture(lineTexts[1], centerX, buttonsY + 36.0F, 1);
            int state = getState();
            // The second test is always true when the first is, so only states 9 and 10 skip
            // bodyText. Both branches draw lineTexts[2] at the same position as lineTexts[1].
            if ((state == 10 || state == 9) && (state != 1 && state != 2)) {
                g.drawTexture(lineTexts[2], centerX, buttonsY + 36.0F, 1);
            } else {
                g.drawTexture(lineTexts[2], centerX, buttonsY + 36.0F, 1);
                g.drawTexture(bodyText, centerX, bodyY, 1);
            }
            switch (getState()) {
                case 1:
                case 2:
                    // States 1 and 2 also draw the price 252 right of buttonLeftX, which is 168 +
                    // 84, half a button past the primary's x, just below the primary. They then
                    // fall through to draw both buttons like state 70.
                    g.drawTexture(headerText, buttonLeftX + 252.0F, buttonY + primaryButton.getHeight() + 7.5f, 1);
                case 70:
                    secondaryButton.drawAtOrigin();
                    primaryButton.drawAtOrigin();
                    break;
            default:
                // All other states show only okButton, which onReset treats the same as the
                // primary button.
                okButton.drawAtOrigin();
            }
        }
    }
}
