package jp.co.welrenix.storage;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.co.welrenix.core.App;
import jp.co.welrenix.core.AppUtils;

/**
 * A file in app-private storage: the payload (big-endian ints and floats, booleans as one byte,
 * strings as an int byte length, -1 for null, then UTF-8), followed by 32 hex characters of
 * MD5(key + payload). Reads start at the beginning of the payload; a failed read gives 0, false
 * or null.
 */
public class SaveData
{
	static final String DEFAULT_KEY = "jp.co.welrenix.storage.SaveData";
	
	byte[] key;
	byte[] data;
	DataInputStream in;
	ByteArrayOutputStream buffer;
	DataOutputStream out;
	FileOutputStream file;
	
	public boolean load(String name)
	{
		try
		{
			InputStream is = App.getInstance().getContext().openFileInput(name);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = is.read(buf)) != -1)
				bos.write(buf, 0, n);
			is.close();
			data = bos.toByteArray();
			in = new DataInputStream(new ByteArrayInputStream(data, 0, Math.max(0, data.length - 32)));
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}
	
	public boolean startWriting(String name)
	{
		try
		{
			file = App.getInstance().getContext().openFileOutput(name, Context.MODE_PRIVATE);
		}
		catch (IOException e)
		{
			return false;
		}
		buffer = new ByteArrayOutputStream();
		out = new DataOutputStream(buffer);
		return true;
	}
	
	/**
	 * Selects the default key for the checksum; the read position is left as it is.
	 */
	public void beginDefaultChecksum()
	{
		key = DEFAULT_KEY.getBytes();
	}
	
	private String checksum(byte[] payload, int length)
	{
		byte[] all = new byte[key.length + length];
		System.arraycopy(key, 0, all, 0, key.length);
		System.arraycopy(payload, 0, all, key.length, length);
		return AppUtils.md5Hex(all, all.length);
	}
	
	public boolean verifyChecksum()
	{
		if (data.length < 32)
			return false;
		return checksum(data, data.length - 32).equals(new String(data, data.length - 32, 32));
	}
	
	/**
	 * Writing: stores the payload and its checksum. Reading: drops the loaded data.
	 */
	public void finish()
	{
		try
		{
			if (file != null)
			{
				byte[] payload = buffer.toByteArray();
				file.write(payload);
				file.write(checksum(payload, payload.length).getBytes());
				file.close();
				file = null;
			}
		}
		catch (IOException e)
		{
		}
		data = null;
		in = null;
	}
	
	public int readInt()
	{
		try
		{
			return in.readInt();
		}
		catch (IOException e)
		{
			return 0;
		}
	}
	
	public float readFloat()
	{
		try
		{
			return in.readFloat();
		}
		catch (IOException e)
		{
			return 0;
		}
	}
	
	public boolean readBoolean()
	{
		try
		{
			return in.readBoolean();
		}
		catch (IOException e)
		{
			return false;
		}
	}
	
	public String readString()
	{
		try
		{
			int length = in.readInt();
			if (length < 0)
				return null;
			byte[] bytes = new byte[length];
			in.readFully(bytes);
			return new String(bytes, "UTF-8");
		}
		catch (IOException e)
		{
			return null;
		}
	}
	
	/**
	 * The rest of the payload as a byte[], or null when nothing is left.
	 */
	public Object readAll()
	{
		try
		{
			int length = in.available();
			if (length == 0)
				return null;
			byte[] bytes = new byte[length];
			in.readFully(bytes);
			return bytes;
		}
		catch (IOException e)
		{
			return null;
		}
	}
	
	public void writeInt(int value)
	{
		try
		{
			out.writeInt(value);
		}
		catch (IOException e)
		{
		}
	}
	
	public void writeFloat(float value)
	{
		try
		{
			out.writeFloat(value);
		}
		catch (IOException e)
		{
		}
	}
	
	public void writeBoolean(boolean value)
	{
		try
		{
			out.writeBoolean(value);
		}
		catch (IOException e)
		{
		}
	}
	
	public void writeString(String value)
	{
		try
		{
			if (value == null)
			{
				out.writeInt(-1);
				return;
			}
			byte[] bytes = value.getBytes("UTF-8");
			out.writeInt(bytes.length);
			out.write(bytes);
		}
		catch (IOException e)
		{
		}
	}
}
