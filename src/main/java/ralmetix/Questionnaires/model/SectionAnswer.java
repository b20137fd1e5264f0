/*
 * Holds the answers for one questionnaire section. It can be turned into JSON with Gson, including
 * a "__type" discriminator field, and it can be passed between Android components as a Parcel.
 * Parceling writes the parent's fields first, then the section UUID, then the answer array, and
 * readFromParcel reads them back in exactly that order.
 */
package ralmetix.Questionnaires.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.UUID;

public class SectionAnswer extends QuestionnaireAnswer implements android.os.Parcelable
{
   @Expose
   private UUID SectionID;
   @Expose
   private QuestionItemAnswers[] Answers;
   @Expose()
   @SerializedName("__type")
	private String AAAAtype = "SectionAnswer:#Ralmetix.Questionnaires.Model.Clients";

  
   
	public SectionAnswer()
	{
		super();
		// Sets the parent's type code to 1 on the no-argument path; the Parcel constructor does
		// not call this and leaves the type to super.readFromParcel.
		setType(1);
	}

	public UUID getSectionID() {
		return SectionID;
	}

	public void setSectionID(UUID sectionID) {
		SectionID = sectionID;
	}

	public QuestionItemAnswers[] getAnswers() {
		return Answers;
	}

	public void setAnswers(QuestionItemAnswers[] answers) {
		Answers = answers;
	}
	
	
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The parent's fields must come first, because readFromParcel calls super.readFromParcel
		// before reading the section ID.
		super.writeToParcel(dest, flags);
		dest.writeSerializable(getSectionID());
		dest.writeParcelableArray(getAnswers(), flags);
	}
	
	public SectionAnswer(Parcel p)
	{
		readFromParcel(p);
	}
	
	public void readFromParcel(Parcel src)
	{
		super.readFromParcel(src);
		setSectionID((UUID)src.readSerializable());
		
		// readParcelableArray returns a Parcelable[], which cannot be cast to
		// QuestionItemAnswers[], so its elements are copied one by one into a new typed array; a
		// null array leaves Answers unset.
		Parcelable[] temp = src.readParcelableArray(QuestionItemAnswers.class.getClassLoader());
		
		if(temp != null)
		{
			Answers = new QuestionItemAnswers[temp.length];
			System.arraycopy(temp, 0, Answers, 0, Answers.length);
		}
	}
	
	public static final Parcelable.Creator<SectionAnswer> CREATOR = new Parcelable.Creator<SectionAnswer>() {
		public SectionAnswer createFromParcel(Parcel p)
		{
			return new SectionAnswer(p);
		}

		@Override
		public SectionAnswer[] newArray(int size)
		{
			return new SectionAnswer[size];
		}
	};

}
