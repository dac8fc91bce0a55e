/*
 * Hands control to the MIDlet kept in the static midlet field, which must be set before start or
 * execute is called. start runs its initialize, show makes a screen current on a display, and
 * execute saves the stores and ends the program.
 */
package a;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.Wattpad;
import unnamed.Screen;

public class Controller
{
    public static Wattpad midlet;
    public static Controller instance = new Controller();

    public void start()
    {
        try
        {
            midlet.initialize();
        }
        catch (MIDletStateChangeException ex)
        {
            ex.printStackTrace();
        }
    }

    public static void show(Display display, Screen screen)
    {
        display.setCurrent(screen);
    }

    // 4 is the exit: it saves the three stores, stops the screen's thread and ends the MIDlet.
    public static void execute(int command)
    {
        Wattpad.pauseAndSave();
        Wattpad.saveBooks();
        Wattpad.saveSaved();
        // Cleared before wake, so the woken screen thread sees it false and leaves its loop.
        Screen.running = false;
        Screen.wake();
        midlet.notifyDestroyed();
    }
}
