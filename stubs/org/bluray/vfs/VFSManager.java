// Part of the stand-in Blu-ray player (stubs/): a platform API type with only the members the project uses.
package org.bluray.vfs;

/**
 * No virtual file system updates: a request is accepted and does nothing.
 */
public class VFSManager
{
    private static VFSManager instance = new VFSManager();

    private VFSManager()
    {
    }

    public static VFSManager getInstance()
    {
        return instance;
    }

    public void requestUpdating(String manifestFile, String signatureFile, boolean initBackupRegs)
    {
    }
}
