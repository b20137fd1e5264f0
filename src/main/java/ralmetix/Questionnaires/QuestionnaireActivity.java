package ralmetix.Questionnaires;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

/**
 * The Base Activity within which all questionnaires have to be started
 * in order to provide this Activity as the submit listener
 */
public abstract class QuestionnaireActivity extends AppCompatActivity implements IQuestionnaireSubmitListener {

  
    public QuestionnaireActivity() {
        super();
    }

	/**
	 * The layout's Toolbar (id toolbar) becomes the action bar, without the default title.
	 */
	protected void setUpToolbar()
	{
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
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
