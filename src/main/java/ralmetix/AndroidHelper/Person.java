/*
 * Holds a person's contact data in 31 string fields and carries it between Android components as a
 * Parcelable. writeToParcel writes every field as a string in declaration order, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order, so the two lists must
 * always change together. The public constructors build either an empty card or one with only id,
 * first name, last name and company; every other field is filled through its setter.
 */
package ralmetix.AndroidHelper;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Contact card of a person, as read from and written to vCard and bCard NFC records.
 */
public class Person implements Parcelable {
    /**
     * No field is checked or defaulted, so any of them may be null, and callers must allow for
     * that.
     */
    private String iD;
    private String eventID;
    private String prefix;
    private String firstName;
    private String lastName;
    private String middleName;
    private String suffix;
    private String title;
    private String role;
    private String companyName;
    private String department;
    private String address1;
    private String address2;
    private String address3;
    private String city;
    private String state;
    private String postCode;
    private String country;
    private String telCountryCode;
    private String phone;
    private String mobile;
    private String fax;
    private String email;
    private String url;
    private String pubCodes;
    private String privCodes;
    private String aux1;
    private String aux2;
    private String aux3;
    private String aux4;
    private String aux5;

    /**
     * Android looks this public static field up by name when it unparcels a Person.
     * createFromParcel hands the parcel to the protected constructor, and newArray only allocates
     * an array filled with nulls.
     */
    public static final Parcelable.Creator<Person> CREATOR = new Parcelable.Creator<Person>() {
        @Override
        public Person createFromParcel(Parcel source) {
            return new Person(source);
        }

        @Override
        public Person[] newArray(int size) {
            return new Person[size];
        }
    };

    /**
     * Every field starts null; the card is then built field by field through the setters.
     */
    public Person() {
    }

    /**
     * Sets four fields and leaves the other 27 null. That is allowed, because writeString accepts
     * null and readString gives the null back.
     */
    public Person(String id, String firstName, String lastName, String companyName) {
        this.iD = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.companyName = companyName;
    }

    /**
     * Reads exactly in the order writeToParcel writes. If a field is added or moved on only one
     * side, every later value lands in the wrong field and no error is raised.
     */
    protected Person(Parcel in) {
        iD = in.readString();
        eventID = in.readString();
        prefix = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        middleName = in.readString();
        suffix = in.readString();
        title = in.readString();
        role = in.readString();
        companyName = in.readString();
        department = in.readString();
        address1 = in.readString();
        address2 = in.readString();
        address3 = in.readString();
        city = in.readString();
        state = in.readString();
        postCode = in.readString();
        country = in.readString();
        telCountryCode = in.readString();
        phone = in.readString();
        mobile = in.readString();
        fax = in.readString();
        email = in.readString();
        url = in.readString();
        pubCodes = in.readString();
        privCodes = in.readString();
        aux1 = in.readString();
        aux2 = in.readString();
        aux3 = in.readString();
        aux4 = in.readString();
        aux5 = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the layout the Parcel constructor expects, one string per field from iD to
        // aux5. flags is not consulted.
        dest.writeString(iD);
        dest.writeString(eventID);
        dest.writeString(prefix);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(middleName);
        dest.writeString(suffix);
        dest.writeString(title);
        dest.writeString(role);
        dest.writeString(companyName);
        dest.writeString(department);
        dest.writeString(address1);
        dest.writeString(address2);
        dest.writeString(address3);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(postCode);
        dest.writeString(country);
        dest.writeString(telCountryCode);
        dest.writeString(phone);
        dest.writeString(mobile);
        dest.writeString(fax);
        dest.writeString(email);
        dest.writeString(url);
        dest.writeString(pubCodes);
        dest.writeString(privCodes);
        dest.writeString(aux1);
        dest.writeString(aux2);
        dest.writeString(aux3);
        dest.writeString(aux4);
        dest.writeString(aux5);
    }

    /**
     * The getters and setters store and return the given string as it is, with no trimming, checks
     * or null handling.
     */
    public String getiD() {
        return iD;
    }

    public void setiD(String iD) {
        this.iD = iD;
    }

    public String getEventID() {
        return eventID;
    }

    public void setEventID(String eventID) {
        this.eventID = eventID;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getAddress3() {
        return address3;
    }

    public void setAddress3(String address3) {
        this.address3 = address3;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPostCode() {
        return postCode;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getTelCountryCode() {
        return telCountryCode;
    }

    public void setTelCountryCode(String telCountryCode) {
        this.telCountryCode = telCountryCode;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPubCodes() {
        return pubCodes;
    }

    public void setPubCodes(String pubCodes) {
        this.pubCodes = pubCodes;
    }

    public String getPrivCodes() {
        return privCodes;
    }

    public void setPrivCodes(String privCodes) {
        this.privCodes = privCodes;
    }

    public String getAux1() {
        return aux1;
    }

    public void setAux1(String aux1) {
        this.aux1 = aux1;
    }

    public String getAux2() {
        return aux2;
    }

    public void setAux2(String aux2) {
        this.aux2 = aux2;
    }

    public String getAux3() {
        return aux3;
    }

    public void setAux3(String aux3) {
        this.aux3 = aux3;
    }

    public String getAux4() {
        return aux4;
    }

    public void setAux4(String aux4) {
        this.aux4 = aux4;
    }

    /**
     * aux5 is the last string written and read. A new field placed after it must be appended at
     * the end of both writeToParcel and the Parcel constructor.
     */
    public String getAux5() {
        return aux5;
    }

    public void setAux5(String aux5) {
        this.aux5 = aux5;
    }
}
