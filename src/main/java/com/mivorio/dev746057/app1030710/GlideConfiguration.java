package com.mivorio.dev746057.app1030710;

import com.bumptech.glide.d.a;
import com.bumptech.glide.f_2;

/**
 * Decoded bitmaps favour 32 bits per pixel, twice the memory of RGB_565.
 */
public class GlideConfiguration implements a {

    @Override
    public final void a(f_2 builder) {
        // Prefer the ARGB_8888 decode format...
        builder.g = com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888;
    }
}
