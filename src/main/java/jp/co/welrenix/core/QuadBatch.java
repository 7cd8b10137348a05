package jp.co.welrenix.core;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Batches up to 128 textured, colored quads and draws them with one glDrawElements call. Each
 * state setter flushes first, so queued quads keep the state they were added under.
 */
public class QuadBatch {
    FloatBuffer vertexBuffer;
    FloatBuffer texCoordBuffer;
    FloatBuffer colorBuffer;
    ShortBuffer indexBuffer;
    int quadCount;
    int boundTexture;
    int texEnvMode;
    int scratch;
    int srcBlend;
    int dstBlend;
    int red;
    int green;
    int blue;
    int alpha;

    /**
     * These fields mirror GL state. Setters skip the GL call when the value already matches, so
     * the fields must agree with the real context.
     */
    QuadBatch() {
        this.quadCount = 0;
        this.boundTexture = -1;
        this.texEnvMode = 0;
        this.scratch = 0;
        this.srcBlend = GL10.GL_ONE;
        this.dstBlend = GL10.GL_ONE_MINUS_SRC_ALPHA;
        this.red = 255;
        this.green = 255;
        this.blue = 255;
        this.alpha = 255;
    }

    void initBuffers() {
        this.quadCount = 0;
        this.boundTexture = 0;
        this.texEnvMode = 0;
        this.scratch = 0;
        this.srcBlend = GL10.GL_SRC_ALPHA;
        this.dstBlend = GL10.GL_ONE_MINUS_SRC_ALPHA;
        this.red = 255;
        this.green = 255;
        this.blue = 255;
        this.alpha = 255;
        // Buffers are sized for 128 quads. 4096 bytes is 1024 floats, which is 8 per quad (four
        // x,y pairs). Colors take 8192 bytes, 16 floats per quad, and indices take 1536 bytes,
        // which is 768 shorts, 6 per quad.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(4096);
        byteBuffer.order(ByteOrder.nativeOrder());
        this.vertexBuffer = byteBuffer.asFloatBuffer();
        byteBuffer = ByteBuffer.allocateDirect(4096);
        byteBuffer.order(ByteOrder.nativeOrder());
        this.texCoordBuffer = byteBuffer.asFloatBuffer();
        byteBuffer = ByteBuffer.allocateDirect(8192);
        byteBuffer.order(ByteOrder.nativeOrder());
        this.colorBuffer = byteBuffer.asFloatBuffer();
        byteBuffer = ByteBuffer.allocateDirect(1536);
        byteBuffer.order(ByteOrder.nativeOrder());
        this.indexBuffer = byteBuffer.asShortBuffer();
        int index = 0;
        int firstVertex = 0;
        // Two triangles per quad: (0, 2, 3) and (3, 1, 0)
        while (index < 768) {
            this.indexBuffer.put(index, (short) firstVertex);
            this.indexBuffer.put(index + 1, (short) (firstVertex + 2));
            this.indexBuffer.put(index + 2, (short) (firstVertex + 3));
            this.indexBuffer.put(index + 3, (short) (firstVertex + 3));
            this.indexBuffer.put(index + 4, (short) (firstVertex + 1));
            this.indexBuffer.put(index + 5, (short) firstVertex);
            index += 6;
            // The largest index written is 127*4+3 = 511, well inside short range.
            firstVertex += 4;
        }
    }

    void setTexEnvMode(int mode) {
        // Flush before changing mode so queued quads draw with the previous setting.
        if (this.texEnvMode != mode) {
            this.flush();
            if (mode == 1) {
                App.instance.gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_ADD);
            } else {
                App.instance.gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
            }
        }
        this.texEnvMode = mode;
    }

    void setBlendFunc(int src, int dst) {
        if (this.srcBlend != src || this.dstBlend != dst) {
            this.flush();
            App.instance.gl.glBlendFunc(src, dst);
        }
        this.srcBlend = src;
        this.dstBlend = dst;
    }

    /**
     * Affects only quads added afterward. Color is stored per vertex, so no flush is needed.
     */
    void setColor(int red, int green, int blue, int alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
    }

    void addQuad(float[] vertices, int vertexOffset, float[] texCoords, int texCoordOffset) {
        int index;
        // A full batch of 128 quads is drawn before writing, so the slot never runs past the
        // buffers.
        if (this.quadCount >= 128) {
            this.flush();
        }

        for (index = 0; index < 8; ++index) {
            this.vertexBuffer.put(this.quadCount * 8 + index, vertices[index]);
            this.texCoordBuffer.put(this.quadCount * 8 + index, texCoords[index]);
        }

        for (index = 0; index < 4; ++index) {
            // Channels go from 0–255 to 0.0–1.0; e.g. 128 becomes about 0.502.
            this.colorBuffer.put(this.quadCount * 4 * 4 + index * 4, this.red / 255.0F);
            this.colorBuffer.put(this.quadCount * 4 * 4 + index * 4 + 1, this.green / 255.0F);
            this.colorBuffer.put(this.quadCount * 4 * 4 + index * 4 + 2, this.blue / 255.0F);
            this.colorBuffer.put(this.quadCount * 4 * 4 + index * 4 + 3, this.alpha / 255.0F);
        }

        ++this.quadCount;
    }

    void flush() {
        // An empty batch issues no GL calls.
        if (this.quadCount != 0) {
            App.instance.gl.glEnable(GL10.GL_TEXTURE_2D);
            App.instance.gl.glVertexPointer(2, GL10.GL_FLOAT, 0, this.vertexBuffer);
            App.instance.gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, this.texCoordBuffer);
            App.instance.gl.glColorPointer(4, GL10.GL_FLOAT, 0, this.colorBuffer);
            App.instance.gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            App.instance.gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
            // Six indices per quad; e.g. 3 quads draw 18 unsigned shorts as triangles.
            App.instance.gl.glDrawElements(GL10.GL_TRIANGLES, this.quadCount * 6, GL10.GL_UNSIGNED_SHORT, this.indexBuffer);
            App.instance.gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            App.instance.gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
            App.instance.gl.glDisable(GL10.GL_TEXTURE_2D);
            ((Buffer) this.vertexBuffer).position(0);
            ((Buffer) this.colorBuffer).position(0);
            ((Buffer) this.texCoordBuffer).position(0);
            // Resetting the count makes the next addQuad write from slot 0 again.
            this.quadCount = 0;
        }

    }

    void bindTexture(int texture) {
        // Flush before rebinding so queued quads use the texture they were added with.
        if (this.boundTexture != texture) {
            this.flush();
            App.instance.gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
        }

        this.boundTexture = texture;
    }

    /**
     * Call at frame end to draw anything still queued.
     */
    public void finish() {
        this.flush();
    }
}
