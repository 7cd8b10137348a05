/*
 * Maps resource names to ids by reading public fields of the id holder objects through reflection;
 * a name with no matching field, or any other failure, gives -1.
 */
package jp.co.welrenix.tokerukana;

import jp.co.welrenix.core.ResourceProvider;

/**
 * リソースクラス
 */
class ResourceIdLookup extends ResourceProvider {
	DrawableIds drawableIds = new DrawableIds();
	RawIds rawIds = new RawIds();
	StringIds stringIds = new StringIds();

	@Override
	public int getSoundId(String key) {
		int id = -1; // リソースID

		try {
			id = rawIds.getClass().getField(key).getInt(rawIds);
		} catch (Exception e) {
		}

		return id;
	}

	@Override
	public int getStringId(String key) {
		int id = -1; // リソースID
		
		try {
			id = stringIds.getClass().getField(key).getInt(stringIds);
		} catch (Exception e) {
		}
		
		return id;
	}
}
