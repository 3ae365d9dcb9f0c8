/*
 * Switches playback to a numbered disc title by looking up its Title service and starting it in
 * the xlet's own service context, logging any failure.
 */
package com.fenbenia.util;

import javax.tv.service.SIManager;
import javax.tv.service.selection.ServiceContextFactory;
import javax.tv.xlet.XletContext;

import org.bluray.net.BDLocator;
import org.bluray.ti.Title;
import org.bluray.ti.selection.TitleContext;

public class TitleChanging {

public static void changeTitle(XletContext xletContext, int titleNumber) {

	ServiceContextFactory factory = ServiceContextFactory.getInstance();
	
	try
	{
		TitleContext tc = (TitleContext)factory.getServiceContext(xletContext);
		SIManager manager = SIManager.createInstance();
		BDLocator loc = new BDLocator(null,titleNumber,-1);
		Title title = (Title)manager.getService(loc);
		
		// If no Title is found for the number, nothing is started and nothing is logged.
		if (title != null)
		{
			Debugging.dmsg("TitleChanging.changeTitle(): START");
			tc.start(title,true);
		}
	} catch (Throwable err) {
		Debugging.dmsg("Failed to change Title: "+err);			
	} 

}
}
