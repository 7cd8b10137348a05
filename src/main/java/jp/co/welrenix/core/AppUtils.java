/*
 * Static helpers for design-to-screen scaling, dotted-key string lookup, MD5 hex digests, AES
 * decryption and a network check. Most of them read App.instance, so that singleton and its
 * context must exist first. The digest and decrypt helpers catch every exception and return null
 * instead.
 */
package jp.co.welrenix.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

abstract public class AppUtils
{
	protected static AppUtils instance;
	
	/**
	 * The offset is removed first, then the value is multiplied before dividing to limit integer
	 * truncation: with offsetX 0, designWidth 720 and screenWidth 1080, 360 maps to 540.
	 */
	public static int scaleX(int x)
	{
		return (x - App.instance.offsetX) * App.instance.screenWidth / App.instance.designWidth;
	}
	
	public static int scaleY(int y)
	{
		return (y - App.instance.offsetY) * App.instance.screenHeight / App.instance.designHeight;
	}
	
	/**
	 * Dots become underscores for the resource name, so menu.start looks up menu_start; any
	 * failure returns the key unchanged.
	 */
	public static String getLocalizedString(String str)
	{
		try {
			int id = ResourceProvider.instance.getStringId(str.replace('.', '_'));
			return App.instance.context.getString(id);
		} catch (Exception e) {
			return str;
		}
	}
	
    /**
     * Each digest byte becomes two lowercase hex digits, zero-padded, so 0x0A becomes 0a and the
     * result is 32 characters.
     */
    public static String md5Hex(byte[] src, int len)
    {
        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(src, 0, len);
            byte[] digest = md.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < digest.length; i++)
            {
                if ((digest[i] & 0xff) < 0x10) {
                    hexString.append("0"+Integer.toHexString((0xFF & digest[i])));
                } else {
                    hexString.append(Integer.toHexString(0xFF & digest[i]));
                }
            }
            return hexString.toString();
        } catch (Exception e) {
            return null;
        }
    }
    
    public static String md5(String text)
    {
        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(text.getBytes());
            byte[] digest = md.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < digest.length; i++)
            {
                if ((digest[i] & 0xff) < 0x10) {
                    hexString.append("0"+Integer.toHexString((0xFF & digest[i])));
                } else {
                    hexString.append(Integer.toHexString(0xFF & digest[i]));
                }
            }
            return hexString.toString();
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * The first 16 key characters become the key bytes; a shorter key, bad Base64 or bad padding
     * yields null.
     */
    public static String decryptAes(String key, String data)
    {
    	try
    	{
	    	SecretKeySpec skeySpec = new SecretKeySpec(key.substring(0, 16).getBytes(), "AES");
			// Instantiate the cipher
			
			Cipher cipher = Cipher.getInstance("AES");
			
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			
			byte[] raw = Base64.decode(data, Base64.NO_WRAP);
			
			return new String(cipher.doFinal(raw));
    	}
    	catch (Exception e)
    	{
    		return null;
    	}
    }
    
    /**
     * Texture passes md5(passphrase), so the key is the first 16 hex characters of that digest, an
     * AES-128 key.
     */
    public static byte[] decryptBytes(String key, byte[] data)
    {
    	try
    	{
	    	SecretKeySpec skeySpec = new SecretKeySpec(key.substring(0, 16).getBytes(), "AES");
			// Instantiate the cipher
			
			Cipher cipher = Cipher.getInstance("AES");
			
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			
			return cipher.doFinal(data);
    	}
    	catch (Exception e)
    	{
    		return null;
    	}
    }
    
    public static AppUtils getInstance()
    {
    	return instance;
    }
    
    /**
     * Queues, rather than shows, an OK-only dialog owned by this object.
     */
    public void showMessage(String str)
    {
    	App.instance.dialogs.add(new MessageDialog(this, str));
    }
    
    /**
     * With no active network this returns false; otherwise it returns whether that network is
     * connected.
     */
    public static boolean isNetworkConnected()
    {
    	ConnectivityManager manager = (ConnectivityManager)App.instance.context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo networkinfo = manager.getActiveNetworkInfo();
    	if (networkinfo != null)
    	{
    		return networkinfo.isConnected();
    	}
    	
    	return false;
    }
}
