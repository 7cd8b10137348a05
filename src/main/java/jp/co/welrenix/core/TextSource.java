package jp.co.welrenix.core;

/**
 * Text, font name and size of a text texture, so reload can render it again.
 */
class TextSource extends TextureSource {
    String text;
    String fontName;
    int size;

    TextSource(String text, String fontName, int size) {
        this.text = text;
        this.fontName = fontName;
        this.size = size;
    }

}
