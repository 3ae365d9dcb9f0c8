/*
 * Base event carrying an int title number, which stays zero until setTitle is called, with
 * subclasses marking a start or a stop.
 */
package com.fenbenia.event;

import java.util.EventObject;

public abstract class TitleChangeEvent extends EventObject
{
	   protected int title = 0;

	    public TitleChangeEvent(Object source)
	    {
	        super(source);
	    }


	    public int getTitle()
	    {
	        return title;
	    }
	    public void setTitle(int ti)
	    {
	        title = ti;
	    }

}
