/*
 * Finds a drawable by its resource name at run time, as ImageTextView does for img sources; for
 * example a src of "fig1" finds R.drawable.fig1 when the app has it.
 */
package com.brabelio.lib.util;

import android.content.Context;

public class ResourceUtil {

    /**
     * The id of the app's drawable of that name, or 0 when it has none.
     */
    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
