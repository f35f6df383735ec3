/*
 * Orders files newest-first by comparing their last-modified times in reverse.
 */
package zennelix.app.entity;

import java.io.File;
import java.util.Comparator;

public class SortFileByDate implements Comparator<File> {

    @Override
    public int compare(File f1, File f2) {

        return Long.compare(f2.lastModified(), f1.lastModified());
    }
}
