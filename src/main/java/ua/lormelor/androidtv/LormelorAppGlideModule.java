package ua.lormelor.androidtv;

import android.content.Context;

import i1.g_2;

public class LormelorAppGlideModule extends g1.a_2 {
    @Override
    public void b(Context context, com.bumptech.glide.d_2 builder) {
        // Images decode as ARGB_8888 by default, which uses twice the memory per pixel of RGB_565.
        builder.c(new g_2()
                .r(com.bumptech.glide.load.b_2.PREFER_ARGB_8888)
                .k()
        );
    }
}
