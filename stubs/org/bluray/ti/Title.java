// Part of the stand-in Blu-ray player (stubs/): a platform API type with only the members the project uses.
package org.bluray.ti;

import javax.tv.service.Service;

public interface Title extends Service
{
    public PlayList[] getPlayLists();
}
