package ralmetix.Questionnaires.ui;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import ralmetix.Questionnaires.R;

/**
 * Base of the screens whose layout holds a Toolbar with the connection indicator (CustomTitleView)
 * in it; each screen registers its CustomTitleView as an offline listener itself.
 */
public abstract class BaseConnectionIndicatorActivity extends AppCompatActivity
{
	protected void setUpToolbar()
	{
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
	}
}
