package ralmetix.Questionnaires;

import android.support.v7.app.AppCompatActivity;

/**
 * The Base Activity within which all questionnaires have to be started
 * in order to provide this Activity as the submit listener
 */
public abstract class QuestionnaireActivity extends AppCompatActivity implements IQuestionnaireSubmitListener {

  
    public QuestionnaireActivity() {
        super();
    }

	
	/**
	 * Registers this activity as the submit listener each time it resumes, so the most recently
	 * resumed activity receives submissions.
	 */
	@Override
    protected void onResume() {
		super.onResume();
        QnAManager.setSubmitListener(this);
    }
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
}
