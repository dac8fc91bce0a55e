package a;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.Wattpad;
import unnamed.Screen;

public class e
{
    public static Wattpad a_3;
    public static e a_8 = new e();

    public void d()
    {
        try
        {
            a_3.initialize();
        }
        catch (MIDletStateChangeException ex)
        {
            ex.printStackTrace();
        }
    }

    public static void a(Display display, Screen screen)
    {
        display.setCurrent(screen);
    }

    // 4 is the exit: it saves the three stores, stops the screen's thread and ends the MIDlet.
    public static void b(int command)
    {
        Wattpad.pauseAndSave();
        Wattpad.saveBooks();
        Wattpad.saveSaved();
        Screen.running = false;
        Screen.wake();
        a_3.notifyDestroyed();
    }
}
