/*
 * Static helpers for resources and strings: a presence check, a split on a separator, and reading
 * a slice of characters from a UTF-8 resource.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

public class Util
{
    public static boolean resourceExists(String name)
    {
        InputStream is = Util.class.getResourceAsStream(name);
        if (is == null)
        {
            return false;
        }
        try
        {
            is.close();
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
        return true;
    }

    public static String[] split(String text, String separator)
    {
        Vector parts = new Vector();
        int from = 0, at;
        while ((at = text.indexOf(separator, from)) >= 0)
        {
            parts.addElement(text.substring(from, at));
            from = at + separator.length();
        }
        // The piece after the last separator is always added, so "a\nb\n" gives {"a", "b", ""},
        // and text without the separator gives one element.
        parts.addElement(text.substring(from));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    public static String readResource(String name, int start, int length)
    {
        StringBuffer sb = new StringBuffer();
        try
        {
            InputStreamReader r = new InputStreamReader(Util.class.getResourceAsStream(name), "UTF-8");
            int c, k = 0;
            // start and length count decoded characters, not bytes: with start 2 and length 3,
            // "abcdef" skips a and b and returns "cde". On an IOException, the characters read so
            // far are returned.
            while (sb.length() < length && (c = r.read()) >= 0)
            {
                if (k++ >= start)
                {
                    sb.append((char) c);
                }
            }
            r.close();
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
        return sb.toString();
    }
}
