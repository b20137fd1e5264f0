/*
 * Converts between a Person and the payload of a MIME-type NDEF record that carries a vCard, using
 * the cardme library. getPayload builds a vCard from the person's non-blank fields, writes it as
 * vCard 3.0 text and encodes it with the record's encoding. The static parse decodes UTF-8 bytes
 * back into a new Person, so each field that getPayload writes has a reader here, such as
 * telephone parameter types, organization order and the x-myFair-eventID extension. For Parcelable
 * support, writeToParcel writes the person and then the event ID, and the Parcel constructor reads
 * them back in the same order.
 */
package ralmetix.AndroidHelper.nfc;

import android.os.Parcel;
import android.os.Parcelable;

import ralmetix.AndroidHelper.Person;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;

import net.sourceforge.cardme.engine.VCardEngine;
import net.sourceforge.cardme.io.VCardWriter;
import net.sourceforge.cardme.vcard.VCard;
import net.sourceforge.cardme.vcard.VCardImpl;
import net.sourceforge.cardme.vcard.VCardVersion;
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
import net.sourceforge.cardme.vcard.types.parameters.AddressParameterType;
import net.sourceforge.cardme.vcard.types.parameters.EmailParameterType;
import net.sourceforge.cardme.vcard.types.parameters.TelephoneParameterType;

/**
 * Represents a vCard NFC Data Exchange Format.
 */
public class VCardRecord extends BaseNdefRecord
{
	public static final String REC_TYPE = "text/x-vCard";
	/**
	 * Type name format 2 is the NDEF media-type format, whose type is a MIME string; REC_TYPE
	 * supplies that string.
	 */
	private static final short REC_TNF = 2;	

	/**
	 * Android uses this creator to rebuild records from a Parcel, through the Parcel constructor.
	 */
	public static Parcelable.Creator<VCardRecord> CREATOR = new Parcelable.Creator<VCardRecord>()
	{
		@Override
		public VCardRecord createFromParcel(Parcel source)
		{
			return new VCardRecord(source);
		}

		@Override
		public VCardRecord[] newArray(int size)
		{
			return new VCardRecord[size];
		}
	};

	/**
	 * getPayload dereferences person, so it must be set before a payload is built. The no-argument
	 * and (tnf, recType) constructors leave it null.
	 */
	protected Person person;
	protected String eventID;
	/**
	 * Used only by getPayload. parse always decodes UTF-8, and the encoding is not written to the
	 * Parcel, so a record rebuilt from a Parcel uses UTF-8.
	 */
	private String encoding = "UTF-8";

	public VCardRecord()
	{
		super(REC_TNF, REC_TYPE);
	}

	public VCardRecord(short tnf, String recType)
	{
		super(tnf, recType);
	}

	public VCardRecord(Parcel source)
	{
		// The reads must match the write order in writeToParcel: person first, then eventID. The
		// Person class loader lets the Parcel instantiate the Person.
		this((Person) source.readParcelable(Person.class.getClassLoader()), source.readString());
	}

	public VCardRecord(Person person, String eventID)
	{
		// Chains to the default constructor so that the TNF and MIME type are set before the
		// fields.
		this();
		this.person = person;
		this.eventID = eventID;
	}

	public VCardRecord(Person person, String eventID, String encoding)
	{
		this();
		this.person = person;
		this.eventID = eventID;
		this.encoding = encoding;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeParcelable(person, flags);
		dest.writeString(eventID);
	}

	@Override
	public byte[] getPayload()
	{
		// create empty vCard
		VCard vcard = new VCardImpl();
		
		vcard.setBegin(new BeginType());
		
		// The UID is written only when an ID exists, as its toString form.
		if (person.getiD() != null)		
			vcard.setUID(new UIDType(person.getiD().toString()));
		
		// NameType takes the family name first and the given name second. Middle name, prefix and
		// suffix are added only when they are non-blank after trimming.
		NameType name = new NameType(person.getLastName(), person.getFirstName());
		
		if (person.getMiddleName() != null && person.getMiddleName().trim().length() > 0)
			name.addAdditionalName(person.getMiddleName());
		
		if (person.getPrefix() != null && person.getPrefix().trim().length() > 0)
			name.addHonorificPrefix(person.getPrefix());
		
		if (person.getSuffix() != null && person.getSuffix().trim().length() > 0)
			name.addHonorificSuffix(person.getSuffix());
			
		vcard.setName(name);

		// The formatted name is "last first", e.g. last name "Lee" and first name "Sam" give "Lee
		// Sam". A null part appears as the text "null" through string concatenation.
		vcard.setFormattedName(new FormattedNameType(person.getLastName()+" "+person.getFirstName()));
		
		if ( (person.getEventID() != null && person.getEventID().trim().length() > 0) 
				|| (eventID != null && eventID.trim().length() > 0))
		{			
			// The person's own event ID wins when it is non-blank. Otherwise the record's eventID
			// is used, e.g. person "" and record "E1" gives "E1". parse reads this extension back
			// into Person.setEventID.
			vcard.addExtendedType(new ExtendedType("x-myFair-eventID", (person.getEventID() != null && person.getEventID().trim().length() > 0) ? person.getEventID() : eventID));				
		}
		
		// set address
		if ((person.getCountry() != null && person.getCountry().trim().length() > 0) ||
				(person.getPostCode() != null && person.getPostCode().trim().length() > 0) ||
				(person.getAddress1() != null && person.getAddress1().trim().length() > 0) ||
				(person.getState() != null && person.getState().trim().length() > 0) ||
				(person.getCity() != null && person.getCity().trim().length() > 0))
		{			
			// The address is added when any one of the five parts is non-blank. All five parts are
			// then copied as they are, including null or blank ones, and the address is tagged
			// WORK.
			AddressType address = new AddressType();
			address.setCountryName(person.getCountry());
			address.setPostalCode(person.getPostCode());
			address.setStreetAddress(person.getAddress1());
			address.setRegion(person.getState());
			address.setLocality(person.getCity());
			address.addAddressParameterType(AddressParameterType.WORK);
			vcard.addAddress(address);
		}

		// Phone is tagged WORK, mobile CELL and fax FAX. parse uses these same parameter types to
		// route each number back to its field.
		if (person.getPhone() != null && person.getPhone().trim().length() > 0)
			vcard.addTelephoneNumber(new TelephoneType(person.getPhone(),TelephoneParameterType.WORK));
		
		if (person.getMobile() != null && person.getMobile().trim().length() > 0)
			vcard.addTelephoneNumber(new TelephoneType(person.getMobile(),TelephoneParameterType.CELL));
		
		if (person.getFax() != null && person.getFax().trim().length() > 0)
			vcard.addTelephoneNumber(new TelephoneType(person.getFax(),TelephoneParameterType.FAX));
		
		if (person.getRole() != null && person.getRole().trim().length() > 0)
			vcard.setRole(new RoleType(person.getRole()));
		
		if (person.getEmail() != null && person.getEmail().trim().length() > 0)
		{
			EmailType email = new EmailType(person.getEmail());
			email.addEmailParameterType(EmailParameterType.WORK);
			vcard.addEmail(email);
		}
		
		if (person.getUrl() != null && person.getUrl().trim().length() > 0)
			vcard.addURL(new URLType(person.getUrl()));
		
		if (person.getTitle() != null && person.getTitle().trim().length() > 0)
			vcard.setTitle(new TitleType(person.getTitle()));
		
		if (person.getRole() != null && person.getRole().trim().length() > 0)
			vcard.setRole(new RoleType(person.getRole()));
		
		if (person.getCompanyName() != null && person.getCompanyName().trim().length() > 0)
		{
			// The company name is the first organization entry and the department the second, with
			// an empty string when the department is null. parse reads them back in that order.
			OrganizationType org = new OrganizationType(person.getCompanyName());
			org.addOrganization((person.getDepartment() != null) ? person.getDepartment().trim() : "");
			vcard.setOrganizations(org);
		}
			
		vcard.setEnd(new EndType());
		
		// build a vCard 3.0 string.
		VCardWriter vw = new VCardWriter(VCardVersion.V3_0);
		vw.setVCard(vcard);
		String buf = vw.buildVCardString();
		
		System.out.println(buf);
		
		byte[] bytes = null;
		try {
			// If the encoding name is not supported, the stack trace is printed and the method
			// returns null.
			bytes = buf.getBytes(encoding);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return bytes;
	}
	
	/**
	 * Returns null when the bytes do not parse into a vCard. Otherwise it returns a new Person
	 * holding whatever fields the card provides.
	 */
	public static Person parse(byte[] vCardPayload)
	{
		String vCardString = "";
		try {
			// Always decodes as UTF-8, whatever encoding the record used when it was written.
			vCardString = new String(vCardPayload, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		Person p = null;
		
	    VCardEngine parseEngine = new VCardEngine();
	    VCard vCard = null;
		try {
			// On an IOException the card stays null, and the method returns null.
			vCard = parseEngine.parse(vCardString);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if(vCard != null){
			
			Iterator<String> organization = null;
			try
			{
				// Any exception here leaves organization null, so the company name and department
				// stay null.
				organization = vCard.getOrganizations().getOrganizations(); 				
				
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			
			String companyName=null;
			String department = null;
			if (organization != null && organization.hasNext())
				companyName = organization.next();
			if (organization != null && organization.hasNext())
				department = organization.next();

			String givenName = "";
			try
			{
				// If reading the name throws, the given name stays "", and likewise for the family
				// name below.
				givenName = vCard.getName().getGivenName();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			String FamilyName = "";
			try
			{
				FamilyName = vCard.getName().getFamilyName();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			// The Person constructor takes given name, family name and company. The UID is null
			// when the card has none.
			p = new Person(((vCard.getUID() != null) ? vCard.getUID().getUID() : null),
					givenName,
					FamilyName,
					companyName);
			
			p.setDepartment(department);
			
			NameFeature name = vCard.getName();
			// Multiple prefixes are joined with single spaces and trimmed, e.g. "Dr" and "Prof"
			// give "Dr Prof". Suffixes and additional names are joined the same way.
			if(name != null && name.hasHonorificPrefixes()){
				Iterator<String> prefixesIterator = name.getHonorificPrefixes();
				StringBuilder prefixes= new StringBuilder();
				while(prefixesIterator.hasNext()){
					String prefix = prefixesIterator.next();
					prefixes.append(prefix);
					prefixes.append(" ");
				}
				p.setPrefix(prefixes.toString().trim());
			}
			
			if(name != null && name.hasHonorificSuffixes()){
				Iterator<String> suffixesIterator = name.getHonorificSuffixes();
				StringBuilder suffixes= new StringBuilder();
				while(suffixesIterator.hasNext()){
					String suffix = suffixesIterator.next();
					suffixes.append(suffix);
					suffixes.append(" ");
				}
				p.setSuffix(suffixes.toString().trim());
			}

			if(name != null && name.hasAdditionalNames()){
				Iterator<String> additionalNamesIterator = name.getAdditionalNames();
				StringBuilder additionalNames= new StringBuilder();
				while(additionalNamesIterator.hasNext()){
					String additionalName = additionalNamesIterator.next();
					additionalNames.append(additionalName);
					additionalNames.append(" ");
				}
				p.setMiddleName(additionalNames.toString().trim());
			}

			// Only the first address on the card is used.
			if(vCard.hasAddresses()){
				AddressFeature address = vCard.getAddresses().next();
				p.setAddress1(address.getStreetAddress());				
				p.setCity(address.getLocality());
				p.setCountry(address.getCountryName());
				p.setPostCode(address.getPostalCode());
				p.setState(address.getRegion());
			}
			
			if(vCard.hasTelephoneNumbers()){
				Iterator<TelephoneFeature> telephones = vCard.getTelephoneNumbers();
				// Each number is checked against every type, so one number tagged CELL and WORK
				// sets both mobile and phone. A number with no types goes to phone. When several
				// numbers share a type, the later one overwrites the earlier.
				while(telephones.hasNext()){
					TelephoneFeature telNumber = telephones.next();
					if(telNumber.getTelephoneParameterTypesList().contains(TelephoneParameterType.CELL)){
						p.setMobile(telNumber.getTelephone());
					}
					if(telNumber.getTelephoneParameterTypesList().contains(TelephoneParameterType.FAX)){
						p.setFax(telNumber.getTelephone());
					}
					
					if(telNumber.getTelephoneParameterTypesList().contains(TelephoneParameterType.WORK)){
						p.setPhone(telNumber.getTelephone());
					}
					if (telNumber.getTelephoneParameterTypesList().size() == 0)
						p.setPhone(telNumber.getTelephone());
				}
			}
			
			if(vCard.hasExtendedTypes()){
				Iterator<ExtendedFeature> extendedPropsIterator = vCard.getExtendedTypes();
				while(extendedPropsIterator.hasNext()){
					ExtendedFeature extendedFeature= extendedPropsIterator.next();
					// The name must match exactly, including case, the extension written by
					// getPayload.
					if (extendedFeature.getExtensionName().equals("x-myFair-eventID")){						
						p.setEventID(extendedFeature.getExtensionData());
					}
				}
			}
			if(vCard.hasTitle()){
				p.setTitle(vCard.getTitle().getTitle());
			}
			
			try
			{
				// Wrapped in try so that a failure reading the role leaves the other fields
				// intact.
				if(vCard.hasRole()){
					p.setRole(vCard.getRole().getRole());
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			if(vCard.hasEmails()){
				Iterator<EmailFeature> emails = vCard.getEmails();
				// Every email is visited, so the last one on the card ends up in the Person; URLs
				// work the same way below.
				while(emails.hasNext()){
					p.setEmail(emails.next().getEmail());
				}
			}
						
			if(vCard.hasURLs()){
				Iterator<URLFeature> urls = vCard.getURLs();
				while(urls.hasNext()){
					p.setUrl(urls.next().getRawURL());
				}
			}
			
					
		} //End of vcard !=  null
		
		return p;
	}
}
