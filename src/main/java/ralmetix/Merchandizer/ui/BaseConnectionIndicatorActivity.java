package ralmetix.Merchandizer.ui;

/**
 * The app's screens use the same toolbar and connection indicator as the questionnaire screens.
 */
public abstract class BaseConnectionIndicatorActivity extends ralmetix.Questionnaires.ui.BaseConnectionIndicatorActivity {
}
