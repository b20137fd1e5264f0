/*
 * Holds one answer inside an answer set as returned by the service: the question, the item, and a
 * text, number, date, choice, boolean, ranking or binary value. Gson fills the @Expose fields. The
 * binary value arrives as a Base64 string in BinaryValue, and getBinaryValue decodes it once into
 * binaryValue; the setter, the constructor and the parcel reader all set binaryValue directly.
 * Section answers hold arrays of these objects and parcel them element by element.
 */
package ralmetix.Questionnaires.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import com.google.gson.annotations.Expose;

import java.util.Date;
import java.util.UUID;

public class AnswerSetAnswer extends AnswerSetItem implements Parcelable {

	@Expose
	private UUID AnswerSetID;
	@Expose
    private UUID AnswerID;
    @Expose
    private QuestionInfo Question;
    @Expose
    private UUID ItemID;
    @Expose
    private String TextValue;
    @Expose
    private Double NumericValue;
    @Expose
    private Date DateValue;
    @Expose
    private String[] MultipleChoices;
	@Expose
    private String BinaryValue;
    /**
     * Holds the decoded or directly set bytes. It is not exposed, so the Base64 string is the only
     * form used in JSON.
     */
    private byte[] binaryValue;
    @Expose
    private Boolean BooleanValue;
    
    @Expose
    private double[] Rankings;
	@Expose
    private Integer NumberOfPhotos;
    
    /**
     * Not exposed, so Gson never fills it; it is set in code or read back from a parcel.
     */
    private UUID QuestionID;
	

	public UUID getAnswerSetID() {
		return AnswerSetID;
	}


	public void setAnswerSetID(UUID answerSetID) {
		AnswerSetID = answerSetID;
	}


	public UUID getAnswerID() {
		return AnswerID;
	}


	public void setAnswerID(UUID answerID) {
		AnswerID = answerID;
	}


	public QuestionInfo getQuestion() {
		return Question;
	}


	public void setQuestion(QuestionInfo question) {
		Question = question;
	}
	
	public UUID getItemID() {
		return ItemID;
	}


	public void setItemID(UUID itemID) {
		ItemID = itemID;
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


	public String[] getMultipleChoices() {
		return MultipleChoices;
	}


	public void setMultipleChoices(String[] multipleChoices) {
		MultipleChoices = multipleChoices;
	}

    // Decodes the Base64 value received from the service on first access
    public byte[] getBinaryValue(){
    	try {
    		// A non-null binaryValue wins, so after setBinaryValue or one successful decode the
    		// string is ignored. Setting binaryValue back to null lets the next call decode the
    		// string again.
    		if(this.binaryValue == null && this.BinaryValue != null){
    			this.binaryValue = Base64.decode(this.BinaryValue, Base64.DEFAULT);
    		}
    		return this.binaryValue;
    	} catch (Exception ex) {
    		ex.printStackTrace();
    		return null;
    	}
    }
    
    public void setBinaryValue(byte[] binaryValue) {
    	this.binaryValue = binaryValue;
    }
    
	public Boolean getBooleanValue() {
		return BooleanValue;
	}


	public void setBooleanValue(Boolean booleanValue) {
		BooleanValue = booleanValue;
	}


	public double[] getRankings() {
		return Rankings;
	}


	public void setRankings(double[] rankings) {
		Rankings = rankings;
	}

	public UUID getQuestionID() {
		return QuestionID;
	}

	public void setQuestionID(UUID questionID) {
		this.QuestionID = questionID;
	}


	public Integer getNumberOfPhotos() {
		return NumberOfPhotos;
	}


	public void setNumberOfPhotos(Integer numberOfPhotos) {
		NumberOfPhotos = numberOfPhotos;
	}


	public AnswerSetAnswer(){
		
	}
	
	/**
	 * The bytes go through setBinaryValue, so no decoding happens. AnswerID, AnswerSetID,
	 * Rankings, QuestionID and NumberOfPhotos stay null.
	 */
	public AnswerSetAnswer(int type, QuestionInfo question, UUID itemID, String text, Double number, Date date, String[] selections, byte[] binaryValue, Boolean booleanValue){
		super(type);
		this.Question = question;
		this.ItemID = itemID;
		this.TextValue = text;
		this.NumericValue = number;
		this.DateValue = date;
		this.MultipleChoices = selections;
		this.setBinaryValue(binaryValue);
		this.BooleanValue = booleanValue;
	}

	/**
	 * iconResourceID and fileName are neither exposed nor parcelled, so they reset to 0 and null
	 * after a parcel round trip.
	 */
	private int iconResourceID;
    public int getIconResourceID() {
        return iconResourceID;
    }
    public void setIconResourceID(int iconResourceID) {
        this.iconResourceID = iconResourceID;
    }
    private String fileName;

    public String getFileName(){
        return this.fileName;
    }

    public void setFileName(String fileName){
        this.fileName = fileName;
    }

	@Override
	public int describeContents() {
		return 0;
	}


	/**
	 * Order must match readFromParcel. AnswerID is not parcelled. The decoded
	 * bytes are written, so the reader gets bytes and never decodes again.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeParcelable(this.getQuestion(), flags);
		dest.writeSerializable(this.getItemID());
		dest.writeString(this.getTextValue());
		// writeValue tags the type, so a null NumericValue or NumberOfPhotos reads back as null.
		dest.writeValue(this.getNumericValue());
		dest.writeSerializable(this.getDateValue());
		dest.writeStringArray(this.getMultipleChoices());
		// Goes through the getter rather than the field, so a still-encoded BinaryValue is decoded
		// here before it is written.
		dest.writeByteArray(this.getBinaryValue());
		// A null BooleanValue is written as the text "null", which parseBoolean on the reading
		// side turns into false; "true" reads back as true.
		dest.writeString(String.valueOf(this.getBooleanValue()));
		dest.writeDoubleArray(this.getRankings());
		dest.writeSerializable(this.getQuestionID());
		dest.writeValue(this.getNumberOfPhotos());
		dest.writeSerializable(this.getAnswerSetID());
	}
	
	@Override
	public void readFromParcel(Parcel source) {
		super.readFromParcel(source);
		// Each read must follow the write order exactly; one mismatch shifts every later field.
		this.setQuestion((QuestionInfo)source.readParcelable(QuestionInfo.class.getClassLoader()));
		this.setItemID((UUID)source.readSerializable());
		this.setTextValue(source.readString());
		this.setNumericValue((Double)source.readValue(Double.class.getClassLoader()));
		this.setDateValue((Date)source.readSerializable());
		this.setMultipleChoices(source.createStringArray());
		this.setBinaryValue(source.createByteArray());
		this.setBooleanValue(Boolean.parseBoolean(source.readString()));
		this.setRankings(source.createDoubleArray());
		this.setQuestionID((UUID)source.readSerializable());
		this.setNumberOfPhotos((Integer)source.readValue(Integer.class.getClassLoader()));
		this.setAnswerSetID((UUID)source.readSerializable());
	}
	
	public AnswerSetAnswer(Parcel source){
		this.readFromParcel(source);
	}
	
	public static final Parcelable.Creator<AnswerSetAnswer> CREATOR  
    	= new Parcelable.Creator<AnswerSetAnswer>() {  
        	public AnswerSetAnswer createFromParcel(Parcel in) {  
        		return new AnswerSetAnswer(in);
        	}  

        	public AnswerSetAnswer[] newArray(int size) {  
         		return new AnswerSetAnswer[size];  
        	}  
	};
}
