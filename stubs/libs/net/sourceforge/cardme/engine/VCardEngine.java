// Stand-in of net.sourceforge.cardme.engine.VCardEngine (cardme 0.3 API) for this project: parses
// vCard 3.0 text (RFC 2426) into the properties ralmetix.AndroidHelper.nfc.VCardRecord reads.
package net.sourceforge.cardme.engine;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.sourceforge.cardme.vcard.VCard;
import net.sourceforge.cardme.vcard.VCardImpl;
import net.sourceforge.cardme.vcard.types.AddressType;
import net.sourceforge.cardme.vcard.types.EmailType;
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
 * Reads the first vCard in a text. Folded lines are joined; property groups ("item1.") and
 * unknown properties or TYPE values are skipped; empty components read as null.
 */
public class VCardEngine {

    public VCard parse(String text) throws IOException {
        VCard card = null;
        for (String line : text.replaceAll("\r?\n[ \t]", "").split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon < 0) continue;
            String[] head = line.substring(0, colon).split(";");
            String rawName = head[0].substring(head[0].indexOf('.') + 1);
            String name = rawName.toUpperCase(Locale.US);
            String value = line.substring(colon + 1);
            if (name.equals("BEGIN") && value.trim().equalsIgnoreCase("VCARD")) {
                card = new VCardImpl();
                continue;
            }
            if (card == null) continue;
            List<String> parts = split(value, ';');
            List<String> types = typeNames(head);
            switch (name) {
                case "END":
                    return card;
                case "UID":
                    card.setUID(new UIDType(unescape(value)));
                    break;
                case "N":
                    NameType n = new NameType(part(parts, 0), part(parts, 1));
                    for (String s : values(parts, 2)) n.addAdditionalName(s);
                    for (String s : values(parts, 3)) n.addHonorificPrefix(s);
                    for (String s : values(parts, 4)) n.addHonorificSuffix(s);
                    card.setName(n);
                    break;
                case "FN":
                    card.setFormattedName(new FormattedNameType(unescape(value)));
                    break;
                case "ADR":
                    AddressType a = new AddressType();
                    a.setStreetAddress(part(parts, 2));
                    a.setLocality(part(parts, 3));
                    a.setRegion(part(parts, 4));
                    a.setPostalCode(part(parts, 5));
                    a.setCountryName(part(parts, 6));
                    for (AddressParameterType t : AddressParameterType.values()) if (types.contains(t.name())) a.addAddressParameterType(t);
                    card.addAddress(a);
                    break;
                case "TEL":
                    TelephoneType tel = new TelephoneType(unescape(value), null);
                    for (TelephoneParameterType t : TelephoneParameterType.values()) if (types.contains(t.name())) tel.addTelephoneParameterType(t);
                    card.addTelephoneNumber(tel);
                    break;
                case "EMAIL":
                    EmailType email = new EmailType(unescape(value));
                    for (EmailParameterType t : EmailParameterType.values()) if (types.contains(t.name())) email.addEmailParameterType(t);
                    card.addEmail(email);
                    break;
                case "URL":
                    card.addURL(new URLType(value));
                    break;
                case "TITLE":
                    card.setTitle(new TitleType(unescape(value)));
                    break;
                case "ROLE":
                    card.setRole(new RoleType(unescape(value)));
                    break;
                case "ORG":
                    OrganizationType org = new OrganizationType(unescape(parts.get(0)));
                    for (int i = 1; i < parts.size(); i++) org.addOrganization(unescape(parts.get(i)));
                    card.setOrganizations(org);
                    break;
                // Any property without a case here, other than X- properties, is dropped, NOTE and
                // BDAY among them, whereas cardme's own parser keeps such properties on the VCard.
                default:
                    if (name.startsWith("X-")) card.addExtendedType(new ExtendedType(rawName, unescape(value)));
            }
        }
        throw new IOException("No complete vCard (BEGIN:VCARD ... END:VCARD) in the text");
    }

    /** TYPE values, upper case: "TYPE=WORK,CELL", repeated TYPE parameters and bare "WORK" (2.1 style). */
    private static List<String> typeNames(String[] head) {
        List<String> types = new ArrayList<>();
        for (int i = 1; i < head.length; i++) {
            String p = head[i];
            if (p.toUpperCase(Locale.US).startsWith("TYPE=")) p = p.substring(5);
            else if (p.contains("=")) continue;
            for (String t : p.split(",")) types.add(t.trim().toUpperCase(Locale.US));
        }
        return types;
    }

    private static String part(List<String> parts, int index) {
        if (index >= parts.size() || parts.get(index).isEmpty()) return null;
        return unescape(parts.get(index));
    }

    private static List<String> values(List<String> parts, int index) {
        List<String> values = new ArrayList<>();
        if (index < parts.size()) {
            for (String v : split(parts.get(index), ',')) if (!v.isEmpty()) values.add(unescape(v));
        }
        return values;
    }

    /** Splits on separators not escaped by a backslash; escapes are kept for unescape. */
    private static List<String> split(String value, char separator) {
        List<String> out = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' && i + 1 < value.length()) {
                current.append(c).append(value.charAt(++i));
            } else if (c == separator) {
                out.add(current.toString());
                current.setLength(0);
            } else {
                current.append(c);
            }
        }
        out.add(current.toString());
        return out;
    }

    private static String unescape(String value) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' && i + 1 < value.length()) {
                char next = value.charAt(++i);
                sb.append(next == 'n' || next == 'N' ? '\n' : next);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
