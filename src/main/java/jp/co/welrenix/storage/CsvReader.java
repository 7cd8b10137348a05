package jp.co.welrenix.storage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads comma-separated lines from a stream; fields are not quoted.
 */
public class CsvReader
{
	BufferedReader reader;
	String[] fields = new String[0];
	
	public boolean openStream(InputStream is)
	{
		try
		{
			reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}
	
	/**
	 * The next line, or null at the end.
	 */
	public String readLine()
	{
		try
		{
			return reader.readLine();
		}
		catch (IOException e)
		{
			return null;
		}
	}
	
	/**
	 * Splits the next line; at the end no fields remain.
	 */
	public void readFields()
	{
		String line = readLine();
		fields = line == null ? new String[0] : line.split(",", -1);
	}
	
	public int getIntField(int index)
	{
		return Integer.parseInt(fields[index].trim());
	}
	
	public void close()
	{
		try
		{
			reader.close();
		}
		catch (IOException e)
		{
		}
	}
}
