/*
 * Turns SoLoader.init into an empty method wherever Robolectric applies this shadow, so
 * Fresco.initialize in the application's start can run on the JVM.
 */
package com.wellaren;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the device's native library folder, which Robolectric has none of: Fresco's
 * start loads no native libraries here.
 */
@Implements(SoLoader.class)
public class ShadowSoLoader
{
    @Implementation
    public static void init(Context context, int flags)
    {
    }
}
