/*
 * Stand-in for the Umeng feedback SDK's obfuscated file helper com.umeng.fb.util.c, used by
 * com.lantador.umenglib.UMengB: b(context, name) is the path of the feedback image file with that
 * name, in <files dir>/umeng/fb/image/ (the folder is made if missing).
 */
package com.umeng.fb.util;

import android.content.Context;

import java.io.File;

public class c {

    public static String b(Context context, String name) {
        File dir = new File(context.getFilesDir(), "umeng/fb/image");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, name).getAbsolutePath();
    }
}
