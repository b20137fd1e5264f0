/*
 * Integer codes for the kinds of ticket action, held as named constants in a class with no
 * instance state or methods.
 */
package ralmetix.Merchandizer.model;

public class TicketActionType
{
    public static final int Open = 0;
    public static final int Comment = 10;
    public static final int CommentEdit = 11;
    public static final int CommentDelete = 12;
    public static final int Attachment = 20;
    public static final int Assign = 100;
    public static final int Resolve = 200;
    public static final int Close = 250;
    public static final int Reopen = 300;
    /**
     * The codes are sparse and not declared in numeric order, so compare them by name and don't
     * use them as array indices.
     */
    public static final int Survey = 50;
    public static final int SurveyEdit = 51;
    public static final int SurveyDelete = 52;
    public static final int Task = 130;
    public static final int WorkOrder = 160;
}
