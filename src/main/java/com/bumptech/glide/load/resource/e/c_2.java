package com.bumptech.glide.load.resource.e;

import android.graphics.Bitmap;

import com.bumptech.glide.load.b.l;
import com.bumptech.glide.load.resource.bitmap.ImageHeaderParser;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.IOException;
import java.io.InputStream;

/**
 * 解码器，用于将输入的数据解码为动画gif图片或位图图片
 */
public class c_2 implements com.bumptech.glide.load.e<com.bumptech.glide.load.c.g, com.bumptech.glide.load.resource.e.a_2> {
    /**
     * Mark limit for the header sniff: reset() can rewind only if the parser reads no more than
     * this many bytes.
     */
    static final int a = 2048;
    private static final b_2 b = new b_2();
    private static final a_2 c = new a_2();

    private final com.bumptech.glide.load.e<com.bumptech.glide.load.c.g, Bitmap> d;
    private final com.bumptech.glide.load.e<InputStream, com.bumptech.glide.load.resource.d.b_2> e;
    private final com.bumptech.glide.load.b.a.c_2 f;
    private final b_2 g;
    private final a_2 h;
    private String i;

    public c_2(com.bumptech.glide.load.e<com.bumptech.glide.load.c.g, Bitmap> bitmapDecoder,
                            com.bumptech.glide.load.e<InputStream, com.bumptech.glide.load.resource.d.b_2> gifDecoder,
                            com.bumptech.glide.load.b.a.c_2 bitmapPool) {
        // Default factories; the package-private constructor lets the header parser and stream
        // wrapper be replaced.
        this(bitmapDecoder, gifDecoder, bitmapPool, b, c);
    }

    c_2(com.bumptech.glide.load.e<com.bumptech.glide.load.c.g, Bitmap> bitmapDecoder,
                     com.bumptech.glide.load.e<InputStream, com.bumptech.glide.load.resource.d.b_2> gifDecoder,
                     com.bumptech.glide.load.b.a.c_2 bitmapPool, b_2 parserFactory,
                     a_2 streamFactory) {
        this.d = bitmapDecoder;
        this.e = gifDecoder;
        this.f = bitmapPool;
        this.g = parserFactory;
        this.h = streamFactory;
    }

    @Override
    public l<com.bumptech.glide.load.resource.e.a_2> a(com.bumptech.glide.load.c.g source, int width, int height) throws IOException {
        // The temp buffer backs the stream built in this call only, so it goes back to the pool in
        // finally, even when decoding throws.
        com.bumptech.glide.i.a_2 byteArrayPool = com.bumptech.glide.i.a_2.a();
        byte[] tempBytes = byteArrayPool.c();
        com.bumptech.glide.load.resource.e.a_2 wrapper;
        try {
            wrapper = a(source, width, height, tempBytes);
        } finally {
            byteArrayPool.a(tempBytes);
        }
        // Null means neither the gif path nor the bitmap path produced a result.
        return wrapper != null ? new com.bumptech.glide.load.resource.e.b_2(wrapper) : null;
    }

    private com.bumptech.glide.load.resource.e.a_2 a(com.bumptech.glide.load.c.g source, int width, int height, byte[] bytes)
            throws IOException {
        com.bumptech.glide.load.resource.e.a_2 result;
        // Only a source with a stream is type-sniffed; without one it goes straight to the bitmap
        // decoder.
        if (source.a() != null) {
            result = b(source, width, height, bytes);
        } else {
            result = b(source, width, height);
        }
        return result;
    }

    private com.bumptech.glide.load.resource.e.a_2 b(com.bumptech.glide.load.c.g source, int width, int height, byte[] bytes)
            throws IOException {
        com.bumptech.glide.load.resource.e.a_2 result = null;
        InputStream bis = h.a(source.a(), bytes);

        // Mark before sniffing and reset after, so the decoder that follows starts from the first
        // byte.
        bis.mark(a);
        ImageHeaderParser.ImageType type = g.a(bis);
        bis.reset();
        if (type == ImageHeaderParser.ImageType.GIF) {
            result = a(bis, width, height);
        }

        // If we were unable to decode the image as a gif, we want to try it as a regular bitmap.
        if (result == null) {
            // The buffered stream replaces the raw one so bytes read during the sniff are
            // replayed; source.b() is carried over unchanged.
            result = b(new com.bumptech.glide.load.c.g(bis, source.b()), width, height);
        }
        return result;
    }

    private com.bumptech.glide.load.resource.e.a_2 a(InputStream is, int width, int height) throws IOException {
        final com.bumptech.glide.load.resource.e.a_2 result;
        l<com.bumptech.glide.load.resource.d.b_2> resource = e.a(is, width, height);
        if (resource == null) {
            result = null;
        } else {
            com.bumptech.glide.load.resource.d.b_2 gifDrawable = resource.b();
            // Animated gifs keep the gif resource; a single frame is used as a plain bitmap.
            if (gifDrawable.f() > 1) {
                result = new com.bumptech.glide.load.resource.e.a_2(null, resource);
            } else {
                // A one-frame gif is handed on as its single bitmap together with the pool f.
                com.bumptech.glide.load.resource.bitmap.d_2 bitmapResource =
                        new com.bumptech.glide.load.resource.bitmap.d_2(gifDrawable.b(), f);
                result = new com.bumptech.glide.load.resource.e.a_2(bitmapResource, null);
            }
        }
        return result;
    }

    private com.bumptech.glide.load.resource.e.a_2 b(com.bumptech.glide.load.c.g source, int width, int height)
            throws IOException {
        final com.bumptech.glide.load.resource.e.a_2 result;
        l<Bitmap> bitmapResource = d.a(source, width, height);
        if (bitmapResource != null) {
            result = new com.bumptech.glide.load.resource.e.a_2(bitmapResource, null);
        } else {
            result = null;
        }
        return result;
    }

    @Override
    public String a() {
        if (i == null) {
            // Built once on first call: the gif decoder id followed by the bitmap decoder id.
            i = e.a() + d.a();
        }
        return i;
    }

    /**
     * Wraps the stream in a buffer backed by the given array, which makes mark and reset usable.
     */
    static class a_2 {
        public InputStream a(InputStream is, byte[] buffer) {
            return new RecyclableBufferedInputStream(is, buffer);
        }
    }

    static class b_2 {
        public ImageHeaderParser.ImageType a(InputStream is) throws IOException {
            return new ImageHeaderParser(is).b();
        }
    }
}
