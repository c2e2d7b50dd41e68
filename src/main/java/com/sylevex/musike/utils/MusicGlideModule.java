package com.sylevex.musike.utils;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Lets Glide's annotation processor generate GlideApp, the entry point the app loads images with.
 */
@GlideModule
public final class MusicGlideModule extends AppGlideModule {
}
