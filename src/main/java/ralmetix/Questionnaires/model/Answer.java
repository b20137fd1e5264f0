/*
 * Holds one answer a user gives to a question, in three forms: an ORMLite table row, Gson JSON in
 * which the fields marked @Expose can be sent, and an Android Parcelable for passing between
 * components. The value lives in whichever typed field suits the question: text, number, date,
 * boolean, selected option IDs, rankings, binary data or photo file names. Parcelling writes the
 * superclass state first and then each field in a fixed order, and readFromParcel reads them back
 * one for one. A field added to one of these methods must be added to the other at the same
 * position.
 */
package ralmetix.Questionnaires.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.UUID;
import java.util.Vector;

@DatabaseTable
public class Answer extends QuestionnaireAnswer implements Parcelable {
	// Type hint written into the serialized JSON for the service
	@Expose
	@SerializedName("__type")
    private String AAAAtype = "Answer:#Ralmetix.Questionnaires.Model.Clients";
	@DatabaseField(generatedId = true)
	private int AnswerID;
	/**
	 * Links the row to its answer set; it is read and written through getAnswerSet and
	 * setAnswerSet.
	 */
	@DatabaseField(columnName = "AnswerSetID")
	private UUID AnswerSetID;
	@Expose
	@DatabaseField()
	private UUID QuestionID;
	@Expose
	@DatabaseField()
	private UUID ItemID;
	@Expose
	@DatabaseField()
	private String TextValue;
	@Expose
	@DatabaseField()
	private Double NumericValue;
	@Expose
	@DatabaseField()
	private Date DateValue;
	@Expose
	@DatabaseField()
	private Date StartedTime;
	@Expose
	@DatabaseField()
	private Date EndedTime;
	@Expose
	@DatabaseField()
	private Long Duration;
	@Expose
	@DatabaseField()
	private Boolean BooleanValue;
	/**
	 * Stored as a single Java-serialized column rather than a child table; Rankings is stored the
	 * same way.
	 */
	@Expose
	@DatabaseField(dataType = DataType.SERIALIZABLE, format = "UTF-8")
	private UUID OptionalAnswersIDs[];
	@Expose
	@DatabaseField(dataType = DataType.SERIALIZABLE, format = "UTF-8")
	private double[] Rankings;
	/**
	 * Exposed for JSON but has no database column, so it is not restored when the row is loaded;
	 * the parcel does carry it.
	 */
	@Expose
	private String photoFileName = "";
	@DatabaseField(dataType = DataType.BYTE_ARRAY, format = "UTF-8")
	private String BinaryValue;
	/**
	 * Raw bytes that are exposed and parcelled but have no database column; the persisted
	 * BinaryValue string above is a separate field that these accessors do not touch.
	 */
	@Expose
	private byte[] binaryValue;
    /**
     * Neither exposed nor persisted, so it survives only through the parcel.
     */
    private String photoComment = "";
    /**
     * Like photoFileName, these lists have no column; they are parcelled as Serializable Vectors.
     */
    @Expose
    private Vector<String> photoFileNames;
    @Expose
    private Vector<String> filePaths;
	
	/**
	 * Calls the inherited setType with 0; the Parcel constructor below does not run this
	 * constructor.
	 */
	public Answer(){
		this.setType(0);
	}


	public int getAnswerID() {
		return AnswerID;
	}


	public void setAnswerID(int answerID) {
		AnswerID = answerID;
	}


	public UUID getAnswerSet() {
		return AnswerSetID;
	}


	public void setAnswerSet(UUID answerSetInfo) {
		this.AnswerSetID = answerSetInfo;
	}


	public String getTextValue() {
		return TextValue;
	}


	public void setTextValue(String textValue) {
		TextValue = textValue;
	}


	public Double getNumericValue() {
		return NumericValue;
	}


	public void setNumericValue(Double numericValue) {
		NumericValue = numericValue;
	}


	public Date getDateValue() {
		return DateValue;
	}


	public void setDateValue(Date dateValue) {
		DateValue = dateValue;
	}


	public Boolean getBooleanValue() {
		return BooleanValue;
	}


	public void setBooleanValue(Boolean booleanValue) {
		BooleanValue = booleanValue;
	}


	public Date getStartedTime() {
		return StartedTime;
	}


	public void setStartedTime(Date startedTime) {
		this.StartedTime = startedTime;
	}
	
	public Date getEndedTime() {
		return EndedTime;
	}


	public void setEndedTime(Date endedTime) {
		this.EndedTime = endedTime;
	}


	public Long getDuration() {
		return Duration;
	}


	public void setDuration(Long duration) {
		Duration = duration;
	}


	public UUID[] getOptionalAnswersIDs() {
		return OptionalAnswersIDs;
	}


	public void setOptionalAnswersIDs(UUID[] optionalAnswersIDs) {
		OptionalAnswersIDs = optionalAnswersIDs;
	}


	public double[] getRankings() {
		return Rankings;
	}


	public void setRankings(double[] rankings) {
		Rankings = rankings;
	}
	
	public void setQuestionID(UUID questionID){
		this.QuestionID = questionID;
	}
	
	public UUID getQuestionID(){
		return this.QuestionID;
	}
	public UUID getItemID() {
		return ItemID;
	}


	public void setItemID(UUID itemID) {
		ItemID = itemID;
	}
	public void setPhotoFileName(String photoFileName){
		this.photoFileName = photoFileName;
	}
	public String getPhotoFileName(){
		return this.photoFileName;
	}
	
    public void setBinaryValue(byte[] binary) {

        binaryValue = binary;
    }

    public byte[] getBinaryValue() {
        return binaryValue;
    }

    public void setPhotoComment(String photoComment) {

        this.photoComment = photoComment;
    }

    public String getPhotoComment() {
        return photoComment;
    }


    public Vector<String> getPhotoFileNames() {
        return photoFileNames;
    }

    public void setPhotoFileNames(Vector<String> photoFileNames) {
        this.photoFileNames = photoFileNames;
    }


    public Vector<String> getFilePaths() {
        return filePaths;
    }

    public void setFilePaths(Vector<String> filePaths) {
        this.filePaths = filePaths;
    }

    @Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Base-class fields go first because readFromParcel calls super.readFromParcel before it
		// reads its own fields.
		super.writeToParcel(dest, flags);
		// Boxed values such as Double, Date, Long and Boolean are written as Serializable, which
		// carries null through; AnswerID is a primitive int.
		dest.writeInt(this.getAnswerID());
		dest.writeSerializable(this.getAnswerSet());
		dest.writeSerializable(this.getQuestionID());
		dest.writeSerializable(this.getItemID());
		dest.writeString(this.getTextValue());
		dest.writeSerializable(this.getNumericValue());
		dest.writeSerializable(this.getDateValue());
		dest.writeSerializable(this.getStartedTime());
		dest.writeSerializable(this.getEndedTime());
		dest.writeSerializable(this.getDuration());
		dest.writeSerializable(this.getBooleanValue());
		
		// writeArray writes a length, or -1 for a null array, then each UUID as a tagged value,
		// and readArray mirrors that.
		dest.writeArray(this.getOptionalAnswersIDs());
		dest.writeDoubleArray(this.getRankings());
		
		dest.writeString(this.getPhotoFileName());
    	dest.writeByteArray(this.getBinaryValue());
    	dest.writeString(this.getPhotoComment());
    	dest.writeSerializable(this.getPhotoFileNames());
    	dest.writeSerializable(this.getFilePaths());
	}
	
	@Override
	public void readFromParcel(Parcel source) {
		super.readFromParcel(source);
		this.setAnswerID(source.readInt());
		this.setAnswerSet((UUID) source.readSerializable());
		this.setQuestionID((UUID) source.readSerializable());
		this.setItemID((UUID) source.readSerializable());
		this.setTextValue(source.readString());
		this.setNumericValue((Double) source.readSerializable());
		this.setDateValue((Date) source.readSerializable());
		this.setStartedTime((Date) source.readSerializable());
		this.setEndedTime((Date) source.readSerializable());
		this.setDuration((Long) source.readSerializable());
		this.setBooleanValue((Boolean) source.readSerializable());
		
		// readArray yields an Object[], and an Object[] cannot be cast to UUID[], so the elements
		// are copied into a new UUID[]. On a null array the field keeps its current value, which
		// is null on a newly built object.
		Object [] temp = source.readArray(null);
		if (temp != null) {
			this.OptionalAnswersIDs = new UUID[temp.length];
			System.arraycopy(temp, 0, this.OptionalAnswersIDs, 0, this.OptionalAnswersIDs.length);
		}
		// createDoubleArray returns null when writeDoubleArray was given null; createByteArray
		// behaves the same way for the binary value.
		this.setRankings(source.createDoubleArray());
		
		this.setPhotoFileName(source.readString());
		this.setBinaryValue(source.createByteArray());
		this.setPhotoComment(source.readString());
		this.setPhotoFileNames((Vector<String>)source.readSerializable());
		this.setFilePaths((Vector<String>)source.readSerializable());
	}
	
	/**
	 * Used by CREATOR. The no-argument constructor is not run, so setType(0) is not applied and
	 * the type comes from super.readFromParcel.
	 */
	public Answer(Parcel source){
		this.readFromParcel(source);
	}
	
	/**
	 * Android looks up this static field by name to rebuild Answer objects and arrays from a
	 * parcel.
	 */
	public static final Parcelable.Creator<Answer> CREATOR  
    	= new Parcelable.Creator<Answer>() {  
        	public Answer createFromParcel(Parcel in) {  
        		return new Answer(in);
        	}  

        	public Answer[] newArray(int size) {  
         		return new Answer[size];  
        	}  
	};
}
