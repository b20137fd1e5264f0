/*
 * Round-trips files through ZipHelper and checks its progress callbacks. Zipping two files must
 * end overall progress at 100. Unzipping to a folder must restore the exact bytes, keep every
 * per-entry value between 0 and 100, and also end overall progress at 100. A second test unzips an
 * in-memory archive whose only entry sits in a subfolder that has no entry of its own, so unzip
 * must create that folder itself.
 */
package ralmetix.AndroidHelper.compression;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ZipHelperTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Keeps, in call order, the secondary values in entry and the main values in overall, for the
     * asserts.
     */
    private static class Progress implements ZipHelper.OnZipProcessingProgressListener {
        final List<Integer> entry = new ArrayList<>();
        final List<Integer> overall = new ArrayList<>();

        @Override
        public void onSecondaryProgressUpdated(int percent) {
            entry.add(percent);
        }

        @Override
        public void onProgressUpdated(int percent) {
            overall.add(percent);
        }
    }

    @Test
    public void zipsAndUnzipsBackWithProgress() throws Exception {
        byte[] big = new byte[10000];
        // A varying pattern so a shifted or truncated copy is caught; for example i=5 gives 155,
        // stored as the byte -101.
        for (int i = 0; i < big.length; i++) big[i] = (byte) (i * 31);
        File a = tmp.newFile("a.bin");
        File b = tmp.newFile("b.txt");
        Files.write(a.toPath(), big);
        Files.write(b.toPath(), "hello".getBytes("UTF-8"));
        String zip = new File(tmp.getRoot(), "out.zip").getAbsolutePath();

        Progress zipping = new Progress();
        ZipHelper.zip(new Uri[]{Uri.fromFile(a), Uri.fromFile(b)}, zip, zipping, false);
        assertEquals(100, (int) zipping.overall.get(zipping.overall.size() - 1));

        Progress unzipping = new Progress();
        // unzip gets the folder path with a trailing separator, as in both tests.
        String dest = tmp.newFolder("dest").getAbsolutePath() + File.separator;
        assertTrue(ZipHelper.unzip(zip, dest, unzipping));
        assertArrayEquals(big, Files.readAllBytes(new File(dest, "a.bin").toPath()));
        assertEquals("hello", new String(Files.readAllBytes(new File(dest, "b.txt").toPath()), "UTF-8"));
        // The list is the failure message, so an out-of-range value shows in the report.
        assertTrue(unzipping.entry.toString(), unzipping.entry.stream().allMatch(p -> p >= 0 && p <= 100));
        assertEquals(100, (int) unzipping.overall.get(unzipping.overall.size() - 1));
    }

    @Test
    public void unzipsStreamedEntryInFolderWithoutFolderEntry() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Only a file entry is written, no folder entry; closing the stream writes the central
        // directory before the bytes are read.
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry("photos/p1.txt"));
            out.write("x".getBytes("UTF-8"));
        }
        String dest = tmp.newFolder("stream").getAbsolutePath() + File.separator;
        Progress progress = new Progress();
        // The stream overload reads the archive from memory instead of a file path.
        assertTrue(ZipHelper.unzip(new ByteArrayInputStream(bytes.toByteArray()), dest, progress));
        assertTrue(new File(dest, "photos/p1.txt").isFile());
        assertTrue(progress.entry.toString(), progress.entry.stream().allMatch(p -> p >= 0 && p <= 100));
    }
}
