/*
 * Holds one branch rule: two int codes, a position, answer values of several kinds (text, a pair
 * of numbers, a flag, a pair of dates and an optional answer ID), and a next question ID, section
 * ID and index. Gson reads the @Expose fields, and the class moves between Android components as a
 * Parcelable. Nothing here evaluates the rule; the class only holds and transports the values.
 * writeToParcel and readFromParcel must list the same thirteen values in the same order.
 */
package ralmetix.Merchandizer.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.Date;
import java.util.UUID;

public class BranchRule implements Parcelable {

    /**
     * Primitive, so it stays 0 when it is not set and is parceled with writeInt.
     */
    @Expose
    private int Position;

    public int getPosition() {
        return Position;
    }

    public void setPosition(int Position) {
        this.Position = Position;
    }

    @Expose
    private int BranchTargetTypeID;

    public int getBranchTargetTypeID() {
        return BranchTargetTypeID;
    }

    public void setBranchTargetTypeID(int BranchTargetTypeID) {
        this.BranchTargetTypeID = BranchTargetTypeID;
    }

    @Expose
    private UUID NextQuestionID;

    public UUID getNextQuestionID() {
        return NextQuestionID;
    }

    public void setNextQuestionID(UUID nextQuestionID) {
        NextQuestionID = nextQuestionID;
    }

    @Expose
    private UUID NextSectionID;

    public UUID getNextSectionID() {
        return NextSectionID;
    }

    public void setNextSectionID(UUID nextSectionID) {
        NextSectionID = nextSectionID;
    }

    /**
     * Reached through getNextIndexNumber and setNextIndexNumber, whose names differ from the
     * field's; unlike the int fields, the Integer type lets it be null.
     */
    @Expose
    private Integer NextIndexID;

    public Integer getNextIndexNumber() {
        return NextIndexID;
    }

    public void setNextIndexNumber(Integer nextIndexID) {
        NextIndexID = nextIndexID;
    }

    @Expose
    private int OperatorID;

    public int getOperatorID() {
        return OperatorID;
    }

    public void setOperatorID(int OperatorID) {
        this.OperatorID = OperatorID;
    }

    @Expose
    private String AnswerValueText;

    public String getAnswerValueText() {
        return AnswerValueText;
    }

    public void setAnswerValueText(String answerValueText) {
        AnswerValueText = answerValueText;
    }

    /**
     * Nullable, so either value of the pair can be left unset, and writeSerializable carries the
     * null through the Parcel.
     */
    @Expose
    private Double AnswerValueNumericMin;

    public Double getAnswerValueNumericMin() {
        return AnswerValueNumericMin;
    }

    public void setAnswerValueNumericMin(Double answerValueNumericMin) {
        AnswerValueNumericMin = answerValueNumericMin;
    }

    @Expose
    private Double AnswerValueNumericMax;

    public Double getAnswerValueNumericMax() {
        return AnswerValueNumericMax;
    }

    public void setAnswerValueNumericMax(Double answerValueNumericMax) {
        AnswerValueNumericMax = answerValueNumericMax;
    }

    /**
     * A Boolean rather than a boolean, so an unset value stays null and can be told apart from
     * false after a JSON or Parcel transfer.
     */
    @Expose
    private Boolean AnswerValueBit;

    public Boolean getAnswerValueBit() {
        return AnswerValueBit;
    }

    public void setAnswerValueBit(Boolean answerValueBit) {
        AnswerValueBit = answerValueBit;
    }

    @Expose
    private Date AnswerValueDateMin;

    public Date getAnswerValueDateMin() {
        return AnswerValueDateMin;
    }

    public void setAnswerValueDateMin(Date answerValueDateMin) {
        AnswerValueDateMin = answerValueDateMin;
    }

    @Expose
    private Date AnswerValueDateMax;

    public Date getAnswerValueDateMax() {
        return AnswerValueDateMax;
    }

    public void setAnswerValueDateMax(Date answerValueDateMax) {
        AnswerValueDateMax = answerValueDateMax;
    }

    @Expose
    private UUID OptionalAnswerID;

    public UUID getOptionalAnswerID() {
        return OptionalAnswerID;
    }

    public void setOptionalAnswerID(UUID OptionalAnswerID) {
        this.OptionalAnswerID = OptionalAnswerID;
    }


    /**
     * Leaves every field at its default: 0 for the ints and null for the objects.
     */
    public BranchRule() {

    }

    public BranchRule(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<BranchRule> CREATOR = new Creator<BranchRule>() {
        @Override
        public BranchRule createFromParcel(Parcel source) {
            return new BranchRule(source);
        }

        @Override
        public BranchRule[] newArray(int i) {
            return new BranchRule[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The three ints use writeInt and are never null, while every other value goes through
     * writeSerializable or writeString, both of which record null. So a rule with only
     * NextSectionID set comes back with its other object fields still null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.getPosition());
        dest.writeInt(this.getBranchTargetTypeID());
        dest.writeSerializable(this.getNextQuestionID());
        dest.writeSerializable(this.getNextSectionID());
        dest.writeSerializable(this.getNextIndexNumber());
        dest.writeInt(this.getOperatorID());
        dest.writeString(this.getAnswerValueText());
        dest.writeSerializable(this.getAnswerValueNumericMin());
        dest.writeSerializable(this.getAnswerValueNumericMax());
        dest.writeSerializable(this.getAnswerValueBit());
        dest.writeSerializable(this.getAnswerValueDateMin());
        dest.writeSerializable(this.getAnswerValueDateMax());
        dest.writeSerializable(this.getOptionalAnswerID());
    }

    /**
     * Mirrors writeToParcel line for line; each cast must match the type written at that position,
     * or the read fails with a ClassCastException or shifts every later value.
     */
    public void readFromParcel(Parcel source) {
        this.setPosition(source.readInt());
        this.setBranchTargetTypeID(source.readInt());
        this.setNextQuestionID((UUID) source.readSerializable());
        this.setNextSectionID((UUID) source.readSerializable());
        this.setNextIndexNumber((Integer)source.readSerializable());
        this.setOperatorID(source.readInt());
        this.setAnswerValueText(source.readString());
        this.setAnswerValueNumericMin((Double)source.readSerializable());
        this.setAnswerValueNumericMax((Double)source.readSerializable());
        this.setAnswerValueBit((Boolean)source.readSerializable());
        this.setAnswerValueDateMin((Date)source.readSerializable());
        this.setAnswerValueDateMax((Date)source.readSerializable());
        this.setOptionalAnswerID((UUID)source.readSerializable());
    }
}
