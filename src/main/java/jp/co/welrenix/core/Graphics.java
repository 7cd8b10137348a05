package jp.co.welrenix.core;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws in logical screen coordinates (origin top-left, y down) through QuadBatch. Colour (0–255,
 * multiplying the texture), alpha, flip and blend mode persist until changed; begin resets them.
 * Flip modes: 0 none, 1 mirror horizontally, 2 vertically, 3 both, 4 turn 90° counter-clockwise,
 * 5 clockwise; 4 and 5 swap a frame's natural width and height.
 */
public class Graphics {
    static Graphics instance = new Graphics();
    // Image corner (bit 0: right, bit 1: bottom) shown at the quad's TL, TR, BL, BR per flip mode
    static final int[][] CORNERS = {{0, 1, 2, 3}, {1, 0, 3, 2}, {2, 3, 0, 1}, {3, 2, 1, 0}, {1, 3, 0, 2}, {2, 0, 3, 1}};
    public QuadBatch batch = new QuadBatch();
    public int blendMode;
    int red = 255;
    int green = 255;
    int blue = 255;
    int alpha = 255;
    int flip;
    float[] vertices = new float[8];
    float[] texCoords = new float[8];

    public static Graphics getInstance() {
        return instance;
    }

    /**
     * Call after every surface creation: puts GL into the state QuadBatch mirrors and maps the
     * logical screen onto the letterboxed viewport.
     */
    public void init() {
        GL10 gl = App.instance.gl;
        this.batch.initBuffers();
        this.blendMode = 0;
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glClearColor(0, 0, 0, 1);
        gl.glViewport(App.instance.offsetX, App.instance.offsetY, App.instance.designWidth, App.instance.designHeight);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        gl.glOrthof(0, App.instance.screenWidth, App.instance.screenHeight, 0, -1, 1);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
    }

    /**
     * Clears the whole surface, letterbox included, and resets the draw state.
     */
    public void beginFrame() {
        App.instance.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        this.begin();
    }

    public void begin() {
        this.setColor(255, 255, 255, 255);
        this.flip = 0;
        this.setBlendMode(0);
    }

    public void end() {
        this.batch.finish();
    }

    public void endFrame() {
        this.batch.finish();
    }

    public void setColor(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public void setColor(int red, int green, int blue, int alpha) {
        this.setColor(red, green, blue);
        this.alpha = alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setFlip(int mode) {
        this.flip = mode;
    }

    /**
     * 0 normal, 1 additive, 2 adds the colour to the texture instead of multiplying.
     */
    public void setBlendMode(int mode) {
        this.blendMode = mode;
        this.batch.setBlendFunc(GL10.GL_SRC_ALPHA, mode == 1 ? GL10.GL_ONE : GL10.GL_ONE_MINUS_SRC_ALPHA);
        this.batch.setTexEnvMode(mode == 2 ? 1 : 0);
    }

    void addQuad(int texture, float x, float y, float w, float h, float u0, float v0, float u1, float v1) {
        this.vertices[0] = this.vertices[4] = x;
        this.vertices[2] = this.vertices[6] = x + w;
        this.vertices[1] = this.vertices[3] = y;
        this.vertices[5] = this.vertices[7] = y + h;
        for (int i = 0; i < 4; ++i) {
            int corner = CORNERS[this.flip][i];
            this.texCoords[i * 2] = (corner & 1) == 0 ? u0 : u1;
            this.texCoords[i * 2 + 1] = (corner & 2) == 0 ? v0 : v1;
        }
        this.batch.bindTexture(texture);
        this.batch.setColor(this.red, this.green, this.blue, this.alpha);
        this.batch.addQuad(this.vertices, 0, this.texCoords, 0);
    }

    /**
     * Whole texture at its own size. Anchor bit 1 centres it on x, bit 4 on y; 0 is top-left.
     */
    public void drawTexture(Texture t, float x, float y, int anchor) {
        float w = this.flip < 4 ? t.width : t.height;
        float h = this.flip < 4 ? t.height : t.width;
        this.drawImage(t, (anchor & 1) != 0 ? x - w / 2 : x, (anchor & 4) != 0 ? y - h / 2 : y, w, h);
    }

    public void drawImage(Texture t, float x, float y, float w, float h) {
        this.addQuad(t.glTexture, x, y, w, h, 0, 0, (float) t.width / t.paddedWidth, (float) t.height / t.paddedHeight);
    }

    /**
     * Atlas frame at its own size (charMetrics right × bottom), top-left at (x, y).
     */
    public void drawFrame(Texture t, float x, float y, int frame) {
        Rect r = t.charMetrics[frame];
        this.drawFrame(t, x, y, this.flip < 4 ? r.right : r.bottom, this.flip < 4 ? r.bottom : r.right, frame);
    }

    public void drawFrame(Texture t, float x, float y, float w, float h, int frame) {
        Rect r = t.charMetrics[frame];
        this.addQuad(t.glTexture, x, y, w, h, (float) r.left / t.paddedWidth, (float) r.top / t.paddedHeight,
                (float) (r.left + r.right) / t.paddedWidth, (float) (r.top + r.bottom) / t.paddedHeight);
    }

    /**
     * Untextured: texture 0 has no image, so GL draws the plain colour.
     */
    public void fillRect(float x, float y, float w, float h) {
        this.addQuad(0, x, y, w, h, 0, 0, 0, 0);
    }

    // Names the scenes and widgets call for the operations above
    public void setTint(int r, int g, int b) { this.setColor(r, g, b); }
    public void setRgb(int r, int g, int b) { this.setColor(r, g, b); }
    public void setTintColor(int r, int g, int b) { this.setColor(r, g, b); }
    public void setTint(int r, int g, int b, int a) { this.setColor(r, g, b, a); }
    public void setRgba(int r, int g, int b, int a) { this.setColor(r, g, b, a); }
    public void setColorRgba(int r, int g, int b, int a) { this.setColor(r, g, b, a); }
    public void setTintColor(int r, int g, int b, int a) { this.setColor(r, g, b, a); }
    public void setTextColor(int r, int g, int b, int a) { this.setColor(r, g, b, a); }
    public void setOpacity(int a) { this.setAlpha(a); }
    public void setImageAlpha(int a) { this.setAlpha(a); }
    public void setDrawMode(int mode) { this.setFlip(mode); }
    public void setTransform(int mode) { this.setFlip(mode); }
    public void drawAligned(Texture t, float x, float y, int anchor) { this.drawTexture(t, x, y, anchor); }
    public void drawImage(Texture t, float x, float y, int anchor) { this.drawTexture(t, x, y, anchor); }
    public void drawSprite(Texture t, float x, float y, int frame) { this.drawFrame(t, x, y, frame); }
    public void drawRegion(Texture t, float x, float y, float w, float h, int frame) { this.drawFrame(t, x, y, w, h, frame); }
    public void drawImage(Texture t, float x, float y, float w, float h, int frame) { this.drawFrame(t, x, y, w, h, frame); }
    public void drawStretched(Texture t, float x, float y, float w, float h, int frame) { this.drawFrame(t, x, y, w, h, frame); }
    public void drawTextureSized(Texture t, float x, float y, float w, float h, int frame) { this.drawFrame(t, x, y, w, h, frame); }
    public void drawSpriteScaled(Texture t, float x, float y, float w, float h, int frame) { this.drawFrame(t, x, y, w, h, frame); }
    public void drawTexture(Texture t, float x, float y, float w, float h, int frame) { this.drawFrame(t, x, y, w, h, frame); }
}
