/*
 * Postal address record that is stored as an ORMLite table keyed by UUID, serialised by Gson
 * through its exposed fields, and passed between Android components as a Parcelable. Parceling
 * writes the ID first, through writeSerializable, and then the eight strings. readFromParcel must
 * read them back in exactly the same order, or the fields shift into one another. toString builds
 * a single comma-separated line from street to country and skips empty parts.
 */
package ralmetix.Merchandizer.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.UUID;

@DatabaseTable
public class Address implements Parcelable, Serializable {
    /**
     * Primary key of the table; ORMLite uses it for lookups and updates.
     */
    @Expose
    @DatabaseField(id = true, unique = true)
    private UUID ID;
    @Expose
    @DatabaseField
    private String Country;
    @Expose
    @DatabaseField
    private String State;
    @Expose
    @DatabaseField
    private String Prefecture;
    @Expose
    @DatabaseField
    private String City;
    @Expose
    @DatabaseField
    private String Suburb;
    @Expose
    @DatabaseField
    private String Street;
    @Expose
    @DatabaseField
    private String StreetNumber;
    @Expose
    @DatabaseField
    private String ZipCode;


    public UUID getID() {
        return ID;
    }

    public void setID(UUID iD) {
        this.ID = iD;
    }

    public String getCountry() {
        return Country;
    }

    public void setCountry(String country) {
        Country = country;
    }

    public String getState() {
        return State;
    }

    public void setState(String state) {
        State = state;
    }

    public String getPrefecture() {
        return Prefecture;
    }

    public void setPrefecture(String prefecture) {
        Prefecture = prefecture;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        City = city;
    }

    public String getSuburb() {
        return Suburb;
    }

    public void setSuburb(String suburb) {
        Suburb = suburb;
    }

    public String getStreet() {
        return Street;
    }

    public void setStreet(String street) {
        Street = street;
    }

    public String getStreetNumber() {
        return StreetNumber;
    }

    public void setStreetNumber(String streetNumber) {
        StreetNumber = streetNumber;
    }

    public String getZipCode() {
        return ZipCode;
    }

    public void setZipCode(String zipCode) {
        ZipCode = zipCode;
    }

    /**
     * No-argument constructor used by ORMLite and Gson, which then fill the fields directly.
     */
    public Address() { }

    public Address(UUID addressID, String country, String state, String prefecture, String city, String suburb, String street, String number, String
            zip) {
        ID = addressID;
        Country = country;
        State = state;
        Prefecture = prefecture;
        City = city;
        Suburb = suburb;
        Street = street;
        StreetNumber = number;
        ZipCode = zip;
    }

    /**
     * Required by Parcelable to rebuild Address objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<Address> CREATOR = new Parcelable.Creator<Address>() {

        @Override
        public Address createFromParcel(Parcel source) {
            return new Address(source);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };

    public Address(Parcel source) {
        readFromParcel(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here is a contract with readFromParcel; adding a field means appending
        // it in both methods at the same position.
        dest.writeSerializable(this.getID());
        dest.writeString(this.getCountry());
        dest.writeString(this.getState());
        dest.writeString(this.getPrefecture());
        dest.writeString(this.getCity());
        dest.writeString(this.getSuburb());
        dest.writeString(this.getStreet());
        dest.writeString(this.getStreetNumber());
        dest.writeString(this.getZipCode());
    }

    public void readFromParcel(Parcel source) {
        // Reads in the same order writeToParcel wrote: ID, country, state, prefecture, city,
        // suburb, street, number, zip.
        this.setID((UUID) source.readSerializable());
        this.setCountry(source.readString());
        this.setState(source.readString());
        this.setPrefecture(source.readString());
        this.setCity(source.readString());
        this.setSuburb(source.readString());
        this.setStreet(source.readString());
        this.setStreetNumber(source.readString());
        this.setZipCode(source.readString());
    }

    @Override
    public String toString() {
        // Example: Street "Main", StreetNumber "5", City "Springfield" and Country "US" build
        // "Main 5, Springfield, US, ". The trailing separator is then removed, leaving "Main 5,
        // Springfield, US".
        StringBuilder result = new StringBuilder();
        try {
            result.append(!TextUtils.isEmpty(Street) ? Street : "");
            // When a number exists but no street, the result begins with a space, as in " 5, ".
            if (!TextUtils.isEmpty(StreetNumber)) {
                result.append(" ").append(StreetNumber).append(", ");
            } else if (!TextUtils.isEmpty(Street)) {
                result.append(", ");
            }
            if (!TextUtils.isEmpty(Suburb)){
                result.append(Suburb).append(", ");
            }
            if (!TextUtils.isEmpty(ZipCode)){
                result.append(ZipCode).append(", ");
            }
            if (!TextUtils.isEmpty(City)){
                result.append(City).append(", ");
            }
            if (!TextUtils.isEmpty(Prefecture)){
                result.append(Prefecture).append(", ");
            }
            if (!TextUtils.isEmpty(State)){
                result.append(State).append(", ");
            }
            if (!TextUtils.isEmpty(Country)){
                result.append(Country).append(", ");
            }
            // Removes the last ", " so that the output never ends in a separator; if every part is
            // empty, the result is "".
            if (result.toString().endsWith(", ")) {
                result.delete(result.length()-2, result.length());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result.toString();
    }
}
