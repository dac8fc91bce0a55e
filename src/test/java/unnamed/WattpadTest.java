/*
 * Boots the MIDlet in a headless emulator host and waits until the screen thread has finished
 * loading the stores. It then calls Wattpad's load and save methods directly and checks Screen's
 * static fields and the record stores. Records are decoded into name@pos:text; strings, using the
 * layout Book.writeParts writes. All tests share one running MIDlet, its statics and its stores,
 * so each test sees what earlier tests left.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The MIDlet is started once, as the host starts it; the tests run in name order, exit last.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WattpadTest
{
    /**
     * Kept from start so the exit test can join it and check that it ended.
     */
    private static Thread screenThread;

    @BeforeClass
    public static void start() throws Exception
    {
        org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                "--propertiesjad", "library.jad", "unnamed.Wattpad"});
        // Polls every 20 ms for up to 20 seconds, so no test runs while the thread is still
        // loading the stores.
        long deadline = System.currentTimeMillis() + 20000;
        while ((screenThread = waitingScreenThread()) == null)
        {
            assertTrue("the screen's thread did not settle", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }

    // The thread whose run() in Screen waits for wake(), having loaded the stores.
    private static Thread waitingScreenThread()
    {
        for (Thread t : Thread.getAllStackTraces().keySet())
        {
            StackTraceElement[] st = t.getStackTrace();
            // Starts at 1 so that k - 1, the frame Screen.run called, exists. The thread counts
            // only while that frame is wait; a Screen.run thread doing anything else returns null
            // at once.
            for (int k = 1; k < st.length; k++)
            {
                if (st[k].getClassName().equals("unnamed.Screen") && st[k].getMethodName().equals("run"))
                {
                    return st[k - 1].getMethodName().equals("wait") ? t : null;
                }
            }
        }
        return null;
    }

    private static String entries(byte[] data) throws IOException
    {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        StringBuilder sb = new StringBuilder();
        // available gives the bytes left in the array, so the loop reads name, int and text
        // triples until all are used. Book 1 with part 10 "ten" yields "1@10:ten;".
        while (in.available() > 0)
        {
            sb.append(in.readUTF()).append('@').append(in.readInt()).append(':').append(in.readUTF()).append(';');
        }
        return sb.toString();
    }

    private static String parts(Book book) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        book.writeParts(new DataOutputStream(out));
        return entries(out.toByteArray());
    }

    /**
     * Record ID 1 is the first record added to a store and the only one replaceRecord leaves. The
     * store must already exist, since create is false.
     */
    private static byte[] record(String store) throws Exception
    {
        RecordStore rs = RecordStore.openRecordStore(store, false);
        try
        {
            return rs.getRecord(1);
        }
        finally
        {
            rs.closeRecordStore();
        }
    }

    private static void replaceRecord(String store, byte[] data) throws Exception
    {
        // Deleting first leaves the given bytes as the store's only record. This fails if the
        // store does not exist yet.
        RecordStore.deleteRecordStore(store);
        RecordStore rs = RecordStore.openRecordStore(store, true);
        rs.addRecord(data, 0, data.length);
        rs.closeRecordStore();
    }

    /**
     * The whole built-in text: book 0's pos must equal its length, and its single part, at
     * position 0, must hold all of it.
     */
    private static final String BUILT_IN = BuiltInBook.TITLE + BuiltInBook.GREETING + BuiltInBook.REST;

    @Test
    public void a_startShowsTheLibraryBuiltFromCodes() throws Exception
    {
        // the host shows the screen on its own event thread
        Display display = Display.getDisplay(Wattpad.instance);
        // Polls for up to 5 seconds; if nothing became current by then, the assertion below fails.
        for (long deadline = System.currentTimeMillis() + 5000; display.getCurrent() == null
                && System.currentTimeMillis() < deadline;)
        {
            Thread.sleep(20);
        }
        assertSame(Wattpad.screen, display.getCurrent());
        assertEquals("http://localhost:8080/ver?M2v1x1x0s", Wattpad.verUrl);
        // The library holds book 0, titled with TITLE and carrying the built-in text, and book 1,
        // whose title and pos 2048 are checked but not its parts.
        assertEquals(2, Screen.books.length);
        assertEquals("0", Screen.books[0].name);
        assertEquals(BuiltInBook.TITLE, Screen.books[0].text);
        assertEquals(BUILT_IN.length(), Screen.books[0].pos);
        assertEquals("0@0:" + BUILT_IN + ";", parts(Screen.books[0]));
        assertEquals("1", Screen.books[1].name);
        assertEquals("A Day by the Sea", Screen.books[1].text);
        assertEquals(2048, Screen.books[1].pos);
    }

    @Test
    public void b_loadStateRestoresWhatPauseAppWrote()
    {
        // Distinct values, so a field restored into the wrong place shows up in the joined string
        // below.
        Screen.i = 1; Screen.d_2 = 2; Screen.X = 3; Screen.P = 4; Screen.A = 5; Screen.f_5 = true; Screen.verbose = false;
        Screen.books[1].chapter = 7; Screen.books[1].updated = true;
        int size = Screen.font.getSize(), session = Wattpad.sessionId;
        Wattpad.instance.pauseApp();
        // Switches to whichever of small or large differs from the saved size, so only loadState
        // can bring the old size back.
        Screen.font = Font.getFont(Screen.font.getFace(), Screen.font.getStyle(), size == Font.SIZE_LARGE ? Font.SIZE_SMALL : Font.SIZE_LARGE);
        Screen.i = Screen.d_2 = Screen.X = Screen.P = Screen.A = 0; Screen.f_5 = false;
        Wattpad.sessionId = session + 1;
        // A one-book library, so the two-book result below can only come from the store.
        Screen.books = new Book[] {new Book("9")};
        Wattpad.loadState();
        assertEquals(size, Screen.font.getSize());
        assertEquals(Screen.font.getHeight(), Screen.lineHeight);
        assertEquals("1 2 3 4 5 true false", Screen.i + " " + Screen.d_2 + " " + Screen.X + " " + Screen.P + " " + Screen.A + " " + Screen.f_5 + " " + Screen.verbose);
        assertEquals(session, Wattpad.sessionId);
        assertEquals(2, Screen.books.length);
        assertEquals("A Day by the Sea", Screen.books[1].text);
        assertEquals(2048, Screen.books[1].pos);
        assertEquals(7, Screen.books[1].chapter);
        assertTrue(Screen.books[1].updated);
    }

    @Test
    public void c_loadStateReadsTheOlderLayoutWithoutTheFlagBlock() throws Exception
    {
        // Set beforehand: the old layout carries no flags, so loadState must leave this true.
        Screen.f_5 = true;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(out);
        // The older main-store layout: a version string, the font size, and six ints read into i,
        // d_2, X, P, A and sessionId. Then come a book count and, per book, name, title, pos,
        // chapter and updated.
        dos.writeUTF("1.0.2");
        dos.writeInt(Screen.font.getSize());
        for (int k = 11; k <= 16; k++)
        {
            dos.writeInt(k);
        }
        dos.writeInt(1);
        dos.writeUTF("1"); dos.writeUTF("Old"); dos.writeInt(30); dos.writeInt(2); dos.writeBoolean(false);
        replaceRecord(Wattpad.mainStoreName, out.toByteArray());
        Wattpad.loadState();
        assertEquals("11 12 13 14 15 16 true", Screen.i + " " + Screen.d_2 + " " + Screen.X + " " + Screen.P + " " + Screen.A + " " + Wattpad.sessionId + " " + Screen.f_5);
        assertEquals(1, Screen.books.length);
        assertEquals("1 Old 30 2", Screen.books[0].name + " " + Screen.books[0].text + " " + Screen.books[0].pos + " " + Screen.books[0].chapter);
    }

    @Test
    public void d_restoreGivesTheBuiltInTextToBookZeroOnly() throws Exception
    {
        // Book 0 sits second, so the built-in part must follow the name rather than the index.
        Screen.books = new Book[] {new Book("1"), new Book("0")};
        Wattpad.pauseAndSave();
        Wattpad.loadState();
        assertEquals("", parts(Screen.books[0]));
        assertEquals("0@0:" + BUILT_IN + ";", parts(Screen.books[1]));
    }

    @Test
    public void e_booksKeepTheirPartsWithTheCurrentBookFirst() throws Exception
    {
        Book zero = new Book("0"), one = new Book("1"), two = new Book("2");
        zero.putPart(0, "zero");
        one.putPart(0, "one");
        one.putPart(10, "old");
        one.putPart(10, "ten");
        two.putPart(5, "two");
        Screen.books = new Book[] {zero, one, two};
        Screen.current = one;
        Wattpad.saveBooks();
        // The current book's entries come first, then the other books in array order, without the
        // current book repeated.
        assertEquals("1@0:one;1@10:ten;0@0:zero;2@5:two;", entries(record(Wattpad.bookStoreName)));
        // Book 0 is left out: each book receives only the entries saved under its own name.
        Screen.books = new Book[] {new Book("2"), new Book("1")};
        Screen.current = null;
        Wattpad.loadBooks();
        assertEquals("2@5:two;", parts(Screen.books[0]));
        assertEquals("1@0:one;1@10:ten;", parts(Screen.books[1]));
    }

    @Test
    public void f_savedValuesRoundTripAndStayWithoutAStore() throws Exception
    {
        Wattpad.savedId = 42; Wattpad.savedName = "name"; Wattpad.savedValue = "value";
        Wattpad.saveSaved();
        Wattpad.savedId = 0; Wattpad.savedName = ""; Wattpad.savedValue = "";
        Wattpad.loadSaved();
        assertEquals("42 name value", Wattpad.savedId + " " + Wattpad.savedName + " " + Wattpad.savedValue);
        // With the store gone, loadSaved keeps the values already set instead of resetting them.
        RecordStore.deleteRecordStore(Wattpad.configStoreName);
        Wattpad.savedId = 7;
        Wattpad.loadSaved();
        assertEquals("7 name value", Wattpad.savedId + " " + Wattpad.savedName + " " + Wattpad.savedValue);
    }

    @Test
    public void z_exitSavesTheStoresAndStopsTheScreen() throws Exception
    {
        Book book = new Book("1");
        book.putPart(3, "kept");
        Screen.books = new Book[] {book};
        Screen.current = null;
        Screen.X = 99;
        Wattpad.savedName = "at exit";
        Wattpad.instance.exit();
        // Waits at most 5 seconds, so a thread that never stops fails the next assertion instead
        // of hanging the run.
        screenThread.join(5000);
        assertFalse(screenThread.isAlive());
        assertFalse(Screen.running);
        assertNotSame(Wattpad.instance, org.microemu.MIDletBridge.getCurrentMIDlet());
        // Cleared first, so the values checked below can only come from what exit saved to the
        // three stores.
        Screen.X = 0; Screen.books = new Book[0]; Wattpad.savedName = "";
        Wattpad.loadState();
        Wattpad.loadBooks();
        Wattpad.loadSaved();
        assertEquals(99, Screen.X);
        assertEquals("1@3:kept;", parts(Screen.books[0]));
        assertEquals("at exit", Wattpad.savedName);
        assertNull(Screen.current);
    }
}
