/*
 * Forwards signal strength changes to QuestionnaireHelper as a percentage together with the
 * current network subtype; battery level changes are ignored.
 */
package ralmetix.Questionnaires;

import android.content.Context;

public class PhoneInfoCollector extends ralmetix.AndroidHelper.PhoneInfoCollector {

    public PhoneInfoCollector(Context context) {
        super(context);
    }

    @Override
    protected void signalStrengthChanged(int signalStrengthPercent) {
        QuestionnaireHelper.notifySignalChanged(signalStrengthPercent, getCurrentNetworkSubtype());
    }

    @Override
    protected void batteryLevelChanged(int batteryLevelPercent) {
    }
}
