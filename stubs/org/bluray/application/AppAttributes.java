// Part of the stand-in Blu-ray player (stubs/): a platform API type with only the members the project uses.
package org.bluray.application;

public interface AppAttributes extends org.dvb.application.AppAttributes
{
}
