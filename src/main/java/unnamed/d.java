package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// The screen: a message above the library's titles; its thread loads the stores, then repaints
// each time a_4() wakes it.
public class d extends Canvas implements Runnable
{
    public static Font b_2 = Font.getDefaultFont();
    public static int r = b_2.getHeight();
    public static int i, d_2, X, P, A;
    public static boolean f_5, c_2, g_4;
    public static Book[] a_10 = new Book[0];
    public static Book b_9;
    private static final Object lock = new Object();
    private static boolean woken;
    private String title = "";
    private String[] lines = {""};

    public void run()
    {
        g_4 = true;
        Wattpad.loadState();
        Wattpad.loadBooks();
        Wattpad.loadSaved();
        while (g_4)
        {
            repaint();
            synchronized (lock)
            {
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
                woken = false;
            }
        }
    }

    public static void a_4()
    {
        synchronized (lock)
        {
            woken = true;
            lock.notifyAll();
        }
    }

    public void a(String title, String text, int type)
    {
        this.title = title;
        lines = f.a(text, "\n");
        a_4();
    }

    protected void paint(Graphics g)
    {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0);
        g.setFont(b_2);
        int y = 0;
        g.drawString(title, 0, y, Graphics.TOP | Graphics.LEFT);
        String[] shown = lines;
        for (int k = 0; k < shown.length; k++)
        {
            y += r;
            g.drawString(shown[k], 0, y, Graphics.TOP | Graphics.LEFT);
        }
        Book[] books = a_10;
        for (int k = 0; k < books.length; k++)
        {
            y += r;
            // the thread may be filling the library while the host paints
            if (books[k] != null)
            {
                g.drawString(books[k].text, 0, y, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}
