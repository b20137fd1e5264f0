/*
 * Holds the Android permission name for writing external storage.
 */
package ralmetix.AndroidHelper;

public class Permissions {
	public static final String Permission_WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
	
}
