// Stand-in of net.sourceforge.cardme.vcard.VCard (cardme 0.3 API) for this project: only the
// members ralmetix.AndroidHelper.nfc.VCardRecord and this stand-in's writer and parser use.
package net.sourceforge.cardme.vcard;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sourceforge.cardme.vcard.features.AddressFeature;
import net.sourceforge.cardme.vcard.features.EmailFeature;
import net.sourceforge.cardme.vcard.features.ExtendedFeature;
import net.sourceforge.cardme.vcard.features.NameFeature;
import net.sourceforge.cardme.vcard.features.TelephoneFeature;
import net.sourceforge.cardme.vcard.features.URLFeature;
import net.sourceforge.cardme.vcard.types.AddressType;
import net.sourceforge.cardme.vcard.types.BeginType;
import net.sourceforge.cardme.vcard.types.EmailType;
import net.sourceforge.cardme.vcard.types.EndType;
import net.sourceforge.cardme.vcard.types.ExtendedType;
import net.sourceforge.cardme.vcard.types.FormattedNameType;
import net.sourceforge.cardme.vcard.types.NameType;
import net.sourceforge.cardme.vcard.types.OrganizationType;
import net.sourceforge.cardme.vcard.types.RoleType;
import net.sourceforge.cardme.vcard.types.TelephoneType;
import net.sourceforge.cardme.vcard.types.TitleType;
import net.sourceforge.cardme.vcard.types.UIDType;
import net.sourceforge.cardme.vcard.types.URLType;

/**
 * The properties of one vCard. Single properties are null when absent; repeated ones keep their
 * order.
 */
public class VCard {
    /**
     * Only these properties are held, whereas cardme's VCard also keeps others such as notes,
     * birthdays and photos.
     */
    private UIDType uid;
    private NameFeature name;
    private FormattedNameType formattedName;
    private RoleType role;
    private TitleType title;
    private OrganizationType organizations;
    private final List<AddressFeature> addresses = new ArrayList<>();
    private final List<TelephoneFeature> telephoneNumbers = new ArrayList<>();
    private final List<EmailFeature> emails = new ArrayList<>();
    private final List<URLFeature> urls = new ArrayList<>();
    private final List<ExtendedFeature> extendedTypes = new ArrayList<>();

    /** BEGIN:VCARD is always written. */
    public void setBegin(BeginType begin) {
    }

    /** END:VCARD is always written. */
    public void setEnd(EndType end) {
    }

    public void setUID(UIDType uid) {
        this.uid = uid;
    }

    public UIDType getUID() {
        return uid;
    }

    public void setName(NameType name) {
        this.name = name;
    }

    public NameFeature getName() {
        return name;
    }

    public void setFormattedName(FormattedNameType formattedName) {
        this.formattedName = formattedName;
    }

    public FormattedNameType getFormattedName() {
        return formattedName;
    }

    public void setRole(RoleType role) {
        this.role = role;
    }

    public boolean hasRole() {
        return role != null;
    }

    public RoleType getRole() {
        return role;
    }

    public void setTitle(TitleType title) {
        this.title = title;
    }

    public boolean hasTitle() {
        return title != null;
    }

    public TitleType getTitle() {
        return title;
    }

    public void setOrganizations(OrganizationType organizations) {
        this.organizations = organizations;
    }

    public OrganizationType getOrganizations() {
        return organizations;
    }

    public void addAddress(AddressType address) {
        addresses.add(address);
    }

    public boolean hasAddresses() {
        return !addresses.isEmpty();
    }

    public Iterator<AddressFeature> getAddresses() {
        return addresses.iterator();
    }

    public void addTelephoneNumber(TelephoneType telephone) {
        telephoneNumbers.add(telephone);
    }

    public boolean hasTelephoneNumbers() {
        return !telephoneNumbers.isEmpty();
    }

    public Iterator<TelephoneFeature> getTelephoneNumbers() {
        return telephoneNumbers.iterator();
    }

    public void addEmail(EmailType email) {
        emails.add(email);
    }

    public boolean hasEmails() {
        return !emails.isEmpty();
    }

    public Iterator<EmailFeature> getEmails() {
        return emails.iterator();
    }

    public void addURL(URLType url) {
        urls.add(url);
    }

    public boolean hasURLs() {
        return !urls.isEmpty();
    }

    public Iterator<URLFeature> getURLs() {
        return urls.iterator();
    }

    public void addExtendedType(ExtendedType extendedType) {
        extendedTypes.add(extendedType);
    }

    public boolean hasExtendedTypes() {
        return !extendedTypes.isEmpty();
    }

    public Iterator<ExtendedFeature> getExtendedTypes() {
        return extendedTypes.iterator();
    }
}
