// Stand-in of net.sourceforge.cardme.vcard.types.OrganizationType (cardme 0.3 API) for this project: only the members
// ralmetix.AndroidHelper.nfc.VCardRecord and this stand-in's writer and parser use.
package net.sourceforge.cardme.vcard.types;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The ORG property: the organisation name followed by its units.
 */
public class OrganizationType {
    private final List<String> organizations = new ArrayList<>();

    public OrganizationType(String name) {
        organizations.add(name);
    }

    public void addOrganization(String unit) {
        organizations.add(unit);
    }

    public Iterator<String> getOrganizations() {
        return organizations.iterator();
    }
}
