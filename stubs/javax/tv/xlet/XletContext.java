// Part of the stand-in Blu-ray player (stubs/): a platform API type with only the members the project uses.
package javax.tv.xlet;

public interface XletContext
{
    public Object getXletProperty(String key);

    public void notifyDestroyed();
}
