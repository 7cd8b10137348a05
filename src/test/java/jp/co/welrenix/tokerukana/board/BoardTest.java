/*
 * Unit tests of Board's one-cell slides, its solved check and its undo, and of how BoardFactory
 * picks between the saved board string and the built-in level.
 */
package jp.co.welrenix.tokerukana.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import jp.co.welrenix.tokerukana.GameHub;
import jp.co.welrenix.tokerukana.MyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BoardTest {
	static final SquareType P = SquareType.SQ_PLAYER, E = SquareType.SQ_EMPTY;

	/**
	 * Starts from a cleared board so that only the pieces, blocks and targets a test places are
	 * there.
	 */
	static Board board() {
		Board b = new Board();
		b.clearBoard();
		return b;
	}

	@Test
	public void aSlideMovesEveryFreePieceOneCellAndBlocksEdgesAndPiecesStopThem() {
		Board b = board();
		b.addPiece(0, 0);
		b.addPiece(1, 0);
		b.addPiece(7, 7);
		b.fillSquare(3, 0);
		// (0,0) and (1,0) each step down one cell, and (7,7) is already at the edge. The second
		// slide moves nothing, because the block at (3,0) stops (2,0) and (2,0) stops (1,0).
		assertEquals(2, b.slideDown());
		assertEquals(E, b.typeAt(0, 0));
		assertEquals(P, b.typeAt(1, 0));
		assertEquals(P, b.typeAt(2, 0));
		assertEquals(P, b.typeAt(7, 7));
		assertEquals(0, b.slideDown());
		assertEquals(2, b.slideRight());
		assertEquals(P, b.typeAt(1, 1));
		assertEquals(P, b.typeAt(2, 1));
	}

	@Test
	public void solvedOnlyWhenEveryTargetHoldsAPiece() {
		Board b = board();
		b.addPiece(0, 0);
		b.addPiece(0, 1);
		b.setTarget(1, 0);
		b.setTarget(2, 1);
		b.fillSquare(2, 0);
		// The first slide brings pieces to (1,0) and (1,1), which fills one of the two targets. On
		// the second, the block at (2,0) holds (1,0) in place while (1,1) moves to (2,1), and that
		// solves it.
		assertFalse(b.isSolved());
		b.slideDown();
		assertFalse(b.isSolved());
		b.slideDown();
		assertTrue(b.isSolved());
	}

	@Test
	public void stepBackRestoresTheBoardAndSlidesTheTileAlongItsAxis() {
		Board b = board();
		b.addPiece(0, 0);
		b.saveState();
		b.slideDown();
		b.headPiece.snapToTarget();
		// redo brings back the board that saveState stored before the slide.
		b.redo();
		assertEquals(P, b.typeAt(0, 0));
		assertEquals(0, b.headPiece.targetX);
		assertEquals(1, b.headPiece.moveDirection);
	}

	@Test
	public void theFactoryReadsTheSavedBoardOrSetsUpTheBuiltInLevel() {
		Robolectric.buildActivity(MyActivity.class).setup();
		GameHub.getInstance().saveState.selectedIcon = 7;
		// In the board string, each number is a cell: its tens digit is the row plus 1 and its
		// units digit the column plus 1. -2 and -3 switch the numbers after them to blocks and
		// targets, and -1 is skipped. So 12 becomes a piece at (0,1) and 45 a target at (3,4).
		GameHub.getInstance().saveState.boardData = "12,-1,88,-2,33,-3,45";
		Board b = BoardFactory.createBoard();
		assertEquals(P, b.typeAt(0, 1));
		assertEquals(P, b.typeAt(7, 7));
		assertEquals(SquareType.SQ_FILLED, b.fixedSquareAt(2, 2));
		assertEquals(SquareType.SQ_TARGET, b.fixedSquareAt(3, 4));
		assertEquals(E, b.typeAt(0, 0));
		// With no icon selected, the factory builds the built-in level and ignores the saved
		// string.
		GameHub.getInstance().saveState.selectedIcon = -1;
		b = BoardFactory.createBoard();
		assertEquals(P, b.typeAt(0, 0));
		assertEquals(SquareType.SQ_TARGET, b.fixedSquareAt(7, 7));
	}
}
