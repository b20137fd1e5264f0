/*
 * Writes a 400x300 JPEG tagged with a quarter-turn EXIF orientation. It checks that
 * ImageHelper.resizeImage both scales the picture to fit 100x100 and applies the turn before
 * writing. It then checks that saveBitmap stores the result under the named folder of external
 * storage.
 */
package ralmetix.AndroidHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ImageHelperTest {

    @Test
    public void resizesRotatesByExifAndSaves() throws Exception {
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        File source = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(source)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The tag is added to the already written file, so the pixels stay landscape and only the
        // metadata asks for the turn.
        ExifInterface exif = new ExifInterface(source.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        File resized = new File(source.getParent(), "resized.jpg");
        assertTrue(ImageHelper.resizeImage(source.getAbsolutePath(), 100, 100, 80, new FileOutputStream(resized)));
        // The outcome is judged by decoding the written file, not only by the returned true.
        Bitmap result = BitmapFactory.decodeFile(resized.getAbsolutePath());
        // 400x300 fits 100x100 as 100x75, then the EXIF quarter turn gives 75x100.
        assertEquals(75, result.getWidth());
        assertEquals(100, result.getHeight());

        ImageHelper.saveBitmap(RuntimeEnvironment.getApplication(), result, "FieldService", "saved.jpg");
        Bitmap saved = BitmapFactory.decodeFile(new File(Environment.getExternalStorageDirectory(), "FieldService/saved.jpg").getAbsolutePath());
        // Only the width is checked again: 75 shows the saved copy kept the rotated size with no
        // further turn.
        assertEquals(75, saved.getWidth());
    }
}
