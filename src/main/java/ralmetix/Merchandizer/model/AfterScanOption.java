/*
 * Four distinct int option codes, 0 to 3; each value must stay unique.
 */
package ralmetix.Merchandizer.model;

public class AfterScanOption {

    public static final int OPEN_LOCATION_DETAILS = 0;
    public static final int OPEN_SURVEY = 1;
    public static final int CHECK_IN_OUT = 2;
    public static final int NO_ACTION = 3;
}
