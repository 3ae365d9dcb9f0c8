// Part of the stand-in Blu-ray player (stubs/): a platform API type with only the members the project uses.
package javax.tv.xlet;

public class XletStateChangeException extends Exception
{
    public XletStateChangeException()
    {
    }

    public XletStateChangeException(String s)
    {
        super(s);
    }
}
