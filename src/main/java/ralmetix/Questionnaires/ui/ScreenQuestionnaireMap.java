package ralmetix.Questionnaires.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import ralmetix.AndroidHelper.DisplayablesHelper;
import ralmetix.Questionnaires.QnAManager;
import ralmetix.Questionnaires.QuestionnaireHelper;
import ralmetix.Questionnaires.R;
import ralmetix.Questionnaires.adapters.QuestionnaireMapAdapter;
import ralmetix.Questionnaires.model.Info;
import ralmetix.Questionnaires.model.Question;
import ralmetix.Questionnaires.model.QuestionnaireItem;
import ralmetix.Questionnaires.model.QuestionnaireMapItem;
import ralmetix.Questionnaires.model.Section;
import ralmetix.Questionnaires.widgets.CustomTitleView;

import java.util.List;
import java.util.UUID;
import java.util.Vector;

/**
 * Questions map screen UI designed to show all included questions/section of a
 * questionnaire.<br>
 * The screen displays these items in a row with the section the question belongs
 * to in case of nested question, and the question itself if freestanding or as
 * member of a section (the latter is determined by how the section is filled
 * and whether it includes questions or not).<br>
 * The selected item is returned to the calling screen as result.
 */

public class ScreenQuestionnaireMap extends BaseConnectionIndicatorListActivity {
	public static final int RESULT_QUESTION_SELECTED = 88;
	public static final String EXTRA_QUESTIONNAIRE_MAPPING_INFO = "EXTRA_QUESTIONNAIRE_MAPPING_INFO";
	private static final int DIALOG_QUESTIONS_MAP_PROGRESS_DIALOG_ID = 10;
	private CustomTitleView customTitleView;

	/**
	 * Shows the title on the custom title view
	 */
	@Override
	public void setTitle(CharSequence title) {
		// The title can be set before onCreate has looked up the custom title view, so calls made
		// before then are dropped.
		if (customTitleView != null)
			customTitleView.setTitle(title);
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.questions_map_layout);
		setUpToolbar();

		// This assigns listView and must run before the click listener is attached below.
		setListView();
		// Click listener to handle click event on list item selection
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Get selected list item data
				QuestionnaireMapItem item = (QuestionnaireMapItem) getListAdapter()
						.getItem(position);
				Intent mappingIntent = new Intent();
				mappingIntent.putExtra(EXTRA_QUESTIONNAIRE_MAPPING_INFO, item);
				// The caller receives RESULT_OK with the chosen map item under
				// EXTRA_QUESTIONNAIRE_MAPPING_INFO, whether it is a section row or a question row.
				setResult(Activity.RESULT_OK, mappingIntent);
				finish();
			}
		});
		// Find the custom Title Bar
		customTitleView = (CustomTitleView) findViewById(R.id.customTitle);
		

		// load the list of questionnaire questions mapping items info
		QuestionnaireMapSetter qMappingTask = new QuestionnaireMapSetter();
		// Started only after the list view and title are in place, because onPostExecute installs
		// the adapter.
		qMappingTask.execute();
	}

	@Override
	protected void onResume() {
		QuestionnaireHelper.setOrientation(this);
		super.onResume();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dialog = null;
		switch (id) {
		case DIALOG_QUESTIONS_MAP_PROGRESS_DIALOG_ID:
			dialog = DisplayablesHelper.createProgressDialog(this,
					getString(R.string.PROGRESS_DIALOG_QUESTIONS_MAP_TITLE),
					getString(R.string.PROGRESS_DIALOG_QUESTIONS_MAP_PROMPT),
					true);
			break;
		default:
			// Unknown ids get no dialog.
			return null;
		}
		return dialog;
	}

	/**
	 * 
	 * Fill Questions maps list info from initially fetched questionnaire
	 * 
	 */
	private class QuestionnaireMapSetter extends
			AsyncTask<Void, Void, List<QuestionnaireMapItem>> {

		@Override
		protected void onPreExecute() {
			showDialog(DIALOG_QUESTIONS_MAP_PROGRESS_DIALOG_ID);
			super.onPreExecute();
		}

		@Override
		protected List<QuestionnaireMapItem> doInBackground(Void... params) {
			// get currently fetched questionnaire
			try {
				// With no fetched questionnaire, null is returned and the list is left without an
				// adapter.
				if ((QnAManager
						.getInitiallyFetchedQuestionnaire(getApplicationContext()) != null)) {
					Vector<QuestionnaireMapItem> vector = new Vector<QuestionnaireMapItem>();
					for (QuestionnaireItem qItem : QnAManager
							.getInitiallyFetchedQuestionnaire(getApplicationContext())) {
						if (qItem instanceof Section) {

							// A section row carries the section info, a null question and the
							// section's own position.
							QuestionnaireMapItem sMapItem = new QuestionnaireMapItem(
									new Info<UUID>(qItem.getiD(),
											((Section) qItem).getTitle()),
									null, qItem.getPosition());

							vector.add(sMapItem);

							// extract Questions if available
							final Question[] sectionQuestions = ((Section) qItem)
									.getQuestions();
							if (sectionQuestions != null
									&& sectionQuestions.length > 0)
								for (Question question : sectionQuestions) {
									// Each nested question repeats its section's info and keeps
									// the question's own position, so the caller also learns the
									// owning section.
									QuestionnaireMapItem sqMapItem = new QuestionnaireMapItem(
											new Info<UUID>(qItem.getiD(),
													((Section) qItem)
															.getTitle()),
											question, question.getPosition());
									vector.add(sqMapItem);
								}
						} else if (qItem instanceof Question) {
							// this will be a freestanding question and not part
							// of a section, section will be null, but position
							// must be determined
							QuestionnaireMapItem qMapItem = new QuestionnaireMapItem(
									null, (Question) qItem, qItem.getPosition());
							vector.add(qMapItem);
						}

					}
					return vector;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// Reached when there is no questionnaire or building the list threw; onPostExecute
			// then leaves the list empty.
			return null;
		}

		@Override
		protected void onPostExecute(List<QuestionnaireMapItem> result) {
			// The progress dialog is removed before checking the result, so it also closes on
			// failure.
			removeDialog(DIALOG_QUESTIONS_MAP_PROGRESS_DIALOG_ID);
			if (result != null) {
				setListAdapter(new QuestionnaireMapAdapter(
						getApplicationContext(), 0, result));
			}
		}

	}

	@Override
	protected void setListView() {
		listView = (ListView) findViewById(R.id.listview);
	}

	@Override
	protected void onDestroy() {
		// Cleanup errors are only printed, so super.onDestroy still runs.
		try {
			QuestionnaireHelper.unregisterOfflineListener(customTitleView);

			if (customTitleView != null) {
				customTitleView = null;
			}
			if (getListAdapter() != null) {
				((QuestionnaireMapAdapter) getListAdapter()).clear();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		System.gc();
		super.onDestroy();
	}
}
