/*
 * Stand-in for the IDE's log hook (adrt.ADRTLogCatReader), which no registry serves.
 * It only lets the activities' onCreate call run; no IDE reads the log here.
 */
package adrt;

import android.content.Context;

public class ADRTLogCatReader {

    public static void onContext(Context context, String ideName) {
    }
}
