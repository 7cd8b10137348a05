/*
 * Turns an image file or a text string into an OpenGL texture in two phases: loading builds a CPU
 * bitmap padded to power-of-two sides, optionally ETC1-compressed, and uploadTexture sends it to
 * GL and frees the bitmap. state marks the phase: 0 nothing pending, 1 ready to upload, 2
 * uploaded. source records what was loaded so reload can rebuild, and loaded textures join
 * TextureManager's list until deleteTexture. load and renderTextTexture run both phases;
 * loadFontData and createTextTexture leave uploading for later.
 */
package jp.co.welrenix.core;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.opengl.ETC1;
import android.opengl.ETC1Util;
import android.opengl.GLES10;
import android.opengl.GLUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

import jp.co.welrenix.storage.CsvReader;

public class Texture
{
	int state;
	TextureSource source;
	int glTexture;
	Rect[] charMetrics;
	/**
	 * Bit 1 selects nearest filtering; bits 4 and 8 pick ARGB_4444 and ETC1.
	 */
	int flags;
	Bitmap bitmap;
	/**
	 * Power-of-two sides of the GL bitmap; width and height keep the real size drawn at its
	 * top-left.
	 */
	int paddedWidth;
	int paddedHeight;
	int width;
	int height;
	ETC1Util.ETC1Texture etc1Texture;
	
	/**
	 * Needs width, height and the padded sizes already set. Opaque sources get RGB_565, others
	 * ARGB_4444 under flag 4 or ARGB_8888; padding outside the drawn area stays zero.
	 */
	private void prepareBitmap(Bitmap bmp, int loadFlags)
	{
		// Create a new bitmap with padded dimensions
		if (!bmp.hasAlpha())
		{
			bitmap = Bitmap.createBitmap(paddedWidth, paddedHeight, Bitmap.Config.RGB_565);
		}
		else
		{
			bitmap = Bitmap.createBitmap(paddedWidth, paddedHeight,
					(loadFlags & 4) != 0 ? Bitmap.Config.ARGB_4444 : Bitmap.Config.ARGB_8888);
		}
	    Canvas canvas = new Canvas(bitmap);
	    BitmapDrawable bmpDrawable = new BitmapDrawable(bmp);
	    bmpDrawable.setBounds(0, 0, width, height);
	    bmpDrawable.draw(canvas);
	    
	    // Generate ETC1 texture
	    if (!bmp.hasAlpha() && ETC1Util.isETC1Supported() && (loadFlags & 8) != 0)
	    {
	    	java.nio.ByteBuffer bits =
	    			java.nio.ByteBuffer.allocateDirect(bitmap.getRowBytes() * bitmap.getHeight()).order(java.nio.ByteOrder.nativeOrder());
			bitmap.copyPixelsToBuffer(bits);
			bits.position(0);
			java.nio.ByteBuffer encoded =
					java.nio.ByteBuffer.allocateDirect(ETC1.getEncodedDataSize(bitmap.getWidth(), bitmap.getHeight())).order(java.nio.ByteOrder.nativeOrder());
			ETC1.encodeImage(bits, bitmap.getWidth(), bitmap.getHeight(), 2, bitmap.getWidth() * 2, encoded);
			this.etc1Texture = new ETC1Util.ETC1Texture(bitmap.getWidth(), bitmap.getHeight(), encoded);
	    }
	    else
	    {
	    	this.etc1Texture = null;
	    }
	}

	/**
	 * When non-null, every image file is decrypted before decoding; metrics files are read as-is.
	 */
	static String encryptionKey;
	
	/**
	 * Returns false only when the resource provider lacks the asset; other failures are logged and
	 * rethrown.
	 */
	private boolean loadImage(String name, int loadFlags) throws java.io.IOException
	{
        try
        {
        	boolean bIsAsset = false;
			try
			{
				Context context = App.getInstance().getContext();
				InputStream is = context.getAssets().open(name);
				is.close();
	        	bIsAsset = true;
			}
			catch (Exception e)
			{
	        	bIsAsset = false;
			}
			
        	InputStream is;
        	
        	// Non-asset names come from the resource provider under useAssetFiles, otherwise from
        	// the external cache directory whatever landscape says.
        	if (!bIsAsset && GameConfig.getInstance().useAssetFiles)
        	{
	    		AssetFileDescriptor afd = ResourceProvider.getInstance().openAsset(name);
	    		if (afd == null)
	    			return false;
	            is = afd.createInputStream();
        	}
        	else if (!bIsAsset && GameConfig.getInstance().landscape)
        	{
    			is = new FileInputStream(App.instance.context.getExternalCacheDir().getAbsolutePath() + File.separator + name);
        	}
        	else if (!bIsAsset)
        	{
    			is = new FileInputStream(App.instance.context.getExternalCacheDir().getAbsolutePath() + File.separator + name);
        	}
        	else
        	{
    			is = App.getInstance().getContext().getAssets().open(name);
        	}
        	// The key is the first 16 hex characters of md5(encryptionKey); if decryption fails,
        	// the null result makes the ByteArrayInputStream constructor throw, which is logged
        	// and rethrown.
        	if (encryptionKey != null)
        	{
        		byte[] buf = new byte[1024];
        		ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
        		while (true)
        		{
					int i = is.read(buf, 0, buf.length);
					if (i == -1)
						break;
					encrypted.write(buf, 0, i);
        		}
        		is.close();
    			byte[] decrypted = AppUtils.decryptBytes(AppUtils.md5(encryptionKey), encrypted.toByteArray());
    			is = new ByteArrayInputStream(decrypted);
    			encrypted.close();
        	}
			Bitmap bmptmp = BitmapFactory.decodeStream(is);
			is.close();
			
		    width = bmptmp.getWidth();
		    height = bmptmp.getHeight();
		    
		    paddedWidth = width;
		    paddedHeight = height;
		    
		    // Round padded dimensions up to powers of two
		    int n2 = 1;
		    while (n2 < paddedWidth)
		    {
		        n2 *= 2;
		    }
		    paddedWidth = n2;
		    n2 = 1;
		    while (n2 < paddedHeight)
		    {
		        n2 *= 2;
		    }
		    paddedHeight = n2;
		    
		    prepareBitmap(bmptmp, loadFlags);

			bmptmp.recycle();
        }
        catch (Exception e)
        {
            Logger.log(520093696, LibraryStrings.format("M8rXX9tdB8AOv7nwnTLL5T8N52mCH3OCkoYrOyj9UbKuBagpAVzdCrQM4V1gNjByueKwqK2OLZxpfBrPe7JUpg==", name, e));
            throw e;
        }
        return true;
	}
	
	static Paint textPaint;
	
	/**
	 * Sets up white anti-aliased text; FONT_SYSTEM_BOLD gives bold, FONT_SYSTEM_ITALIC gives serif
	 * italic, and any other name, FONT_SYSTEM included, gives the default typeface.
	 */
	private static void setupPaint(String fontName, int size)
	{
	    if (textPaint == null)
	    {
	    	textPaint = new Paint();
		}
	    textPaint.setAntiAlias(true);
	    textPaint.setColor(0xFFFFFFFF);
	    // Configure the Typeface
	    if (fontName.equals("FONT_SYSTEM_BOLD"))
	    	textPaint.setTypeface(Typeface.DEFAULT_BOLD);
	    else if (fontName.equals("FONT_SYSTEM_ITALIC"))
	    	textPaint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.ITALIC));
	    else
	    	textPaint.setTypeface(null);
	    
	    textPaint.setTextSize(size);
	}
	
	/**
	 * The baseline sits at -ascent so the ascent line lands on row 0: ascent -30 and descent 8
	 * give height 38, baseline 30 and padded height 64. Empty text becomes a space so there is
	 * still something to measure.
	 */
	private void renderText(String str, String fontName, int size)
	{
		if (str.length() == 0)
			str = " ";
	    int n2;

	    setupPaint(fontName, size);
	    width = (int) textPaint.measureText(str);
	    height = (int) (textPaint.descent() - textPaint.ascent());
	    
	    paddedWidth = width;
	    paddedHeight = height;
	    
	    // Round padded dimensions up to powers of two
	    n2 = 1;
	    while (n2 < paddedWidth)
	    {
	        n2 *= 2;
	    }
	    paddedWidth = n2;
	    n2 = 1;
	    while (n2 < paddedHeight)
	    {
	        n2 *= 2;
	    }
	    paddedHeight = n2;
	    
	    Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
		new Canvas(bmp).drawText(str, 0.0f, (int) -textPaint.ascent(), textPaint);
		
	    prepareBitmap(bmp, 4);
	    
		bmp.recycle();
	}

	/**
	 * Returns the fourth metrics column, stored in bottom; charMetrics is set only by loading with
	 * a metrics file.
	 */
	public float getGlyphWidth(int idx)
	{
		return charMetrics[idx].bottom;
	}
	
	/**
	 * Acts only in state 1 and needs a current GL context. Sizes come from the padded bitmap, so
	 * ETC1 data and plain uploads agree.
	 */
	public void uploadTexture()
	{
		if (state == 1)
		{
    	    int[] texture = new int[1];
    	    App.instance.gl.glGenTextures(1, texture, 0);
    	    App.instance.gl.glBindTexture(GL10.GL_TEXTURE_2D, texture[0]);
    	    
    	    if ((flags & 1) != 0)
    	    {
        	    App.instance.gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
        	    App.instance.gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
    	    }
    	    else
    	    {
        	    App.instance.gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        	    App.instance.gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
    	    }

    	    if (this.etc1Texture != null)
    	    {
    	        GLES10.glCompressedTexImage2D(GL10.GL_TEXTURE_2D, 0, ETC1.ETC1_RGB8_OES, bitmap.getWidth(), bitmap.getHeight(), 0, this.etc1Texture.getData().capacity(), this.etc1Texture.getData());
    	    }
    	    else
    	    {
        	    GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
    	    }
    	    
    	    glTexture = texture[0];

			// release drops state 1 to 0, so state 2 must be set after it; later rebuilds go
			// through reload.
			release();

    	    state = 2;
		}
	}
	
	public boolean loadAsset(String name)
	{
		return load(name, null, 0);
	}
	
	public boolean loadSystemFont(String text, int size)
	{
		return renderTextTexture(text, "FONT_SYSTEM", size);
	}
	
	public boolean loadFont(String name, String metricsName)
	{
		return load(name, metricsName, 0);
	}
	
	/**
	 * Always uploads afterwards; if loading failed, state is not 1 and nothing is uploaded.
	 */
	public boolean load(String name, String metricsName, int flags)
	{
		boolean result = loadFontData(name, metricsName, flags);
		uploadTexture();
		return result;
	}
	
	public float getGlyphHeight(int idx)
	{
		return charMetrics[idx].right;
	}
	
	/**
	 * Image sources reload with the flags kept as the NamedIndex index, and text re-renders;
	 * metrics are not reread. A null source, a missing asset or any exception returns false.
	 */
	public boolean reload()
	{
		try
		{
			if (source != null)
			{
				if (source instanceof NamedIndex)
				{
					if (loadImage(((NamedIndex)source).name, ((NamedIndex)source).index))
					{
						state = 1;
						uploadTexture();
						return true;
					}
				}
				else if (source instanceof TextSource)
				{
					renderText(((TextSource)source).text, ((TextSource)source).fontName, ((TextSource)source).size);
					state = 1;
					uploadTexture();
					return true;
				}
			}
		}
		catch (Exception e)
		{
		}
		return false;
	}

	/**
	 * Deletes any earlier texture, reads optional glyph metrics, then loads the image, leaving it
	 * pending in state 1 and registered with TextureManager; every failure returns false.
	 */
	public boolean loadFontData(String name, String metricsName, int flags)
	{
		try
		{
			deleteTexture();
			this.flags = flags;
			if (metricsName != null)
        	{
				// Load metrics
				boolean bIsAsset = false;
				try
				{
					Context context = App.getInstance().getContext();
					InputStream is = context.getAssets().open(metricsName);
					is.close();
		        	bIsAsset = true;
				}
				catch (Exception e)
				{
		        	bIsAsset = false;
				}
				
				CsvReader reader = new CsvReader();
				InputStream is;
				if (!bIsAsset && GameConfig.getInstance().useAssetFiles)
				{
		    		AssetFileDescriptor afd = ResourceProvider.getInstance().openAsset(metricsName);
		    		if (afd == null)
		    			return false;
		            is = afd.createInputStream();
				}
	        	else if (!bIsAsset)
	        	{
	    			is = new FileInputStream(App.instance.context.getExternalCacheDir().getAbsolutePath() + File.separator + metricsName);
	        	}
	        	else
	        	{
	    			is = App.getInstance().getContext().getAssets().open(metricsName);
	        	}
				if (!reader.openStream(is))
				{
		            Logger.log(520093696, LibraryStrings.format("0f2kK0FNG94A8rxCcAy9ZwQsGNWTPqZ9l2gDpkbF3/Nfwn7Ki0BMwkj483NI0QF+ZkPThS9+irDkZvhYLYCGJsOpjbsEj4GIRSadSAeguUaxyD8FrkMWZmRpKw6uTYEK", name, metricsName));
					is.close();
					return false;
				}
				// Metrics layout: three skipped lines, a row whose first field is the glyph count,
				// then one row per glyph of four integers for left, top, right and bottom.
				reader.readLine();
				reader.readLine();
				reader.readLine();
				reader.readFields();
				int numChars = reader.getIntField(0);
				charMetrics = new Rect[numChars];
				for (int i = 0; i < numChars; ++i)
				{
					reader.readFields();
					charMetrics[i] = new Rect();
					charMetrics[i].left =   reader.getIntField(0);
					charMetrics[i].top =    reader.getIntField(1);
					charMetrics[i].right =  reader.getIntField(2);
					charMetrics[i].bottom = reader.getIntField(3);
				}
				reader.close();
				is.close();
        	}

			if (loadImage(name, flags))
			{
				source = new NamedIndex(name, flags);
				TextureManager.getInstance().getTextures().add(this);
				state = 1;
				return true;
			}
		}
		catch (Exception e)
		{
            Logger.log(520093696, LibraryStrings.format("0f2kK0FNG94A8rxCcAy9Z6YT56JekmeaIov1jIB+kl3LCyPqi39RvPWogZojKcXYSVHJNKuMKbSWp+01QQ34mQ==", name, metricsName, e));
		}
		return false;
	}

	public int getWidth()
	{
		return width;
	}

	public boolean renderTextTexture(String str, String fontName, int size)
	{
		boolean result = createTextTexture(str, fontName, size);
		uploadTexture();
		return result;
	}
	
	public int getHeight()
	{
		return height;
	}
	
	/**
	 * Always returns true; rendering exceptions are not caught here and reach the caller.
	 */
	public boolean createTextTexture(String str, String fontName, int size)
	{
		deleteTexture();
		renderText(str, fontName, size);
		
		source = new TextSource(str, fontName, size);
		TextureManager.getInstance().getTextures().add(this);
		
		state = 1;
		return true;
	}
	
	public boolean isLoaded()
	{
		return glTexture != 0;
	}

	/**
	 * Frees only the CPU bitmap; a pending upload falls back to state 0 since nothing is left to
	 * upload, while state 2 is kept.
	 */
	public void release()
	{
		if (bitmap != null)
		{
            bitmap.recycle();
            bitmap = null;
		}
		if (state == 1)
			state = 0;
	}
	
	/**
	 * A failing glDeleteTextures is only logged. source is cleared and the texture unregistered
	 * only when a GL name existed.
	 */
	public void deleteTexture()
	{
		release();
		if (glTexture != 0)
		{
			try
			{
		        int[] texture = new int[1];
		        texture[0] = glTexture;
		        App.instance.gl.glDeleteTextures(1, texture, 0);
			}
			catch (Exception e)
			{
				Logger.log(520093696, "Attempted to delete textures! Failed");
				e.printStackTrace();
			}
			glTexture = 0;
			source = null;
			
			TextureManager.getInstance().getTextures().remove(this);
		}
		state = 0;
	}
}
