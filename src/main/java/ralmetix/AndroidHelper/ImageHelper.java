/*
 * Scales an image file down to fit a requested box and writes it to a stream as JPEG, turned
 * upright from its EXIF orientation. resizeImage reads only the image bounds first and picks a
 * decode sample size from getImageScale. It then decodes the image and passes the bitmap through
 * resizeBitmap and then rotateBitmapEXIF before compressing. saveBitmap is separate: it stores a
 * bitmap as quality-100 JPEG, either under external storage or in the app's private files.
 */
package ralmetix.AndroidHelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageHelper {

	/**
	 * Returns true only once compress has been reached; any exception before that is swallowed and
	 * the result is false. The stream is always flushed and closed here, so the caller cannot
	 * write to it afterwards. Each bitmap is recycled in its own try, so one that is still null
	 * only prints a trace.
	 */
	public static boolean resizeImage(String filepath, int screenAcceptedWidth, int screenAcceptedHeight, int imageQuality,
			final OutputStream resizedImageStream) {
		Bitmap bmp = null;
		Bitmap scaledBmp = null;
		Bitmap rotatedBmp = null;
		boolean completed = false;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without allocating pixels.
		opts.inJustDecodeBounds = true;
		final File file = new File(filepath);

		try {
			bmp = BitmapFactory.decodeFile(filepath, opts);

			int originalWidth = opts.outWidth;
			int originalHeight = opts.outHeight;

			double ratio = getImageScale(screenAcceptedWidth, screenAcceptedHeight, originalWidth, originalHeight);

			// Load, scale, rotate, write image
			BitmapFactory.Options opts1 = new BitmapFactory.Options();
			// Example: a 4000x3000 file into 800x600 gives a ratio of 5.0, so the sample size is 4
			// and the decode is about 1000x750. BitmapFactory treats values below 1 as 1, so small
			// images load at full size.
			opts1.inSampleSize = (int) ratio - 1;
			bmp = BitmapFactory.decodeFile(filepath, opts1);

			// The original dimensions, not those of the sampled bitmap, set the target size;
			// createScaledBitmap stretches whatever was decoded to that size.
			scaledBmp = resizeBitmap(bmp, screenAcceptedWidth, screenAcceptedHeight, originalWidth, originalHeight);
			rotatedBmp = rotateBitmapEXIF(scaledBmp, file);

			rotatedBmp.compress(Bitmap.CompressFormat.JPEG, imageQuality, resizedImageStream);
			completed = true;
		} catch (Exception e) {
		} finally {
			try {
				resizedImageStream.flush();
			} catch (Exception e) {
			}
			try {
				resizedImageStream.close();
			} catch (Exception e) {
			}
			try {
				rotatedBmp.recycle();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				scaledBmp.recycle();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				bmp.recycle();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return completed;
	}

	/**
	 * Returns how many times too large the image is on its worse axis. For example, 3000x1000 into
	 * 1000x1000 gives max(3.0, 1.0) = 3.0. It returns 1 only when both sides are strictly smaller
	 * than requested.
	 */
	public static double getImageScale(int requestedImageWidth, int requestedImageHeight, int imageWidth, int imageHeight) {
		double widthCoefficient = (double) (imageWidth) / (double) (requestedImageWidth);
		double heightCoefficient = (double) (imageHeight) / (double) (requestedImageHeight);

		double ratioLoad;

		if (imageHeight < requestedImageHeight && imageWidth < requestedImageWidth) {
			ratioLoad = 1;

		} else {
			ratioLoad = Math.max(widthCoefficient, heightCoefficient);
		}

		return ratioLoad;

	}

	/**
	 * Fits the image inside the box and keeps its aspect ratio by using the smaller
	 * requested/actual factor. For example, 4000x3000 into 800x800 gives min(0.2, 0.267) = 0.2, so
	 * 800x600. The int casts truncate fractional sizes.
	 */
	public static Bitmap resizeBitmap(Bitmap source, int requestedImageWidth, int requestedImageHeight, int imageWidth,
			int imageHeight) {
		int newImageHeight = 0;
		int newImageWidth = 0;

		double imageCoefficient = 1;
		if (imageHeight < requestedImageHeight && imageWidth < requestedImageWidth) {
			newImageWidth = imageWidth;
			newImageHeight = imageHeight;
		} else {
			double widthCoefficient = (double) (requestedImageWidth) / (double) (imageWidth);
			double heightCoefficient = (double) (requestedImageHeight) / (double) (imageHeight);
			imageCoefficient = Math.min(widthCoefficient, heightCoefficient);
			newImageHeight = (int) (imageHeight * imageCoefficient);
			newImageWidth = (int) (imageWidth * imageCoefficient);
		}

		return Bitmap.createScaledBitmap(source, newImageWidth, newImageHeight, true);
	}

	/**
	 * Defaults to normal orientation when the file is null or its EXIF can't be read. Only the 90,
	 * 180 and 270 tags rotate the image, clockwise; any other tag gets an identity matrix. Returns
	 * null when source is null.
	 */
	public static Bitmap rotateBitmapEXIF(Bitmap source, File imageFile) {
		Bitmap rotatedBMP = null;
		int exifOrientationFlag = 1;
		if (imageFile != null) {
			ExifInterface exif2;
			try {
				exif2 = new ExifInterface(imageFile.getAbsolutePath());
				String exif = exif2.getAttribute(ExifInterface.TAG_ORIENTATION);
				exifOrientationFlag = exif2.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

				System.out.println(exif);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		if (source != null) {

			int w = source.getWidth();
			int h = source.getHeight();

			// Setting pre rotate
			Matrix mtx = new Matrix();

			switch (exifOrientationFlag) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				mtx.postRotate(90);
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				mtx.postRotate(180);
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				mtx.postRotate(270);
				break;
			default:
				mtx.postRotate(0);
			}
			rotatedBMP = Bitmap.createBitmap(source, 0, 0, w, h, mtx, true);
		}

		return rotatedBMP;
	}

	/**
	 * A non-empty applicationFolder means writing under the external storage root, creating the
	 * folder if needed; otherwise the bitmap goes to the app's private files. I/O errors are only
	 * logged, so the caller gets no sign of failure.
	 */
	public static void saveBitmap(Context context, Bitmap bitmap, String applicationFolder, String filename) {
		try {
			byte[] jpegBytes = bitmapToByte(bitmap);
			FileOutputStream fos = null;
			
			if(applicationFolder != null && !applicationFolder.equalsIgnoreCase("")) {
				String root = Environment.getExternalStorageDirectory().getAbsolutePath();
		        File exportFolder = new File(root + File.separator + applicationFolder);
		        if (!exportFolder.exists()) {
		            exportFolder.mkdirs();
		        }

		        File exportFile = new File(exportFolder, filename);
		        exportFile.getAbsolutePath();
		        if (!exportFile.exists()) {
		            exportFile.createNewFile();
		        }
		        		        
				fos = new FileOutputStream(exportFile);
			} else {
				String path = context.getFilesDir().getAbsolutePath() + "/" + filename;
				fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
			}
			
			try {
				fos.write(jpegBytes);
				fos.flush();
			} finally {
				fos.close();
			}

		} catch (FileNotFoundException ex) {
			Log.e("", "File not found", ex);
		} catch (IOException ex) {
			Log.e("", "IOException", ex);
		}
		Log.d("", "onPictureTaken - jpeg");
	}

	private static byte[] bitmapToByte(Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		return stream.toByteArray();
	}

}
