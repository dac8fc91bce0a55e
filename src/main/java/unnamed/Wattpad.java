/*
 * Saves and restores the reader's state for a MIDP MIDlet in three record stores, each holding a
 * single record. Every save deletes its store and adds a fresh record, so getRecord(1) on load
 * finds it. pauseApp writes the main store and loadState reads it back in the same field order.
 * saveBooks/loadBooks and saveSaved/loadSaved pair the same way. initialize reads the application
 * properties, builds the server URLs, then creates the Screen and starts its thread; shared state
 * lives in static fields here and on Screen.
 */
package unnamed;

import a.Controller;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

public class Wattpad extends MIDlet
{
    /**
     * Set by setInstance on the first initialize; pauseAndSave does nothing while it is null, and
     * flashOn/flashOff pass it to Display.getDisplay.
     */
    public static Wattpad instance;
    public static Screen screen;
    /**
     * Record IDs in a newly created store start at 1, which is why every reader asks for record 1
     * after a save has recreated the store.
     */
    public static String 	mainStoreName = "mtb", bookStoreName = "mtb2", configStoreName = "mtb3";
    public static String version, codes;
    public static String textUrl, infoUrl, voteUrl, listUrl, catUrl, verUrl, smsUrl, recUrl;
    public static int sessionId;
    public static boolean firstRun = true, locked = false, debugMode = false;
    public static int savedId = 0;
    public static String savedName = "", savedValue = "";
    private boolean started;

    public static void loadState()
    {
        RecordStore rs = null;
        try
        {
            rs = RecordStore.openRecordStore(mainStoreName, false);
            // Any failure from here on, such as a missing store, a short record or a bad value,
            // jumps to the catch below, which rebuilds the defaults.
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
            String savedVer = dis.readUTF();
            // Only the size is stored, and face and style come from the current font; lineHeight must
            // be recomputed because it depends on size.
            Screen.font = Font.getFont(Screen.font.getFace(), Screen.font.getStyle(), dis.readInt());
            Screen.lineHeight = Screen.font.getHeight();
            Screen.i = dis.readInt();
            Screen.d_2 = dis.readInt();
            Screen.X = dis.readInt();
            Screen.P = dis.readInt();
            Screen.A = dis.readInt();
            sessionId = dis.readInt();
            // The six-value block is read only when the stored version's first three characters
            // are not "1.0": "1.0.3" skips it, while "1.1.0" reads two flags and then four
            // placeholders.
            if (!savedVer.substring(0, 3).equals("1.0"))
            {
                Screen.f_5 = dis.readBoolean();
                Screen.verbose = dis.readBoolean();
                // unused fields kept for format compatibility
                dis.readBoolean();
                dis.readInt();
                dis.readInt();
                dis.readInt();
            }
            // Count prefix written by pauseApp; exactly n entries follow, each as name, text, pos,
            // chapter, updated.
            int n = dis.readInt();
            Screen.books = new Book[n];
            for (int i = 0; i < Screen.books.length; i++)
            {
                String aName = dis.readUTF(), aText = dis.readUTF();
                int aPos = dis.readInt(), aCurCh = dis.readInt();
                boolean aUpd = dis.readBoolean();
                Screen.books[i] = new Book(aName);
                Screen.books[i].text = aText;
                Screen.books[i].pos = aPos;
                Screen.books[i].chapter = aCurCh;
                Screen.books[i].updated = aUpd;
                Util.resourceExists("/" + aName);
                // The book named "0" has its content rebuilt from BuiltInBook on every load
                // instead of being read from storage.
                if (aName.equals("0"))
                {
                    Screen.books[i].putPart(0, BuiltInBook.TITLE + BuiltInBook.GREETING + BuiltInBook.REST);
                }
                if (Screen.verbose)
                {
                    System.out.println(aName + "," + aText + "," + aPos + "," + aCurCh);
                }
            }
            try
            {
                if (rs != null)
                {
                    rs.closeRecordStore();
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        catch (Exception e)
        {
            try
            {
                if (rs != null)
                {
                    rs.closeRecordStore();
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            // no saved state: rebuild the list from the "Codes" property
            String[] codeList = Util.split(codes, ",");
            Screen.books = new Book[codeList.length];
            for (int i = 0; i < codeList.length; i++)
            {
                Screen.books[i] = new Book(codeList[i]);
                // A bundled "<code>.t" resource seeds the text, and "<code>.l", if present, goes
                // through Integer.parseInt for pos; this runs inside the catch handler, so a parse
                // exception leaves loadState.
                if (Util.resourceExists("/" + codeList[i] + ".t"))
                {
                    Screen.books[i].text = Util.readResource("/" + codeList[i] + ".t", 0, 100);
                    if (Util.resourceExists("/" + codeList[i] + ".l"))
                    {
                        Screen.books[i].pos = Integer.parseInt(Util.readResource("/" + codeList[i] + ".l", 0, 100));
                    }
                    Util.resourceExists("/" + codeList[i]);
                }
                if (codeList[i].equals("0"))
                {
                    // pos is set to the full length of the combined text, while text holds only its
                    // first part.
                    Screen.books[i].text = BuiltInBook.TITLE; Screen.books[i].pos = (BuiltInBook.TITLE + BuiltInBook.GREETING + BuiltInBook.REST).length(); Screen.books[i].putPart(0, BuiltInBook.TITLE + BuiltInBook.GREETING + BuiltInBook.REST);
                    Screen.books[i].updated = false;
                    // Shown only on this fallback path, so the greeting appears when no saved
                    // state could be read.
                    screen.showMessage("", BuiltInBook.TITLE + BuiltInBook.GREETING, 1);
                }
            }
            // Writes the rebuilt list straight away, so the next launch reads it from the main
            // store instead of rebuilding it.
            pauseAndSave();
        }
    }

    /**
     * Saving is done by pauseApp; this static entry point lets code without the MIDlet reference
     * trigger it.
     */
    public static void pauseAndSave()
    {
        if (instance != null)
        {
            instance.pauseApp();
        }
    }

    public static void loadBooks()
    {
        RecordStore rs = null;
        try
        {
            rs = RecordStore.openRecordStore(bookStoreName, false);
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
            // reads entries until the end of the record throws
            while (true)
            {
                String aName = dis.readUTF();
                int aPos = dis.readInt();
                String aText = dis.readUTF();
                // An entry whose name matches no book is dropped; a matching book receives the
                // part at aPos through putPart.
                for (int i = 0; i < Screen.books.length; i++)
                {
                    if (aName.equals(Screen.books[i].name))
                    {
                        Screen.books[i].putPart(aPos, aText);
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (rs != null)
                {
                    rs.closeRecordStore();
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    public static void saveBooks()
    {
        try
        {
            // Deleting first makes the new record get ID 1; when the store does not exist yet, the
            // exception is only printed.
            RecordStore.deleteRecordStore(bookStoreName);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        RecordStore rs = null;
        try
        {
            rs = RecordStore.openRecordStore(bookStoreName, true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // The current book's parts come first, and the loop skips it so it is not written
            // twice; loadBooks matches entries by name, so their order only affects the order of
            // putPart calls.
            if (Screen.current != null)
            {
                Screen.current.writeParts(dos);
            }
            for (int i = 0; i < Screen.books.length; i++)
            {
                if (Screen.books[i] != Screen.current)
                {
                    Screen.books[i].writeParts(dos);
                }
            }
            byte[] rawData = baos.toByteArray();
            rs.addRecord(rawData, 0, rawData.length);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (rs != null)
                {
                    rs.closeRecordStore();
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    public static void loadSaved()
    {
        RecordStore rs = null;
        try
        {
            // On any failure savedId, savedName and savedValue keep their previous values, which
            // start as 0, "" and "".
            rs = RecordStore.openRecordStore(configStoreName, false);
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
            savedId = dis.readInt();
            savedName = dis.readUTF();
            savedValue = dis.readUTF();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (rs != null)
                {
                    rs.closeRecordStore();
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    public static void saveSaved()
    {
        try
        {
            RecordStore.deleteRecordStore(configStoreName);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        RecordStore rs = null;
        try
        {
            rs = RecordStore.openRecordStore(configStoreName, true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeInt(savedId);
            dos.writeUTF(savedName);
            dos.writeUTF(savedValue);
            byte[] rawData = baos.toByteArray();
            rs.addRecord(rawData, 0, rawData.length);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (rs != null)
                {
                    rs.closeRecordStore();
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    public static void buildUrlsSuffix()
    {
        // Appends a query suffix that encodes the version with dots turned into 'x': version
        // "1.2.3" gives "<server>/ver?M2v1x2x3s".
        verUrl += "?M2";
        verUrl += "v" + version.replace('.', 'x') + "s";
        Random rnd = new Random(System.currentTimeMillis());
        // Seeded from the clock; a stored record read by loadState later replaces this value.
        sessionId = Math.abs(rnd.nextInt());
    }

	public static void setFullScreen() {
		screen.setFullScreenMode(true);
	}
	
	public static void flashOn() {
		// The backlight flashes for 256 ms, and only when Screen.A is 0.
		if (Screen.A == 0) Display.getDisplay(instance).flashBacklight(256);
	}

	public static void flashOff() {
		// In MIDP a duration of 0 stops any backlight flashing in progress.
		if (Screen.A == 0) Display.getDisplay(instance).flashBacklight(0);
	}
	
    public Wattpad()
    {
        // Registers the MIDlet with Controller as soon as it is constructed, before initialize
        // runs.
        Controller.midlet = this;
    }

    public void setInstance()
    {
        instance = this;
    }

    public void initialize()
            throws MIDletStateChangeException
    {
        // The started flag makes setInstance run only on the first call.
        if (!started)
        {
            started = true;
            setInstance();
        }
        // The null check on screen means properties are read, URLs are built and the screen thread
        // is started only once, however often initialize is called.
        if (screen == null)
        {
            version = getAppProperty("MIDlet-Version");
            codes = getAppProperty("Codes");
            String serverUrl = getAppProperty("ServerURL");
            // Every endpoint shares the ServerURL base; if the property is absent, getAppProperty
            // returns null and each URL begins with the text "null".
            textUrl = serverUrl + "/text"; infoUrl = serverUrl + "/info";
            voteUrl = serverUrl + "/vote"; listUrl = serverUrl + "/list";
            catUrl = serverUrl + "/cat"; verUrl = serverUrl + "/ver";
            smsUrl = serverUrl + "/sms";
            recUrl = serverUrl + "/rec";
            buildUrlsSuffix();
            screen = new Screen();
            setFullScreen();
            Display display = Display.getDisplay(this);
            Controller.show(display, screen);
            // Screen is run as a Runnable on its own thread, separate from the thread that called
            // initialize.
            new Thread(screen).start();
        }
    }

    public void pauseApp()
    {
        try
        {
            // As in the other save methods, the store is deleted so the single new record gets ID
            // 1.
            RecordStore.deleteRecordStore(mainStoreName);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        RecordStore rs = null;
        try
        {
            rs = RecordStore.openRecordStore(mainStoreName, true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // The write order here must match loadState's reads exactly; a field added or moved on
            // one side shifts every later value on the other.
            dos.writeUTF(version);
            dos.writeInt(Screen.font.getSize());
            dos.writeInt(Screen.i);
            dos.writeInt(Screen.d_2);
            dos.writeInt(Screen.X);
            dos.writeInt(Screen.P);
            dos.writeInt(Screen.A);
            dos.writeInt(sessionId);
            dos.writeBoolean(Screen.f_5);
            dos.writeBoolean(Screen.verbose);
            // Placeholder values that loadState reads and discards when the stored version does
            // not start with "1.0".
            dos.writeBoolean(false);
            dos.writeInt(0);
            dos.writeInt(0);
            dos.writeInt(0);
            // Books are written with a leading count, which loadState uses to size Screen.books.
            dos.writeInt(Screen.books.length);
            for (int i = 0; i < Screen.books.length; i++)
            {
                dos.writeUTF(Screen.books[i].name);
                dos.writeUTF(Screen.books[i].text);
                dos.writeInt(Screen.books[i].pos);
                dos.writeInt(Screen.books[i].chapter);
                dos.writeBoolean(Screen.books[i].updated);
            }
            byte[] rawData = baos.toByteArray();
            rs.addRecord(rawData, 0, rawData.length);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (rs != null)
                {
                    rs.closeRecordStore();
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        // Only when no screen exists does this clear Screen.running and call Screen.wake.
        if (screen == null)
        {
            Screen.running = false;
            Screen.wake();
        }
    }

    public void destroyApp(boolean ua)
    {
        // The unconditional flag ua is ignored, and shutdown is handed to Controller with code 4.
        Controller.execute(4);
    }

    public final void exit()
    {
        // Runs destroyApp, which calls Controller.execute(4), and then calls Controller.execute(4)
        // a second time.
        destroyApp(false);
        Controller.execute(4);
    }

    public void startApp()
    {
        // Startup is delegated to Controller.instance; initialize is not called from here.
        Controller.instance.start();
    }
}
