/*
 * Filters the direct children of a document folder by kind or by name. The list helpers go through
 * listFiles once and keep folders, or files with a given extension. The find helpers look up a
 * name and then keep only a match of the wanted kind.
 */
package rs.lib.android.util;

import androidx.documentfile.provider.DocumentFile;

import java.util.ArrayList;
import java.util.List;

public class DocumentFileUtil {
    public static List<DocumentFile> listDirectories(DocumentFile dir) {
        List<DocumentFile> dirs = new ArrayList<>();
        // An empty folder gives an empty list.
        for (DocumentFile file : dir.listFiles()) {
            if (file.isDirectory()) {
                dirs.add(file);
            }
        }
        return dirs;
    }

    public static List<DocumentFile> listFilesWithExtension(DocumentFile dir, String extension) {
        List<DocumentFile> files = new ArrayList<>();
        for (DocumentFile file : dir.listFiles()) {
            String name = file.getName();
            // The name can be null, so it is checked before endsWith; extension comes without the
            // dot, so "png" matches "a.png" but not "apng".
            if (file.isFile() && name != null && name.endsWith("." + extension)) {
                files.add(file);
            }
        }
        return files;
    }

    /**
     * The file (not a folder) of that name in dir, or null.
     */
    public static DocumentFile findFile(DocumentFile dir, String name) {
        DocumentFile file = dir.findFile(name);
        // No match and a folder of that name both give null.
        return file != null && file.isFile() ? file : null;
    }

    public static DocumentFile findDirectory(DocumentFile dir, String name) {
        DocumentFile file = dir.findFile(name);
        // A file of that name gives null, as does no match.
        return file != null && file.isDirectory() ? file : null;
    }
}
