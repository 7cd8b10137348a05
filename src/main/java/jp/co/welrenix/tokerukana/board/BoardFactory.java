/*
 * Builds the Board for a round. When the save state's selectedIcon is above 0 and the hub state is
 * not 4, the board is parsed from the saved comma-separated boardData. Otherwise it is a fresh
 * cleared board that sets up its own level.
 */
package jp.co.welrenix.tokerukana.board;

import jp.co.welrenix.core.StringUtils;
import jp.co.welrenix.tokerukana.GameHub;

public class BoardFactory
{
    public static Board createBoard()
    {
        Board newBoard;
            
        if (GameHub.getInstance().saveState.selectedIcon > 0 && GameHub.getInstance().getSceneId() != 4) 
        {
            newBoard = parseBoard(); 
        }
        else 
        {
            newBoard = new Board();
            newBoard.clearBoard();
            newBoard.setupLevel();
        }
        return newBoard;
    }
    
    private static Board parseBoard()
    {
        Board board = new Board();
        
        board.clearBoard();
        
        String[] inputs = StringUtils.split(GameHub.getInstance().saveState.boardData, ",");
        int mode = 0;
        for (int i = 0; i < inputs.length; i++)
        {
            // Integer.parseInt throws NumberFormatException on any token that is not an integer.
            // Numbers before any marker are pieces, -2 switches later numbers to blocks, -3
            // switches them to targets, and -1 is ignored.
            int input = Integer.parseInt(inputs[i]);
            if (input == -1) 
            {
                // -1 entries are skipped
            }
            else if (input == -2) mode = 1;
            else if (input == -3) mode = 2;
            else
            {
                switch (mode)
                {
                case 0:
                    // The tens digit minus 1 and the units digit minus 1 give the two arguments,
                    // so 34 becomes addPiece(2, 3).
                    board.addPiece(input / 10 - 1, input % 10 - 1); // player positions
                    break;
                case 1:
                    board.fillSquare(input / 10 - 1, input % 10 - 1); // block positions
                    break;
                case 2:
                    board.setTarget(input / 10 - 1, input % 10 - 1);
                        break;
                }
            }
        }
        return board;
    }
}
