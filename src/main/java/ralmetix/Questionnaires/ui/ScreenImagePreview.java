/*
 * Shows the image answers stored for one question in one answer set. onCreate reads the answer-set
 * ID, question ID and title from the launching intent and starts ImageAnswerFetcher. The fetcher
 * shows a progress dialog, loads the images from the questionnaire cache off the UI thread, then
 * fills a Gallery. Tapping a gallery item decodes its bytes into the large preview and clears any
 * rotation. rotateImage turns the preview in 90-degree steps. If no images load, the screen closes
 * with a message.
 */
package ralmetix.Questionnaires.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ralmetix.AndroidHelper.DisplayablesHelper;
import ralmetix.Questionnaires.QnAManager;
import ralmetix.Questionnaires.QuestionnaireHelper;
import ralmetix.Questionnaires.R;
import ralmetix.Questionnaires.adapters.ImagePreviewAdapter;
import ralmetix.Questionnaires.model.ImageAnswer;

import java.util.UUID;

public class ScreenImagePreview extends AppCompatActivity
{
	/**
	 * Intent extra keys; callers must use these exact names, and the fetcher needs both IDs to
	 * find any images.
	 */
	public static final String EXTRA_QUESTION_ID = "EXTRA_QUESTION_ID";
	public static final String EXTRA_ANSWERSET_ID = "EXTRA_ANSWERSET_ID";
	public static final String EXTRA_QUESTION_TITLE = "EXTRA_QUESTION_TITLE";
	
	public static final int PROGRESS_DIALOG_ID = 0;
	private ImageView imgPreview;
	private RelativeLayout previewContainer;
	private RelativeLayout topContainer;
	private TextView txtTitle;
	/**
	 * The bitmap currently on screen, recycled before the next one is decoded so only one
	 * full-size image is held.
	 */
	private Bitmap previewImage = null;
	private Gallery gallery;
	private UUID questionID;
	private UUID answerSetID;
	/**
	 * Rotation in degrees applied to the preview, kept between 0 and 270 by rotateImage and reset
	 * to 0 when another image is chosen.
	 */
	private int currentRotation;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{		
		// Any failure during setup is logged and the screen is closed instead of being shown half
		// built.
		try
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.form_image_answer_preview);
			
			txtTitle = (TextView) findViewById(R.id.txtTitle);
			imgPreview = (ImageView) findViewById(R.id.imgPreview);
			gallery = (Gallery) findViewById(R.id.gallery);
			previewContainer = (RelativeLayout) findViewById(R.id.previewContainer);
			topContainer = (RelativeLayout) findViewById(R.id.topContainer);
			
			if(getIntent().hasExtra(EXTRA_ANSWERSET_ID))
				answerSetID = (UUID)getIntent().getSerializableExtra(EXTRA_ANSWERSET_ID);
			
			if(getIntent().hasExtra(EXTRA_QUESTION_ID))
				questionID = (UUID)getIntent().getSerializableExtra(EXTRA_QUESTION_ID);
			
			if(getIntent().hasExtra(EXTRA_QUESTION_TITLE))
				txtTitle.setText(getIntent().getStringExtra(EXTRA_QUESTION_TITLE));
			
			ImageAnswerFetcher fetcherTask = new ImageAnswerFetcher();
			fetcherTask.execute();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			finish();
		}
	}
	
	@Override
	protected void onResume()
	{
		QuestionnaireHelper.setOrientation(this);
		super.onResume();
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		ProgressDialog dialog = null;
		
		switch (id)
		{
			case PROGRESS_DIALOG_ID:
					
				dialog = DisplayablesHelper.createProgressDialog(this,
	    														 getString(R.string.WAIT_PROMPT),
	    														 getString(R.string.DIALOG_LOAD_IMAGE_PREVIEWS_PROMPT),
	    														 true);
				break;
		
			default:
				break;
		}
		
		// Returns null for any id other than PROGRESS_DIALOG_ID.
		return dialog;
	}
	
	public void closePreview(View v) 
	{
        finish();
    }
	
	public void rotateImage(View v)
	{
		try
		{
			// Each tap animates from the stored angle to 90 more around the center, and fill-after
			// keeps the end pose. For example, at 270 the animation runs from 270 to 360 and
			// stores 0, which looks the same, so the next tap runs smoothly from 0 to 90.
			RotateAnimation anim = new RotateAnimation(currentRotation,
													   currentRotation + 90,
													   Animation.RELATIVE_TO_SELF,
													   0.5f,
													   Animation.RELATIVE_TO_SELF,
													   0.5f);
			
			currentRotation = (currentRotation + 90) % 360;
			anim.setInterpolator(new LinearInterpolator());
			anim.setDuration(600);
			anim.setFillEnabled(true); 
			anim.setFillAfter(true); 
			previewContainer.startAnimation(anim);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	private class ImageAnswerFetcher extends AsyncTask<Void, Void, ImageAnswer[]>
	{
		@Override
		protected void onPreExecute()
		{
			// Runs on the UI thread before doInBackground, so the dialog is visible while the
			// cache is read.
			showDialog(PROGRESS_DIALOG_ID);
			super.onPreExecute();
		}

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected ImageAnswer[] doInBackground(Void... params)
		{
			try
			{
				// Without both IDs, or when the cache call throws, the result is null and
				// onPostExecute closes the screen.
				if (answerSetID != null && questionID != null)
				{
					return QnAManager.getQuestionnaireCacheManager().getImageAnswers(answerSetID, questionID);
				}
			}
			catch (Exception ex)
			{				
				ex.printStackTrace();
			}
			
			return null;
		}

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(ImageAnswer[] result)
		{
			// removeDialog discards the dialog instead of just hiding it, so onCreateDialog builds
			// a fresh one the next time it is shown.
			removeDialog(PROGRESS_DIALOG_ID);
			
			if (result != null && result.length > 0)
			{
				gallery.setAdapter(new ImagePreviewAdapter(getApplicationContext(), result));
				gallery.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent,
											View v,
											int position,
											long id)
					{
						// Frees the previous bitmap's pixels before the new image is decoded, to
						// limit memory use.
						if(previewImage != null)
						{
							previewImage.recycle();
							previewImage = null;
						}
						
						try
						{
							// Clearing the animation drops the fill-after rotation, so
							// currentRotation is reset to match what is on screen.
							previewContainer.clearAnimation();
							currentRotation = 0;
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
						}
						
						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inPurgeable = true;
						// Each gallery item is an ImageAnswer, and its raw image bytes are decoded
						// into the preview.
						byte [] photoArray = ((ImageAnswer) gallery.getAdapter().getItem(position)).getImage();
						previewImage = BitmapFactory.decodeByteArray(photoArray, 0, photoArray.length, opts);
						imgPreview.setImageBitmap(previewImage);
						System.gc();
						topContainer.invalidate();
						topContainer.refreshDrawableState();
					}
				});
				
				// Simulates a tap on the first item so an image shows at once; the listener does
				// not use the null view or the id.
				gallery.performItemClick(null, 0, 0);
			}
			else
			{
				// The toast uses the application context, so it can still be shown after finish
				// closes this activity.
				finish();
				Toast.makeText(getApplicationContext(), getString(R.string.UNABLE_TO_LOAD_IMAGE_PREVIEWS_MSG), Toast.LENGTH_LONG).show();
			}
		}
	}
}
