/*
 * Integer codes for task kinds. A processor's canHandleTask compares the task's type against
 * these, for example ShowMessage, which is 3.
 */
package ralmetix.Merchandizer.tasks;

public class TaskType
{
	public final static int None = 0;
	public final static int Question_Answer = 1;
	public final static int DoAction = 2;
	public final static int ShowMessage = 3;
	public final static int Open_Questionnaire = 4;
	public final static int Send_my_location = 5;
}
