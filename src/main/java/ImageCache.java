/*
 * Holds named images in three parallel Vectors: names, resource paths and loaded images. width and
 * height must be set before buildPaths, which picks a resolution folder and registers twelve names
 * with paths plus one more via addName. loadImage must then be called for indices 0 to getCount()
 * - 1 in that order, because it appends to images and getImage finds an image at the same index as
 * its name.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ImageCache
{
	private Vector names = new Vector();
	private Vector paths = new Vector();
	private Vector images = new Vector();

	public int width;
	public int height;

	public final void buildPaths()
	{
		String resolutionPath;

		resolutionPath = "m7";

		// The thresholds rise in order, so the last one both sides meet wins; e.g. 176x208 passes
		// 168 but not 216 and gets m19.
		if ((this.width >= 80) && (this.height >= 80))
		{
			resolutionPath = "m9";
		}

		if ((this.width >= 120) && (this.height >= 120))
		{
			resolutionPath = "m13";
		}

		if ((this.width >= 168) && (this.height >= 168))
		{
			resolutionPath = "m19";
		}

		if ((this.width >= 216) && (this.height >= 216))
		{
			resolutionPath = "m25";
		}

		this.addPath("bp", new StringBuffer().append(resolutionPath).append("/bp").toString());
		this.addPath("wp", new StringBuffer().append(resolutionPath).append("/wp").toString());
		this.addPath("br", new StringBuffer().append(resolutionPath).append("/br").toString());
		this.addPath("wr", new StringBuffer().append(resolutionPath).append("/wr").toString());
		this.addPath("bk", new StringBuffer().append(resolutionPath).append("/bk").toString());
		this.addPath("wk", new StringBuffer().append(resolutionPath).append("/wk").toString());
		this.addPath("bb", new StringBuffer().append(resolutionPath).append("/bb").toString());
		this.addPath("wb", new StringBuffer().append(resolutionPath).append("/wb").toString());
		this.addPath("bg", new StringBuffer().append(resolutionPath).append("/bg").toString());
		this.addPath("wg", new StringBuffer().append(resolutionPath).append("/wg").toString());
		this.addPath("bq", new StringBuffer().append(resolutionPath).append("/bq").toString());
		this.addPath("wq", new StringBuffer().append(resolutionPath).append("/wq").toString());
		this.addName("x");
	}

	public final int getCount()
	{
		return this.names.size();
	}

	/**
	 * The name doubles as its path, so this entry loads from /x.png.
	 */
	private void addName(String name)
	{
		this.names.addElement(name);
		this.paths.addElement(name);
	}

	private void addPath(String name, String path)
	{
		this.names.addElement(name);
		this.paths.addElement(path);
	}

	public final void loadImage(int index)
	{
		String path = (String) this.paths.elementAt(index);
		Image img = null;

		try
		{
			img = Image.createImage(new StringBuffer().append("/").append(path).append(".png").toString());
		}
		catch (IOException exception)
		{
		}

		// A failed load still appends null, which keeps images aligned with names; getImage then
		// returns null for that name.
		this.images.addElement(img);
	}

	public final Image getImage(String name)
	{
		// Linear scan where the first matching name wins; an unknown name gives null.
		for (int i = 0; i < getCount(); i++)
		{
			if (name.equals(this.names.elementAt(i)))
			{
				return (Image) this.images.elementAt(i);
			}
		}

		return null;
	}
}
