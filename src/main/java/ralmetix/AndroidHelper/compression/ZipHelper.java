package ralmetix.AndroidHelper.compression;

import android.net.Uri;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Static zip and unzip helpers for local files and streams that report per-entry and overall
 * progress through an optional listener.
 */
public class ZipHelper {
    private static final int BUFFER = 4096;

    private ZipHelper() { }

    /**
     * onSecondaryProgressUpdated reports the percent of the current entry. onProgressUpdated
     * reports the percent of all entries.
     */
    public interface OnZipProcessingProgressListener {
        public void onSecondaryProgressUpdated(int percent);
        public void onProgressUpdated(int percent);
    }

    // Entry names with ".." segments would be written outside the destination folder
    private static boolean escapesDestination(String entryName) {
        // Splits on both '/' and '\\', so a ".." segment is caught whichever separator the entry
        // uses. Only whole segments match: "a/../x" is rejected, while "a..b/x" is kept.
        for (String part : entryName.split("[/\\\\]")) {
            if (part.equals("..")) return true;
        }
        return false;
    }

    /**
     * Extract a zip compressed input stream to the provided destination folder
     * @param is The zip compressed input stream
     * @param destinationFolder The destination folder of the extracted files
     * @return true if the operation is successful, false if not
     */
    public static boolean unzip(InputStream is, String destinationFolder, OnZipProcessingProgressListener progressListener) {
        int count;
        byte data[] = new byte[BUFFER];

        ZipInputStream zis = null;

        try {
            zis = new ZipInputStream(new BufferedInputStream(is));
            ZipEntry ze;
            File unzipFile = new File(destinationFolder);
            unzipFile.mkdirs();

            int iIndex = 0;
            while ((ze = zis.getNextEntry()) != null) {
                if (escapesDestination(ze.getName())) continue;

                if (ze.isDirectory()) {
                    // Entry names are appended directly to destinationFolder, so the folder string
                    // must end with a path separator.
                    File file = new File(destinationFolder + ze.getName());
                    file.mkdirs();
                    if(progressListener != null) progressListener.onSecondaryProgressUpdated(100);
                    continue;
                }

                long totalExtractedLength = 0;
                data = new byte[BUFFER];

                // write the files to the disk
                new File(destinationFolder + ze.getName()).getParentFile().mkdirs();
                FileOutputStream fos = new FileOutputStream(destinationFolder + ze.getName());
                // Create the BufferedOutputStream outside the loop to improve performance
                BufferedOutputStream dest = new BufferedOutputStream(fos, data.length);
                try {
                    while ((count = zis.read(data, 0, data.length)) != -1) {
                        totalExtractedLength += (count != -1 ? count : 0);
                        dest.write(data, 0, count);
                        // Percent of the current entry, e.g. 2048 of 8192 bytes gives 25. An empty
                        // entry never enters the loop, so nothing is divided. A streamed entry's
                        // size is unknown (-1) until it has been read, so it reports nothing.
                        if(progressListener != null && ze.getSize() > 0) progressListener.onSecondaryProgressUpdated((int)(100 * totalExtractedLength / ze.getSize()));
                    }
                    dest.flush();
                } catch (Exception ex) {
                    // A failed entry stops extraction and the method returns false.
                    ex.printStackTrace();
                    return false;
                } finally {
                    // If an exception is thrown during the write loop the outputstream would not be closed
                    try {
                        dest.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                iIndex++;
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                zis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Extract a zip compressed input stream to the provided destination folder
     * @param zipFile The zip compressed input stream file
     * @param destinationFolder The destination folder of the extracted files
     * @return true if the operation is successful, false if not
     */
    public static boolean unzip(String zipFile, String destinationFolder, OnZipProcessingProgressListener progressListener) {

        int iIndex = 0;
        int count;
        byte data[] = new byte[BUFFER];

        FileInputStream fiz = null;
        ZipInputStream zis = null;
        ZipFile zipTest = null;

        try {
            // Opened only to read the total entry count. A file that is not a valid zip fails
            // here, and the method returns false before anything is extracted.
            zipTest = new ZipFile(zipFile);
            fiz = new FileInputStream(zipFile);
            zis = new ZipInputStream(new BufferedInputStream(fiz));
            ZipEntry ze;
            File unzipFile = new File(destinationFolder);
            unzipFile.mkdirs();

            while ((ze = zis.getNextEntry()) != null) {
                if (escapesDestination(ze.getName())) {
                    iIndex++;
                    if(progressListener != null) progressListener.onProgressUpdated(iIndex * 100 / zipTest.size());
                    continue;
                }

                if (ze.isDirectory()) {
                    File file = new File(destinationFolder + ze.getName());
                    file.mkdirs();
                    if(progressListener != null) progressListener.onSecondaryProgressUpdated(100);
                    // Directory entries advance iIndex too, because all entries are counted.
                    iIndex++;
                    if(progressListener != null) progressListener.onProgressUpdated(iIndex * 100 / zipTest.size());
                    continue;
                }

                long totalExtractedLength = 0;
                data = new byte[BUFFER];

                // write the files to the disk
                new File(destinationFolder + ze.getName()).getParentFile().mkdirs();
                FileOutputStream fos = new FileOutputStream(destinationFolder + ze.getName());
                // Create the BufferedOutputStream outside the loop to improve performance
                BufferedOutputStream dest = new BufferedOutputStream(fos, data.length);
                try {
                    while ((count = zis.read(data, 0, data.length)) != -1) {
                        totalExtractedLength += (count != -1 ? count : 0);
                        dest.write(data, 0, count);
                        // The central directory holds the size, also for streamed entries.
                        if(progressListener != null) progressListener.onSecondaryProgressUpdated((int)(100 * totalExtractedLength / zipTest.getEntry(ze.getName()).getSize()));
                    }
                    dest.flush();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return false;
                } finally {
                    // If an exception is thrown during the write loop the outputstream would not be closed
                    try {
                        dest.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                iIndex++;
                // Overall percent is entries done over all entries, e.g. 3 of 12 gives 25.
                if(progressListener != null) progressListener.onProgressUpdated(iIndex * 100 / zipTest.size());
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (zis != null) zis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (fiz != null) fiz.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (zipTest != null) zipTest.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    public static void zip(Uri[] files, String destinationFile, OnZipProcessingProgressListener progressListener, boolean deleteSourceOnCompleted) {

        BufferedInputStream origin = null;
        FileOutputStream dest = null;
        ZipOutputStream out = null;
        try {
            dest = new FileOutputStream(destinationFile);
            out = new ZipOutputStream(new BufferedOutputStream(
                    dest));
            byte data[] = new byte[BUFFER];

            for (int i = 0; i < files.length; i++) {
                URI fileUri = new URI(files[i].toString());
                File fileToZip = new File(fileUri);

                origin = null;
                FileInputStream fi = null;

                data = new byte[BUFFER];
                long totalCompressedLength = 0;
                try {
                    Log.v("Compress", "Adding: " + files[i]);
                    Uri fileUriForNaming = files[i];
                    fi = new FileInputStream(fileToZip);
                    origin = new BufferedInputStream(fi, BUFFER);

                    // Only the last path segment is used, so folders are flattened. A second file
                    // with the same name fails putNextEntry and is skipped through the inner
                    // catch.
                    ZipEntry entry = new ZipEntry(fileUriForNaming.getLastPathSegment());
                    entry.setSize(fileToZip.length());
                    out.putNextEntry(entry);
                    int count;

                    while ((count = origin.read(data, 0, BUFFER)) != -1) {
                        out.write(data, 0, count);
                        totalCompressedLength += (count != -1 ? count : 0);
                        // A zero-length file returns -1 on the first read, so this division is
                        // never reached for it.
                        if(progressListener != null) progressListener.onSecondaryProgressUpdated((int)(100*totalCompressedLength/fileToZip.length()));
                    }
                    // Delete the file we've added to the zip if requested
                    if(deleteSourceOnCompleted) fileToZip.delete();
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    // The entry is closed even after a failed read, so the next putNextEntry
                    // starts on a closed entry.
                    try { out.closeEntry(); } catch(Exception ex) { }
                    try { out.flush(); } catch(Exception ex) { }
                    try { origin.close(); } catch(Exception ex) { }
                    try { fi.close(); } catch(Exception ex) { }
                }
                // Counts the file just added, so 4 files report 25, 50, 75 and 100.
                if(progressListener != null) progressListener.onProgressUpdated(((i+1)*100)/files.length);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try { out.flush(); } catch(Exception ex) { }
            // finish writes the central directory. Without it the archive cannot be read.
            try { out.finish(); } catch(Exception ex) { }
            try { out.close(); } catch(Exception ex) { }
            try { dest.flush(); } catch(Exception ex) { }
            try { dest.close(); } catch(Exception ex) { }
        }
    }
}
