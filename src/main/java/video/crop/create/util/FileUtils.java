package video.crop.create.util;

import android.os.Environment;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FileUtils {

	/**
	 * Builds a free output path in the VideoCroppre folder from the input's base name, a counter
	 * and its extension. The input name must contain a dot, or substring throws.
	 */
	public static String getTargetFileName(String inputFileName) {

		final File inputFile = new File(inputFileName).getAbsoluteFile();
		final String fileName = inputFile.getName();
		String folderPath = Environment.getExternalStorageDirectory() + "/VideoCroppre";

		File directory = new File(folderPath).getAbsoluteFile();

		// get a list of existing videos that are used to generate the new file name
		String[] existingFiles = directory.list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {

				// Keeps only names that share the input's base name and extension, so these are
				// the only names that can clash.
				if ((name != null) && name.startsWith(fileName.substring(0, fileName.lastIndexOf("."))) && name.endsWith(fileName.substring(fileName.lastIndexOf(".")))) {

					return true;
				} else {
					return false;

				}
			}
		});

		// the directory may be missing or unreadable, in which case list() returns null
		List<String> existingFilesList = existingFiles == null ? Collections.<String>emptyList() : Arrays.asList(existingFiles);
		int counter = 0;

		// increase counter in filename until there isn't an existing file with the same name
		while (true) {
			// For "clip.mp4" the first try is "clip-0.mp4". If that exists, the next is
			// "clip-1.mp4", and so on.
			String filename = fileName.substring(0, fileName.lastIndexOf(".")) + "-" + String.format("%d", counter++) + fileName.substring(fileName.lastIndexOf("."));

			// Only names listed above are checked, so the loop always ends after at most one try
			// more than that list holds.
			if (existingFilesList.contains(filename) == false) {
				return new File(folderPath, filename).getAbsolutePath();
			}
		}
	}

}
