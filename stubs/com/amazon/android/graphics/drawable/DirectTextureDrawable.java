/*
 * Stand-in for the device platform's DirectTextureDrawable, an image whose pixels lie in a buffer
 * shared with the GPU. Here the pixels are a plain buffer in memory, rows of RGBA_8888 or
 * RGBX_8888 pixels (format 1 or 2), R first.
 */
package com.amazon.android.graphics.drawable;

import android.graphics.PixelFormat;

import java.nio.ByteBuffer;

public class DirectTextureDrawable {
    private static final int BYTES_PER_PIXEL = 4;

    private final Texture mTexture;
    private final int mWidth;
    private final ByteBuffer mBuffer;

    /** The texture that holds the pixels. */
    public static final class Texture {
        private final int mPixelFormat;

        Texture(int pixelFormat) {
            mPixelFormat = pixelFormat;
        }

        public int getPixelFormat() {
            return mPixelFormat;
        }
    }

    public DirectTextureDrawable(int width, int height, int pixelFormat) {
        mTexture = new Texture(pixelFormat);
        mWidth = width;
        mBuffer = ByteBuffer.allocate(width * height * BYTES_PER_PIXEL);
    }

    public Texture getTexture() {
        return mTexture;
    }

    public boolean hasAlpha() {
        return mTexture.getPixelFormat() == PixelFormat.RGBA_8888;
    }

    public int getPixelStride() {
        return BYTES_PER_PIXEL;
    }

    public int getByteStride() {
        return mWidth * BYTES_PER_PIXEL;
    }

    public ByteBuffer lockBuffer() {
        return mBuffer;
    }

    public void unlockBuffer() {
    }

    /** Whether the pixel at (2, 2) has alpha 0. */
    public boolean fullyTransparent22() {
        return hasAlpha() && mBuffer.get(2 * getByteStride() + 2 * BYTES_PER_PIXEL + 3) == 0;
    }
}
