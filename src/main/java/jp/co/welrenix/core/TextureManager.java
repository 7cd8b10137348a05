/*
 * Lazily created holder for the list of textures registered by Texture; reset starts a fresh,
 * empty list.
 */
package jp.co.welrenix.core;

import java.util.ArrayList;

public class TextureManager
{
	static TextureManager instance;
	
	ArrayList<Texture> textures = new ArrayList<Texture>();
	
	TextureManager()
	{
	}
	
	public static void reset()
	{
		instance = new TextureManager();
	}
	
	public static TextureManager getInstance()
	{
		if (instance == null)
			reset();
		return instance;
	}

	public ArrayList<Texture> getTextures()
	{
		return textures;
	}
}
