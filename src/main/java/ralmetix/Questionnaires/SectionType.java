/*
 * Integer codes for section layouts, with TagsForm given 41, beside Form's 40.
 */
package ralmetix.Questionnaires;

public class SectionType {
	public final static int Classic=10;
	public final static int MatrixSingleChoice=20;
	public final static int MatrixMultipleChoice=30;
	public final static int Form=40;
	public final static int TagsForm=41;
}
