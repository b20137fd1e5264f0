// Stand-in of net.sourceforge.cardme.io.VCardWriter (cardme 0.3 API) for this project: writes the
// properties ralmetix.AndroidHelper.nfc.VCardRecord sets as vCard 3.0 text (RFC 2426).
package net.sourceforge.cardme.io;

import java.util.Iterator;
import java.util.List;

import net.sourceforge.cardme.vcard.VCard;
import net.sourceforge.cardme.vcard.VCardVersion;
import net.sourceforge.cardme.vcard.features.AddressFeature;
import net.sourceforge.cardme.vcard.features.EmailFeature;
import net.sourceforge.cardme.vcard.features.ExtendedFeature;
import net.sourceforge.cardme.vcard.features.NameFeature;
import net.sourceforge.cardme.vcard.features.TelephoneFeature;
import net.sourceforge.cardme.vcard.features.URLFeature;

/**
 * Builds the text of one vCard. Lines end with CRLF; text values are escaped (\\ ; , newline).
 */
public class VCardWriter {
    private VCard vcard;

    /** Only vCard 3.0 is written. */
    public VCardWriter(VCardVersion version) {
    }

    public void setVCard(VCard vcard) {
        this.vcard = vcard;
    }

    /**
     * No output line is ever folded here, however long; cardme's writer folds long lines according
     * to its folding scheme.
     */
    public String buildVCardString() {
        StringBuilder sb = new StringBuilder();
        line(sb, "BEGIN:VCARD");
        line(sb, "VERSION:3.0");
        if (vcard.getUID() != null) line(sb, "UID:" + escape(vcard.getUID().getUID()));
        NameFeature n = vcard.getName();
        if (n != null) {
            line(sb, "N:" + escape(n.getFamilyName()) + ";" + escape(n.getGivenName()) + ";" + join(n.getAdditionalNames())
                    + ";" + join(n.getHonorificPrefixes()) + ";" + join(n.getHonorificSuffixes()));
        }
        if (vcard.getFormattedName() != null) line(sb, "FN:" + escape(vcard.getFormattedName().getFormattedName()));
        for (Iterator<ExtendedFeature> it = vcard.getExtendedTypes(); it.hasNext(); ) {
            ExtendedFeature x = it.next();
            line(sb, x.getExtensionName() + ":" + escape(x.getExtensionData()));
        }
        for (Iterator<AddressFeature> it = vcard.getAddresses(); it.hasNext(); ) {
            AddressFeature a = it.next();
            line(sb, "ADR" + types(a.getAddressParameterTypesList()) + ":;;" + escape(a.getStreetAddress()) + ";"
                    + escape(a.getLocality()) + ";" + escape(a.getRegion()) + ";" + escape(a.getPostalCode()) + ";"
                    + escape(a.getCountryName()));
        }
        for (Iterator<TelephoneFeature> it = vcard.getTelephoneNumbers(); it.hasNext(); ) {
            TelephoneFeature t = it.next();
            line(sb, "TEL" + types(t.getTelephoneParameterTypesList()) + ":" + escape(t.getTelephone()));
        }
        for (Iterator<EmailFeature> it = vcard.getEmails(); it.hasNext(); ) {
            EmailFeature e = it.next();
            line(sb, "EMAIL" + types(e.getEmailParameterTypesList()) + ":" + escape(e.getEmail()));
        }
        for (Iterator<URLFeature> it = vcard.getURLs(); it.hasNext(); ) line(sb, "URL:" + it.next().getRawURL());
        if (vcard.hasTitle()) line(sb, "TITLE:" + escape(vcard.getTitle().getTitle()));
        if (vcard.hasRole()) line(sb, "ROLE:" + escape(vcard.getRole().getRole()));
        if (vcard.getOrganizations() != null) {
            StringBuilder org = new StringBuilder();
            for (Iterator<String> it = vcard.getOrganizations().getOrganizations(); it.hasNext(); ) {
                org.append(escape(it.next()));
                if (it.hasNext()) org.append(';');
            }
            line(sb, "ORG:" + org);
        }
        line(sb, "END:VCARD");
        return sb.toString();
    }

    private static void line(StringBuilder sb, String line) {
        sb.append(line).append("\r\n");
    }

    private static String types(List<? extends Enum<?>> types) {
        StringBuilder sb = new StringBuilder();
        for (Enum<?> type : types) sb.append(sb.length() == 0 ? ";TYPE=" : ",").append(type.name());
        return sb.toString();
    }

    private static String join(Iterator<String> values) {
        StringBuilder sb = new StringBuilder();
        while (values.hasNext()) {
            sb.append(escape(values.next()));
            if (values.hasNext()) sb.append(',');
        }
        return sb.toString();
    }

    private static String escape(String text) {
        if (text == null) return "";
        return text.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,").replace("\r\n", "\\n").replace("\n", "\\n");
    }
}
