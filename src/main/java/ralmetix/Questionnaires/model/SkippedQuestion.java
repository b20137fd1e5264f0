/*
 * Records one skipped question as a pair of UUIDs, the section and the question inside it. Both
 * are exposed to Gson and carried through a Parcel. writeToParcel writes the section ID and then
 * the question ID, and readFromParcel reads them in that same order, so the two methods must
 * always be changed together.
 */
package ralmetix.Questionnaires.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.UUID;

public class SkippedQuestion implements android.os.Parcelable
{
   @Expose
   private UUID SectionID;
   @Expose
   private UUID QuestionID;
   
   public UUID getSectionID() {
		return SectionID;
	}

	public void setSectionID(UUID sectionID) {
		SectionID = sectionID;
	}

	public UUID getQuestionID() {
		return QuestionID;
	}

	public void setQuestionID(UUID questionID) {
		QuestionID = questionID;
	}

	public SkippedQuestion()
	{
		super();
	}
	
	public SkippedQuestion(UUID sectionID, UUID questionID)
	{
		SectionID = sectionID;
		QuestionID = questionID;
	}
	
	
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Each UUID is written as a Serializable, which is why readFromParcel casts the result of
		// each readSerializable back to UUID.
		dest.writeSerializable(getSectionID());
		dest.writeSerializable(getQuestionID());
		
	}
	
	public SkippedQuestion(Parcel p)
	{
		readFromParcel(p);
	}
	
	public void readFromParcel(Parcel src)
	{
		setSectionID((UUID)src.readSerializable());
		setQuestionID((UUID)src.readSerializable());
	}

	/**
	 * Android finds this field by the name CREATOR when it rebuilds instances; each one is built
	 * through the Parcel constructor.
	 */
	public static final Parcelable.Creator<SkippedQuestion> CREATOR = new Parcelable.Creator<SkippedQuestion>() {
		public SkippedQuestion createFromParcel(Parcel p)
		{
			return new SkippedQuestion(p);
		}

		@Override
		public SkippedQuestion[] newArray(int size)
		{
			return new SkippedQuestion[size];
		}
	};

}
