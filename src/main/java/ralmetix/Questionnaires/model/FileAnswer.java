/*
 * Holds a UUID, a PhotoAnswer and an optional in-memory Bitmap; the constructor sets only the
 * first two, so the bitmap stays null until setBitmap is called. It is not Parcelable.
 */
package ralmetix.Questionnaires.model;

import android.graphics.Bitmap;

import java.util.UUID;

public class FileAnswer
{
	private UUID ID;

	public UUID getID()
	{
		return ID;
	}

	public void setID(UUID ID)
	{
		this.ID = ID;
	}

	private PhotoAnswer photoAnswer;

	public PhotoAnswer getPhotoAnswer()
	{
		return photoAnswer;
	}

	public void setPhotoAnswer(PhotoAnswer photoAnswer)
	{
		this.photoAnswer = photoAnswer;
	}

	private Bitmap bitmap;

	public Bitmap getBitmap()
	{
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap)
	{
		this.bitmap = bitmap;
	}

	public FileAnswer(UUID ID, PhotoAnswer photoAnswer)
	{
		this.ID = ID;
		this.photoAnswer = photoAnswer;
	}
}
