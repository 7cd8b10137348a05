package jp.co.welrenix.tokerukana.board;

import jp.co.welrenix.tokerukana.core.Layout;

public class Cell
{
    public int row, column;
    
    /** Starts at Layout.LARGE_GAP. */
    public int count = Layout.LARGE_GAP;
    public boolean active = false;
    public boolean finished = false;
    
    public Cell next = null;
    
    public Cell (final int _row, final int _column)
    {
        row = _row;
        column = _column;
    }
    
    /** 
     * Advances the counter while active, unless it already equals Layout.LARGE_GAP;
     * the cell is finished once the counter equals that value.
     */
    public int tick()
    {
        if (active && !finished)
        {
            // count++ yields the old value, so the result is the old value plus 1 unless the old
            // value equalled LARGE_GAP. If set above LARGE_GAP, it climbs forever and never
            // finishes.
            count = count++ == Layout.LARGE_GAP ? Layout.LARGE_GAP : count;
        }
        
        if (active && count == Layout.LARGE_GAP)
        {
            finished = true;
        }
        return count;                     
    }
    
    /** Walks the chain after the given cell; the result is always true. */
    public boolean checkChain(final Cell comparison)
    {
        // Recursion depth equals the chain length. A chain whose next links loop back never
        // returns.
        if (comparison.next != null && checkChain(comparison.next)) {}
        return true;
    }
        
}
