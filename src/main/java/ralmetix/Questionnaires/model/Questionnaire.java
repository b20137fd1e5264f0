/*
 * Questionnaire definition that lives in three forms: an ORMLite table row, a Gson object built
 * from the @Expose fields, and an Android Parcel. The forms hold different subsets of fields.
 * QuestionnaireItems is exposed and parcelled but has no column. QuestionnaireQuestions is a
 * database foreign collection that is neither exposed nor parcelled. The dates and Checksum are
 * stored and parcelled but not exposed. writeToParcel and readFromParcel must handle the same
 * fields in the same order, and CREATOR rebuilds instances through the Parcel constructor.
 */
package ralmetix.Questionnaires.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import ralmetix.AndroidHelper.model.HasChecksum;

import java.util.Collection;
import java.util.Date;
import java.util.UUID;

@DatabaseTable
public class Questionnaire implements Parcelable, HasChecksum<UUID> {
    /**
     * Primary key of the table; getiD returns this same value for HasChecksum.
     */
    @DatabaseField(id = true, unique = true)
    @Expose
    private UUID ID;
    @Expose
    @DatabaseField
    private String Title;
    @Expose
    @DatabaseField
    private String Code;
    @Expose
    @DatabaseField
    private String Tags;

    @Expose
    private QuestionnaireItem[] QuestionnaireItems;

    @Expose
    @DatabaseField
    private Boolean HasBranching;

    /**
     * Eager, so ORMLite fills this with the linked QuestionnaireQuestion rows whenever a
     * Questionnaire is queried; it is not parcelled, so it is null on an instance rebuilt from a
     * Parcel.
     */
    @ForeignCollectionField(columnName = "QuestionnaireQuestions", eager = true)
    private Collection<QuestionnaireQuestion> QuestionnaireQuestions;
    @DatabaseField
    private Date DateCreated;
    @DatabaseField
    private Date DateUpdated;
    @DatabaseField
    private String Checksum;
    @DatabaseField
    private Integer LocationTypeID; //for corresponding location types
    @DatabaseField
    private Integer QuestionnaireTypeID;//for Questionnaire type
    @DatabaseField
    private Integer AssetTypeID; //for corresponding asset type

    @Expose
    @DatabaseField
    private Integer DisplayMode; // Display Mode of Questionnaire

    public UUID getID() {
        return ID;
    }

    public void setID(UUID id) {
        this.ID = id;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        this.Title = title;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        this.Code = code;
    }

    public QuestionnaireItem[] getQuestionnaireItems() {
        return QuestionnaireItems;
    }

    public void setQuestionnnaireItems(QuestionnaireItem[] questions) {
        this.QuestionnaireItems = questions;
    }

    public Boolean getHasBranching() {
        return HasBranching;
    }

    public void setHasBranching(Boolean hasBranching) {
        HasBranching = hasBranching;
    }

    public Collection<QuestionnaireQuestion> getQuestionnaireQuestions() {
        return QuestionnaireQuestions;
    }

    /**
     * The argument is a ForeignCollection, which extends Collection, so the cast always succeeds;
     * the element type is not checked at runtime.
     */
    public void setQuestionnaireQuestions(ForeignCollection<?> questionnaireQuestions) {
        QuestionnaireQuestions = (Collection<QuestionnaireQuestion>) questionnaireQuestions;
    }

    public Date getDateCreated() {
        return DateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        DateCreated = dateCreated;
    }

    public Date getDateUpdated() {
        return DateUpdated;
    }

    public void setDateUpdated(Date dateUpdated) {
        this.DateUpdated = dateUpdated;
    }

    @Override
    public String getChecksum() {
        return Checksum;
    }

    @Override
    public void setChecksum(String checksum) {
        Checksum = checksum;
    }

    /**
     * Required by HasChecksum<UUID>; returns the same value as getID.
     */
    @Override
    public UUID getiD() {
        return this.ID;
    }

    public Integer getLocationTypeID() {
        return LocationTypeID;
    }

    public void setLocationTypeID(Integer locationTypeID) {
        LocationTypeID = locationTypeID;
    }

    public Integer getQuestionnaireTypeID() {
        return QuestionnaireTypeID;
    }

    public void setQuestionnaireTypeID(Integer questionnaireTypeID) {
        QuestionnaireTypeID = questionnaireTypeID;
    }

    public Integer getAssetTypeID() {
        return AssetTypeID;
    }

    public void setAssetTypeID(Integer assetTypeID) {
        AssetTypeID = assetTypeID;
    }

    public String getTags() {
        return Tags;
    }

    public void setTags(String tags) {
        Tags = tags;
    }

    public Questionnaire() {
    }

    /**
     * Fields not passed here stay null, including HasBranching, DisplayMode and the type IDs.
     */
    public Questionnaire(UUID id, String title, String code, QuestionnaireItem[] questions, Date createdOn) {
        this.ID = id;
        this.Title = title;
        this.Code = code;
        this.QuestionnaireItems = questions;
        this.DateCreated = createdOn;
    }

    public Questionnaire(Parcel source) {
        this.readFromParcel(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A Parcel has no field names, so these writes and the reads in readFromParcel must keep
        // the same order and count. Boxed values go through writeSerializable so a null, e.g. an
        // unset HasBranching, reads back as null rather than failing.
        dest.writeSerializable(this.getID());
        dest.writeString(this.getTitle());
        dest.writeString(this.getCode());
        // A null array is written as a length marker and read back as null; each element's class
        // name is recorded, so QuestionnaireItem subclasses keep their type.
        dest.writeParcelableArray(this.getQuestionnaireItems(), flags);
        dest.writeSerializable(this.getHasBranching());
        dest.writeSerializable(this.getDateCreated());
        dest.writeSerializable(this.getDateUpdated());
        dest.writeString(this.getChecksum());
        dest.writeSerializable(this.getLocationTypeID());
        dest.writeSerializable(this.getQuestionnaireTypeID());
        dest.writeSerializable(this.getAssetTypeID());
        dest.writeString(this.getTags());
        dest.writeSerializable(this.getDisplayMode());
    }

    public void readFromParcel(Parcel source) {
        this.setID((UUID) source.readSerializable());
        this.setTitle(source.readString());
        this.setCode(source.readString());
        // readParcelableArray returns a Parcelable[], which cannot be cast straight to
        // QuestionnaireItem[], so the elements are copied into a typed array. When the array read
        // back is null, QuestionnaireItems keeps its earlier value, which is null on a new
        // instance.
        Parcelable[] temp = source.readParcelableArray(QuestionnaireItem.class.getClassLoader());
        if (temp != null) {
            // The target array is a QuestionnaireItem[], so every parcelled item must be a
            // QuestionnaireItem or a subclass of it. Any other type throws ArrayStoreException
            // during the copy.
            QuestionnaireItems = new QuestionnaireItem[temp.length];
            System.arraycopy(temp, 0, this.QuestionnaireItems, 0, QuestionnaireItems.length);
        }
        this.setHasBranching((Boolean) source.readSerializable());
        this.setDateCreated((Date) source.readSerializable());
        this.setDateUpdated((Date) source.readSerializable());
        this.setChecksum(source.readString());
        this.setLocationTypeID((Integer) source.readSerializable());
        this.setQuestionnaireTypeID((Integer) source.readSerializable());
        this.setAssetTypeID((Integer) source.readSerializable());
        this.setTags(source.readString());
        this.setDisplayMode((Integer) source.readSerializable());
    }

    @Override
    public String toString() {
        // Never returns null: a missing Title gives the empty string.
        return Title != null ? Title : "";
    }

    public Integer getDisplayMode() {
        return DisplayMode;
    }

    public void setDisplayMode(Integer displayMode) {
        this.DisplayMode = displayMode;
    }

    /**
     * Android finds this static field to rebuild a Questionnaire, and arrays of them, from a
     * Parcel.
     */
    public static final Creator<Questionnaire> CREATOR =
            new Creator<Questionnaire>() {

                @Override
                public Questionnaire createFromParcel(Parcel source) {
                    return new Questionnaire(source);
                }

                @Override
                public Questionnaire[] newArray(int size) {
                    return new Questionnaire[size];
                }
            };
}
