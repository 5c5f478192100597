package com.melneza.birdsoundsandringtones;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;

public class RingtoneUtils {

    /** Makes uri the default sound of type, one of RingtoneManager's TYPE_ values. */
    public static void setRingtone(Context context, Uri uri, int type) {
        // From M on this needs the write-settings grant, else the system throws SecurityException.
        RingtoneManager.setActualDefaultRingtoneUri(context, type, uri);
    }
}
