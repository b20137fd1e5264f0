/*
 * Summarises one answered questionnaire: the employee who answered, when it was answered, the
 * answer set ID, an answer value, the user and the questionnaire title. Gson fills the @Expose
 * fields. The parcel carries five of them in a fixed order that readFromParcel reads back, and
 * User is not among them, so User is null after a round trip.
 */
package ralmetix.Questionnaires.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.Date;
import java.util.UUID;

public class AnsweredQuestionnaire implements Parcelable {
	@Expose
    private Info<UUID> Employee;
	@Expose
    private Date DateAnswered;
	@Expose
    private UUID AnswerSetID;
	@Expose
    private String AnswerValue;
	@Expose
    private Info<UUID> User;
	@Expose
    private String QuestionnaireTitle;

	public Info<UUID> getEmployee() {
		return Employee;
	}

	public void setEmployee(Info<UUID> merchandiser) {
		Employee = merchandiser;
	}


	public Date getDateAnswered() {
		return DateAnswered;
	}

	public void setDateAnswered(Date dateAnswered) {
		DateAnswered = dateAnswered;
	}

	public UUID getAnswerSetID() {
		return AnswerSetID;
	}

	public void setAnswerSetID(UUID answerSetID) {
		AnswerSetID = answerSetID;
	}
	
	public AnsweredQuestionnaire() {
	 
	}
	
	/**
	 * Sets only the employee, the date and the answer set ID; AnswerValue, User and the title stay
	 * null.
	 */
	public AnsweredQuestionnaire(Info<UUID> merchandizer, Date answeredOn, UUID answerSetID){
		this.Employee = merchandizer;
		this.DateAnswered = answeredOn;
		this.AnswerSetID = answerSetID;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	public String getAnswerValue() {
		return AnswerValue;
	}

	public void setAnswerValue(String answerValue) {
		AnswerValue = answerValue;
	}

	public Info<UUID> getUser() {
		return User;
	}

	public void setUser(Info<UUID> user) {
		User = user;
	}

	public String getQuestionnaireTitle(){
		return QuestionnaireTitle;
	}
	
	public void setQuestionnaireTitle(String title){
		this.QuestionnaireTitle = title;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must match readFromParcel. Info is read back with its own class loader, while
		// Date and UUID travel as Serializable.
		dest.writeParcelable(this.getEmployee(), flags);
		dest.writeSerializable(this.getDateAnswered());
		dest.writeSerializable(this.getAnswerSetID());
		dest.writeString(this.getAnswerValue());
		dest.writeString(this.getQuestionnaireTitle());
	}
	
	/**
	 * Not an override, because Parcelable declares no readFromParcel; the Parcel constructor is
	 * its only caller here.
	 */
	public void readFromParcel(Parcel source) {
		this.setEmployee((Info<UUID>) source.readParcelable(Info.class.getClassLoader()));
		this.setDateAnswered((Date)source.readSerializable());
		this.setAnswerSetID((UUID)source.readSerializable());
		this.setAnswerValue(source.readString());
		this.setQuestionnaireTitle(source.readString());
	}
	
	public AnsweredQuestionnaire(Parcel source){
		this.readFromParcel(source);
	}
	
	public static final Parcelable.Creator<AnsweredQuestionnaire> CREATOR  
    	= new Parcelable.Creator<AnsweredQuestionnaire>() {  
        	public AnsweredQuestionnaire createFromParcel(Parcel in) {  
        		return new AnsweredQuestionnaire(in);
        	}  

        	public AnsweredQuestionnaire[] newArray(int size) {  
         		return new AnsweredQuestionnaire[size];  
        	}  
	};
}
