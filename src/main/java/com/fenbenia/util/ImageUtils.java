package com.fenbenia.util;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

public class ImageUtils
{
	/**
	 * Entries are "name,x,y,w,h" and names match case-insensitively, with the first match winning.
	 * If nothing matches, the ImageMap gets x=y=0, w=h=-1 and a null key. A matching entry with
	 * fewer than five fields throws.
	 */
	public static ImageMap cropImage(Image src, String[] coords, String name)
	{
		int x=0, y=0, w=-1, h=-1;
		String key = null;
		for (int i=0; i<coords.length; i++)
		{	String[] pos_data = FileUtils.tokenizeString(coords[i],",");		// eg green_nav,513,24,64,100
			if (pos_data[0].equalsIgnoreCase(name))
			{	x = Integer.valueOf(pos_data[1]);
				y = Integer.valueOf(pos_data[2]);
				w = Integer.valueOf(pos_data[3]);
				h = Integer.valueOf(pos_data[4]);
				key = pos_data[0];
				break;
			}
		}
		return new ImageMap(src, x, y, w, h, key);
	}

	/**
	 * Same as cropImage above, but tab-separated and matched case-sensitively. The no-match
	 * defaults are identical.
	 */
	public static ImageMap cropImageTab(BufferedImage src, String[] coords, String name)
	{	int x=0, y=0, w=-1, h=-1;
		String key = null;
		for (int i=0; i<coords.length; i++)
		{	String[] pos_data = FileUtils.tokenizeString(coords[i],"\t");		// tab separated: name, x, y, w, h; matched case-sensitively on name
			if (pos_data[0].equals(name))
			{	x = Integer.valueOf(pos_data[1]);
				y = Integer.valueOf(pos_data[2]);
				w = Integer.valueOf(pos_data[3]);
				h = Integer.valueOf(pos_data[4]);
				key = pos_data[0];
				break;
			}
		}
		return new ImageMap(src, x, y, w, h, key);
	}

	/**
	 * Loads an Image from a file location.
	 * @return The image, once finished loading.
	 */
	public synchronized static Image loadImage(Component c, String src)
	{	Image img = Toolkit.getDefaultToolkit().getImage(src);
		waitForImage(c, img);
		return img;
	}

	/**
	 * Loads an array of Images from file locations.
	 * @return The images, once finished loading.
	 */
	 public synchronized static Image[] loadImages(Component c, String[] src)
	 {	Image[] images = new Image[0];
		for (int i=0; i<src.length; i++)
		{	Image img = Toolkit.getDefaultToolkit().getImage(src[i]);
			images = add(images, img);
		}
		waitForImages(c, images);
		return images;
	 }

	public static Image cropImage(Component c, Image src, int x, int y, int w, int h)
	{	ImageFilter cropFilter = new CropImageFilter(x,y,w,h);
		ImageProducer cropFI = new FilteredImageSource(src.getSource(), cropFilter);
		Image img = Toolkit.getDefaultToolkit().createImage(cropFI);
		// The cropped image is produced asynchronously. The wait makes its width and height
		// available to the caller.
		waitForImage(c, img);
		return img;
	}

	public static Image scaleImage(Image img, int w, int h)
	{	BufferedImage scaled_img = createResizedCopy(img, w, h);
		return Toolkit.getDefaultToolkit().createImage( scaled_img.getSource() );
	}

	public static BufferedImage createResizedCopy(Image originalImage, int w, int h)
	{	BufferedImage scaledBI = SceneUtils.createBufferedImage(w, h);
		Graphics2D g = scaledBI.createGraphics();
		// Src replaces the destination pixels, alpha included, so transparent areas stay
		// transparent instead of blending onto the blank buffer.
		g.setComposite(AlphaComposite.Src);
		g.drawImage(originalImage, 0, 0, w, h, null);
		g.dispose();
		return scaledBI;
	}

	public static int[] imageToPixelArray(BufferedImage bi, int w, int h)
	{	if (w>=0 && h>=0)
		{	int[] pixels = new int[w*h];
			PixelGrabber pg = new PixelGrabber(bi, 0, 0, w, h, pixels, 0, w);
			// An interrupt leaves the array partially filled and clears the interrupt without
			// re-raising it.
			try { pg.grabPixels(); } catch (InterruptedException e) { }
			return pixels;
		}
		else
		{	System.out.println("**Image was not fully loaded.**");
			return new int[1];
		}
	}

	/**
	 * Blurs a BufferedImage using a horizontal blur, giving a motion blur/pan effect.
	 */
	public static BufferedImage blurH(BufferedImage bi, int w, int h, int d)
	{
		int[] pixels = imageToPixelArray(bi, w, h);
		return blurH(pixels, w, h, d);
	}

	/**
	 * Blurs a BufferedImage given an int[] using a horizontal blur, giving a motion blur/pan effect.
	 * Use with imageToPixelArray(). Columns closer than (d - 1) / 2 to either edge become transparent.
	 */
	public static BufferedImage blurH(int[] pixels, int width, int height, int d)
	{	int h1 = (d - 1) / 2;
		int[] newPixels = new int[width * height];
		for (int y = 0; y < height; y++)
		{	for (int x = 0; x < width; x++)
			{	if (x < h1 || x >= width - h1)
				{	newPixels[x + y * width] = 0;
				}
				else
				{	int red = 0, green = 0, blue = 0, alpha = 0;
					int numPixels = 0;
					for (int dx = x - h1; dx <= x + h1; dx++)
					{	int c = pixels[dx + y * width];
						// Channels are summed in place without shifting. red can reach 255<<16 per
						// pixel, so an int overflows once the window exceeds about 127 pixels.
						red += c & 0xff0000;
						green += c & 0xff00;
						blue += c & 0xff;
						numPixels++;
					}
					// Alpha is kept from the centre pixel, not averaged.
					alpha = pixels[x + y * width] & 0xff000000;
					red = (red / numPixels) & 0xff0000;
					green = (green / numPixels) & 0xff00;
					blue = (blue / numPixels) & 0xff;
					newPixels[x + y * width] = alpha | red | green | blue;
				}
			}
		}
		Image img = Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(width, height, newPixels, 0, width));
		// The MemoryImageSource image is produced synchronously, so its width and height are
		// already known here without a MediaTracker wait.
		BufferedImage dimg = SceneUtils.createBufferedImage(img.getWidth(null), img
				.getHeight(null));
		Graphics2D g = dimg.createGraphics();
		g.setComposite(AlphaComposite.SrcOver);
		g.drawImage(img, 0, 0, null);
		g.dispose();
		return dimg;
	}

	/**
	 * Attempts to 'unload' an Image by flushing it and running the gc.
	 * @return False if waiting on the MediaTracker failed, true otherwise.
	 */
	public static boolean unloadImage(Component c, Image img)
	{	MediaTracker mt = new MediaTracker(c);
		if (img != null)
		{
			// remove the Image from the MediaTracker
			mt.removeImage(img);

			// flush any resources used by the Image
			img.flush();

			// reset reference to the Image
			img = null;
			try { mt.waitForAll(); }
			catch (Exception ex) { return false; }
			System.gc();
		}
		return true;
	}

/**
 * Wait for an image to fully load, rather important when initially approaching them otherwise you get issues due to not knowing their width/height
 */
	public static boolean waitForImage(Component c, Image image)
	{	MediaTracker tracker = new MediaTracker(c);
		tracker.addImage(image, 0);
		try { tracker.waitForAll(); }
		catch (InterruptedException ie) { }
		// An interrupt ends the wait early and is ignored. The result reports only load errors,
		// not images that are still incomplete.
		return !tracker.isErrorAny();
	}

/**
 * Wait for an array of images to fully load, rather important when initially approaching them otherwise you get issues due to not knowing their width/height
 */
	public static boolean waitForImages(Component c, Image[] images)
	{	MediaTracker tracker = new MediaTracker(c);
		for(int i=0; i<images.length; i++)
		{	tracker.addImage(images[i],i);
		}
		try { tracker.waitForAll(); }
		catch (InterruptedException ie) { }
		return !tracker.isErrorAny();
	}

	public static Image[] add(Image[] items, Image s)
	{	Image[] a = new Image[items.length + 1];
		System.arraycopy(items, 0, a, 0, items.length);
		items = a;
		items[items.length-1] = s;
		return items;
	}

}
