/*
 * Runs the puzzle screen in two phases. In the play phase, swipes slide the board and each slide
 * that moves something is recorded as a character '1' to '4' in an InputBuffer. In the input
 * phase, a loaded sequence is stepped forward, stepped back or played out through handleKey. reset
 * builds the board, buffer, control bars and layout in an order the later steps depend on, and
 * render releases them all again. Each frame, update() handles buttons and gestures, then copies
 * the buffer cursor into score and advances tile animation; update(float, float) draws the
 * background, tiles, counter and whichever controls the phase shows.
 */
package jp.co.welrenix.tokerukana.board;

import com.facebook.Session;

import java.math.BigInteger;
import java.util.Arrays;

import jp.co.welrenix.core.App;
import jp.co.welrenix.core.Graphics;
import jp.co.welrenix.core.StringUtils;
import jp.co.welrenix.core.Texture;
import jp.co.welrenix.launch.GameHost;
import jp.co.welrenix.tokerukana.AppConfig;
import jp.co.welrenix.tokerukana.GameHub;
import jp.co.welrenix.tokerukana.Gesture;
import jp.co.welrenix.tokerukana.MyActivity;
import jp.co.welrenix.tokerukana.core.Layout;
import jp.co.welrenix.tokerukana.core.Localizer;
import jp.co.welrenix.tokerukana.core.Screen;
import jp.co.welrenix.tokerukana.core.StringKey;
import jp.co.welrenix.tokerukana.core.VoiceLine;
import jp.co.welrenix.tokerukana.easing.Easing;

/**
 * Every drawing and update method here expects reset to have run since the last render, because
 * render sets board, input and all control bars to null.
 */
public class PlayScene extends Screen
{
    protected Board board = null;
    protected InputBuffer input = null;
    protected BoardRenderer theme = null;
    
    /**
     * Set to true if in input phase, false for play phase.
     */
    boolean inputPhase = false;
    /**
     * Flips each time elapsed reaches a multiple of the frame rate in drawCells, and decides
     * whether blinkPeriod counts up or down.
     */
    boolean flashPhase = false;
    /**
     * Set only by setReplayMode, and reset leaves it unchanged. In replay mode Reset keeps the
     * loaded moves, the cancel sprite becomes 43, and share and rank are not drawn.
     */
    boolean replayMode = false;
    /**
     * Selects yellow instead of cyan for tiles whose start and target squares are both targets. In
     * the input phase, update() sets it every frame from isSolved and allCellsDone.
     */
    boolean highlighted = false;
    
    Texture buttonA = null, buttonB = null, buttonC = null, buttonD = null;
    String message = null;
    /**
     * Each bar is built in layoutControls only while its field is null, then restyled on every
     * call; render releases each bar and nulls it.
     */
    SegmentedBar controlLeft = null;
    SegmentedBar controlRight = null;
    SegmentedBar controlSwipeA = null, controlSwipeB = null, controlSwipeC = null, controlSwipeD = null;
    SegmentedBar shareButton = null;
    SegmentedBar rankButton = null;
    
    /** Offset of board origin, accounting for margins */
    float originX = 0.0f;
    float originY = 0.0f;
    
    /** Unused. */
    float reserveX = 0.0f;
    float reserveY = 0.0f;
    
    /** Width of board, including margins */
    float boardHeight = 0.0f;
    
    /** Position of the input cursor, shown as the move count. */
    long score = 0;
    
    /** Width of each cell */
    float cellSize;
    
    /**
     * bottomY and centerX are computed in layoutControls and then read by layoutPositions, so
     * layoutControls must run first.
     */
    private float buttonWidth;
    private float buttonHeight;
    private float barEdgeHeight;
    private float bottomY, centerX;
    private float sideX, sideY;
    
    @Override
    public void reset()
    {
        // Rebuilds the round: a board from BoardFactory, an emptied or new buffer, layout metrics,
        // cleared flags and the control bars.
        super.reset();
        
        theme = GameHub.getInstance().boardRenderer;
        
        board = BoardFactory.createBoard();
        if (input == null)
        {
            input = new InputBuffer();
        }
        else
        {
            input.clear();
        }
        
        cellSize = Layout.getInstance().cellSize;
        boardHeight = Layout.getInstance().gridWidth;
        originX = Layout.getInstance().offsetX;
        originY = Layout.getInstance().rowHeight;
        
        // With -1, the rank post selects the non-record text until something raises newRecord
        // above 0.
        GameHub.getInstance().saveState.newRecord = -1;
        
        inputPhase = false;
        flashPhase = false;
        active = false;
        highlighted = false;
        score = 0;
        
        layoutControls();
        
        buttonB = theme.getImage(theme.getIndex());
        buttonC = theme.getImage(theme.getIndex());
        buttonD = theme.getImage(theme.getIndex());
        
        // A new controller is created on each reset; update() uses it only to play sound 0 after
        // moves and button presses.
        controller = new LevelConfig();
        controller.reset();
        
        // Runs last because it measures glyphs of buttonC and buttonD and reads bottomY and
        // controlSwipeA, all of which are set by the lines above.
        layoutPositions();
    }
    
    /**
     * Replays one recorded move; the characters '1' to '4' select the slide.
     * 
     * @param c recorded move character
     */

    protected void handleKey(char c) 
    {
        if (c < 0) return;
        
        // Every replayed character first snaps the tiles to their targets and saves the board
        // state. A character outside '1' to '4' still saves state but slides nothing.
        resetCells();
        board.saveState();
        
    	switch(c)
        {
        // The mapping matches the play phase: '1' calls slideUp (recorded for SWIPE_LEFT), '2'
        // slideDown, '3' slideLeft and '4' slideRight, so a replay calls the same slide methods in
        // the same order.
        case '1':
            board.slideUp();
            break;
        case '2':
            board.slideDown();
            break;
        case '3':
            board.slideLeft();
            break;
        case '4':
            board.slideRight();
            break;
        }
    }
    
    /**
     * Derives the draw positions of the counter, the sprite above it, the three-strip playback
     * panel and the cancel sprite from screen size, glyph sizes and the board origin.
     */
    private void layoutPositions()
    {
        buttonWidth = (float) GameHub.getInstance().getScreenWidth();
        barEdgeHeight = buttonD.getGlyphWidth(65);
        // The body height is chosen so that edge plus body plus edge totals 45 plus glyph 43's
        // width plus controlSwipeA's height; the two edges are subtracted back out.
        buttonHeight = 45.0f + buttonC.getGlyphWidth(43) + controlSwipeA.getHeight() - barEdgeHeight * 2.0f;
        
        boardX = GameHub.getInstance().getScreenWidth() / 2;
        boardY = this.originY - theme.digitHeight() - 15.0f;
        
        textX  = GameHub.getInstance().getScreenWidth() / 2 - buttonB.getGlyphHeight(11) / 2.0f;
        // Halving, rounding and doubling gives an even coordinate.
        textY  =  Math.round((boardY - 7.0f - buttonB.getGlyphWidth(11)) / 2.0f) * 2;
        
        cursorX = 0.0f;
        // Example: with originY + boardHeight = 600, 622.5 / 2 = 311.25 rounds to 311, so cursorY
        // is 622.
        cursorY = Math.round((this.originY + this.boardHeight + 22.5) / 2.0) * 2L;
        // The strips stack downward: the top edge at cursorY, the body at cursorEndY, and the
        // bottom edge at keyboardY.
        cursorEndY = cursorY + barEdgeHeight;
        
        keyboardY = cursorEndY + buttonHeight;
        
        cancelX = GameHub.getInstance().getScreenWidth() / 2 - buttonC.getGlyphHeight(44) / 2.0f;
        // The cancel sprite sits 15 above the playback row, using bottomY from layoutControls.
        cancelY = bottomY - (float) buttonC.getGlyphWidth(44) - 15.0f;
    }
    
    /** Position of the move counter digits */
    
    private float boardX;
    private float boardY;
    
    /** Vertical positions of the playback bar pieces */
    
    private float cursorX;
    private float cursorY;
    private float cursorEndY;
    
    private float keyboardY;
    
    /** Position of the playback status sprite */
    
    private float cancelX;
    private float cancelY;
    
    /** Position of the sprite above the move counter */
    private float textX, textY;
    
    /**
     * @param _dx horizontal drawing offset
     * @param _dy vertical drawing offset
     */
    @Override
    public void update(float _dx, float _dy)
    {
        final Graphics g2d = Graphics.getInstance();
        
        if (inputPhase && replayMode)
        {
            // Only replay's input phase tints the background; in the input phase the colour
            // returns to white right after the background is drawn.
            g2d.setRgb(129, 217, 233);
        }
        g2d.setAlpha(255);
        // The background starts 50 above the screen origin and is stretched 50 taller than the
        // screen height.
        g2d.drawStretched(theme.getImage(theme.getIndex()), _dx , _dy - 50 , GameHub.getInstance().getScreenWidth(), GameHub.getInstance().getScreenHeight() + 50, 48);
        
        if (inputPhase) g2d.setRgb(255, 255, 255);
        
        // Tiles are drawn relative to the board origin, shifted by the same _dx and _dy as
        // everything else.
        drawCells(_dx + originX, _dy + originY);
        // The reset, done and step-back buttons are drawn only in the play phase, and not while
        // the hub state is 4.
        if (!inputPhase && GameHub.getInstance().getSceneId() != 4)
        {
            controlLeft.draw(_dx, _dy);
            controlRight.draw(_dx, _dy);
            controlSwipeB.draw(_dx, _dy);
        }
        
        g2d.setRgb(196, 196, 196);
        g2d.drawSprite(buttonB, textX  + _dx, textY  + _dy, 11);
        
        g2d.setRgb(128, 128, 128);
        // Shows score, which is the buffer cursor copied at the end of update().
        theme.drawDigits(g2d, _dx + boardX, _dy + boardY, BigInteger.valueOf(score), 1.0f, 1.0f);
        
        g2d.setRgb(255, 255, 255);
        if (inputPhase)
        {
        	// Three full-width strips from glyphs 65 and 66 form the panel behind the input-phase
        	// controls. The bottom edge uses draw mode 2, after which mode 0 is restored for later
        	// draws.
        	g2d.drawStretched(buttonD, cursorX + _dx, cursorY + _dy, buttonWidth, barEdgeHeight, 65);
    
    		g2d.drawStretched(buttonD, cursorX + _dx, cursorEndY + _dy, buttonWidth, buttonHeight, 66);
            
            g2d.setDrawMode(2);
            g2d.drawStretched(buttonD, cursorX + _dx, keyboardY + _dy, buttonWidth, barEdgeHeight, 65);
            g2d.setDrawMode(0);
            
            final int cancelId = replayMode ? 43 : 44;
            g2d.setRgba(0, 0, 0, 255);
            g2d.drawSprite(buttonC, cancelX + _dx, cancelY + _dy, cancelId);
            g2d.setRgba(255, 255, 255, 255);
            
            controlSwipeA.draw(_dx, _dy);
            controlSwipeC.draw(_dx, _dy);
            controlSwipeB.draw(_dx, _dy);
            controlSwipeD.draw(_dx, _dy);
            
            // These two buttons are drawn only outside replay, with a selected icon above 0, an
            // open session and dayOffset 0. update() still polls both bars in every input-phase
            // frame.
            if (!replayMode &&
                GameHub.getInstance().saveState.selectedIcon > 0 &&
                GameHub.getInstance().isSessionOpen() && 
                GameHub.getInstance().saveState.dayOffset == 0)
            {
                rankButton.draw(_dx, _dy);
                shareButton.draw(_dx, _dy);
            }
        }
        
        
        super.update(_dx, _dy);
    }
    
    public PlayScene() {}
    
    /**
     * Starts playback of the given input sequence.
     * 
     * @param saveData a string of text to be used as the input sequence for the board
     */
    public void loadStage(String saveData) 
    {
        // Enters the input phase with the cursor at 0, so the first step forward replays the first
        // character. The board itself is not reset here.
        input = null;
        inputPhase = true;
        input = InputBuffer.create(saveData);
    }
    
    public void rewind(boolean viaReset) 
    {
        // With viaReset true, the cursor stays where it is and score takes its current value. Both
        // Reset and Cancel in update() pass false, and either way board.undo runs once.
        if (!viaReset) input.resetCursor();
        score = input.getCursor();
        board.undo();
    }

    /**
     * Draws the frame and fixed squares, then each moving tile in headPiece order, blinking any
     * tile whose start and target squares are both targets.
     */
    protected void drawCells(float _dx, float _dy) 
    {
        final Graphics g2d = Graphics.getInstance();
        
        // Draw cells
        if (elapsed % AppConfig.getInstance().frameRate == 0) flashPhase = !flashPhase;
        // Together with flashPhase this forms a triangle wave. With frameRate 60 and elapsed 75,
        // elapsed % 60 is 15, giving 15 in the counting-up phase and 45 in the counting-down
        // phase.
        int blinkPeriod = (int)(flashPhase ? elapsed % AppConfig.getInstance().frameRate : AppConfig.getInstance().frameRate - (elapsed % AppConfig.getInstance().frameRate));
        
        theme.drawBoardFrame(g2d, boardHeight, _dx, _dy, 1.0f);
        theme.drawBoard(g2d, board, _dx, _dy, false, 1.0f);
        
        MovingTile cell = board.headPiece;
        while (cell != null)
        {
            int id = theme.cellSpriteIndex(SquareType.SQ_PLAYER, cell.moveDirection);
            final int targetX = cell.targetX, targetY = cell.targetY, startX = cell.startX, startY = cell.startY;
            float padX = 0, padY = 0;
            
            // Sprites 4 and 5 are 10 wider in x or in y, so their draw point moves left or up by
            // 5.
            if (id == 4) 
            {
                padX = 10;
            }
            else if (id == 5)
            {
                padY = 10;
            }
            
            // The first draw uses the direction sprite. The second draw below repeats it at the
            // same place, or uses sprite 6 shifted by 1 when moveDirection is 0 and the tile's
            // target is a target square.
            g2d.drawSprite(theme.getImage(theme.getIndex()), _dx - padX / 2 + (cellSize * cell.x) + 2, _dy - padY / 2 + (cellSize * cell.y) + 2, id);
            
            if (cell.moveDirection == 0 && board.fixedSquareAt(targetX, targetY) == SquareType.SQ_TARGET)
            {
                id = 6;
                padX = 2;
                padY = 2;
            }
            
            if (board.fixedSquareAt(targetX, targetY) == SquareType.SQ_TARGET && board.fixedSquareAt(startX, startY) == SquareType.SQ_TARGET)
            {
                if (!highlighted) {
                    g2d.setRgb(64, 255, 255);
                }
                else {
                    g2d.setRgb(255, 232, 0);
                }
                // Alpha falls from 255 by 144 times the eased fraction blinkPeriod / frameRate; in
                // the example above, 15 / 60 passes 0.25 to cubicInOut.
                g2d.setAlpha((int)(255 - 144 * Easing.cubicInOut((float)blinkPeriod / (float)AppConfig.getInstance().frameRate)));
                
            }
            g2d.drawSprite(theme.getImage(theme.getIndex()), _dx - padX / 2 + (cellSize * cell.x) + 2, _dy - padY / 2 + (cellSize * cell.y) + 2, id);
            
            cell = cell.next;
            // Colour and alpha go back to opaque white after each tile, so a blink tint never
            // carries over to the next tile or to later draws.
            g2d.setRgba(255, 255, 255, 255);
        }
        
    }
    
    public void setHighlighted(boolean selected) {
        highlighted = selected;
    }
    
    @Override
    public void render()
    {
        // Releases and nulls all eight bars, releases the board's links, and drops board and
        // input. reset rebuilds them: layoutControls creates only null bars, and reset creates a
        // buffer when input is null. Calling update() or drawing before that would dereference
        // null fields.
        super.render();
        
        if (controlLeft != null)
        {
            controlLeft.release();
            controlLeft = null;
        }
        if (controlRight != null)
        {
            controlRight.release();
            controlRight = null;
        }
        if (controlSwipeB != null)
        {
            controlSwipeB.release();
            controlSwipeB = null;
        }
        if (controlSwipeA != null)
        {
            controlSwipeA.release();
            controlSwipeA = null;
        }
        if (controlSwipeD != null)
        {
            controlSwipeD.release();
            controlSwipeD = null;
        }
        if (controlSwipeC != null)
        {
            controlSwipeC.release();
            controlSwipeC = null;
        }
        if (shareButton != null)
        {
            shareButton.release();
            shareButton = null;
        }
        if (rankButton != null)
        {
            rankButton.release();
            rankButton = null;
        }
        board.releaseLinks();
        board = null;
        
        input = null;
    }

    /**
     * @see jp.co.welrenix.tokerukana.core.Screen#getMoveCount()
     */
    @Override
    public long getMoveCount() 
    {
        return score;
    }
    
    public void redraw()
    {
        update(0.0f, 0.0f);
    }
    
    /**
     * Advances each tile's animation one step by following next links from headPiece. update()
     * calls it every frame, even while paused.
     */
    protected void updateCells()
    {
        MovingTile cell = board.headPiece;
        
        while (cell != null)
        {
            cell.step();
            cell = cell.next;
        }
    }
    
    /**
     * Ends every tile's animation at once by snapping it to its target. It runs before each slide,
     * so the slide starts from settled positions.
     */
    protected void resetCells()
    {
        MovingTile cell = board.headPiece;
        
        while (cell != null)
        {
            cell.snapToTarget();
            cell = cell.next;
        }
    }
    
    /**
     * Creates each SegmentedBar on the first call and keeps its position afterwards. Every call
     * re-applies glyphs, widths, margins, sounds and colours.
     */
    protected void layoutControls()
    {
        Texture sheet = theme.getImage(theme.getIndex());
        final float SPACING = 15.0f;
        
        // Reset
        final float LEFT_BOTTOM_Y = this.originY - SPACING - sheet.getGlyphWidth(12);
        if (controlLeft == null) 
        {
        	// The 108-wide Reset bar ends at originX + boardHeight plus a quarter of glyph 67's
        	// height. Done starts that same quarter left of originX.
        	controlLeft = new SegmentedBar(0, this.originX + this.boardHeight - 108.0f + sheet.getGlyphHeight(67) / 4.0f, LEFT_BOTTOM_Y);
        	controlLeft.setWidth(108.0f);
        }
        controlLeft.setOverlay(sheet, 8);
        controlLeft.setBody(sheet, 13);
        controlLeft.setRepeat(sheet, 15);
        controlLeft.setLeftSegment(sheet, 12);
        controlLeft.setRightSegment(sheet, 14);
        
        // Done
        if (controlRight == null) 
        {
        	controlRight = new SegmentedBar(1, this.originX - sheet.getGlyphHeight(67) / 4.0f, LEFT_BOTTOM_Y);
        }
        controlRight.setWidth(108.0f);
        controlRight.setOverlay(sheet, 9);
        controlRight.setBody(sheet, 13);
        controlRight.setLeftSegment(sheet, 12);
        controlRight.setRepeat(sheet, 15);
        controlRight.setRightSegment(sheet, 14);
        
        // Playback controls row
        centerX = GameHub.getInstance().getScreenWidth() / 2;
        // The playback row is symmetric around centerX with 15 between bars. With centerX 360:
        // Cancel spans 149.5 to 209.5, Step back 224.5 to 352.5, Step forward 367.5 to 495.5, and
        // Play all 510.5 to 570.5.
        bottomY = this.originY + this.boardHeight + sheet.getGlyphWidth(12) + SPACING;
        
        // Cancel
        if (controlSwipeD == null) 
        {
        	controlSwipeD = new SegmentedBar(5, centerX - 60.0f - 22.5f - 128.0f, bottomY);
        }
        controlSwipeD.setWidth(60.0f);
        controlSwipeD.setOverlay(sheet, 40);
        controlSwipeD.setBody(sheet, 13);
        controlSwipeD.setLeftSegment(sheet, 12);
        controlSwipeD.setRepeat(sheet, 15);
        controlSwipeD.setRightSegment(sheet, 14);
        controlSwipeD.setMarginX(5.0f);
        controlSwipeD.setMarginY(20.0f);
        // All four playback bars get sound -1; update() plays sound 0 through the controller on
        // these presses.
        controlSwipeD.setSound(-1);
        
        // Step back one move
        if (controlSwipeB == null) 
        {
        	controlSwipeB = new SegmentedBar(4, centerX - 128.0f - 7.5f, bottomY);
        }
        controlSwipeB.setWidth(128.0f);
        controlSwipeB.setOverlay(sheet, 39);
        controlSwipeB.setBody(sheet, 13);
        controlSwipeB.setLeftSegment(sheet, 12);
        controlSwipeB.setRepeat(sheet, 15);
        controlSwipeB.setRightSegment(sheet, 14);
        controlSwipeB.setSound(-1);
        
        controlSwipeB.setMarginX(5.0f);
        controlSwipeB.setMarginY(20.0f);
        
        // Step forward one move
        if (controlSwipeA == null) 
        {
        	controlSwipeA = new SegmentedBar(2, centerX + 7.5f, bottomY);
        }
        controlSwipeA.setWidth(128.0f);
        controlSwipeA.setOverlay(sheet, 39);
        controlSwipeA.setBody(sheet, 13);
        controlSwipeA.setLeftSegment(sheet, 12);
        controlSwipeA.setRepeat(sheet, 15);
        controlSwipeA.setRightSegment(sheet, 14);
        controlSwipeA.setMirrored(true);
        controlSwipeA.setSound(-1);
        
        controlSwipeA.setMarginX(5.0f);
        controlSwipeA.setMarginY(20.0f);
        
        // Play all remaining moves
        if (controlSwipeC == null) 
        {
        	controlSwipeC = new SegmentedBar(3, centerX + 22.5f + 128.0f, bottomY);
        }
        controlSwipeC.setWidth(60.0f);
        controlSwipeC.setOverlay(sheet, 40);
        controlSwipeC.setBody(sheet, 13);
        controlSwipeC.setLeftSegment(sheet, 12);
        controlSwipeC.setRepeat(sheet, 15);
        controlSwipeC.setRightSegment(sheet, 14);
        controlSwipeC.setMirrored(true);
        controlSwipeC.setSound(-1);
        
        controlSwipeC.setMarginX(5.0f);
        controlSwipeC.setMarginY(20.0f);
                
        // Network buttons along the bottom
        sideX = this.originX + this.boardHeight - 216.0f - SPACING + sheet.getGlyphHeight(67) / 4.0f;
        sideY = (float) GameHub.getInstance().getScreenHeight() - (float) sheet.getGlyphWidth(12) - 30.0f;
                
        if (shareButton == null) 
        {
        	shareButton = new SegmentedBar(3, sideX, sideY); 
        }
        shareButton.setWidth(108.0f);
        shareButton.setOverlay(sheet, 92);
        shareButton.setBody(sheet, 93);
        shareButton.setLeftSegment(sheet, 94);
        shareButton.setTintColor(84, 126, 204);
        shareButton.setRightSegment(sheet, 94);
        shareButton.setRepeat(sheet, 93);
        shareButton.setFlashColor(104, 146, 224);
        
        sideX += 123.0f;
        if (rankButton == null) 
        { 
        	rankButton = new SegmentedBar(3, sideX, sideY); 
        }
        rankButton.setWidth(108.0f);
        rankButton.setOverlay(sheet, 46);
        rankButton.setBody(sheet, 93);
        rankButton.setLeftSegment(sheet, 94);
        rankButton.setTintColor(84, 126, 204);
        rankButton.setRepeat(sheet, 93);
        rankButton.setRightSegment(sheet, 94);
        rankButton.setFlashColor(104, 146, 224);
    }

    public void markDone() 
    {
        // Sets the flag that isDone reports. update() calls this after Done, or after a back press
        // in the play phase.
        active = true;
    }

    /**
     * Handles the buttons and swipes for the current frame.
     */
    public void update() 
    {
        // When paused, all button and gesture handling is skipped, but score and tile animation
        // still update below.
        if (!paused)
        {
            // Reset rewinds the board. Outside replay mode it also empties the buffer; in replay
            // mode the loaded moves stay and the scene stays in the input phase.
            if (controlLeft.tryRelease()) // Reset
            {
                rewind(false);
                if (!replayMode)
                {
                    input.clear();
                    inputPhase = false;
                    flashPhase = false;
                }
            }
            else if ((controlRight.tryRelease()) || (GameHub.getInstance().isBackPressed() && GameHub.getInstance().getSceneId() != 4 && !this.inputPhase)) // Done
            {
                deactivateControls(); 
                markDone();
                // Returning here skips the score copy and updateCells for this frame.
                return;
                
            }
            
            if (!inputPhase)
            {
                Gesture gesture = GameHub.getInstance().getLastGesture();
                if (controlSwipeB.tryRelease()) // Step back
                {
                    resetCells();
                    // unreadChar returns '\0' at cursor 0, so stepping back with nothing recorded
                    // changes nothing and plays no sound. Otherwise the cursor moves back one and
                    // board.redo runs.
                    if (input.unreadChar() > '\0') 
                    {
                        board.redo();
                        controller.playSound(0);
                    }
                }
                
                if (gesture != Gesture.NO_GESTURE) 
                {
                    // State is saved and tiles are snapped before every gesture. A character is
                    // recorded only when the slide returns more than 0; a slide that changes
                    // nothing leaves the buffer untouched and drops its saved state again.
                    board.saveState();
                    resetCells();
                    int moves = input.getCursor();
                    
                	switch (gesture)
                	{
                	case SWIPE_LEFT:
                		// After step-backs, insertChar overwrites the character at the cursor, so
                		// characters beyond it remain in getText.
                		if (board.slideUp() > 0) input.insertChar('1');
                		break;
                	case SWIPE_RIGHT:
                		if (board.slideDown() > 0) input.insertChar('2');
                		break;
                	case SWIPE_UP:
                		if (board.slideLeft() > 0) input.insertChar('3');
                		break;
                	case SWIPE_DOWN:
                		if (board.slideRight() > 0) input.insertChar('4');
                		break;
                	default:
                		break;
                	}
                	if (input.getCursor() == moves) board.redo();
                	
                    if (board.isSolved()) 
                    {
                     	deactivateControls();
                        // Once solved, the controls are disabled and paused stops all further
                        // input handling; only score and animation keep updating.
                        this.paused = true;
                    }
                    else
                    {
                        // Sound 0 plays for every gesture that does not solve the board, including
                        // a slide that moved nothing.
                        controller.playSound(0);
                    }
                }
            } 
            else // Input mode
            {
                // Do key events.
                if (controlSwipeA.tryRelease()) // Step forward
                {
                    // Each press replays one character. At the end of the buffer, readChar returns
                    // '\0' and nothing happens.
                    char c = input.readChar();
                    if (c > '\0') // Not null character
                    {
                        handleKey(c);
                        controller.playSound(0);
                    }
                }
                
                if (controlSwipeB.tryRelease()) // Step back
                {
                    resetCells();
                    if (input.unreadChar() > '\0') 
                    {
                        board.redo();
                        controller.playSound(0);
                    }
                }
                
                if (controlSwipeC.tryRelease()) // Play all
                {
                    controller.playSound(0);
                    drainInput();
                }
                
                // In the input phase, back always cancels: the cursor and score go to 0,
                // board.undo runs once, and the scene stays in the input phase.
                if (controlSwipeD.tryRelease() || GameHub.getInstance().isBackPressed()) // Cancel
                {
                    controller.playSound(0);
                    rewind(false);
                }
                
                if (rankButton.tryRelease()) 
                {
                    if (!GameHost.isNetworkConnected())
                    {
                        // %03d pads 32, so the message is the localized text followed by "
                        // (ERN032)".
                        String msg = StringUtils.format("%s (%s%03d)",
                            Localizer.getInstance().getString(VoiceLine._sv_line0, StringKey._e_conNet), "ERN", 32);
                        GameHost.getInstance().showMessage(msg);
                    }
                    else
                    {
                        // publish_actions is requested when it is missing, but the post below is
                        // still sent within this same call.
                        if (!Session.getActiveSession().getPermissions().contains("publish_actions")) 
                        {
                            Session.getActiveSession().requestNewPublishPermissions(
                                new Session.NewPermissionsRequest( 
                                    (MyActivity)App.getInstance().getActivity(), 
                                    Arrays.asList(new String[]{"publish_actions"})));   
                        }
                        
                        // dayOffset 1 selects line1 of the day text and any other value selects
                        // line0. newRecord above 0 selects line0 of the record text, otherwise
                        // line1.
                        String dayText = GameHub.getInstance().saveState.dayOffset ==  1 ?
                                Localizer.getInstance().getString(VoiceLine._sv_line1, StringKey._f_socialTextDay) :
                                Localizer.getInstance().getString(VoiceLine._sv_line0, StringKey._f_socialTextDay);
                        String recordText;
                        
                        if (GameHub.getInstance().saveState.newRecord > 0)
                        {
                            recordText = Localizer.getInstance().getString(
                                VoiceLine._sv_line0, 
                                StringKey._f_socialNewRecord);
                        }
                        else
                        {
                            recordText = Localizer.getInstance().getString(
                                VoiceLine._sv_line1, 
                                StringKey._f_socialNewRecord);
                        }
                        
                        String stepsText = Localizer.getInstance().getString(
                            VoiceLine._sv_line0, 
                            StringKey._f_socialNumSteps);
                        
                        String socialExtra = Localizer.getInstance().getString(
                            VoiceLine._sv_line0, 
                            StringKey._f_socialHashTag);
                        
                        // The step count is the length of resultText. With a 12-character resultText,
                        // the number 12 sits between the day text and the step text.
                        String socialDynamic = dayText +
                                               GameHub.getInstance().saveState.resultText.length() + 
                                               stepsText +
                                               recordText;
                        GameHub.getInstance().postFeed(
                            Localizer.getInstance().getString(VoiceLine._sv_line0, StringKey._f_fbShareTitle), 
                            socialExtra, socialDynamic);
                    }
                }
                
                if (shareButton.tryRelease()) 
                {
                	if (!GameHost.isNetworkConnected())
                    {
                        String msg = StringUtils.format("%s (%s%03d)",
                            Localizer.getInstance().getString(VoiceLine._sv_line0, StringKey._e_conNet), "ERN", 32);
                        GameHost.getInstance().showMessage(msg);
                        // Returning here skips the highlight check, the score copy and updateCells
                        // for this frame.
                        return;
                    }
                    
                    GameHub.getInstance().pushScene(0, GameHub.getInstance().gameFlow, 50);
                }
                
                // The highlight needs the board solved and every tile at its target, so it
                // switches on only after the animations settle.
                if (board.isSolved() && allCellsDone()) 
                {
                    setHighlighted(true);
                }
                else
                {
                    setHighlighted(false);
                }
            }
        }
        
        // The shown count follows the cursor, not the number of slides applied since reset.
        score = input.getCursor();
        
        updateCells();
    }

    /**
     * Enables the same eight bars that deactivateControls disables.
     */
    public void activateControls() 
    { 
        controlLeft.enable();
        controlRight.enable();
        controlSwipeA.enable();
        controlSwipeB.enable();
        controlSwipeC.enable();
        controlSwipeD.enable();
        rankButton.enable();
        shareButton.enable();
    }
    
    public void deactivateControls()
    {       
        controlLeft.disable(); 
        controlRight.disable(); 
        controlSwipeA.disable(); 
        controlSwipeB.disable(); 
        controlSwipeC.disable(); 
        controlSwipeD.disable(); 
        rankButton.disable();
        shareButton.disable();
    }

    /**
     * Reports the active flag, which markDone sets and both clearDone and reset clear.
     */
    public boolean isDone() { return active; }

    public void clearDone() { active = false; }

    public boolean hasInputPhase() { return inputPhase; }

    public void setReplayMode() { replayMode = true; }
    public String getInputText() { return input.getText(); }

    /**
     * Replays every character from the cursor to the end through handleKey, leaving the cursor at
     * the buffer length. It then snaps the tiles, so the final positions show at once.
     */
    public void drainInput() 
    {
        char c = input.readChar();
        while (c > '\0') 
        {
            handleKey(c);
            c = input.readChar();
        }
        resetCells();
    }

    /**
     * True when every tile is at its target, including when headPiece is null.
     */
    public boolean allCellsDone() 
    {
        MovingTile cell = board.headPiece;
        while (cell != null) 
        {
            if (!cell.isAtTarget()) 
            {
                return false;
            }
            cell = cell.next;
        }
        return true;
    }

    public Board getBoard() {
        return board;
    }
}
