/*
 * Picks a default button from an XML node's children: the first child whose language is absent,
 * empty or equal to the menu language wins, and GetDefaultButton returns it, or null before any
 * match.
 */
package com.fenbenia.util;

public class MenuLanguageMap
{	private String defaultButton = null;

	public MenuLanguageMap() {}

	public void ProcessMenuLanguageMap(XMLParser node)
	{	int size = node.size();
		String reqLanguage = getLanguage( BDProperties.getMenuLanguage() );
		for (int i=0; i<size; i++)
		{
			XMLParser element = node.getElement(i);

			String lang = null;
			try
			{
				lang = element.attributes.find("language").toLowerCase();
			}
			catch (NullPointerException e) {}
			String button = element.attributes.find("button");

			if (lang==null || lang.equals(""))
			{	defaultButton = button;
				break;
			}
			else if (lang.equals(reqLanguage))
			{	defaultButton = button;
				break;
			}
		}
	}

	public String GetDefaultButton()
	{	return defaultButton;
	}

	/**
	 * Re-transforms an integer into a three-character language code
	 */
	private String getLanguage(int code)
	{	String res = "";
		// Takes the byte at bits 16-23 first, so the highest of the three bytes becomes the first
		// character.
		int offset = 16;
		for (int i=0; i<3; i++)
		{	int c = ((code>>offset) & 0xFF);
			res = res + (new Character((char)c)).toString();
			offset -= 8;
		}
		return res;
	}
}
