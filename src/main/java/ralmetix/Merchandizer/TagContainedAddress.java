/*
 * Holds an eight-field postal address that can be converted to and from the model Address and
 * passed between Android components as a Parcelable. Gson reads and writes the fields under short
 * JSON keys, and each field is also numbered for the ITrancatable interface. A Parcel stores no
 * field names, so writeToParcel and readFromParcel must handle the strings in the same order. The
 * Parcel constructor and CREATOR both go through readFromParcel.
 */
package ralmetix.Merchandizer;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ralmetix.AndroidHelper.ITrancatable;
import ralmetix.AndroidHelper.TrancatableField;
import ralmetix.Merchandizer.model.Address;

import java.util.UUID;

public class TagContainedAddress implements Parcelable, ITrancatable {

    /**
     * Parcelable requires this static CREATOR. createFromParcel delegates to the Parcel
     * constructor, and newArray only allocates an array of nulls.
     */
    public static final Creator<TagContainedAddress> CREATOR = new Creator<TagContainedAddress>() {
        @Override
        public TagContainedAddress createFromParcel(Parcel source) {
            return new TagContainedAddress(source);
        }

        @Override
        public TagContainedAddress[] newArray(int size) {
            return new TagContainedAddress[size];
        }
    };

    /**
     * Each field has a short JSON key for Gson and a TrancatableField Index from 0 to 7. That
     * index order (for example ZipCode 4, City 5) differs from the parcel order used below, and
     * nothing in this class ties the two orders together.
     */
    @SerializedName("cnt")
    @Expose
    @TrancatableField(Index = 0)
    private String Country;
    @SerializedName("sta")
    @Expose
    @TrancatableField(Index = 1)
    private String State;
    @SerializedName("pref")
    @Expose
    @TrancatableField(Index = 2)
    private String Prefecture;
    @SerializedName("sub")
    @Expose
    @TrancatableField(Index = 3)
    private String Suburb;
    @SerializedName("zip")
    @Expose
    @TrancatableField(Index = 4)
    private String ZipCode;
    @SerializedName("city")
    @Expose
    @TrancatableField(Index = 5)
    private String City;
    @SerializedName("snum")
    @Expose
    @TrancatableField(Index = 6)
    private String StreetNumber;
    @SerializedName("str")
    @TrancatableField(Index = 7)
    @Expose
    private String Street;

    /**
     * Leaves all eight fields null, for Gson and for callers that fill the fields through the
     * setters.
     */
    public TagContainedAddress()
    {

    }

    /**
     * Copies the eight address strings from the model Address. Its ID is not copied, so toAddress
     * later produces an Address with a different ID.
     */
    public TagContainedAddress(Address address)
    {
        setCity(address.getCity());
        setCountry(address.getCountry());
        setPrefecture(address.getPrefecture());
        setState(address.getState());
        setStreet(address.getStreet());
        setStreetNumber(address.getStreetNumber());
        setSuburb(address.getSuburb());
        setZipCode(address.getZipCode());
    }

    /**
     * @return The Country
     */
    public String getCountry() {
        return Country;
    }

    /**
     * @param Country The Country
     */
    public void setCountry(String Country) {
        this.Country = Country;
    }

    /**
     * @return The State
     */
    public String getState() {
        return State;
    }

    /**
     * @param State The State
     */
    public void setState(String State) {
        this.State = State;
    }

    /**
     * @return The Prefecture
     */
    public String getPrefecture() {
        return Prefecture;
    }

    /**
     * @param Prefecture The Prefecture
     */
    public void setPrefecture(String Prefecture) {
        this.Prefecture = Prefecture;
    }

    /**
     * @return The City
     */
    public String getCity() {
        return City;
    }

    /**
     * @param City The City
     */
    public void setCity(String City) {
        this.City = City;
    }

    /**
     * @return The Suburb
     */
    public String getSuburb() {
        return Suburb;
    }

    /**
     * @param Suburb The Suburb
     */
    public void setSuburb(String Suburb) {
        this.Suburb = Suburb;
    }

    /**
     * @return The Street
     */
    public String getStreet() {
        return Street;
    }

    /**
     * @param Street The Street
     */
    public void setStreet(String Street) {
        this.Street = Street;
    }

    /**
     * @return The StreetNumber
     */
    public String getStreetNumber() {
        return StreetNumber;
    }

    /**
     * @param StreetNumber The StreetNumber
     */
    public void setStreetNumber(String StreetNumber) {
        this.StreetNumber = StreetNumber;
    }

    /**
     * @return The ZipCode
     */
    public String getZipCode() {
        return ZipCode;
    }

    /**
     * @param ZipCode The ZipCode
     */
    public void setZipCode(String ZipCode) {
        this.ZipCode = ZipCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the eight strings in a fixed order: Country, State, Prefecture, City, Suburb, Street,
     * StreetNumber, ZipCode. A null field is written as null, and readString returns it as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getCountry());
        dest.writeString(getState());
        dest.writeString(getPrefecture());
        dest.writeString(getCity());
        dest.writeString(getSuburb());
        dest.writeString(getStreet());
        dest.writeString(getStreetNumber());
        dest.writeString(getZipCode());
    }

    public TagContainedAddress(Parcel source) {
        readFromParcel(source);
    }

    /**
     * Reads the strings back in exactly the order writeToParcel wrote them. Swapping two lines in
     * only one of the methods would, for example, put the city into the suburb field without
     * raising any error.
     */
    public void readFromParcel(Parcel source) {
        setCountry(source.readString());
        setState(source.readString());
        setPrefecture(source.readString());
        setCity(source.readString());
        setSuburb(source.readString());
        setStreet(source.readString());
        setStreetNumber(source.readString());
        setZipCode(source.readString());
    }

    /**
     * Builds a new model Address from the eight fields and gives it a fresh random UUID. Two calls
     * on the same object therefore return addresses with different IDs.
     */
    public Address toAddress()
    {
        Address address = new Address();
        address.setCity(getCity());
        address.setCountry(getCountry());
        address.setID(UUID.randomUUID());
        address.setPrefecture(getPrefecture());
        address.setState(getState());
        address.setStreet(getStreet());
        address.setStreetNumber(getStreetNumber());
        address.setSuburb(getSuburb());
        address.setZipCode(getZipCode());
        return address;
    }

}
