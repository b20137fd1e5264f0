package ralmetix.AndroidHelper;

import ralmetix.Merchandizer.webservice.GsonUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Shrinks the JSON form of an ITrancatable by editing only its marked fields, one after another,
 * until the byte size fits the limit.
 */
public class TruncateFields {

    /**
     * Returns a copy of the object whose JSON form is truncated to at most maxLength bytes.
     *
     * @param trancatableObject
     *            the object to truncate
     * @param maxLength
     *            the JSON max size in bytes
     * @return the truncated copy
     */
    public static ITrancatable truncate(ITrancatable trancatableObject, int maxLength) {
        String json = truncateJSON(trancatableObject, maxLength);
        // The result is a new instance parsed back from the truncated JSON, so the object passed
        // in is left unchanged.
        return GsonUtils.createGson().fromJson(json, trancatableObject.getClass());
    }

    /**
     * Serializes the object and truncates its fields marked with {@link TrancatableField}.
     *
     * @param trancatableObject
     *            the object to serialize
     * @param maxLength
     *            the JSON max size in bytes
     * @return the truncated JSON
     */
    public static String truncateJSON(ITrancatable trancatableObject, int maxLength) {
        // Only fields declared on the concrete class are considered; inherited fields are never
        // truncated. Truncation follows the order Java reflection returns them in.
        Field[] fields = trancatableObject.getClass().getDeclaredFields();
        String[] trancatableFields = {};
        List<String> trancatableFieldsList = new ArrayList<String>();
        for (Field field : fields) {
            if (field != null) {
                if (field.getAnnotation(TrancatableField.class) != null) {
                    trancatableFieldsList.add(field.getName());
                }
            }
        }
        trancatableFields = trancatableFieldsList.toArray(trancatableFields);

        return truncateJSON(GsonUtils.createGson().toJson(trancatableObject), trancatableFields, maxLength, trancatableObject.getClass());
    }

    /**
     * Truncates the fields marked with {@link TrancatableField} in the given JSON.
     *
     * @param json
     *            the JSON to truncate
     * @param maxLength
     *            the JSON max size in bytes
     * @param classType
     *            an instance of the JSON parsed class
     * @return the truncated JSON
     */
    public static String truncateJSON(String json, int maxLength, ITrancatable classType) {
        // Parsed only to find the marked fields; the original json string is what gets truncated.
        ITrancatable trancatableObject = GsonUtils.createGson().fromJson(json, classType.getClass());
        Field[] fields = trancatableObject.getClass().getDeclaredFields();
        String[] trancatableFields = {};
        List<String> trancatableFieldsList = new ArrayList<String>();
        for (Field field : fields) {
            if (field != null) {
                if (field.getAnnotation(TrancatableField.class) != null) {
                    trancatableFieldsList.add(field.getName());
                }
            }
        }
        trancatableFields = trancatableFieldsList.toArray(trancatableFields);

        return truncateJSON(json, trancatableFields, maxLength, classType.getClass());
    }

    public static final int JSON_STANDARD_EXTRA_BYTES = 5;

    /**
     *
     * @param json
     *            The JSON string that will be truncated
     * @param sortedFields
     *            The fields that will suffer the truncate, in order. A String
     *            is shortened, or set to null if it is not long enough. A Date
     *            is set to null. A nested object is truncated recursively.
     * @param maxBytesLength
     *            The JSON max size
     * @param classType
     *            the JSON parsed Class
     * @return The truncated JSON
     */
    private static String truncateJSON(String json, String[] sortedFields, int maxBytesLength, Class<? extends ITrancatable> classType) {
        // With no marked fields the JSON comes back unchanged, even if it is over the limit.
        if (sortedFields.length == 0) {
            return json;
        }

        Object trancatableObject = GsonUtils.createGson().fromJson(json, classType);

        // Example: a 1200-byte JSON with a 1000-byte limit gives difLength 200, the bytes still to
        // remove.
        int jsonLength = json.getBytes().length;

        int difLength = jsonLength - maxBytesLength;

        for (String fieldName : sortedFields) {
            // Stops once the JSON fits. If every marked field is used up first, the result can
            // still exceed maxBytesLength.
            if (difLength <= 0) {
                break;
            }

            try {
                Field field = trancatableObject.getClass().getDeclaredField(fieldName);

                field.setAccessible(true);

                Object fieldValue = field.get(trancatableObject);

                if (fieldValue instanceof String) {
                    String fieldTextValue = (String) fieldValue;

                    // Example: a 500-byte value with difLength 200 keeps at most its first 300 bytes, ending on a whole character.
                    if (difLength < fieldTextValue.length()) {
                        byte[] bytes = fieldTextValue.getBytes();
                        int newByteLength = bytes.length - difLength;
                        int end = Math.min(fieldTextValue.length(), newByteLength);
                        while (end > 0 && (Character.isHighSurrogate(fieldTextValue.charAt(end - 1))
                                || fieldTextValue.substring(0, end).getBytes().length > newByteLength)) {
                            end--;
                        }

                        field.set(trancatableObject, fieldTextValue.substring(0, end));
                    } else {
                        field.set(trancatableObject, null);// set the string to null to reduce the string length
                    }
                } else if (fieldValue instanceof Date) {
                    // Set the date to null to reduce just a little of
                    // characters.
                    field.set(trancatableObject, null);
                } else if (fieldValue instanceof Double) {

                } else if (fieldValue instanceof ITrancatable) {

                    // The nested object is cut to its own size minus the excess. For example, a
                    // 400-byte inner object with difLength 150 is cut to 250 bytes.
                    int innerJSONLength = getJSONLength(fieldValue);

                    int innerObjNewLength = innerJSONLength - difLength;

                    field.set(trancatableObject, truncate((ITrancatable) fieldValue, innerObjNewLength));

                } else if (fieldValue instanceof List) {
                    List fieldValueList = ((List) fieldValue);

                    for (int i = fieldValueList.size() - 1; i >= 0; i--) {
                        if (fieldValueList.get(i) instanceof ITrancatable) {

                            int innerJSONLength = getJSONLength(fieldValueList.get(i));

                            int innerObjNewLength = innerJSONLength - difLength;

                            fieldValueList.set(i, truncate((ITrancatable) fieldValueList.get(i), innerObjNewLength));
                            difLength = getJSONLength(trancatableObject) - maxBytesLength;
                        }
                    }
                }
                // The remaining excess is measured again from the real serialized size, because
                // the saving can differ from the bytes removed from a value.
                difLength = getJSONLength(trancatableObject) - maxBytesLength;
            } catch (IllegalAccessException e) {
                // A field that cannot be read or set is logged and skipped, and the remaining
                // fields are still tried.
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }

        json = GsonUtils.createGson().toJson(trancatableObject);
        return json;
    }

    private static int getJSONLength(Object fieldValue) {
        return GsonUtils.createGson().toJson(fieldValue).getBytes().length;
    }
}
