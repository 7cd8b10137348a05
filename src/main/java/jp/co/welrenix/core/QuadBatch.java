/*
 * Collects tinted, textured quads into native-order direct buffers and draws each batch with one
 * indexed triangle call through App.instance.gl. The texture, blend and texture-environment
 * setters compare their argument with a cached value and flush queued quads before changing GL
 * state. That way each batch is drawn with the state it was built under. initBuffers must run
 * before addQuad, and finish draws the last partial batch.
 */
package jp.co.welrenix.core;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class QuadBatch {
    FloatBuffer vertexBuffer;
    FloatBuffer texCoordBuffer;
    FloatBuffer colorBuffer;
    ShortBuffer indexBuffer;
    /**
     * Counts queued quads, not vertices. Each quad takes 8 position floats, 8 texcoord floats, 16
     * color floats and 6 indices, and 128 quads fill a batch.
     */
    int vertexCount;
    int boundTexture;
    int texEnvMode;
    int scratch;
    int srcBlend;
    int dstBlend;
    /**
     * Tint channels are on a 0 to 255 scale and are divided by 255 when copied into the color
     * buffer.
     */
    int red;
    int green;
    int blue;
    int alpha;

    QuadBatch() {
        this.vertexCount = 0;
        this.boundTexture = -1;
        this.texEnvMode = 0;
        this.scratch = 0;
        this.srcBlend = 1;
        this.dstBlend = 771;
        this.red = 255;
        this.green = 255;
        this.blue = 255;
        this.alpha = 255;
    }

    /**
     * Resets the cached values without issuing any GL call, so later setters compare against these
     * values.
     */
    void initBuffers() {
        this.vertexCount = 0;
        this.boundTexture = 0;
        this.texEnvMode = 0;
        this.scratch = 0;
        this.srcBlend = 770;
        this.dstBlend = 771;
        this.red = 255;
        this.green = 255;
        this.blue = 255;
        this.alpha = 255;
        // Sizes hold 128 quads: 4096 bytes is 1024 floats (128 × 8), 8192 bytes is 2048 floats
        // (128 × 16), and 1536 bytes is 768 shorts (128 × 6).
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
        int value = 0;
        // Two triangles per quad: (0, 2, 3) and (3, 1, 0)
        while (index < 768) {
            this.indexBuffer.put(index, (short) value);
            this.indexBuffer.put(index + 1, (short) (value + 2));
            this.indexBuffer.put(index + 2, (short) (value + 3));
            this.indexBuffer.put(index + 3, (short) (value + 3));
            this.indexBuffer.put(index + 4, (short) (value + 1));
            this.indexBuffer.put(index + 5, (short) value);
            index += 6;
            value += 4;
        }
    }

    void setTexEnvMode(int mode) {
        // Flushing first draws queued quads under the old mode. Mode 1 selects one environment
        // value, and every other mode selects the other.
        if (this.texEnvMode != mode) {
            this.flush();
            if (mode == 1) {
                App.instance.gl.glTexEnvx(8960, 8704, 260);
            } else {
                App.instance.gl.glTexEnvx(8960, 8704, 8448);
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
     * No flush is needed, because addQuad copies the current color into each vertex when a quad is
     * queued.
     */
    void setColor(int red, int green, int blue, int alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
    }

    void addQuad(float[] vertices, int vertexOffset, float[] texCoords, int texCoordOffset) {
        int index;
        // A full batch is drawn first, so writes never pass the 128-quad capacity.
        if (this.vertexCount >= 128) {
            this.flush();
        }

        // Copies eight floats (four x,y pairs) from the start of each array. The third quad
        // (vertexCount 2) fills floats 16 to 23.
        for (index = 0; index < 8; ++index) {
            this.vertexBuffer.put(this.vertexCount * 8 + index, vertices[index]);
            this.texCoordBuffer.put(this.vertexCount * 8 + index, texCoords[index]);
        }

        // All four vertices get the same color. The third quad starts at color float 32, and an
        // alpha of 128 is stored as about 0.502.
        for (index = 0; index < 4; ++index) {
            this.colorBuffer.put(this.vertexCount * 4 * 4 + index * 4, this.red / 255.0F);
            this.colorBuffer.put(this.vertexCount * 4 * 4 + index * 4 + 1, this.green / 255.0F);
            this.colorBuffer.put(this.vertexCount * 4 * 4 + index * 4 + 2, this.blue / 255.0F);
            this.colorBuffer.put(this.vertexCount * 4 * 4 + index * 4 + 3, this.alpha / 255.0F);
        }

        ++this.vertexCount;
    }

    void flush() {
        if (this.vertexCount != 0) {
            App.instance.gl.glEnable(3553);
            App.instance.gl.glVertexPointer(2, 5126, 0, this.vertexBuffer);
            App.instance.gl.glTexCoordPointer(2, 5126, 0, this.texCoordBuffer);
            App.instance.gl.glColorPointer(4, 5126, 0, this.colorBuffer);
            App.instance.gl.glEnableClientState(32888);
            App.instance.gl.glEnableClientState(32886);
            // Each quad contributes six indices, so 3 queued quads draw 18 indices, which is 6
            // triangles.
            App.instance.gl.glDrawElements(4, this.vertexCount * 6, 5123, this.indexBuffer);
            App.instance.gl.glDisableClientState(32888);
            App.instance.gl.glDisableClientState(32886);
            App.instance.gl.glDisable(3553);
            ((Buffer) this.vertexBuffer).position(0);
            ((Buffer) this.colorBuffer).position(0);
            ((Buffer) this.texCoordBuffer).position(0);
            // With positions reset, a zero count makes the next addQuad write from slot 0 again.
            this.vertexCount = 0;
        }

    }

    void bindTexture(int texture) {
        // A change flushes first, so queued quads keep the texture they were added under.
        if (this.boundTexture != texture) {
            this.flush();
            App.instance.gl.glBindTexture(3553, texture);
        }

        this.boundTexture = texture;
    }

    public void finish() {
        this.flush();
    }
}
