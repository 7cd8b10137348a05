/*
 * Holds app-wide settings as public, mutable fields, shared through one static instance that
 * setInstance stores and getInstance returns.
 */
package jp.co.welrenix.core;

public abstract class GameConfig {
    static GameConfig instance;
    public String languageCode = "";
    public String appName;
    public String adUnitId = "";
    public int frameRate;
    public int screenScale = 1;
    public boolean debugEnabled;
    public boolean landscapeScreen;
    public boolean sensorEnabled;
    public boolean touchEnabled;
    public boolean vibrateEnabled;
    public boolean landscape;
    public int orientation = 0;
    public boolean fullscreenEnabled;
    public boolean useAssetFiles;
    public boolean assetFilesReady;
    public int speed = 1;

    /**
     * Returns null until setInstance has run, and Logger.log and SoundManager read fields from it
     * directly, so setInstance must come first.
     */
    public static GameConfig getInstance() {
        return instance;
    }

    public static void setInstance(GameConfig config) {
        GameConfig.instance = config;
    }
}
