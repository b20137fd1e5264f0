/*
 * Holds the value matched, ignoring case, against a push message's Type entry.
 */
package ralmetix.Merchandizer.firebase;

public class PushNotificationType {
    public static final String RefreshCommands = "Device.Commands.Refresh";
}
