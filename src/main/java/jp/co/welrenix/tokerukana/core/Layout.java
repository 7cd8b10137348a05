/*
 * Singleton holding screen layout sizes: an 8-cell grid with 68-unit cells, centred horizontally,
 * and a row height that is fixed or derived from the screen height.
 */
package jp.co.welrenix.tokerukana.core;

import jp.co.welrenix.tokerukana.AppConfig;

public final class Layout {
	public static final int SMALL_GAP = AppConfig.getInstance().frameRate / 6;
	public static final int LARGE_GAP = AppConfig.getInstance().frameRate / 5;
	public float cellSize;
	public float gridWidth;
	public float rowHeight;
	public float offsetX;
	private static final Layout INSTANCE = new Layout();
	Layout() {}
	public static Layout getInstance() { return INSTANCE; }
	public void layout(final float w, final float h, final boolean squeeze) {
		cellSize = 68;
		gridWidth = cellSize * 8;
		// For w = 640, gridWidth 544 gives offsetX 48.
		offsetX = (w - gridWidth) / 2;
		// With squeeze and h = 1000: 1000/6/2 = 83.33, floored to 83, doubled to 166.
		if (squeeze) {
			// row height rounded down to an even number
			rowHeight = h / 6 / 2;
			rowHeight = (float) Math.floor((double) rowHeight);
			rowHeight*=2;
		} else {
			rowHeight = 140;
		}
	}
}
