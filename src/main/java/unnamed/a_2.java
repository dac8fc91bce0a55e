package unnamed;

// The built-in book "0": D is its first part and its title in the library; D + E greets the
// first start.
public class a_2
{
    public static String D = "About this library";
    public static String E = "\nYour books stay on the phone,\neach at the chapter you left.";
    public static String F = "\nPick a book from the list\nto go on reading it.";
}
