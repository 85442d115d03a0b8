package com.bumptech.glide.load.resource.d;

import com.bumptech.glide.load.c.l;
import com.bumptech.glide.p;

/**
 * Passes the model through as its own data; width and height are ignored.
 */
class g implements l<com.bumptech.glide.b.a_2, com.bumptech.glide.b.a_2> {

    @Override
    public com.bumptech.glide.load.a.c_2<com.bumptech.glide.b.a_2> a(final com.bumptech.glide.b.a_2 model, int width, int height) {
        return new a_2(model);
    }

    private static class a_2 implements com.bumptech.glide.load.a.c_2<com.bumptech.glide.b.a_2> {

        private final com.bumptech.glide.b.a_2 a;

        public a_2(com.bumptech.glide.b.a_2 model) {
            this.a = model;
        }

        @Override
        public com.bumptech.glide.b.a_2 a(p priority) {
            // Priority is ignored; every call returns the same model instance.
            return a;
        }

        @Override
        public void a() { }

        @Override
        public String b() {
            return String.valueOf(a.h());
        }

        @Override
        public void cancel() { }
    }
}
