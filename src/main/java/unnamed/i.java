package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

// One book of the library and the parts of its text that are kept on the phone.
public class i
{
    public String a;
    public String b_2 = "";
    public int b_3;
    public int a_5;
    public boolean a_6;
    private Vector positions = new Vector();
    private Vector texts = new Vector();

    public i(String name)
    {
        a = name;
    }

    public void a(int pos, String text)
    {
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

    public void a(DataOutputStream dos) throws IOException
    {
        for (int k = 0; k < positions.size(); k++)
        {
            dos.writeUTF(a);
            dos.writeInt(((Integer) positions.elementAt(k)).intValue());
            dos.writeUTF((String) texts.elementAt(k));
        }
    }
}
