package com.fenbenia.util;

import java.io.File;

import org.bluray.system.RegisterAccess;

///////////////////////////////////////////////////////////////////////////////
// This is a class that reads and writes global settings which are persistent
// across title restarts. This data is kept in the persistent storage area
// for the title, with a copy in the GPRs when it fits.
///////////////////////////////////////////////////////////////////////////////

public class PersistentSettings
{
	///////////////////////////////////////////////////////////////////////////
	// Private Data
	///////////////////////////////////////////////////////////////////////////

	// GPR ids: first-run marker, then the string length followed by the packed characters
	private static final int		FIRST_RUN_GPR			= 4000;
	private static final int		FIRST_PERSIST_GPR		= 4001;

	/**
	 * This value does not appear in the read or write paths, which use a 256-character cap
	 * instead. That cap needs 1 + 64 GPRs.
	 */
	private static final int		MAX_PERSIST_GPRS		= 65;

	private static final boolean	FASTPLAY				= true;

	// Collection of all the settings.
	private static String[]			m_setting;					// Setting list
	private static String			m_settingsFile;				// Persistent file settings filename

	private static boolean m_firstRun 						= false;
	// Setting numbers (remember to update SETTINGS below if you add another one to the end)
	public static final int			SETTING_LANGUAGE			= 0;    // language to use
	public static final int			SETTING_RESUMEVALID			= 1;	// boolean
	public static final int			SETTING_RESUMETIME			= 2;	// double
	public static final int			SETTING_RESUMEPLAYLIST		= 3; 	// int
	public static final int			SETTING_RESUMEPLAYMARK		= 4;	// int
	public static final int			SETTING_AUDIOSELECTID		= 5;
	public static final int			SETTING_AUDIOSTREAMID		= 6;
	public static final int			SETTING_AUDIOSTREAMINDEX	= 7; 	// int
	public static final int			SETTING_SUBTITLESELECTID	= 8;	// int
	public static final int			SETTING_SUBTITLESTREAMID	= 9;	// int
	public static final int			SETTING_SUBTITLESTREAMINDEX	= 10;	// int
	public static final int			SETTING_SUBTITLESTREAMENABLED	= 11;	// boolean
	public static final int			SETTING_PLAYONCESTATUS		= 12;   // boolean
	public static final int			SETTING_FIRSTPLAY			= 13;   // boolean
	public static final int			SETTING_COMMENTARYSTATE		= 14;   // int (state)
	public static final int			SETTING_COMMENTARYAUDIOSTREAM	= 15;   // int
	public static final int			SETTING_COMMENTARYSTATE_SUBSURFED = 16;   // int (0 or 1)
	public static final int			SETTINGS = 17; 	// Number of settings

	///////////////////////////////////////////////////////////////////////////
	// Public Methods
	///////////////////////////////////////////////////////////////////////////

	// Initialise the persistent storage, then load the settings from it
	// (file, or else the GPR copy), so that a restarted title gets back what
	// writeSettings() stored and knows whether this is a first run.
	public static void Initialise(String org_id, String app_id)
	{
		// Initialise the filename
		m_settingsFile = new StringBuffer().append(BDProperties.getPersistentRoot())
			.append(File.separator).append(org_id).append(File.separator)
			.append(app_id).append(File.separator).append("globalsettings.txt").toString();

		// Initialise the settings array
		m_setting = new String[SETTINGS];
		for (int i = 0; i < SETTINGS; i++) { m_setting[i] = ""; }

		readSettings();
	}

	// Setting setters
	public static void setString(int setting, String data) { m_setting[setting] = data; }
	public static void setInt(int setting, int data) { m_setting[setting] = Integer.toString(data); }
	public static void setLong(int setting, long data) { m_setting[setting] = Long.toString(data); }
	public static void setDouble(int setting, double data) { m_setting[setting] = Double.toString(data); }
	public static void setBoolean(int setting, boolean data) { m_setting[setting] = data ? "1" : "0"; }

	// Setting getters
	public static String getString(                     int setting) { return m_setting[setting]; }
	public static int    getInt   (                     int setting) { if (m_setting[setting].equals("")) return 0      ; else return Integer.parseInt(m_setting[setting]); }
	public static long   getLong  (                     int setting) { if (m_setting[setting].equals("")) return 0      ; else return Long.parseLong(m_setting[setting]);   }
	public static double getDouble(                     int setting) { if (m_setting[setting].equals("")) return 0.0    ; else return Double.parseDouble(m_setting[setting]); }
	public static boolean getBoolean(                   int setting) { return m_setting[setting].equals("1"); }

	// Writing the settings back out doesn't get done automatically.
	// writeSettings() writes to storage and, if the string is short
	// enough, to the GPRs as well.
	public static void writeSettings()
	{
		// Persistence happens only in the BDPLAYER playback environment.
		if (Debugging.getPlaybackEnv() != Debugging.BDPLAYER) return;
		Debugging.dmsg("ESS - Writing persistent settings");
		for (int i = 0; i < m_setting.length; i++)
			Debugging.dmsg("ESS -   " + i + ": " + m_setting[i]);

		// concatonate: setting:value|setting:value etc
		String concat = "";
		for (int i = 0; i < m_setting.length; i++)
		{
			concat += i + ":" + m_setting[i];
			// The format is "0:v|1:v|...". A value containing '|' or ':' breaks parsing on reload,
			// and an empty value yields a single token that is skipped on reload.
			if (i != m_setting.length - 1) concat += "|";
		}

		// write string to disc using delete first then write
		FileUtils.DeleteFile(m_settingsFile);
		boolean OK = FileUtils.writeToFile(m_settingsFile, concat, false);
		if (!OK) FileUtils.DeleteFile(m_settingsFile);

		if (FASTPLAY)
		{
			// Get the length of the string
			int  maxStringLength    =   256;
			if ( concat.length() < maxStringLength )
			{
				// GPR 4001 holds the length and GPRs 4002 onward hold 4 characters each, high byte
				// first. A final group shorter than 4 is right-aligned, and the reader relies on
				// that alignment. Only the low byte of each char is kept.
				RegisterAccess.getInstance().setGPR(FIRST_PERSIST_GPR, concat.length());

				// Traverse the string to write it to the GPRs
				for (int i = 0; i < concat.length(); i+=4)
				{
				String sub = concat.substring(i, Math.min(i + 4, concat.length()));

				// Now write the 4 characters to the GPR:
				int val = 0;
				for (int j = 0; j < sub.length(); j++)
					{
					val *= 256;
					int c = sub.charAt(j) & 255;
					val += c;
					}
					RegisterAccess.getInstance().setGPR(FIRST_PERSIST_GPR + 1 + i / 4, val);
				}
			}
			else
			{
				RegisterAccess.getInstance().setGPR(FIRST_PERSIST_GPR, 0);
				Debugging.dmsg("ESS - String too long to write persistent data in GPRs. Max Length = " + maxStringLength + "  required length = " + concat.length());
			}
		}
	}

	private static void readSettings()
	{
		if (Debugging.getPlaybackEnv() != Debugging.BDPLAYER) return;
		boolean persistentData = false;
		boolean GPRdata        = false;
		boolean clearPersistent = false;

		// Reset to defaults
		for (int i = 0; i < m_setting.length; i++) { m_setting[i] = ""; }

		// Attempt to read the settings from storage
		String result = FileUtils.readFromFile(m_settingsFile);
		if (!result.equals("")) { persistentData = true; }

		// The GPR copy is used only when the file is empty or absent. The stale file is removed
		// before the GPRs are read.
		if (FASTPLAY && !persistentData)
		{
			// Delete the settings file if it exists
			FileUtils.DeleteFile(m_settingsFile);

			// Get the length of the GPR string
			int  maxStringLength    =   256;
			int length = RegisterAccess.getInstance().getGPR(FIRST_PERSIST_GPR);
			if ( length < 0  || length > maxStringLength)
			{
				throw new RuntimeException("Failed to read string");
			}
			// Traverse the GPRs to read the string back
			result = "";
			for (int i = 0; i < length; i += 4)
			{
				int digits = Math.min(i + 4, length) - i;

				// Now read 4 characters from the GPR:
				int composite = RegisterAccess.getInstance().getGPR(FIRST_PERSIST_GPR + 1 + i / 4);

				for (int d = 0; d < digits ; d++)
				{
					int c = ((composite >> (8 * (digits - d - 1))) & 0xFF);
					result = result + (new Character((char)c)).toString();
				}
			}
			if (!result.equals("")) { GPRdata = true; }
		}

		if (!result.equals(""))
		{	// String read successfully, so parse into data array
			if (persistentData) Debugging.dmsg("ESS - Loading persistent data from file");
			else Debugging.dmsg("ESS - Loading persistent data from GPRs");
			String[] settings = FileUtils.tokenizeString(result, "|");
			for (int i = 0; i < settings.length; i++)
			{
				String[] splt = FileUtils.tokenizeString(settings[i], ":");
				if (splt.length == 2)
				{
					int key = Integer.valueOf(splt[0]);
					if ( key>=0 && key<SETTINGS) m_setting[key] = splt[1];
				}
			}
			// A record count different from SETTINGS, as happens after adding a setting, marks all
			// the data invalid and wipes it below.
			if (settings.length != SETTINGS) { Debugging.dmsg("ESS - Persistent data is invalid!!!"); clearPersistent = true; }
			else Debugging.dmsg("ESS - Persistent data is valid");
		} else
		{
			if (!persistentData && !GPRdata)
				Debugging.dmsg("ESS - FIRST RUN - no persistent data");
			else
				Debugging.dmsg("ESS - Persistent data is invalid!!!");
			clearPersistent = true;
		}

		// Check the FirstRun GPR value and the first play setting,
		// and if either is set (or the data was invalid) then delete all settings
		int  firstRun = RegisterAccess.getInstance().getGPR(FIRST_RUN_GPR);
		boolean firstRunSetting = getBoolean(SETTING_FIRSTPLAY);
		// Cleanup the setting (i.e. clear it again if it was set) as we will now delete the settings if necessary
		RegisterAccess.getInstance().setGPR(FIRST_RUN_GPR,0);
		setBoolean(SETTING_FIRSTPLAY,false);
		Debugging.dmsg("ESS - FIRSTRUNGPR=" + firstRun + "  SETTINGFIRSTPLAY=" + (firstRunSetting ? "true" : "false"));
		if (firstRun != 0 || firstRunSetting || clearPersistent)
		{
			// reset everything except the language
			Debugging.dmsg("ESS - First Run. Wiping persistent data");
			// The language setting survives the wipe, while every other setting returns to "".
			for (int i = 0; i < SETTINGS; i++) if ( i != SETTING_LANGUAGE ) setString(i, "");
			m_firstRun = true;
		} else { Debugging.dmsg("ESS - Reloading"); m_firstRun = false;}
	}

	public static boolean isFirstRun()
	{
		return m_firstRun;
	}

	public static void setFirstRun(boolean value)
	{
		m_firstRun = value;
	}

}
