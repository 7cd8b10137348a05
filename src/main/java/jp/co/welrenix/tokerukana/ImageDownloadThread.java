/*
 * Background thread that downloads one image per key from the URL mapped to that key. Each image
 * is saved as key.jpg in the external cache directory, and keys whose file already exists are
 * skipped. A failure is printed and the loop moves on to the next key. After every key has been
 * tried, it queues ImageDownloadDoneRunner on the GL view so the game flow continues on the
 * rendering thread.
 */
package jp.co.welrenix.tokerukana;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

import jp.co.welrenix.core.App;

class ImageDownloadThread extends Thread {
	private final List keys;
	private final Map urlMap;

	ImageDownloadThread(List _keys, Map fileUrls) {
		super();
		keys = _keys;
		urlMap = fileUrls;
	}

	@Override
	public void run() {
		for (String key : (List<String>) keys) {
			URL url;
			File file = null;
			try {
				url = new URL((String) urlMap.get(key));
				final String filename = key + ".jpg";
				file = new File(App.getInstance().getActivity().getExternalCacheDir().getAbsolutePath(), filename);
				// only download images that are not cached yet
				if (!file.exists()) {
					URLConnection conn = url.openConnection();
					conn.connect();

					try (InputStream is = new BufferedInputStream(url.openStream());
							OutputStream os = new FileOutputStream(file)) {
						byte data[] = new byte[1024];

						int count;
						while ((count = is.read(data)) != -1) {
							os.write(data, 0, count);
						}

						os.flush();
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// A partly written file is not kept, so it is not taken as cached and is fetched again.
				file.delete();
			}

		}
		// Queued even when some downloads failed, so the game flow continues either way.
		MyActivity.glView.queueEvent(new ImageDownloadDoneRunner(this));
	}
}
