// Part of the stand-in Blu-ray player (stubs/): a platform API type with only the members the project uses.
package javax.tv.locator;

public interface Locator
{
    public String toExternalForm();
}
