/*
 * Declares an empty public class with no fields or methods.
 */
package ralmetix.AndroidHelper.nfc;

public class NtagWriter {
}
