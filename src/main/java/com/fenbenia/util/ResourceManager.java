package com.fenbenia.util;

import java.awt.Component;
import java.awt.Image;
import java.util.ArrayList;

public class ResourceManager extends Component
{
	private static final long serialVersionUID = 0L;
	/**
	 * Static, so a language change affects every instance.
	 */
	private static String langcode = "eng";
	/**
	 * The root is computed once, at class initialisation, from the VFS root.
	 */
	private static String fileroot = BDProperties.getVFSRoot()+"/BDMV/JAR/22222/";
	private ArrayList mosaicList = new ArrayList();
	private ArrayList coordsList = new ArrayList();
	public ArrayList imagemaps; // mosaic image maps

	/** 
		Changes the language code. The code must be exactly 3 characters long.
		@param lang new 3 letter lang code
		@return true if the code was accepted; otherwise false
	*/
	public boolean setLangCode(String lang)
	{
		// A null lang throws NullPointerException here rather than returning false.
		if(lang.length() != 3) return false;
		langcode = lang;
		return true;
	}
	
	/**
		Returns the current 3 letter language code.
	*/
	public String getLangCode()
	{
		return langcode;
	}

	/**
		Destroys and releases all currently loaded images and image coordinate resources.
		@return boolean true if resources successfully unloaded; otherwise returns false.
	*/
	public boolean unloadResources()
	{
		try
		{
			for(int i=0; i < mosaicList.size(); i++)
			{
				Image currMosaic = (Image)mosaicList.get(i);
				// Entries at index i in mosaicList and coordsList belong to the same mosaic. A load
				// that failed between the two adds leaves a mosaic without coordinates.
				String[] currCoords = i < coordsList.size() ? (String[])coordsList.get(i) : null;
				if(currMosaic != null) { ImageUtils.unloadImage(this,currMosaic); currMosaic = null; }
				if(currCoords != null) currCoords = null;
			}
			// The lists are replaced rather than cleared, so the next load starts with empty
			// lists.
			mosaicList = new ArrayList();
			coordsList = new ArrayList();
			return true;
		}catch(Exception e){ return false; }
	}

	
	public Image loadBitmap(String fileName)
	{
		// the name of the file to load, relative to the file root
		// @return the image that was loaded from file or null if unavailable 
		return ImageUtils.loadImage(this,fileroot + fileName);
	}
	
	public String[] loadCoordinates(String fileName)
	{
		// loads the coordinates data from file relative to the file root
		// @param fileName name of the file to load, relative to the file root
		// @return tokenized string of image coordinates from source file
		return FileUtils.tokenizeString(FileUtils.readFromFile(fileroot + fileName),";");
	}
	
	public boolean loadImageResources(String[] imageNames, String[] coordNames)
	{
		/* 
		unloads the current resources, then loads images and associated coordinates data
		from source files and crops an image map for every coordinate entry.
		@param imageNames the names of the image files to load
		@param coordNames the names of the coordinate data list for each mosaic image
		@return boolean true if all source files have loaded successfully; otherwise false.
		*/
		try 
		{
			// imagemaps is rebuilt from scratch, so maps from an earlier load are dropped.
			unloadResources();
			imagemaps = new ArrayList();
			
			// coordNames must be at least as long as imageNames; the first error aborts the loop
			// and returns false, keeping what was loaded so far.
			for(int i=0; i < imageNames.length; i++)
			{
				mosaicList.add(loadBitmap(imageNames[i]));
				coordsList.add(loadCoordinates(coordNames[i]));
			
				Image currMosaic = (Image)mosaicList.get(i);
				String[] currCoords = (String[])coordsList.get(i);
			
				for(int j=0; j < currCoords.length; j++)
				{
					// The first comma-separated field of each entry becomes the image map key,
					// e.g. "btn,0,0,40,20" gives key "btn".
					String[] tokens = FileUtils.tokenizeString(currCoords[j],",");
					String[] coords = { currCoords[j] };
					imagemaps.add(ImageUtils.cropImage(currMosaic, coords, tokens[0]));
				}
				Debugging.dmsg("mosaicList: "+mosaicList.size());
			}
			return true;
		}catch(Exception e){ return false; }		
	}
		
	/**
	 * Throws NullPointerException if no resources have been loaded yet, because imagemaps is still
	 * null.
	 */
	public ImageMap getImageMap(String key)
	{
		/*
		gets the image map that matches the given key param. if no match found the method
		will return null.
		@param key the key of the image map, taken from the first field of its coordinate entry
		@return null if no match was found; otherwise, the matching image map.
		*/
		for(int i=0; i < imagemaps.size(); i++)
		{
			if(key.equals(((ImageMap)imagemaps.get(i)).key))
				return (ImageMap)imagemaps.get(i);
		}
		return null;
	}

	public void printResources()
	{
		/*
		prints out debug info on each image resource
		*/
		for(int i=0; i < imagemaps.size(); i++)
		{
			System.out.println(((ImageMap)imagemaps.get(i)).toString());
		}
	}
	
	/**
	 * Changes the root directory in which to look for bitmap image objects.
	 * @param root string representation of the new root directory location
	 */
	public static void setFileRoot(String root)
	{
		fileroot = root;
	}

	/**
	 * Gets the current root directory.
	 * @return the string representation of the current file root location
	 */
	public static String getFileRoot()
	{
		return fileroot;
	}

	
	public int[] getImageDim(String key)
	{
		// returns width and height of the last image map matching the key, or zeros if none
		int[] imageInfo = new int[2]; 
		try
		{
			for(int i=0; i < imagemaps.size(); i++)
			{
				// The loop does not stop at a match, so with duplicate keys the last entry wins.
				if(key.equals(((ImageMap)imagemaps.get(i)).key))
				{
					imageInfo[0] = ((ImageMap)imagemaps.get(i)).w;
					imageInfo[1] = ((ImageMap)imagemaps.get(i)).h;
				}
			}
		}
		catch(Exception e)
		{ 
			Debugging.dmsg("Could not getImageDim: "+e);  
		}		
		return imageInfo;
	}
	
	

}
