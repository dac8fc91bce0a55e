/*
 * Draws the title, the message lines and each book's text from top to bottom, one lineHeight
 * apart, while a background thread runs the loop that asks for repaints. That thread and other
 * callers meet through lock and woken: wake sets woken under the lock, so a wake that comes before
 * the thread waits is not lost. Clearing running before a wake ends the loop.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// The screen: a message above the library's titles; its thread loads the stores, then repaints
// each time wake() is called.
public class Screen extends Canvas implements Runnable
{
    public static Font font = Font.getDefaultFont();
    /**
     * Taken from font only once, so whatever changes font must set this again, as loadState does.
     */
    public static int lineHeight = font.getHeight();
    public static int i, d_2, X, P, A;
    public static boolean f_5, verbose, running;
    public static Book[] books = new Book[0];
    public static Book current;
    private static final Object lock = new Object();
    private static boolean woken;
    private String title = "";
    private String[] lines = {""};

    public void run()
    {
        running = true;
        Wattpad.loadState();
        Wattpad.loadBooks();
        Wattpad.loadSaved();
        while (running)
        {
            repaint();
            synchronized (lock)
            {
                // Waiting in a loop on woken also covers wakeups that arrive without any wake
                // call.
                while (!woken)
                {
                    try
                    {
                        lock.wait();
                    }
                    catch (InterruptedException ex)
                    {
                        ex.printStackTrace();
                    }
                }
                // Reset under the lock, so several wake calls made before this point give only one
                // repaint.
                woken = false;
            }
        }
    }

    public static void wake()
    {
        synchronized (lock)
        {
            woken = true;
            lock.notifyAll();
        }
    }

    public void showMessage(String title, String text, int type)
    {
        this.title = title;
        // A trailing newline gives an empty last line, which still takes up a row.
        lines = Util.split(text, "\n");
        wake();
    }

    protected void paint(Graphics g)
    {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0);
        g.setFont(font);
        int y = 0;
        g.drawString(title, 0, y, Graphics.TOP | Graphics.LEFT);
        // Read once into a local, so a single array is drawn even if another thread replaces the
        // field during the paint.
        String[] shown = lines;
        for (int k = 0; k < shown.length; k++)
        {
            y += lineHeight;
            g.drawString(shown[k], 0, y, Graphics.TOP | Graphics.LEFT);
        }
        Book[] list = books;
        for (int k = 0; k < list.length; k++)
        {
            y += lineHeight;
            // the thread may be filling the library while the host paints
            if (list[k] != null)
            {
                g.drawString(list[k].text, 0, y, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}
