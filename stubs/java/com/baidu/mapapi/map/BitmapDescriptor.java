package com.baidu.mapapi.map;

import android.graphics.Bitmap;

/**
 * Stand-in for the Baidu map SDK's BitmapDescriptor: an icon for a marker or info window, kept as the
 * bitmap it was made from (null for a drawable resource or the default marker, which the stand-in map
 * takes as a 40 dp square).
 */
public class BitmapDescriptor {

    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
