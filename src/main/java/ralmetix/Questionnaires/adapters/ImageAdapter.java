/*
 * Feeds a Gallery with thumbnails of photo files whose names are kept in a Vector, decoding each
 * one off the UI thread. getView clears a reused ImageView and calls loadBitmap. loadBitmap shows
 * a placeholder wrapped in an AsyncDrawable that weakly points to a BitmapWorkerTask, and that
 * task decodes a reduced, orientation-corrected bitmap from the application folder on external
 * storage. cancelPotentialWork first checks any task already tied to the view, so the same file is
 * not loaded twice. A finished task draws its bitmap only if the view still points to that task,
 * so a recycled view never shows a photo meant for another position.
 */
package ralmetix.Questionnaires.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import ralmetix.Questionnaires.QnAManager;
import ralmetix.Questionnaires.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Vector;

public class ImageAdapter extends BaseAdapter
{
	/**
	 * Holds the caller's own Vector rather than a copy, so changes made outside, and by
	 * addNewImage or removeImage, show up at once in getCount and getView.
	 */
	private Vector<String> filenames;
	private Context context;
	/**
	 * Resource id of the theme's gallery item background, or 0 when the theme does not set it. It
	 * is applied to every item view, both with the placeholder and with the final image.
	 */
	private int galleryItemsBackground;
	
	
	public ImageAdapter(Context ctx, Vector<String> images) 
	{
		this.context = ctx;
		this.filenames = images;

		//get the gallery item background from the theme attributes
		final TypedArray pa = ctx.obtainStyledAttributes(R.styleable.PhotoGallery);
		this.galleryItemsBackground = pa.getResourceId(R.styleable.PhotoGallery_android_galleryItemBackground, 0);

		pa.recycle();
	}
	
	@Override
	public int getCount() 
	{
		return filenames.size();
	}
	
	
	@Override
	public String getItem(int position) 
	{
		return filenames.elementAt(position);
	}
	
	
	@Override
	public long getItemId(int position) 
	{
		// Item ids are not used, so every position returns -1.
		return -1;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		if(convertView == null)
		{
			convertView = new ImageView(context);
		}
		else
		{
			//clear the content of image view from previous data
			final Drawable lastDrawable = ((ImageView)convertView).getDrawable();
	
			// The placeholder AsyncDrawable is also a BitmapDrawable, so its bitmap is recycled
			// here too. Clearing the drawable also drops the view's link to any running task, so
			// cancelPotentialWork then finds none. An earlier task still finishes, but the
			// identity check in onPostExecute throws its result away.
			if (lastDrawable != null) 
			{
				if (lastDrawable instanceof BitmapDrawable) 
				{
					((BitmapDrawable) lastDrawable).getBitmap().recycle();
				}
				
				if (convertView != null) 
				{
					((ImageView)convertView).getDrawable().setCallback(null);
					((ImageView)convertView).setImageDrawable(null);
				}

			}
		}
		
		System.gc();
		
		try
		{
			String fileName = filenames.elementAt(position);
						
			// A null or empty name starts no task, so the item is left without a drawable.
			if(fileName != null && !fileName.equalsIgnoreCase(""))
			{
				loadBitmap(fileName, (ImageView)convertView);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return convertView;
	}
	
	
	public void addNewImage(String filename)
	{
		filenames.add(filename);
	}
	
	
	public void removeImage(String filename)
	{
		// removeElement removes only the first matching entry, so a duplicated name stays in the
		// list once. Neither this method nor addNewImage tells the gallery that the data changed.
		filenames.removeElement(filename);
	}
	
	
	public void loadBitmap(String fileName, ImageView imageView) 
    {
		// The placeholder is set before the task starts. This gives getBitmapWorkerTask something
		// to find for this view while the decode runs.
		if (cancelPotentialWork(fileName, imageView)) 
		{
		    BitmapWorkerTask task = new BitmapWorkerTask(imageView);
		    final Bitmap placeHolderBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.noimage);
	        AsyncDrawable asyncDrawable = new AsyncDrawable(context.getResources(), placeHolderBitmap, task);
	        imageView.setImageDrawable(asyncDrawable);
	        
	        // Items are fixed at 140 by 140 pixels, and FIT_XY stretches the image to fill that
	        // square without keeping its aspect ratio. onPostExecute sets the same values again.
	        imageView.setLayoutParams( new Gallery.LayoutParams(140,140) );
	    	imageView.setScaleType( ImageView.ScaleType.FIT_XY );
	    	imageView.setBackgroundResource( galleryItemsBackground );
			
		    // The file name is passed as the only parameter and arrives in doInBackground as
		    // params[0].
		    task.execute(fileName);
		}
    }
	
	
	/**
	 * Returns a task only while the view still shows an AsyncDrawable. It returns null once the
	 * real bitmap has replaced it, or once the weak reference has been cleared.
	 */
	private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) 
	{
		if (imageView != null) 
		{
	        final Drawable drawable = imageView.getDrawable();
	        
	        if (drawable instanceof AsyncDrawable) 
	        {
	            final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
	            return asyncDrawable.getBitmapWorkerTask();
	        }
	    }
		 
	    return null;
	}
	
	
	/**
	 * Returns false only when the view's task is already loading the same file name, compared
	 * without regard to case. For example, if the view is loading "a.jpg", a call with "A.JPG"
	 * returns false and starts nothing, while a call with "b.jpg" cancels the old task and returns
	 * true.
	 */
	public static boolean cancelPotentialWork(String data, ImageView imageView) 
	{
	    final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

	    if (bitmapWorkerTask != null) 
	    {
	        final String bitmapData = bitmapWorkerTask.data;
	        if(!bitmapData.equalsIgnoreCase(data))
	        {
	            // Cancel previous task
	            bitmapWorkerTask.cancel(true);
	        } 
	        else 
	        {
	            // The same work is already in progress
	            return false;
	        }
	    }
	    
	    // No task associated with the ImageView, or an existing task was cancelled
	    return true;
    }
	
	
	/**
	 * Asynchronous loading of images
	 *
	 */
	private class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap>
	{
		/**
		 * A weak reference, so a pending decode does not keep a discarded view in memory.
		 */
		private final WeakReference<ImageView> imageViewReference;
	    /**
	     * Set only when doInBackground starts, not in the constructor.
	     */
	    private String data = null;
	    
	    public BitmapWorkerTask(ImageView imageView) 
	    {
	        imageViewReference = new WeakReference<ImageView>(imageView);
	    }
	    
	    
	    @Override
		protected Bitmap doInBackground(String... params) 
		{
	    	Bitmap bitmap = null;
	    	
			try
			{
				data = params[0];
				bitmap = getReducedBitmapFromFile(params[0]);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				bitmap = null;
			}
			
			return bitmap;
		}
	    
	    
		@Override
	    protected void onPostExecute(Bitmap bmp) 
		{
	        // A cancelled task may still reach this point, so its bitmap is dropped here instead
	        // of being drawn.
	        if (isCancelled()) 
	        {
	        	bmp = null;
	        }

	        if (imageViewReference != null && bmp != null) 
	        {
	            final ImageView imageView = imageViewReference.get();
	            final BitmapWorkerTask bitmapWorkerTask =
	                    getBitmapWorkerTask(imageView);
	            
	            // Draws only if the view is still alive and its current AsyncDrawable points to
	            // this exact task. If the view has since been reused for another file, a newer
	            // task owns it and this result is ignored.
	            if (imageView != null && this == bitmapWorkerTask) 
	            {
	                imageView.setImageBitmap(bmp);
	                imageView.setLayoutParams( new Gallery.LayoutParams(140,140));
			    	imageView.setScaleType( ImageView.ScaleType.FIT_XY );
			    	imageView.setBackgroundResource( galleryItemsBackground );
	            }
	        }
	    }
	}
	
	
	/**
	 * Class for getting async task of ImageView
	 *
	 */
	private class AsyncDrawable extends BitmapDrawable 
	{
	    /**
	     * A weak reference, so the placeholder drawable does not keep a finished task in memory.
	     */
	    private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

	    public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask) 
	    {
	        super(res, bitmap);
	        bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
	    }
	    
	    
	    public BitmapWorkerTask getBitmapWorkerTask() 
	    {
	        return bitmapWorkerTaskReference.get();
	    }
	}
	
	
	// outputs a reduced bitmap with correct orientation
	private Bitmap getReducedBitmapFromFile(String fileName)
	{
		InputStream is = null;
		String root = null;
		Bitmap reducedBmp = null;

		//set options for loading reduced bitmap
		BitmapFactory.Options option = new BitmapFactory.Options();
		// inPurgeable is set together with a sample size of 6, so every thumbnail is decoded at
		// reduced resolution instead of full size.
		option.inPurgeable = true;

		//reduce the size of image in 6 times
		option.inSampleSize = 6;

		File photoFile = null;

		//get the reduced size bitmap from file
		if(fileName != null && !fileName.equals(""))
		{
			try
			{
				root = Environment.getExternalStorageDirectory().getAbsolutePath();
				// The path is built from the external storage root, the application folder and the
				// name, so stored names must be relative to that folder.
				photoFile = new File(root + File.separator + QnAManager.getApplicationFolder(context) + File.separator + fileName);
				is = new FileInputStream(photoFile);

			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}

			// The decode runs even when opening the file failed and the stream is still null.
			reducedBmp = BitmapFactory.decodeStream(is, null, option);
		}


		//Check Original image orientation
		int rotatedOrientation = 1;
		
		// photoFile is assigned before the stream is opened, so the orientation tag is read even
		// when opening the file failed.
		if (photoFile != null) 
		{
		    ExifInterface exif;
		    
			try 
			{
				exif = new ExifInterface(photoFile.getAbsolutePath());
				String rotation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
		        // Falls back to 1 when the tag is missing, which leads to the no-rotation default
		        // below.
		        rotatedOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
		        System.out.println(rotation);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		

		if(reducedBmp != null)
		{
			//Rotate Image
			int width = reducedBmp.getWidth();
			int height = reducedBmp.getHeight();

			Matrix mtx = new Matrix();

			// Orientation values 6, 8 and 3 turn the image by 90, 270 and 180 degrees. Every other
			// value keeps it as it is. For example, with tag 6 a decoded 500 by 375 bitmap becomes
			// 375 by 500 after createBitmap.
			switch(rotatedOrientation)
			{
				case 6:
				{
					mtx.postRotate(90);
					break;
				}
				case 8:
				{
					mtx.postRotate(270);
					break;
				}
				case 3:
				{
					mtx.postRotate(180);
					break;
				}
				default :
				{
					mtx.postRotate(0);
				}
			}

			reducedBmp = Bitmap.createBitmap(reducedBmp,0,0,width,height,mtx,true);
		}

		// The stream is closed after decoding whether or not the decode produced a bitmap.
		if(is != null)
		{
			try
			{
				is.close();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}

		return reducedBmp;
	}
}
