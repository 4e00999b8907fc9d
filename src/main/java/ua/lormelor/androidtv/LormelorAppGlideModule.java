/*
 * Sets app-wide Glide default request options: bitmaps decode preferring ARGB_8888 and hardware
 * bitmaps are disallowed, so decoded images can be read and drawn in software.
 */
package ua.lormelor.androidtv;

import android.content.Context;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.request.RequestOptions;

@GlideModule
public class LormelorAppGlideModule extends com.bumptech.glide.module.AppGlideModule {
    @Override
    public void applyOptions(Context context, com.bumptech.glide.GlideBuilder builder) {
        builder.setDefaultRequestOptions(new RequestOptions()
                .format(com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888)
                .disallowHardwareConfig()
        );
    }
}
