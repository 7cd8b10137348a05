/*
 * Package-private TextureSource subtype that pairs a name with an integer index.
 */
package jp.co.welrenix.core;

class NamedIndex extends TextureSource {
    String name;
    int index;

    NamedIndex(String name, int index) {
        this.name = name;
        this.index = index;
    }

}
