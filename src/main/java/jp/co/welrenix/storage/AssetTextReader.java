package jp.co.welrenix.storage;

import android.content.res.AssetFileDescriptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.co.welrenix.core.App;
import jp.co.welrenix.core.GameConfig;
import jp.co.welrenix.core.ResourceProvider;

/**
 * A UTF-8 CSV text file, looked up like Texture looks up images: assets first, then the
 * provider's asset files or the external cache directory.
 */
public class AssetTextReader extends CsvReader
{
	public boolean open(String asset)
	{
		try
		{
			InputStream is;
			try
			{
				is = App.getInstance().getContext().getAssets().open(asset);
			}
			catch (IOException e)
			{
				if (GameConfig.getInstance().useAssetFiles)
				{
					AssetFileDescriptor afd = ResourceProvider.getInstance().openAsset(asset);
					if (afd == null)
						return false;
					is = afd.createInputStream();
				}
				else
				{
					is = new FileInputStream(App.getInstance().getContext().getExternalCacheDir().getAbsolutePath() + File.separator + asset);
				}
			}
			return openStream(is);
		}
		catch (Exception e)
		{
			return false;
		}
	}
	
	public void readRow()
	{
		readFields();
	}
	
	public String getField(int index)
	{
		return fields[index];
	}
}
