/*
 * Stores the data of one branch rule. It holds a position, a target type ID, three next-target
 * references (a question UUID, a section UUID and an index number), an operator ID, and answer
 * values of several kinds, including numeric and date min/max pairs. Gson picks up the fields
 * marked @Expose, and the Parcelable methods copy the whole rule into an Android Parcel and back.
 * writeToParcel and readFromParcel walk the thirteen fields in one fixed order, and both must keep
 * it.
 */
package ralmetix.Questionnaires.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.Date;
import java.util.UUID;

public class BranchRule implements Parcelable
{
	@Expose private int Position;
	public int getPosition() {
		return Position;
	}

	public void setPosition(int position) {
		Position = position;
	}

	@Expose private int BranchTargetTypeID;
	public int getBranchTargetTypeID() {
		return BranchTargetTypeID;
	}

	public void setBranchTargetTypeID(int branchTargetTypeID) {
		BranchTargetTypeID = branchTargetTypeID;
	}

	/**
	 * The next-target fields are object types and may stay null; nothing in this class checks
	 * which of them is filled.
	 */
	@Expose private UUID NextQuestionID;
	public UUID getNextQuestionID()
	{
		return NextQuestionID;
	}

	public void setNextQuestionID(UUID nextQuestionID) {
		NextQuestionID = nextQuestionID;
	}

	@Expose private UUID NextSectionID;
	public UUID getNextSectionID()
	{
		return NextSectionID;
	}

	public void setNextSectionID(UUID nextSectionID) {
		NextSectionID = nextSectionID;
	}

	/**
	 * The field is named NextIndexID while its accessors say NextIndexNumber; Gson works on
	 * fields, so its JSON key comes from the field name, not from the accessors.
	 */
	@Expose private Integer NextIndexID;
	public Integer getNextIndexNumber()
	{
		return NextIndexID;
	}

	public void setNextIndexNumber(Integer nextIndexNumber) {
		NextIndexID = nextIndexNumber;
	}

	@Expose private int OperatorID;
	public int getOperatorID()
	{
		return OperatorID;
	}

	public void setOperatorID(int operatorID) {
		OperatorID = operatorID;
	}

	@Expose private String AnswerValueText;
	public String getAnswerValueText()
	{
		return AnswerValueText;
	}

	public void setAnswerValueText(String answerValueText)
	{
		AnswerValueText = answerValueText;
	}

	/**
	 * Boxed Double, Boolean and Date values let an unset bound or flag be null instead of 0 or
	 * false.
	 */
	@Expose private Double AnswerValueNumericMin;
	public Double getAnswerValueNumericMin()
	{
		return AnswerValueNumericMin;
	}

	public void setAnswerValueNumericMin(Double answerValueNumericMin)
	{
		AnswerValueNumericMin = answerValueNumericMin;
	}

	@Expose private Double AnswerValueNumericMax;
	public Double getAnswerValueNumericMax() {
		return AnswerValueNumericMax;
	}

	public void setAnswerValueNumericMax(Double answerValueNumericMax) {
		AnswerValueNumericMax = answerValueNumericMax;
	}

	@Expose private Boolean AnswerValueBit;
	public Boolean getAnswerValueBit() {
		return AnswerValueBit;
	}

	public void setAnswerValueBit(Boolean answerValueBit) {
		AnswerValueBit = answerValueBit;
	}

	@Expose private Date AnswerValueDateMin;
	public Date getAnswerValueDateMin() {
		return AnswerValueDateMin;
	}

	public void setAnswerValueDateMin(Date answerValueDateMin) {
		AnswerValueDateMin = answerValueDateMin;
	}

	@Expose private Date AnswerValueDateMax;
	public Date getAnswerValueDateMax() {
		return AnswerValueDateMax;
	}

	public void setAnswerValueDateMax(Date answerValueDateMax) {
		AnswerValueDateMax = answerValueDateMax;
	}

	@Expose private UUID OptionalAnswerID;
	public UUID getOptionalAnswerID() {
		return OptionalAnswerID;
	}

	public void setOptionalAnswerID(UUID optionalAnswerID) {
		OptionalAnswerID = optionalAnswerID;
	}

	/**
	 * Android looks up this static CREATOR to rebuild BranchRule objects from a Parcel;
	 * createFromParcel hands the Parcel to the reading constructor, and newArray only allocates an
	 * empty array.
	 */
	public static final Parcelable.Creator<BranchRule> CREATOR = new Parcelable.Creator<BranchRule>()
	{
		public BranchRule createFromParcel(Parcel source) {
			return new BranchRule(source);
		}


		public BranchRule[] newArray(int size)
		{
			return new BranchRule[size];
		}
	};

	/**
	 * Constructor key zum Parcelen
	 */

	public BranchRule()
	{
	}

	/**
	 * Constructor key für Deserialisierung
	 * @param source
	 */
	public BranchRule(Parcel source)
	{
		// Fills every field from the Parcel in the order writeToParcel produced; the Parcel's read
		// position must be at the start of this object's data.
		readFromParcel(source);
	}

	/**
	 * 0 means the parcelled data holds no file descriptors.
	 */
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Primitive ints go through writeInt, while nullable objects go through writeSerializable,
		// which records a null marker so a null comes back as null.
		dest.writeInt(getPosition());
		dest.writeInt(getBranchTargetTypeID());
		dest.writeSerializable(getNextQuestionID());
		dest.writeSerializable(getNextSectionID());
		dest.writeSerializable(getNextIndexNumber());
		dest.writeInt(getOperatorID());
		dest.writeString(getAnswerValueText());
		dest.writeSerializable(getAnswerValueNumericMin());
		dest.writeSerializable(getAnswerValueNumericMax());
		dest.writeSerializable(getAnswerValueBit());
		dest.writeSerializable(getAnswerValueDateMin());
		dest.writeSerializable(getAnswerValueDateMax());
		dest.writeSerializable(getOptionalAnswerID());
	}

	/**
	 * Reads in exactly the writeToParcel order. For example, swapping the Position and
	 * BranchTargetTypeID reads on one side only would silently exchange the two values, and
	 * shifting a serializable read would make its cast fail.
	 */
	public void readFromParcel(Parcel source)
	{
		setPosition(source.readInt());
		setBranchTargetTypeID(source.readInt());
		setNextQuestionID((UUID) source.readSerializable());
		setNextSectionID((UUID) source.readSerializable());
		setNextIndexNumber((Integer) source.readSerializable());
		setOperatorID(source.readInt());
		setAnswerValueText(source.readString());
		setAnswerValueNumericMin((Double) source.readSerializable());
		setAnswerValueNumericMax((Double) source.readSerializable());
		setAnswerValueBit((Boolean) source.readSerializable());
		setAnswerValueDateMin((Date) source.readSerializable());
		setAnswerValueDateMax((Date) source.readSerializable());
		setOptionalAnswerID((UUID) source.readSerializable());
	}
}
