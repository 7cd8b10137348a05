/*
 * Abstract lookup from names to string and sound resource ids, shared through one static instance.
 * openAsset returns null unless overridden, and SoundManager treats null as nothing to load or
 * play.
 */
package jp.co.welrenix.core;

import android.content.res.AssetFileDescriptor;

public abstract class ResourceProvider {
    static ResourceProvider instance;

    public static ResourceProvider getInstance() {
        return instance;
    }

    public static void setInstance(ResourceProvider provider) {
        ResourceProvider.instance = provider;
    }

    public abstract int getStringId(String name);

    public abstract int getSoundId(String name);

    public AssetFileDescriptor openAsset(String assetName) {
        return null;
    }
}
