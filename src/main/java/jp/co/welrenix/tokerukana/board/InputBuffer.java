/*
 * Holds one character string and one cursor, used both to record moves and to replay them.
 * insertChar writes at the cursor and advances it. readChar and unreadChar step forward or back
 * and return '\0' at either end. create preloads text with the cursor at 0.
 */
package jp.co.welrenix.tokerukana.board;

public class InputBuffer
{
    private StringBuffer buffer = new StringBuffer();
    private int unused = 1;
    private int cursor = 0;
    
    InputBuffer()
    {   
        buffer.setLength(0);
    }
    
    static InputBuffer create(String saveData)
    {
        InputBuffer created = new InputBuffer();
        
        created.buffer.append(saveData);
        
        return created;
    }
    
    String getText() { return buffer.toString(); }
    
    void insertChar(char c)
    {
        if (cursor == buffer.length())
        {
            buffer.append(c);
        }
        else
        {
            // Inside the text, the character at the cursor is overwritten rather than inserted, so
            // any text after it stays in the buffer.
            buffer.replace(cursor, cursor + 1, String.valueOf(c));
        }
        cursor++;
    }
    
    int getCursor() { return cursor; }
    
    void resetCursor() { cursor = 0; }
    
    void clear() { cursor = 0; buffer.delete(0, buffer.length()); buffer.setLength(0); }
    
    char readChar()
    {
        if (cursor >= buffer.length())
        {
            return '\0';   
        }
        else
        {
            return buffer.charAt(cursor++);   
        }
    }
    
    char unreadChar()
    {
        if (cursor <= 0)
        {
            return '\0';   
        }
        else
        {
            return buffer.charAt(--cursor);
        }
    }

}
