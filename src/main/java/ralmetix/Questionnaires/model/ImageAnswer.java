/*
 * Holds one photo record (its UUID, raw image bytes, creation date and URL), marked with @Expose
 * for Gson and copied into and out of an Android Parcel in one shared field order.
 */
package ralmetix.Questionnaires.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.Date;
import java.util.UUID;

public class ImageAnswer implements Parcelable
{
	@Expose private UUID PhotoID;

	public UUID getPhotoID()
	{
		return PhotoID;
	}

	public void setPhotoID(UUID photoID)
	{
		PhotoID = photoID;
	}

	/**
	 * The byte array is kept by reference; neither the getter nor the setter makes a copy.
	 */
	@Expose private byte[] Image;

	public byte[] getImage()
	{
		return Image;
	}

	public void setImage(byte[] image)
	{
		Image = image;
	}

	@Expose private Date CreateDate;

	public Date getCreateDate()
	{
		return CreateDate;
	}

	public void setCreateDate(Date createDate)
	{
		CreateDate = createDate;
	}

	@Expose private String PhotoUrl;

	public String getPhotoUrl()
	{
		return PhotoUrl;
	}

	public void setPhotoUrl(String photoUrl)
	{
		PhotoUrl = photoUrl;
	}

	public ImageAnswer()
	{
	}



	public static final Parcelable.Creator<ImageAnswer> CREATOR = new Parcelable.Creator<ImageAnswer>()
	{
		public ImageAnswer createFromParcel(Parcel source) {
			return new ImageAnswer(source);
		}


		public ImageAnswer[] newArray(int size)
		{
			return new ImageAnswer[size];
		}
	};

	public ImageAnswer(Parcel source)
	{
		readFromParcel(source);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeSerializable(getPhotoID());
		// writeByteArray stores a length before the bytes and writes a null array as length -1,
		// which createByteArray turns back into null.
		dest.writeByteArray(getImage());
		dest.writeSerializable(getCreateDate());
		dest.writeString(getPhotoUrl());
	}




	public void readFromParcel(Parcel source)
	{
		setPhotoID((UUID)source.readSerializable());
		setImage(source.createByteArray());
		setCreateDate((Date)source.readSerializable());
		setPhotoUrl(source.readString());
	}
}
