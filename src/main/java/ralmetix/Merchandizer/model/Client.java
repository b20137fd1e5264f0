/*
 * Client record that is stored as a table row through ORMLite, exchanged as JSON through Gson, and
 * passed between Android components as a Parcelable. @DatabaseField maps each field to a column.
 * @Expose marks the fields a Gson built to skip unannotated fields will read and write.
 * writeToParcel and the Parcel constructor form one contract: values go in a fixed order, with
 * strings and primitives first and the UUID and Date fields last, and the read side must consume
 * them in exactly that order.
 */
package ralmetix.Merchandizer.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

@DatabaseTable
public class Client implements Parcelable, Serializable, HasChecksum {
    /**
     * ORMLite treats this as the row id, so id-based lookups and updates go through it; getID also
     * returns it for HasChecksum.
     */
    @Expose
    @DatabaseField(id = true, unique = true)
    private UUID ID;
    @Expose
    @DatabaseField
    int LegalTypeID;
    @Expose
    @DatabaseField
    boolean IsCompany;
    @Expose
    @DatabaseField
    String Code;
    @Expose
    @DatabaseField
    String CompanyName;
    @Expose
    @DatabaseField
    String Salutation;
    @Expose
    @DatabaseField
    String FirstName;
    @Expose
    @DatabaseField
    String MiddleName;
    @Expose
    @DatabaseField
    String LastName;
    @Expose
    @DatabaseField
    String NickName;
    @Expose
    @DatabaseField
    String Gender;
    @Expose
    @DatabaseField
    String FatherName;
    @Expose
    @DatabaseField
    String MotherName;
    @Expose
    @DatabaseField
    String IDNumber;
    @Expose
    @DatabaseField
    String PassportNumber;
    @Expose
    @DatabaseField
    int MaritalStatusID;
    /**
     * Gson reads and writes this field under the JSON key BirthDateTime, while the column and the
     * Java name stay BirthDate; renaming the field does not change the JSON key.
     */
    @Expose @SerializedName("BirthDateTime")
    @DatabaseField
    Date BirthDate;
    @Expose
    @DatabaseField
    int ChildrenNo;
    @Expose
    @DatabaseField
    String JobTitle;
    @Expose
    @DatabaseField
    String Department;
    @Expose
    @DatabaseField
    String TaxOffice;
    @Expose
    @DatabaseField
    String Phone;
    @Expose
    @DatabaseField
    String Fax;
    @Expose
    @DatabaseField
    String Mobile;
    @Expose
    @DatabaseField
    String Email;
    @Expose
    @DatabaseField
    String WebSite;
    @Expose
    @DatabaseField
    String LogoPath;
    @Expose
    @DatabaseField
    UUID PhotoID;
    @Expose
    @DatabaseField
    UUID AddressID;
    @Expose
    @DatabaseField
    UUID LocationID;

    @Expose
    @DatabaseField
    String VatNumber;
    @Expose
    @DatabaseField
    String VatDetails;

    @Expose
    @DatabaseField
    String Comments;
    /**
     * Public checksum string, also reached through getChecksum and setChecksum; it is stored,
     * exposed to JSON and parceled like the other fields.
     */
    @Expose
    @DatabaseField
    public String Checksum;

    public Client()
    {
        super();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Writes every field in a fixed order that the Parcel constructor replays; the flags argument
     * is not used. A new field needs a write here and a read at the same position there, or every
     * later field is read from the wrong slot.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        parcel.writeInt(LegalTypeID);
        // The flag is stored as one byte, 1 for true and 0 for false; the reader treats any
        // nonzero byte as true.
        parcel.writeByte((byte) (IsCompany ? 1 : 0));
        parcel.writeString(Code);
        parcel.writeString(CompanyName);
        parcel.writeString(Salutation);
        parcel.writeString(FirstName);
        parcel.writeString(MiddleName);
        parcel.writeString(LastName);
        parcel.writeString(NickName);
        parcel.writeString(Gender);
        parcel.writeString(FatherName);
        parcel.writeString(MotherName);
        parcel.writeString(IDNumber);
        parcel.writeString(PassportNumber);
        parcel.writeInt(MaritalStatusID);
        parcel.writeInt(ChildrenNo);
        parcel.writeString(JobTitle);
        parcel.writeString(Department);
        parcel.writeString(TaxOffice);
        parcel.writeString(Phone);
        parcel.writeString(Fax);
        parcel.writeString(Mobile);
        parcel.writeString(Email);
        parcel.writeString(WebSite);
        parcel.writeString(LogoPath);
        parcel.writeString(VatNumber);
        parcel.writeString(VatDetails);
        parcel.writeString(Comments);
        parcel.writeString(Checksum);
        // UUID and Date are Serializable, so these five go through Java serialization after all
        // strings and ints, in the order ID, BirthDate, PhotoID, AddressID, LocationID, which the
        // constructor repeats.
        parcel.writeSerializable(ID);
        parcel.writeSerializable(BirthDate);
        parcel.writeSerializable(PhotoID);
        parcel.writeSerializable(AddressID);
        parcel.writeSerializable(LocationID);
    }

    /**
     * Android uses this static CREATOR to rebuild a Client: createFromParcel delegates to the
     * protected Parcel constructor, and newArray only allocates an array of nulls.
     */
    public static final Parcelable.Creator<Client> CREATOR = new Parcelable.Creator<Client>() {
        @Override
        public Client createFromParcel(Parcel in) {
            return new Client(in);
        }

        @Override
        public Client[] newArray(int size) {
            return new Client[size];
        }
    };
    /**
     * Mirror of writeToParcel: each read must match the type and position of its write, e.g. the
     * first readInt gets LegalTypeID and the readByte after it gets IsCompany.
     */
    protected Client(Parcel in) {
        LegalTypeID = in.readInt();
        IsCompany = in.readByte() != 0;
        Code = in.readString();
        CompanyName = in.readString();
        Salutation = in.readString();
        FirstName = in.readString();
        MiddleName = in.readString();
        LastName = in.readString();
        NickName = in.readString();
        Gender = in.readString();
        FatherName = in.readString();
        MotherName = in.readString();
        IDNumber = in.readString();
        PassportNumber = in.readString();
        MaritalStatusID = in.readInt();
        ChildrenNo = in.readInt();
        JobTitle = in.readString();
        Department = in.readString();
        TaxOffice = in.readString();
        Phone = in.readString();
        Fax = in.readString();
        Mobile = in.readString();
        Email = in.readString();
        WebSite = in.readString();
        LogoPath = in.readString();
        VatNumber = in.readString();
        VatDetails = in.readString();
        Comments = in.readString();
        Checksum = in.readString();
        // readSerializable returns Object, so each value is cast back to the type written at that
        // position; a reordered write can fail here with a ClassCastException.
        ID = (UUID) in.readSerializable();
        BirthDate = (Date) in.readSerializable();
        PhotoID = (UUID) in.readSerializable();
        AddressID = (UUID) in.readSerializable();
        LocationID = (UUID) in.readSerializable();
    }

    /**
     * Accessors required by HasChecksum; both work on the same public Checksum field.
     */
    @Override
    public String getChecksum(){
        return Checksum;
    }
    @Override
    public void setChecksum(String v){Checksum = v;}

    @Override
    public UUID getID(){
        return ID;
    }

    /**
     * Since ORMLite uses ID as the row id, changing it on a stored object makes later id-based
     * calls address a different row.
     */
    public void setID(UUID id){
        ID = id;
    }

    /**
     * Only these fields have getters; the rest are reached directly by Gson, ORMLite and the
     * parcel code.
     */
    public String getFirstName() { return FirstName;}
    public String getLastName() { return LastName;}
    public String getPhone() { return Phone;}
    public String getMobile() { return Mobile;}
    public String getEmail() { return Email;}
    public String getJobTitle() { return JobTitle;}
    public String getComments() { return Comments;}

    public String getCompanyName() { return CompanyName;}
    public String getTaxOffice() { return TaxOffice; }
    public String getVatNumber() { return VatNumber; }
}
