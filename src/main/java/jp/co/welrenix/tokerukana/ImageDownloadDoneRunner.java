/*
 * Runs on the GL thread after image downloads end and calls the game flow's calculate(1).
 */
package jp.co.welrenix.tokerukana;

class ImageDownloadDoneRunner implements Runnable {
	ImageDownloadDoneRunner(ImageDownloadThread _downloader) {
		downloader = _downloader;
	}

	final ImageDownloadThread downloader;
	@Override
	public void run() {
		GameHub.getInstance().gameFlow.calculate(1);
	}
}
