/*
 * Integer constants naming operation error codes. The general codes are numbered 1 to 9, and
 * licence-related codes are grouped in the nested LICENSE class.
 */
package ralmetix.Merchandizer.webservice;

public class OperationErrorCode {
    //Available error codes.

    public static final int INTERNAL_SERVER_ERROR = 1;

    public static final int ITEM_NOT_FOUND = 2;

    public static final int ACCESS_DENIED = 3;

    public static final int INVALID_USER_CREDENTIALS = 4;

    public static final int INVALID_COMPANY_NAME = 5;

    public static final int INVALID_DEVICE_SERIAL = 6;

    public static final int ITEM_IN_USE = 7;

    public static final int ITEM_ALREADY_EXISTS = 8;

    public static final int INCOMPATIBLE_VERSION = 9;

    public class LICENSE {
        public static final int GENERAL_FATAL_ERROR = 100;

        public static final int COMPANY_NAME_IS_NULL = 101;

        public static final int COMPANY_NAME_DOES_NOT_EXISTS = 102;

        public static final int COMPANY_NAME_IS_ARCHIVED = 103;

        /**
         * This licence code is 90, outside the 100–103 range of the other codes in the group.
         */
        public static final int LICENCE_SERVICE_UNREACHABLE = 90;

    }
}
