/*
 * Groups one section of an answer set: the section's Info, its items, its questions and the
 * AnswerSetAnswer objects given for them. These are filled by Gson from the @Expose fields or by
 * the constructor. Parcelling writes the base-class state first, then the section and the three
 * arrays, and readFromParcel reads them back in the same order using each element type's class
 * loader.
 */
package ralmetix.Questionnaires.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.UUID;

public class AnswerSetSectionAnswer extends AnswerSetItem implements Parcelable {

	@Expose
	private Info<UUID> Section;
	@Expose
	private Info<UUID>[] Items;
	@Expose
	private QuestionInfo[] Questions;
	@Expose
	private AnswerSetAnswer[] Answers;
		
	public Info<UUID> getSection() {
		return Section;
	}

	public void setSection(Info<UUID> section) {
		Section = section;
	}

	public Info<UUID>[] getItems() {
		return Items;
	}

	public void setItems(Info<UUID>[] items) {
		Items = items;
	}

	public QuestionInfo[] getQuestions() {
		return Questions;
	}

	public void setQuestions(QuestionInfo[] questions) {
		Questions = questions;
	}

	public AnswerSetAnswer[] getAnswers() {
		return Answers;
	}

	public void setAnswers(AnswerSetAnswer[] answers) {
		Answers = answers;
	}

	public AnswerSetSectionAnswer(){
		
	}
	
	public AnswerSetSectionAnswer(int type, Info<UUID> section, Info<UUID>[] items, QuestionInfo[] questions, AnswerSetAnswer[] answers){
		super(type);
		this.Section = section;
		this.Items = items;
		this.Questions = questions;
		this.Answers = answers;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeParcelable(this.getSection(), flags);
		// writeParcelableArray records each element's class name, so the reader needs a class
		// loader that can find Info, QuestionInfo and AnswerSetAnswer.
		dest.writeParcelableArray(this.getItems(), flags);
		dest.writeParcelableArray(this.getQuestions(), flags);
		dest.writeParcelableArray(this.getAnswers(), flags);
				
	}
	
	@Override
	public void readFromParcel(Parcel source) {
		super.readFromParcel(source);
		
		this.setSection((Info<UUID>) source.readParcelable(Info.class.getClassLoader()));
		
		// readParcelableArray returns a plain Parcelable[], which cannot be cast to the typed
		// array, so its elements are copied into a new array of the right type. A null array
		// leaves the field unchanged.
		Parcelable [] temp1 = source.readParcelableArray(Info.class.getClassLoader());
		if (temp1 != null) {
			// Java cannot create a generic array, so a raw Info[] is made and used as
			// Info<UUID>[].
			this.Items = new Info[temp1.length];
			System.arraycopy(temp1, 0, this.Items, 0, this.Items.length);
		}
		
		Parcelable [] temp2 = source.readParcelableArray(QuestionInfo.class.getClassLoader());
		if (temp2 != null) {
			this.Questions = new QuestionInfo[temp2.length];
			System.arraycopy(temp2, 0, this.Questions, 0, this.Questions.length);
		}
		
		Parcelable [] temp3 = source.readParcelableArray(AnswerSetAnswer.class.getClassLoader());
		if (temp3 != null) {
			this.Answers = new AnswerSetAnswer[temp3.length];
			System.arraycopy(temp3, 0, this.Answers, 0, this.Answers.length);
		}
	}
	
	/**
	 * Used by CREATOR; base fields come from super.readFromParcel and the rest from the reads
	 * above.
	 */
	public AnswerSetSectionAnswer(Parcel source){
		this.readFromParcel(source);
	}
	
	public static final Parcelable.Creator<AnswerSetSectionAnswer> CREATOR  
    	= new Parcelable.Creator<AnswerSetSectionAnswer>() {  
        	public AnswerSetSectionAnswer createFromParcel(Parcel in) {  
        		return new AnswerSetSectionAnswer(in);
        	}  

        	public AnswerSetSectionAnswer[] newArray(int size) {  
         		return new AnswerSetSectionAnswer[size];  
        	}  
	};
}
