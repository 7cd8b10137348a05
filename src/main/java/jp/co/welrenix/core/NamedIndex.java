package jp.co.welrenix.core;

/**
 * Pairs an image name with the flags it was loaded with, as a TextureSource.
 */
class NamedIndex extends TextureSource {
    String name;
    int flags;

    NamedIndex(String name, int flags) {
        this.name = name;
        this.flags = flags;
    }

}
