package com.fenbenia.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.StringTokenizer;

public class FileUtils
{

	/**
	 * Line breaks are dropped, so "a\nb" comes back as "ab". A missing or unreadable file yields
	 * an empty string rather than an error, so callers cannot tell a missing file from an empty
	 * one.
	 */
	public static String readFromFile(String file) // Reads a small file into a string
	{ StringBuffer contents = new StringBuffer();
		BufferedReader input = null;
		try
		{   input = new BufferedReader( new FileReader(file) );
			String line = null;
			while (( line = input.readLine()) != null )
				contents.append(line);
		}
		catch (FileNotFoundException ex) {}
		catch (IOException ex) {}
		finally { try { if ( input!= null ) { input.close(); } } catch (IOException ex) {}}
		return contents.toString();
	}


	public static File newFile(String filename)
	{	File newfile = null;
		try
		{	newfile = new File(filename);
			// Creation failures are swallowed. The returned File is non-null even when nothing was
			// created on disk; it is null only if the constructor itself threw a caught exception.
			newfile.createNewFile();
		}
		catch(IOException e)
		{
		}
		catch(SecurityException e)
		{
		}

		return newfile;
	}

	public static boolean writeToFile(String filename, String s, boolean append)	// Writes a string to a file at a specific location, returns true if successful
	{	BufferedWriter out = null;
		try
		{	out = new BufferedWriter(new FileWriter(filename, append));
			// If write throws, the finally closes the stream, and the method returns false.
			out.write(s);		// write a line of text to the file
			out.close();		// close the file stream
			return true;
		}
		catch (Exception e) { return false; }	// failed writing
		finally { try { if ( out != null ) { out.close(); } } catch (IOException ex) {}}
	}

	/**
	 * StringTokenizer merges adjacent separators and ignores leading and trailing ones, so "a,,b"
	 * gives two tokens and an empty field is never returned.
	 */
	public static String[] tokenizeString(String text, String separator)
	{	StringTokenizer st = new StringTokenizer(text,separator);
		int numberOfElements = st.countTokens();			// determine what size to make the array for tokens
		String[] tokens = new String[numberOfElements];

		// Get each of the tokens from the string individually and place them in the array
		int h = 0;
		while (st.hasMoreElements() == true)
		{	tokens[h] = st.nextElement().toString();
			h++;
		}
		return tokens;
	}

	/**
	 * An unknown class name leaves a null at that index instead of aborting, so the result always
	 * has tokens.length entries.
	 */
	public static Class[] convertToClassArray(String[] tokens)
	{	Class[] a = new Class[tokens.length];
		for (int i=0; i<tokens.length; i++)
		{	try	{	a[i] = Class.forName(tokens[i]);	}
			catch (ClassNotFoundException e) { System.out.println(e); }
		}
		return a;
	}

	// Returns a formatted time string, if hours aren't needed, outputs mm:ss

	public static String convertToHMS(int time)
	{	Calendar calendar = Calendar.getInstance();
		// Clearing puts the calendar at epoch midnight in the default time zone, so adding seconds
		// and formatting with the same zone shows the duration as a time of day. Durations of 24
		// hours or more wrap, and 90000 prints as 01:00:00.
		calendar.clear();
		calendar.add(Calendar.SECOND, time);
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
		// The width of the hour and minute fields shrinks with the value. 3725 prints "1:02:05",
		// 605 prints "10:05" and 65 prints "1:05".
		if (time>=36000)	{ format = new SimpleDateFormat("HH:mm:ss"); }
		else if (time >= 3600) { format = new SimpleDateFormat("H:mm:ss"); }
		else if (time >= 600) { format = new SimpleDateFormat("mm:ss"); }
		else { format = new SimpleDateFormat("m:ss"); }

		return format.format(calendar.getTime());
	}

	public static String convertToHHMMSS(int time)
	{	Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.add(Calendar.SECOND, time);
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
		return format.format(calendar.getTime());
	}

	public static String convertToHMMSS(int time)
	{	Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.add(Calendar.SECOND, time);
		SimpleDateFormat format = new SimpleDateFormat("H:mm:ss");
		return format.format(calendar.getTime());
	}

	public static String convertToHHMMSS(long time)
	{	Calendar calendar = Calendar.getInstance();
		calendar.clear();
		// The long argument is treated as nanoseconds and truncated to whole seconds, so 2.5e9
		// gives 00:00:02.
		calendar.add(Calendar.SECOND, (int) (time/1E9) );
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
		return format.format(calendar.getTime());
	}

	public static String convertToMMSS(long time)
	{	Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.add(Calendar.SECOND, (int) (time/1E9) );
		SimpleDateFormat format = new SimpleDateFormat("mm:ss");
		return format.format(calendar.getTime());
	}

	// Takes a time as a string in the HH:MM:SS format (eg 00:04:23 is 4:23) with optional frames (HH:MM:SS:FF, frames divided by rate)
	// Returns the time in seconds as a double
	public static double convertToSeconds(String str, double rate)
	{	StringTokenizer st = new StringTokenizer(str,":");
		int numberOfElements = st.countTokens();			// determine what size to make the array for tokens
		String[] tokens = new String[numberOfElements];

		// Get each of the tokens from the string individually and place them in the array
		int i = 0;
		while (st.hasMoreElements() == true)
		{	tokens[i] = st.nextElement().toString();
			i++;
		}
		int hour = stringToInt(tokens[0]);
		int minute = stringToInt(tokens[1]);
		int second = stringToInt(tokens[2]);

		if (tokens.length == 3)
		{	// This just returns the time in seconds
			return (second+60*(minute+hour*60));
		}
		else
		{	double frames = stringToDouble(tokens[3]);
			frames = frames / rate;
			return (second+60*(minute+hour*60)+frames);
		}
	}

	/**
	 * Any unparseable field counts as 0 instead of failing the conversion.
	 */
	private static int stringToInt(String text)
	{	try { return Integer.valueOf(text.trim()).intValue(); }
		catch (Exception e) { return 0; }
	}

	private static double stringToDouble(String text)
	{	try { return Integer.valueOf(text.trim()).doubleValue(); }
		catch (Exception e) { return 0; }
	}

	public static String toAscii(String hexString)
	{
		if (hexString.length() % 2 != 0) {
			throw new RuntimeException("String not comprised of Hex digit pairs.");
		}

		char[] chars = new char[hexString.length()];
		char[] convChars = new char[hexString.length() / 2];

		hexString.getChars(0, hexString.length(), chars, 0);

		// Each pair of hex digits becomes one char, so "4142" gives "AB". A non-hex pair throws
		// NumberFormatException.
		for (int i = 0; i < hexString.length(); i += 2) {
			String hexToken = new String(chars, i, 2);
			convChars[i / 2] = (char) Integer.parseInt(hexToken, 16);
		}

		return new String(convChars);
	}

	public static String toHexString(String asciiString)
	{	char[] ascii = new char[asciiString.length()];
		asciiString.getChars(0, asciiString.length(), ascii, 0);
		StringBuffer hexBuff = new StringBuffer();
		// There is no zero padding. Chars below 0x10 produce a single digit and chars above 0xFF
		// produce more than two, so the output is only reversible through toAscii for chars 0x10
		// to 0xFF.
		for (int i=0; i<asciiString.length(); i++) { hexBuff.append(Integer.toHexString(ascii[i])); }
		return hexBuff.toString().toUpperCase();
	}

	public static boolean fileExists(String filename) { File f = new File(filename); return (f.exists()); }

	public static boolean DeleteFile(String filename) // deletes a file on the HD
	{	File f = new File(filename);
		// A file that is already absent counts as successfully deleted.
		if ( f.exists() ) return  f.delete();
		else return true;
	}
}
