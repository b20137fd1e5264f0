package ralmetix.Questionnaires;

import java.util.Date;

public class GlobalVariables {

    /**
     * Milliseconds added to the device clock to get server time; a positive value means the server
     * is ahead. It stays 0 unless assigned, so server time then equals device time.
     */
    private static long TimeDifference;


    //================================================================================================================
    // Global Variables
    //================================================================================================================

    /**
     * Executes variables that must be filled in the beginning
     */
    public static void FillGlobalVariables(){
        PopulateDBServerDateTimeValue();

    }

    /**
     * gets the current Server time
     * @return the current server time as a date...
     */

    public static Date GetCurrentDBTime(){
        Date CurrentMobileDate = new Date();
        Date CurrentServerDate = new Date();
        // Example: a device clock of 10:00:00 with TimeDifference 90000 gives 10:01:30.
        CurrentServerDate.setTime(CurrentMobileDate.getTime() + TimeDifference);
        return CurrentServerDate;
    }

    private static void PopulateDBServerDateTimeValue(){
    }
}
