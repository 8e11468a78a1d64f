/*
 * Picks an output path in the VideoCropBlack folder of external storage that clashes with no file
 * already there. The name is the source's base name, a dash, a counter from 0, then the source
 * extension, and the counter rises until no existing name matches. The source name must contain a
 * dot, otherwise substring throws.
 */
package video.extra.util;

import android.os.Environment;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.List;

public class FileUtils {
    public static String getTargetFileName(String videoPath) {
        int index = 0;
        String fileName = new File(videoPath).getAbsoluteFile().getName();
        // Only names sharing the base and extension are listed, keeping the match loop's list
        // short.
        String[] existingNames = new File(Environment.getExternalStorageDirectory() + "/VideoCropBlack").getAbsoluteFile().list(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name != null && name.startsWith(fileName.substring(0, fileName.lastIndexOf("."))) && name.endsWith(fileName.substring(fileName.lastIndexOf(".")));
            }
        });
        // list() returns null when the directory does not exist yet
        List<String> fileNameList = Arrays.asList(existingNames != null ? existingNames : new String[0]);

        while (true) {
            boolean matched = false;
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(fileName.substring(0, fileName.lastIndexOf(".")));
            stringBuilder.append("-");
            int nextIndex = index + 1;
            stringBuilder.append(String.format("%d", index));
            stringBuilder.append(fileName.substring(fileName.lastIndexOf(".")));
            String candidate = stringBuilder.toString();
            for (String existingName : fileNameList) {
                if (candidate.equals(existingName)) {
                    matched = true;
                    break;
                }
            }
            // For clip.mp4 with clip-0.mp4 and clip-1.mp4 present, candidates 0 and 1 match, so
            // the path ending in clip-2.mp4 is returned.
            if (matched) {
                index = nextIndex;
            } else {
                return new File(Environment.getExternalStorageDirectory() + "/VideoCropBlack", candidate).getAbsolutePath();
            }
        }
    }
}
