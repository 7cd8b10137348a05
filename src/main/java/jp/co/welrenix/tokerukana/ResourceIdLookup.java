package jp.co.welrenix.tokerukana;

import jp.co.welrenix.core.ResourceProvider;

/**
 * リソースクラス
 */
class ResourceIdLookup extends ResourceProvider {
	DrawableIds layoutRefs = new DrawableIds();
	RawIds viewIds = new RawIds();
	StringIds stringIds = new StringIds();

	@Override
	public int getSoundId(String key) {
		int id = -1; // リソースID

		try {
			id = viewIds.getClass().getField(key).getInt(viewIds);
		} catch (Exception e) {
		}

		return id;
	}

	@Override
	public int getAssetId(String key) {
		int id = -1; // リソースID
		
		try {
			id = stringIds.getClass().getField(key).getInt(stringIds);
		} catch (Exception e) {
		}
		
		return id;
	}
}
