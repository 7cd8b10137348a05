/*
 * Holds five textures, each loaded from a localized image file with its matching cut file, plus a
 * selectable index and a loaded flag.
 */
package jp.co.welrenix.tokerukana.core;

import jp.co.welrenix.core.AppUtils;
import jp.co.welrenix.core.StringUtils;
import jp.co.welrenix.core.Texture;

public class ImageSet{
	protected int index = 0;
	public int getIndex() { return index; }
	public void setIndex(int _index) { index = _index; }
	protected Texture[] images = new Texture[5];
	protected boolean loaded = false;
	
	/**
	 * Deletes only textures that are loaded; with clear the slots are also nulled, so load must
	 * run again before the next unload.
	 */
	protected void unload(boolean clear) {
		for (int i = 0; i < 5; ++i)
		{
			if (images[i].isLoaded()) images[i].deleteTexture();
			if (clear) images[i] = null;
		}
		loaded = false;
	}

	public Texture getImage(final int _idx) { return images[_idx]; }
	
	public void load() {
		// load each image together with its cut data
		for (int i = 0; i < 5; ++i)
		{
			images[i] = new Texture();
			// For i = 2 the names are img002.png and img002.imgcut, each passed through
			// localization.
			images[i].loadFont(AppUtils.getLocalizedString(StringUtils.format("img%03d.png", i)), AppUtils.getLocalizedString(StringUtils.format("img%03d.imgcut", i)));
		}
		loaded = true;
	}
	public void clear() {
		unload(true);
	}
}
