/*
 * Holds one merchandizing record tied to a questionnaire, section, section item, question and
 * location. It carries a value, a label, an integer type, notice days and a start/end date range.
 * ORMLite stores each annotated field as a column, @Expose marks the fields Gson exchanges, and
 * Parcelable lets Android hand the record between components. writeToParcel and readFromParcel
 * must stay in step, and the Parcel constructor used by CREATOR relies on it: both walk the same
 * thirteen fields in the same order. The checksum is stored and parceled with the data through the
 * HasChecksum accessors.
 */
package ralmetix.Questionnaires.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import ralmetix.AndroidHelper.model.HasChecksum;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

@DatabaseTable
public class MerchandizingInfo  implements Parcelable, Serializable, HasChecksum {
    public static final int TYPE_VALUE_PROMOTION = 0;
    public static final int TYPE_VALUE_LAST_MEASUREMENT = 1;
    public static final int TYPE_VALUE_AVERAGE_MEASUREMENT = 2;
    public static final int TYPE_VALUE_LAST_MEASUREMENT_DATE = 3;

    public static final int COLUMNS_EXTRA_NEEDED = 1;

    /**
     * Primary key supplied by the caller (id = true, not generatedId). None of the constructors
     * set it, so setID must run before the record is stored.
     */
    @Expose
    @DatabaseField(id = true, unique = true)
    private UUID ID;

    @Expose
    @DatabaseField
    private UUID SectionID;

    @Expose
    @DatabaseField
    private UUID QuestionnaireID;

    @Expose
    @DatabaseField
    private UUID SectionItemID;

    @Expose
    @DatabaseField
    private String Value;

    @Expose
    @DatabaseField
    private String Label;

    @Expose
    @DatabaseField
    private int Type;

    @Expose
    @DatabaseField
    private UUID LocationID;

    /**
     * Boxed so it can be null. It is parceled with writeSerializable, which writes a null marker,
     * so a null comes back as null.
     */
    @Expose
    @DatabaseField
    private Integer NoticeDays;

    @Expose
    @DatabaseField
    private Date StartDate;

    @Expose
    @DatabaseField
    private Date EndDate;

    @DatabaseField
    private String Checksum;

    @Expose
    @DatabaseField
    private UUID QuestionID;

    /**
     * Implements HasChecksum's identifier getter by returning the primary key.
     */
    @Override
    public UUID getiD() {
        return ID;
    }

    public void setID(UUID iD) {
        ID = iD;
    }

    @Override
    public String getChecksum() {
        return Checksum;
    }

    @Override
    public void setChecksum(String checksum) {
        Checksum = checksum;
    }

    public UUID getQuestionnaireID() {
        return QuestionnaireID;
    }

    public void setQuestionnaireID(UUID questionnaireID) {
        QuestionnaireID = questionnaireID;
    }

    public String getLabel() {
        return Label;
    }

    public void setLabel(String label) {
        Label = label;
    }

    public UUID getSectionID() {
        return SectionID;
    }

    public void setSectionID(UUID sectionID) {
        SectionID = sectionID;
    }

    public UUID getSectionItemID() {
        return SectionItemID;
    }

    public void setSectionItemID(UUID sectionItemID) {
        SectionItemID = sectionItemID;
    }

    public String getValue() {
        return Value;
    }

    public void setValue(String value) {
        Value = value;
    }

    /**
     * Boxes the primitive Type field, so the result is never null; an unset record returns 0.
     */
    public Integer getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public UUID getLocationID() {
        return LocationID;
    }

    public void setLocationID(UUID locationID) {
        LocationID = locationID;
    }

    public Date getStartDate() {
        return StartDate;
    }

    public void setStartDate(Date startDate) {
        StartDate = startDate;
    }

    public Date getEndDate() {
        return EndDate;
    }

    public void setEndDate(Date endDate) {
        EndDate = endDate;
    }

    public Integer getNoticeDays() {
        return NoticeDays;
    }

    public void setNoticeDays(Integer noticeDays) {
        NoticeDays = noticeDays;
    }

    public MerchandizingInfo() {}

    public UUID getQuestionID() {
        return QuestionID;
    }

    public void setQuestionID(UUID questionID) {
        QuestionID = questionID;
    }

    /**
     * Leaves ID, LocationID, QuestionID, NoticeDays, both dates and Checksum null. The type
     * argument is unboxed into the int field, so passing a null type throws NullPointerException.
     */
    public MerchandizingInfo(UUID sectionID, UUID qustionnaireID, UUID sectionItemID, String value, String label, Integer type) {
        SectionID = sectionID;
        QuestionnaireID = qustionnaireID;
        SectionItemID = sectionItemID;
        Value = value;
        Label = label;
        Type = type;
    }
    /**
     * ID, QuestionID and Checksum stay null here, and noticeDays is boxed into the Integer field.
     */
    public MerchandizingInfo(UUID sectionID, UUID qustionnaireID, UUID sectionItemID, UUID locationID, String value, String label, int type, int noticeDays, Date updateDate, Date startDate, Date endDate ) {
        SectionID = sectionID;
        QuestionnaireID = qustionnaireID;
        SectionItemID = sectionItemID;
        LocationID = locationID;
        Value = value;
        Label = label;
        Type = type;
        NoticeDays = noticeDays;
        StartDate = startDate;
        EndDate = endDate;
    }

    /**
     * Used by CREATOR. It fills every field from the parcel in the order writeToParcel produced.
     */
    public MerchandizingInfo(Parcel source) {
        readFromParcel(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order of these writes is the wire format that readFromParcel reads back. A field added,
     * removed or moved must change both methods the same way, or every later read picks up the
     * wrong value or throws ClassCastException.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(getiD());
        dest.writeSerializable(getSectionID());
        dest.writeSerializable(getQuestionnaireID());
        dest.writeSerializable(getSectionItemID());
        dest.writeSerializable(getLocationID());
        dest.writeSerializable(getQuestionID());
        dest.writeString(getLabel());
        dest.writeString(getValue());
        dest.writeSerializable(getStartDate());
        dest.writeSerializable(getEndDate());
        dest.writeSerializable(getNoticeDays());
        // getType boxes the primitive and writeInt unboxes it again; readFromParcel reads it back
        // with readInt.
        dest.writeInt(getType());
        dest.writeString(getChecksum());

    }

    /**
     * Reads in exactly the write order: six UUIDs, then label, value, two dates, notice days, type
     * and checksum. Each cast matches the type written at that position.
     */
    public void readFromParcel(Parcel source) {
        setID((UUID) source.readSerializable());
        setSectionID((UUID) source.readSerializable());
        setQuestionnaireID((UUID) source.readSerializable());
        setSectionItemID((UUID) source.readSerializable());
        setLocationID((UUID) source.readSerializable());
        setQuestionID((UUID) source.readSerializable());
        setLabel(source.readString());
        setValue(source.readString());
        setStartDate((Date)source.readSerializable());
        setEndDate((Date)source.readSerializable());
        setNoticeDays((Integer)source.readSerializable());
        setType(source.readInt());
        setChecksum(source.readString());
    }
    /**
     * Android uses this static CREATOR to rebuild records from a Parcel. newArray only allocates
     * an array of nulls.
     */
    public static final Parcelable.Creator<MerchandizingInfo> CREATOR = new Parcelable.Creator<MerchandizingInfo>() {

        public MerchandizingInfo createFromParcel(Parcel source) {
            return new MerchandizingInfo(source);
        }

        public MerchandizingInfo[] newArray(int size) {
            return new MerchandizingInfo[size];
        }

    };
}
