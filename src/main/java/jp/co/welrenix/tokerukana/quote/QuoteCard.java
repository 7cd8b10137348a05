/*
 * Draws one card of a selectable list: a three-part stretched frame, a photo, a numbered name
 * label, a tappable marker bar and, when selected, a number, extra sprites and a type badge. The
 * constructor derives every layout offset from glyph sizes in the shared cardImage atlas and
 * builds the marker. The setters load the text and photo textures that draw reuses. Names and
 * setSelected must come before setNumber, because setNumber renders the label from the names and
 * takes its width limit from selected. release frees what the card created, but not cardImage.
 */
package jp.co.welrenix.tokerukana.quote;

import jp.co.welrenix.core.Graphics;
import jp.co.welrenix.core.StringUtils;
import jp.co.welrenix.core.Texture;
import jp.co.welrenix.tokerukana.GameHub;
import jp.co.welrenix.tokerukana.core.Localizer;
import jp.co.welrenix.tokerukana.board.SegmentedBar;

public class QuoteCard {
    public float offsetY = 0;
    float nameX, nameY, numberX, numberY, lastNameX, lastNameY, photoX, photoY, textX, selectedY,
            typeX, typeY, typeRight, typeTextY, width, height;
    String firstName = "", lastName = "";
    int number = -1;
    String answer = null;
    boolean selected = false;
    float offsetX = 0;
    boolean enabled = false;
    int frame = -1;

    QuoteType quoteType = QuoteType._nQuoteNone;
    Texture cardImage = null;
    Texture photo = null;
    Texture label = null;
    Texture numberText = null;
    SegmentedBar marker = null;



    public QuoteCard(Texture cardImage) {
        this.cardImage = cardImage;

        this.quoteType = QuoteType._nQuote1;
        this.firstName = "FNYANKO";
        this.lastName =  "LNYANKO";
        this.number = 1;
        this.photoX = 10.0f;
        this.photoY = 10.0f;
        // textX = 10 + 60 + 20 = 90: the photo inset, the 60 px photo, then a 20 px gap.
        this.textX = photoX + 60 + 20;

        this.selectedY = 70 - this.cardImage.getGlyphWidth(87);
        this.nameX = textX + this.cardImage.getGlyphHeight(87) + 20 + this.cardImage.getGlyphHeight(20) * 0.6f * 4 / 2;
        this.nameY = 70 - this.cardImage.getGlyphWidth(20) * 0.6f;
        this.numberX = textX;
        this.numberY = photoY;
        // The marker bar gets the frame size less glyph 83's measures: 458 minus its
        // getGlyphHeight, and 75 minus its getGlyphWidth.
        this.width = 458 - this.cardImage.getGlyphHeight(83);
        this.height = 75 - this.cardImage.getGlyphWidth(83);
        this.lastNameX = nameX + 10 + this.cardImage.getGlyphHeight(20) * 0.6f * 4 / 2;
        this.lastNameY = 70 - this.cardImage.getGlyphWidth(85);

        if (this.label == null) {
            this.label = new Texture();
        }

        if (this.numberText == null) {
            this.numberText = new Texture();
        }
        this.numberText.loadSystemFont("", 22);

        if (this.marker == null) {
            this.marker = new SegmentedBar(1, width, height);
        }

        this.marker.setBody(this.cardImage, 83);
        this.marker.setMarginX(30.0f);
        this.marker.setMarginY(30.0f);
        this.marker.setRepeat(this.cardImage, 83);
        this.marker.setFlashColor(0, 199, 229);
        this.marker.enable();
    }


    float getOffsetY() { return offsetY; }

    /**
     * Replaces offsetY but moves the marker by y from where it already is, so each call shifts the
     * marker again; ScrollList.add calls it once per card.
     */
    void setOffsetY(float y) {
        offsetY = y;
        marker.y += y;
    }

    void setOffsetX(float x) {
        offsetX = x;
        marker.x += x;
    }

    /**
     * Moves the card by y and re-anchors the marker absolutely at offsetY + height instead of
     * shifting it.
     */
    void shiftY(float y) {
        offsetY += y;
        marker.y = offsetY + height;
    }

    public void setFrame(int frame) { this.frame = frame; }
    public String getAnswer() { return answer; }
    public void setFirstName(String firstName) { this.firstName = firstName; }
    public void setLastName(String lastName) { this.lastName = lastName; }
    public void setNumber(int number) {
        this.number = number;

        // Label reads like "3. Ann Lee" and uses the names current at this call.
        String text = StringUtils.format("%d. %s %s", this.number, this.firstName, this.lastName);
        this.numberText.loadSystemFont(text, 22);

        int limit = text.length();
        // Width cap in pixels: 195 when selected, 380 otherwise.
        int size = selected ? 195 : 380;

        // shorten the label until it fits, appending an ellipsis
        while (this.numberText.getWidth() > size) {
            // The first pass keeps the whole text and only adds the ellipsis; each later pass
            // drops one more character, so "3. Ann Lee" becomes "3. Ann Lee..." and then "3. Ann
            // Le..." until the rendered width fits.
            text = text.substring(0, limit);
            this.numberText.loadSystemFont(text + "...", 22);
            --limit;
        }
    }

    public boolean setSelected(int selectedCount) {
        // Any positive count selects the card; zero or a negative count deselects it.
        selected = selectedCount > 0;
        return selected;
    }

    public void setAnswer(String answer) { this.answer = answer; }

    public void setType(int type) {
        // type indexes QuoteType by ordinal, so it must lie in 0 to 7 or the values() lookup
        // throws; the ordinal also picks the Localizer line used for the badge text.
        quoteType = QuoteType.values()[type];
        if (quoteType != QuoteType._nQuoteNone) {
            label.loadSystemFont(Localizer.getInstance().getLineText(quoteType.ordinal()), 18);
            typeX = 280;
            typeY = 5;
            typeRight = typeX + 40;
            // Centres the label vertically within glyph 86's getGlyphWidth measure, starting from
            // typeY 5.
            typeTextY = typeY + (this.cardImage.getGlyphWidth(86) - label.getHeight()) / 2.0f;
        }
    }

    public void setPhoto(String bundle) {
        if (this.photo == null) {
            this.photo = new Texture();
        }
        // Loads the asset named bundle plus ".jpg" and reuses one Texture across calls.
        this.photo.loadAsset(StringUtils.format("%s.jpg", bundle));
    }

    void draw(float drawX, float drawY) {
        Graphics g = Graphics.getInstance();

        // Width of each end cap of the frame.
        float photoWidth = cardImage.getGlyphHeight(16);

        // answer must be non-null here, because String.compareTo throws on null. A card whose
        // answer equals the saved facebookId string is tinted yellow and, further down, draws no
        // marker.
        if (GameHub.getInstance().saveState.facebookId.toString().compareTo(getAnswer()) == 0) {
            g.setTint(255, 231, 77, 255);
        } else if (selected) {
            g.setTint(164, 235, 255, 255);
        } else {
            g.setTint(255, 255, 255, 255);
        }
        g.drawSprite(cardImage, offsetX + drawX, offsetY + drawY, 100);
        // right edge is the left edge drawn mirrored
        g.setFlip(1);
        // The frame spans 727 - 259 = 468 px: with caps 20 wide, the mirrored cap starts at 448,
        // and sprite 101 stretches 428 px between the caps at height 80.
        g.drawSprite(cardImage, offsetX + drawX + (727 - 259) - photoWidth, offsetY + drawY, 100);
        g.setFlip(0);
        g.drawSpriteScaled(cardImage,
                offsetX + drawX + photoWidth,
                offsetY + drawY,
                (727 - 259) - photoWidth * 2,
                80,
                101);
        g.setTint(255, 255, 255, 255);
        g.drawImage(photo,
                offsetX + drawX + photoX,
                offsetY + drawY + photoY,
                60,
                60);

        g.setColor(64, 64, 64);
        g.drawTexture(numberText,
                offsetX + drawX + numberX,
                offsetY + drawY + numberY,
                0);

        if (GameHub.getInstance().saveState.facebookId.toString().compareTo(getAnswer()) != 0) {
            marker.draw(drawX, drawY);
        }

        if (selected) {
            g.drawSprite(cardImage, offsetX + drawX + textX, offsetY + drawY + selectedY, 87);
            g.setTint(64, 64, 64);
            // Draws frame at 0.6 scale through the board renderer, tinted dark grey.
            GameHub.getInstance().boardRenderer.drawNumber(g, offsetX + drawX + nameX, offsetY + drawY + nameY, frame, 0.6f, 1.0f);

            g.setTint(128, 128, 128);
            g.drawSprite(cardImage, offsetX + drawX + lastNameX, offsetY + drawY + lastNameY, 85);
            g.setTint(255, 255, 255);

            if (quoteType != QuoteType._nQuoteNone) {
                g.drawSprite(cardImage, offsetX + drawX + typeX, offsetY + drawY + typeY, 86);
                g.setColor(64, 64, 64);
                // Centres the label horizontally, using glyph 86's getGlyphHeight as the badge
                // width.
                g.drawTexture(label,
                        offsetX + drawX + typeX + (cardImage.getGlyphHeight(86) - label.getWidth()) / 2.0f,
                        offsetY + drawY + typeTextY,
                        0);
            }
        }
    }

    /**
     * Frees the textures and nulls the fields. After this, draw() and isMarkerTapped() would throw.
     */
    void release() {
        // cardImage is left alone: it comes from the constructor's caller and is not deleted here.
        if (label != null && label.isLoaded()) {
            label.deleteTexture();
        }
        label = null;

        if (marker != null) {
            marker.release();
        }
        marker = null;

        if (photo != null && photo.isLoaded()) {
            photo.deleteTexture();
        }
        photo = null;

        if (numberText != null && numberText.isLoaded()) {
            numberText.deleteTexture();
        }
        numberText = null;
    }

    /**
     * Delegates to the marker bar's tryRelease; ScrollList calls this only for cards inside the
     * visible band.
     */
    boolean isMarkerTapped() {
        return marker.tryRelease();
    }
}
