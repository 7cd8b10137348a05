/*
 * Plays numbered sounds whose per-index flags choose the route. Bit 1 goes through a single
 * MediaPlayer, bit 2 goes through a SoundPool, and bit 4 makes either one loop. Files are read as
 * "sndNNN.ogg" assets when GameConfig's useAssetFiles and assetFilesReady are both set, and
 * otherwise as resource ids from ResourceProvider. Setup runs in this order: create, setSounds,
 * createSoundPool, then loadSound for each clip before play. Looping sounds are recorded in
 * playing so that resume can restart them after stopAll or a pause.
 */
package jp.co.welrenix.core;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.SoundPool;

public class SoundManager {
    static SoundManager instance;
    MediaPlayer musicPlayer;
    SoundPool soundPool;
    int soundCount;
    int[] flags;
    int[] soundIds;
    int[] resIds;
    int[] streamIds;
    /**
     * Set only for sounds with bit 4, cleared by stop, and read by resume.
     */
    boolean[] playing;
    boolean[] loaded;
    boolean muted;
    boolean effectsPaused;
    /**
     * Holds each clip's volume from its last play, where 100 is full. It is multiplied by
     * soundMasterVolume and divided by 10000.
     */
    int sourceVolumes[];
    int soundMasterVolume = 100;
    int musicMasterVolume = 100;

    /**
     * Volume of the current MediaPlayer track, on the same scale where 100 is full.
     */
    int defaultVolume = 100;

    SoundManager() {
    }

    public static void create() {
        SoundManager.instance = new SoundManager();
    }

    public static SoundManager getInstance() {
        return SoundManager.instance;
    }

    public void loadSound(int index) {
        try {
            // Only bit-2 sounds load, and only once each. A null descriptor returns without
            // setting loaded, so a later call tries again; index 7 opens "snd007.ogg".
            if ((this.flags[index] & 2) != 0 && !this.loaded[index]) {
                if (GameConfig.getInstance().useAssetFiles && GameConfig.getInstance().assetFilesReady) {
                    AssetFileDescriptor descriptor = ResourceProvider.getInstance().openAsset(StringUtils.format("snd%03d.ogg", index));
                    if (descriptor == null) {
                        return;
                    }

                    this.soundIds[index] = this.soundPool.load(descriptor.getFileDescriptor(),
                            descriptor.getStartOffset(), descriptor.getLength(), 1);
                    descriptor.close();
                } else {
                    this.soundIds[index] = this.soundPool.load(App.instance.context, this.resIds[index], 1);
                }

                // If load threw, the catch skips this line and loaded stays false.
                this.loaded[index] = true;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * keepVolume true keeps the stored volume, as resume does; otherwise a null volume means
     * 100. Any exception is swallowed, leaving the sound silent.
     */
    void playSound(int index, Volume volume, boolean keepVolume) {
        try {
            if ((this.flags[index] & 1) != 0 && !this.muted) {
                // Only one MediaPlayer exists, so the previous track is stopped and released
                // first. stop(-1) also clears every bit-1 playing flag, and the looping check at
                // the end re-sets this one's.
                this.stop(-1);
                if (!keepVolume) {
                    if (volume == null) {
                        this.defaultVolume = 100;
                    } else {
                        this.defaultVolume = volume.getValue();
                    }
                }

                if (GameConfig.getInstance().useAssetFiles && GameConfig.getInstance().assetFilesReady) {
                    AssetFileDescriptor descriptor = ResourceProvider.getInstance().openAsset(StringUtils.format("snd%03d.ogg", index));
                    if (descriptor == null) {
                        return;
                    }

                    this.musicPlayer = new MediaPlayer();
                    this.musicPlayer.setDataSource(descriptor.getFileDescriptor(),
                            descriptor.getStartOffset(), descriptor.getLength());
                    descriptor.close();
                    this.musicPlayer.prepare();
                } else {
                    this.musicPlayer = MediaPlayer.create(App.instance.context, this.resIds[index]);
                }

                MediaPlayer player = this.musicPlayer;
                boolean looping = (this.flags[index] & 4) != 0;
                player.setLooping(looping);
                // The volume is master × track / 10000, so 100 and 100 give 1.0, and 80 and 50
                // give 0.4.
                this.musicPlayer.setVolume(
                        this.musicMasterVolume * this.defaultVolume / 10000.0F,
                        this.musicMasterVolume * this.defaultVolume / 10000.0F);
                // While the app is inactive the track is prepared but not started. A looping track
                // is still marked playing below, so resume can start it later.
                if (AppState.getInstance().isActive()) {
                    this.musicPlayer.start();
                }
            } else if ((this.flags[index] & 2) != 0 && !this.effectsPaused) {
                // An unloaded clip returns here, before the looping flag below is set.
                if (!this.loaded[index]) {
                    return;
                }

                // Stopping this index's earlier stream keeps at most one stream per sound.
                if (this.streamIds[index] != 0) {
                    this.soundPool.stop(this.streamIds[index]);
                }

                if (!keepVolume) {
                    if (volume == null) {
                        this.sourceVolumes[index] = 100;
                    } else {
                        this.sourceVolumes[index] = volume.getValue();
                    }
                }

                if (AppState.getInstance().isActive()) {
                    int soundId = this.soundIds[index];
                    float leftVolume = this.soundMasterVolume * this.sourceVolumes[index] / 10000.0F;
                    float rightVolume = this.soundMasterVolume * this.sourceVolumes[index] / 10000.0F;
                    // A loop value of -1 repeats forever and 0 plays once. The returned stream id
                    // is kept so that stop and pause can end the stream.
                    int loop = (this.flags[index] & 4) == 0 ? 0 : -1;
                    this.streamIds[index] = this.soundPool.play(soundId, leftVolume, rightVolume, 1, loop, 1f);
                }
            }

            // This also runs when muted or effectsPaused sends control past both branches, so a
            // looping sound is still marked for resume.
            if ((this.flags[index] & 4) != 0) {
                this.playing[index] = true;
            }
        } catch (Exception ignored) {
        }
    }

    public void setEffectsPaused(boolean paused) {
        this.effectsPaused = paused;
        // Pausing stops live clip streams but keeps their ids and playing flags. Unpausing
        // restarts nothing by itself.
        if (paused) {
            for (int index = 0; index < this.soundCount; ++index) {
                if ((this.flags[index] & 2) != 0 && this.loaded[index]
                        && this.streamIds[index] != 0) {
                    this.soundPool.stop(this.streamIds[index]);
                }
            }
        }
    }

    /**
     * The flags array is stored by reference. The count sizes every per-sound array and, through
     * createSoundPool, the pool's stream limit.
     */
    public void setSounds(int[] flags, int count) {
        this.soundCount = count;
        this.flags = flags;
        this.soundIds = new int[count];
        this.streamIds = new int[count];
        this.playing = new boolean[count];
        this.loaded = new boolean[count];
        this.sourceVolumes = new int[count];
        // Resource ids are looked up only outside asset mode; index 12 asks for "snd012".
        if (!GameConfig.getInstance().useAssetFiles
                || !GameConfig.getInstance().assetFilesReady) {
            this.resIds = new int[count];
            int index;
            for (index = 0; index < count; ++index) {
                this.resIds[index] = ResourceProvider.instance
                        .getSoundId(StringUtils.format("snd%03d", index));
            }
        }

        for (int index = 0; index < count; ++index) {
            this.sourceVolumes[index] = 100;
        }
    }

    public void unloadSound(int index) {
        // loaded and the stream id are cleared even when nothing was unloaded.
        if ((this.flags[index] & 2) != 0 && this.loaded[index] && this.soundPool != null) {
            this.soundPool.unload(this.soundIds[index]);
        }

        this.loaded[index] = false;
        this.streamIds[index] = 0;
    }

    public void createSoundPool() {
        // Uses soundCount as the limit on simultaneous streams, so setSounds must run first.
        this.soundPool = new SoundPool(this.soundCount, 3, 0);
    }

    public void play(int index) {
        this.playSound(index, null, false);
    }

    /**
     * Afterwards both are null, and createSoundPool must run again before clips can load or play.
     */
    public void release() {
        if (this.musicPlayer != null) {
            this.musicPlayer.release();
            this.musicPlayer = null;
        }

        if (this.soundPool != null) {
            this.soundPool.release();
            this.soundPool = null;
        }
    }

    // -1 stops music, -2 stops all effects, -4 stops both; a non-negative value stops that sound
    public void stop(int index) {
        // A non-negative bit-1 index stops whichever track is current, not only its own. Negative
        // values other than -1, -2 and -4 do nothing.
        if (index == -1 || index == -4 || (index >= 0 && (this.flags[index] & 1) != 0)) {
            if (this.musicPlayer != null) {
                this.musicPlayer.stop();
                this.musicPlayer.release();
                this.musicPlayer = null;
            }

            for (int soundIndex = 0; soundIndex < this.soundCount; ++soundIndex) {
                if ((this.flags[soundIndex] & 1) != 0) {
                    this.playing[soundIndex] = false;
                }
            }
        }

        if (index == -2 || index == -4) {
            for (int soundIndex = 0; soundIndex < this.soundCount; ++soundIndex) {
                // Only clips with a live stream id are stopped and lose their playing flag.
                if ((this.flags[soundIndex] & 2) != 0 && this.loaded[soundIndex] && this.streamIds[soundIndex] != 0) {
                    this.soundPool.stop(this.streamIds[soundIndex]);
                    this.playing[soundIndex] = false;
                }
            }
        } else if (index >= 0 && (this.flags[index] & 2) != 0 && this.loaded[index]
                && this.streamIds[index] != 0) {
            this.soundPool.stop(this.streamIds[index]);
            this.playing[index] = false;
        }
    }

    /**
     * Unlike stop, this keeps the MediaPlayer object and every playing flag, so resume can replay
     * the same sounds.
     */
    public void stopAll() {
        if (this.musicPlayer != null) {
            this.musicPlayer.stop();
        }

        for (int index = 0; index < this.soundCount; ++index) {
            if ((this.flags[index] & 2) != 0 && this.loaded[index] && this.streamIds[index] != 0) {
                this.soundPool.stop(this.streamIds[index]);
            }
        }
    }

    /**
     * Replays with keepVolume true, keeping each sound's last volume.
     */
    public void resume() {
        // Music restarts from the beginning, because playSound builds a new MediaPlayer after
        // stop(-1) releases this one.
        for (int index = 0; index < this.soundCount; ++index) {
            if (this.playing[index]) {
                this.playSound(index, null, true);
            }
        }
    }

    public boolean isEffectsPaused() {
        return this.effectsPaused;
    }
}
