package co.torvalor.storage;

import java.io.File;
import java.util.ArrayList;

/**
 * The album folders under FileUtil.albumDir, listed on first use. Removing an entry drops it from
 * the registry; its folder is deleted only when asked.
 */
public class AlbumRegistry {
    private ArrayList<File> folders;

    private ArrayList<File> folders() {
        if (folders == null) {
            folders = new ArrayList<File>();
            File[] list = new File(FileUtil.albumDir).listFiles();
            for (int i = 0; list != null && i < list.length; i++) {
                if (list[i].isDirectory()) {
                    folders.add(list[i]);
                }
            }
        }
        return folders;
    }

    public synchronized int getCount() {
        return folders().size();
    }

    public synchronized File getItem(int index) {
        return folders().get(index);
    }

    public synchronized void remove(File folder, boolean deleteFiles) {
        folders().remove(folder);
        if (deleteFiles) {
            FileUtil.deleteDirectory(folder.getPath());
        }
    }
}
