// Stand-in of net.sourceforge.cardme.vcard.types.AddressType (cardme 0.3 API) for this project: only the members
// ralmetix.AndroidHelper.nfc.VCardRecord and this stand-in's writer and parser use.
package net.sourceforge.cardme.vcard.types;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.cardme.vcard.features.AddressFeature;
import net.sourceforge.cardme.vcard.types.parameters.AddressParameterType;

/**
 * The ADR property (street, locality, region, postal code, country).
 */
public class AddressType implements AddressFeature {
    /**
     * vCard 3.0 (RFC 2426) gives ADR seven components, including a post office box and an extended
     * address; this stub holds only the five below, so those two are neither stored nor read back.
     */
    private String streetAddress;
    private String locality;
    private String region;
    private String postalCode;
    private String countryName;
    private final List<AddressParameterType> types = new ArrayList<>();

    public void setStreetAddress(String streetAddress) {
        this.streetAddress = streetAddress;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void addAddressParameterType(AddressParameterType type) {
        types.add(type);
    }

    @Override
    public String getStreetAddress() {
        return streetAddress;
    }

    @Override
    public String getLocality() {
        return locality;
    }

    @Override
    public String getRegion() {
        return region;
    }

    @Override
    public String getPostalCode() {
        return postalCode;
    }

    @Override
    public String getCountryName() {
        return countryName;
    }

    @Override
    public List<AddressParameterType> getAddressParameterTypesList() {
        return types;
    }
}
