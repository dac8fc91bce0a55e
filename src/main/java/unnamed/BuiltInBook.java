package unnamed;

// The built-in book "0": TITLE is its first part and its title in the library; TITLE + GREETING
// greets the first start.
public class BuiltInBook
{
    public static String TITLE = "About this library";
    public static String GREETING = "\nYour books stay on the phone,\neach at the chapter you left.";
    /**
     * Book "0" holds TITLE + GREETING + REST at position 0, and its pos is that length.
     */
    public static String REST = "\nPick a book from the list\nto go on reading it.";
}
