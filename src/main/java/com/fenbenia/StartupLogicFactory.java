package com.fenbenia;

import java.lang.reflect.Constructor;

/**
 * Creates the StartupLogic implementation for a given type.
 * 
 */

public class StartupLogicFactory 
{
	public static final int DISNEY_FML = 0;
	
	public static final int DISNEY_BOOTLOADER_FML = 1;
	
	
	public static StartupLogic getInstance(int logicType, MenuXlet menuXlet)
    {
		StartupLogic instance = null;
		
		Class cl = null;
		
		try
    	{
    		switch (logicType)
    			{
    			case DISNEY_FML:
    				// Classes are loaded by name, so only the startup logic that is actually
    				// chosen needs to be present at run time.
    				cl = Class.forName("com.fenbenia.startuplogic.DisneyFML");
    				break;
    			case DISNEY_BOOTLOADER_FML:
    				cl = Class.forName("com.fenbenia.startuplogic.DisneyBootloaderFML");
    				break;
    				
    			}
    	}catch(ClassNotFoundException e){}
        if (cl != null)
        {
            try
            {
                // invoke a public constructor and instantiate the class instance.
                Constructor co = cl.getConstructor();
                instance = (StartupLogic) (co.newInstance());
            }
            catch (Exception exception)
            {
                // ignore the exception and return a null object
            }
        }
        if(instance != null)
        	instance.setMenuXlet(menuXlet);
        return instance;
    }
	
	
}
