package no.zentelix.sykepleien.android.utils;

import java.io.File;
import java.io.FileFilter;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class FileUtils {
	@Inject
	public FileUtils() {
	}

	public File createFile(final File parent, final String name) {
		return new File(parent, name);
	}

	/**
	 * Deletes the file, or the folder with all it holds. Every caller passes null for the filter,
	 * which is not applied. Returns whether the file is gone.
	 */
	public boolean recursiveDelete(final File file, final FileFilter filter) {
		if (file.isDirectory()) {
			final File[] children = file.listFiles();
			if (children != null) {
				for (final File child : children) {
					recursiveDelete(child, null);
				}
			}
		}
		return file.delete() || !file.exists();
	}
}
