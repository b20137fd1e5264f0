// Stand-in of net.sourceforge.cardme.vcard.types.TelephoneType (cardme 0.3 API) for this project: only the members
// ralmetix.AndroidHelper.nfc.VCardRecord and this stand-in's writer and parser use.
package net.sourceforge.cardme.vcard.types;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.cardme.vcard.features.TelephoneFeature;
import net.sourceforge.cardme.vcard.types.parameters.TelephoneParameterType;

/**
 * The TEL property. A null type adds none.
 */
public class TelephoneType implements TelephoneFeature {
    private final String telephone;
    private final List<TelephoneParameterType> types = new ArrayList<>();

    public TelephoneType(String telephone, TelephoneParameterType type) {
        this.telephone = telephone;
        if (type != null) types.add(type);
    }

    public void addTelephoneParameterType(TelephoneParameterType type) {
        types.add(type);
    }

    @Override
    public String getTelephone() {
        return telephone;
    }

    @Override
    public List<TelephoneParameterType> getTelephoneParameterTypesList() {
        return types;
    }
}
