package jp.co.welrenix.core;

/**
 * The running game's foreground flag. SoundManager starts nothing while it is false.
 */
public class AppState {
    static AppState instance;
    boolean active;

    public AppState() {
        AppState.instance = this;
    }

    public static AppState getInstance() {
        return AppState.instance;
    }

    public boolean isActive() {
        return this.active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
