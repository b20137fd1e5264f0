/*
 * Feeds a Gallery with previews of ImageAnswer objects whose image bytes are already in memory. It
 * uses the same placeholder, weak-reference and cancellation scheme as the file-based gallery
 * adapter. Each task receives its byte array in the constructor, decodes it at full size, and
 * draws it only if the view still points to that task. Items are 150 by 150 pixels.
 */
package ralmetix.Questionnaires.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import ralmetix.Questionnaires.R;
import ralmetix.Questionnaires.model.ImageAnswer;

import java.lang.ref.WeakReference;

public class ImagePreviewAdapter extends BaseAdapter 
{
	/**
	 * The caller's array is stored as it is, so the item count is fixed at the array's length.
	 */
	private ImageAnswer[] images;
	private Context context;
	private int galleryItemsBackground;
	
		
	public ImagePreviewAdapter(Context ctx, ImageAnswer[] photos)
	{
		this.context = ctx;
		this.images = photos;
		
		 //get the gallery item background from the theme attributes
		final TypedArray pa = ctx.obtainStyledAttributes(R.styleable.PhotoGallery);
		this.galleryItemsBackground = pa.getResourceId(R.styleable.PhotoGallery_android_galleryItemBackground, 0);
		
		pa.recycle();
	}
	
	
	@Override
	public int getCount() 
	{
		return images.length;
	}
	
	
	@Override
	public ImageAnswer getItem(int position) 
	{
		return images[position];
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
	
			// Recycling the old bitmap includes the placeholder, because AsyncDrawable is a
			// BitmapDrawable. Clearing the drawable also unlinks any running task, whose result is
			// later dropped by the identity check in onPostExecute.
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
			// Answers with null or zero-length image bytes start no task, so the item is left
			// without a drawable.
			if(images[position].getImage() != null && images[position].getImage().length > 0)
			{
				loadBitmap(images[position].getImage(), (ImageView)convertView);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return convertView;
	}
	
	
	public void loadBitmap(byte[] photoBytes, ImageView imageView)
    {
		if (cancelPotentialWork(photoBytes, imageView)) 
		{
		    BitmapWorkerTask task = new BitmapWorkerTask(imageView, photoBytes);
		    final Bitmap placeHolderBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.noimage);
	        AsyncDrawable asyncDrawable = new AsyncDrawable(context.getResources(), placeHolderBitmap, task);
	        imageView.setImageDrawable(asyncDrawable);
	        
	        // 150 by 150 pixels, stretched by FIT_XY. onPostExecute applies the same values again.
	        imageView.setLayoutParams( new Gallery.LayoutParams(150,150));
	    	imageView.setScaleType( ImageView.ScaleType.FIT_XY );
	    	imageView.setBackgroundResource( galleryItemsBackground );
			
		    // The task is started with no parameters because it already holds the bytes from its
		    // constructor.
		    task.execute();
		}
    }
	
	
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
	 * The byte arrays are compared with equals, which for arrays means object identity, not
	 * content. A task is kept, and false returned, only when the very same array object is passed
	 * again. A different array holding identical bytes cancels the old task and starts a new one.
	 */
	public static boolean cancelPotentialWork(byte[] data, ImageView imageView) 
	{
	    final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

	    if (bitmapWorkerTask != null) 
	    {
	        final byte[] bitmapData = bitmapWorkerTask.data;
	        if(!bitmapData.equals(data))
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
	private class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap>
	{
		private final WeakReference<ImageView> imageViewReference;
	    /**
	     * Set in the constructor, so it is already present whenever cancelPotentialWork reads it.
	     */
	    private byte[] data = null;
	    
	    public BitmapWorkerTask(ImageView imageView, byte[] photoBytes) 
	    {
	        imageViewReference = new WeakReference<ImageView>(imageView);
	        data = photoBytes;
	    }
	    
	    
	    @Override
		protected Bitmap doInBackground(Void... params) 
		{
	    	Bitmap bmp = null;
	    	
			try
			{
				if(data != null)
				{
					System.gc();
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inPurgeable = true;
					// No sample size is set, so the preview is decoded at the full resolution
					// stored in the bytes.
					bmp = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				bmp = null;
			}
			
			return bmp;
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
	            final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
	            
	            // Draws only when the view is still alive and still linked to this exact task, so
	            // a reused view never shows an earlier answer's image.
	            if (imageView != null && this == bitmapWorkerTask) 
	            {
	                imageView.setImageBitmap(bmp);
	                imageView.setLayoutParams( new Gallery.LayoutParams(150,150));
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
}
