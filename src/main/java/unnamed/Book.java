/*
 * Holds a book's name, its library text, pos and chapter, plus text parts keyed by position.
 * positions and texts are parallel vectors: index k of one belongs with index k of the other.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

// One book of the library and the parts of its text that are kept on the phone.
public class Book
{
    public String name;
    public String text = "";
    public int pos;
    public int chapter;
    public boolean updated;
    private Vector positions = new Vector();
    private Vector texts = new Vector();

    public Book(String name)
    {
        this.name = name;
    }

    public void putPart(int pos, String text)
    {
        // indexOf compares with equals, so a fresh Integer finds a stored one of the same value:
        // putPart(10, "old") then putPart(10, "ten") leaves a single entry, "ten".
        int k = positions.indexOf(new Integer(pos));
        if (k >= 0)
        {
            texts.setElementAt(text, k);
        }
        else
        {
            positions.addElement(new Integer(pos));
            texts.addElement(text);
        }
    }

    public void writeParts(DataOutputStream dos) throws IOException
    {
        for (int k = 0; k < positions.size(); k++)
        {
            // The name goes before every entry so a reader can tell which book each belongs to; a
            // book with no parts writes nothing.
            dos.writeUTF(name);
            dos.writeInt(((Integer) positions.elementAt(k)).intValue());
            dos.writeUTF((String) texts.elementAt(k));
        }
    }
}
