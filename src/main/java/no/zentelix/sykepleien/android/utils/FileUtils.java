package no.zentelix.sykepleien.android.utils;

import java.io.File;
import java.io.FileFilter;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class FileUtils
{
    @Inject
    public FileUtils()
    {
    }

    public File createFile(final File parent, final String name)
    {
        return new File(parent, name);
    }

    /**
     * Deletes the file, or the folder with all it holds. With a filter, only the entries it accepts
     * are deleted, and a folder is kept while anything is left in it. Returns whether the file is gone.
     */
    public boolean recursiveDelete(final File file, final FileFilter filter)
    {
        if (file.isDirectory())
        {
            final File[] children = file.listFiles();
            if (children != null)
            {
                for (final File child : children)
                {
                    if (filter == null || filter.accept(child))
                    {
                        recursiveDelete(child, null);
                    }
                }
            }
        }
        return file.delete() || !file.exists();
    }
}
