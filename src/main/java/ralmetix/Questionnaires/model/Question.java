/*
 * Models one questionnaire question on top of the QuestionnaireItem base. It holds the title,
 * code, description, compulsory and multi-answer flags, type code, grouping and category flags,
 * numeric bounds, tags, optional answers, branch rules and in-memory sighting times. Only the
 * first six of its own fields are ORMLite columns; the other @Expose fields travel through Gson,
 * and the sighting fields exist in memory and in parcels. The base class writes and reads its part
 * of the parcel first. Both methods then walk the same field list in the same order.
 */
package ralmetix.Questionnaires.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable
public class Question extends QuestionnaireItem {
    /**
     * Static item-type code with value 1. Because it is static, it is neither stored per row nor
     * parceled.
     */
    public static final int QuestionnaireItemType = 1;

    @Expose
    @DatabaseField
    private String Title;

    @Expose
    @DatabaseField
    private String Code;

    @Expose
    @DatabaseField
    private String Description;

    @Expose
    @DatabaseField
    private boolean IsCompulsory;

    @Expose
    @DatabaseField
    private int QuestionTypeID;

    @Expose
    @DatabaseField
    private boolean AcceptsMultipleAnswers;

    @Expose
    private Integer topN;

    @Expose
    private Integer groupNumber;

    @Expose
    private boolean IsCategoryRoot;

    @Expose
    private boolean IsCategoryLeaf;

    @Expose
    private Double LimitLow;

    @Expose
    private Double LimitHigh;

    @Expose
    private Double CorrectLow;

    @Expose
    private Double CorrectHigh;

    @Expose
    private Double WarningLow;

    @Expose
    private Double WarningHigh;

    /**
     * The warning, danger and percentage bounds are not written to the parcel, so a question
     * rebuilt from one has them null.
     */
    @Expose
    private Double DangerLow;

    @Expose
    private Double DangerHigh;

    @Expose
    private Double WarningLowPerc;

    @Expose
    private Double WarningHighPerc;

    @Expose
    private String Tags;

    /**
     * Neither exposed, stored nor parceled, so a copy rebuilt from a parcel has it null.
     */
    protected Question masterItem = null;

    /**
     * The sighting fields are neither exposed nor stored but are parceled, so they survive when
     * the question is handed to another component.
     */
    private Date firstSighting = null;

    private Date lastSighting = null;

    private long sightingDuration = 0;

    /**
     * Sent by Gson and parceled with writeParcelableArray, but not stored as columns in this
     * table.
     */
    @Expose
    private OptionalAnswer[] OptionalAnswers;

    @Expose
    private BranchRule[] BranchRules;

    public void setTitle(String title) {
        Title = title;
    }

    public Question() {}

    public Question(Parcel source) {
        readFromParcel(source);
    }

    public String getTitle() {
        return Title;
    }

    public void setQuestionTypeID(int typeID) {
        QuestionTypeID = typeID;
    }

    public int getQuestionTypeID() {
        return QuestionTypeID;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public void setOptionalAnswers(OptionalAnswer[] listOfAnswers) {
        this.OptionalAnswers = listOfAnswers;
    }

    public OptionalAnswer[] getOptionalAnswers() {
        return OptionalAnswers;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        this.Code = code;
    }

    public boolean getIsCompulsory() {
        return this.IsCompulsory;
    }

    public void setIsCompulsory(boolean isCompulsory) {
        this.IsCompulsory = isCompulsory;
    }

    public boolean getAcceptsMultipleAnswers() {
        return AcceptsMultipleAnswers;
    }

    public void setAcceptsMultipleAnswers(boolean acceptsMultipleAnswers)
    {
        this.AcceptsMultipleAnswers = acceptsMultipleAnswers;
    }

    public Integer getTopN() {
        return topN;
    }

    public void setTopN(Integer topN) {
        this.topN = topN;
    }

    /**
     * Maps a missing group number to -1, so callers never see null. Because writeToParcel goes
     * through this getter, a null becomes a stored -1 after a round trip: null, then
     * getGroupNumber() gives -1, writeSerializable writes -1, and readSerializable plus
     * setGroupNumber store -1.
     */
    public Integer getGroupNumber() {
        return groupNumber == null ? -1 : groupNumber;
    }

    public void setGroupNumber(Integer groupNumber) {
        this.groupNumber = groupNumber;
    }

    public void setFirstSighting(Date firstSighting) {
        this.firstSighting = firstSighting;
    }

    public Date getFirstSighting() {return this.firstSighting;}

    public void setLastSighting(Date lastSighting) {
        this.lastSighting = lastSighting;
    }

    public Date getLastSighting() {return this.lastSighting;}

    public void setSightingDuration(long sightingDuration)
    {
        this.sightingDuration = sightingDuration;
    }

    public long getSightingDuration() {return this.sightingDuration;}

    public BranchRule[] getBranchRules() {
        return BranchRules;
    }

    public void setBranchRules(BranchRule[] branchRules) {
        this.BranchRules = branchRules;
    }

    public boolean getIsCategoryLeaf() {
        return IsCategoryLeaf;
    }

    public void setIsCategoryLeaf(boolean isCategoryLeaf) {
        this.IsCategoryLeaf = isCategoryLeaf;
    }

    public boolean isCategoryRoot() {
        return IsCategoryRoot;
    }

    public void setIsCategoryRoot(boolean isCategoryRoot) {
        this.IsCategoryRoot = isCategoryRoot;
    }

    public Double getLimitLow() {return LimitLow;}

    public void setLimitLow(Double limitLow) {
        LimitLow = limitLow;
    }

    public Double getLimitHigh() {
        return LimitHigh;
    }

    public void setLimitHigh(Double limitHigh) {
        LimitHigh = limitHigh;
    }

    public Double getWarningLow() {
        return WarningLow;
    }

    public void setWarningLow(Double warningLow) {
        WarningLow = warningLow;
    }

    public Double getWarningHigh() {
        return WarningHigh;
    }

    public void setWarningHigh(Double warningHigh) {
        WarningHigh = warningHigh;
    }

    public Double getWarningLowPerc() {
        return WarningLowPerc;
    }

    public void setWarningLowPerc(Double warningLowPerc) {
        WarningLowPerc = warningLowPerc;
    }

    public Double getWarningHighPerc() {
        return WarningHighPerc;
    }

    public void setWarningHighPerc(Double warningHighPerc) {
        WarningHighPerc = warningHighPerc;
    }

    public Double getDangerLow() {
        return DangerLow;
    }

    public void setDangerLow(Double dangerLow) {
        DangerLow = dangerLow;
    }

    public Double getDangerHigh() {
        return DangerHigh;
    }

    public void setDangerHigh(Double dangerHigh) {
        DangerHigh = dangerHigh;
    }

    public String getTags() {
        return Tags;
    }

    public Double getCorrectLow() {
        return CorrectLow;
    }

    public void setCorrectLow(Double correctLow) {
        CorrectLow = correctLow;
    }

    public Double getCorrectHigh() {
        return CorrectHigh;
    }

    public void setCorrectHigh(Double correctHigh) {
        CorrectHigh = correctHigh;
    }

    public void setTags(String tags) {
        Tags = tags;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Booleans are written as strings; the base item is written first.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(getTitle());
        dest.writeString(getCode());
        dest.writeString(getDescription());
        // readFromParcel turns each "true" or "false" string back into a boolean with
        // Boolean.parseBoolean.
        dest.writeString(String.valueOf(getIsCompulsory()));
        dest.writeInt(getQuestionTypeID());
        dest.writeString(String.valueOf(getAcceptsMultipleAnswers()));
        dest.writeSerializable(getTopN());
        dest.writeSerializable(getGroupNumber());
        // A null array is written as a null marker; readFromParcel then leaves BranchRules
        // unchanged.
        dest.writeParcelableArray(getBranchRules(), flags);
        dest.writeSerializable(getFirstSighting());
        dest.writeSerializable(getLastSighting());
        dest.writeLong(getSightingDuration());
        dest.writeParcelableArray(getOptionalAnswers(), flags);
        dest.writeString(getTags());
        dest.writeString(String.valueOf(getIsCategoryLeaf()));
        dest.writeString(String.valueOf(isCategoryRoot()));
        dest.writeSerializable(getLimitLow());
        dest.writeSerializable(getLimitHigh());
        dest.writeSerializable(getCorrectLow());
        dest.writeSerializable(getCorrectHigh());
    }

    /**
     * Never forget in implementations of method readFromParcel() that the the order in which the
     * elements are placed in the Parcel must be the same as the order in which they are retrieved.
     * For example, if a field of the item is added to the end of the class definition, then that
     * field must be added to the end of the constructor with Parcel as argument and to the end of
     * the method writeToParcel().
     */
    @Override
    public void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        setTitle(source.readString());
        setCode(source.readString());
        setDescription(source.readString());
        // parseBoolean returns true only for "true", ignoring case. Any other text, or null, gives
        // false.
        setIsCompulsory(Boolean.parseBoolean(source.readString()));
        setQuestionTypeID(source.readInt());
        setAcceptsMultipleAnswers(Boolean.parseBoolean(source.readString()));
        // Each cast matches the type writeSerializable stored. topN may come back null, while
        // groupNumber never does because it was written through the -1 default.
        setTopN((Integer)source.readSerializable());
        setGroupNumber((Integer)source.readSerializable());

        // readParcelableArray returns a Parcelable[], which cannot be cast to BranchRule[], so the
        // elements are copied into a new typed array. The class loader lets the parcel find
        // BranchRule. When a null array was written, the field keeps its current value.
        Parcelable[] brTemp = source.readParcelableArray(BranchRule.class.getClassLoader());
        if(brTemp != null)
        {
            this.BranchRules = new BranchRule[brTemp.length];
            System.arraycopy(brTemp, 0, BranchRules, 0, BranchRules.length);
        }
        setFirstSighting((Date) source.readSerializable());
        setLastSighting((Date) source.readSerializable());
        setSightingDuration(source.readLong());
        // The optional answers are copied the same way. Each element was rebuilt by
        // OptionalAnswer.CREATOR, so IsDefault and bitValue are false in these copies.
        Parcelable[] temp = source.readParcelableArray(OptionalAnswer.class.getClassLoader());
        if(temp != null)
        {
            this.OptionalAnswers = new OptionalAnswer[temp.length];
            System.arraycopy(temp, 0, OptionalAnswers, 0, OptionalAnswers.length);
        }

        // The leaf flag is read before the root flag, matching the write order.
        setTags(source.readString());
        setIsCategoryLeaf(Boolean.parseBoolean(source.readString()));
        setIsCategoryRoot(Boolean.parseBoolean(source.readString()));
        setLimitLow((Double) source.readSerializable());
        setLimitHigh((Double) source.readSerializable());
        setCorrectLow((Double) source.readSerializable());
        setCorrectHigh((Double) source.readSerializable());
    }

    /**
     * CREATOR rebuilds questions through the Parcel constructor. That constructor calls
     * readFromParcel, so the base class fields are read first.
     */
    public static final Parcelable.Creator<Question> CREATOR = new Parcelable.Creator<Question>() {

        public Question createFromParcel(Parcel source) {
            return new Question(source);
        }

        public Question[] newArray(int size) {
            return new Question[size];
        }

    };

}
