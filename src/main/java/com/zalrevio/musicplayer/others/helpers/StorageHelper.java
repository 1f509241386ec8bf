package com.zalrevio.musicplayer.others.helpers;

import android.content.Context;

import com.zalrevio.musicplayer.others.objects.SongObject;

import java.io.File;

public class StorageHelper {

    /**
     * True when file lies on a secondary (removable) storage volume. The app's external files
     * directories name one directory per volume; the first is the primary shared storage, and the
     * volume root of each other one is the part before "/Android/data/".
     */
    public static boolean isOnExtSdCard(File file, Context context) {
        String path = file.getAbsolutePath();
        File[] dirs = context.getExternalFilesDirs(null);
        for (int i = 1; i < dirs.length; i++) {
            if (dirs[i] == null) continue;
            String dir = dirs[i].getAbsolutePath();
            int index = dir.indexOf("/Android/data/");
            if (index > 0 && path.startsWith(dir.substring(0, index) + File.separator)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Told when a song file has been deleted.
     */
    public interface AdapterNotification {
        void deleted(SongObject songObject);
    }
}
