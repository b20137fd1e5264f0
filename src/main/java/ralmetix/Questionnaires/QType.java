/*
 * Integer codes for question kinds, numbered in steps of ten with related variants in the units
 * digit, such as 50, 51 and 52 for date, date-time and time. The codes have gaps, so they cannot
 * index an array directly.
 */
package ralmetix.Questionnaires;

public class QType {

    public static final int TEXT = 10;
    public static final int NUMBER = 20;
    public static final int NUMBER_INTEGER = 21;
    public static final int MULTIPLE = 30;
    public static final int PHOTO = 40;
    public static final int DATE = 50;
    public static final int DATE_TIME = 51;
    public static final int TIME = 52;
    public static final int BOOLEAN = 60;
    public static final int SOUND_CLIP = 70;
    public static final int TOP_3 = 80;
    public static final int TOP_5 = 90;
    public static final int TOP_N = 100;
    public static final int MULTIPLE_PHOTO = 110;
    public static final int CATEGORY_GROUP = 120;
    /**
     * Codes 140 to 142 group the drawing-based kinds, and 150 to 152 group the scan kinds.
     */
    public static final int DRAWING = 140;
    public static final int SIGNATURE = 141;
    public static final int PHOTO_DRAWING = 142;
    public static final int SCAN = 150;
    public static final int NFC_TAG_SCAN = 151;
    public static final int BARCODE_SCAN = 152;
    public static final int Video = 160;
    public static final int FileUpload = 170;
    public static final int MultipleFilesUpload = 180;

}
