package com.t4f.tgs.sdkfileserver.profile.utils;

import android.content.Context;

public class ResUtil {
    /** The id of the app's string resource of that name, 0 if there is none. */
    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
