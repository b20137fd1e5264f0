/*
 * Fills one log row, inflated from questionlogview, with a position, an answer time shown in a
 * chosen time zone, who answered and the questionnaire name. The constructor looks up the four
 * labels once, and each setter writes one of them.
 */
package ralmetix.Questionnaires.widgets;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ralmetix.Questionnaires.R;

import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.lang3.time.DateFormatUtils;

public class QuestionnaireLogView extends LinearLayout {

    private TextView lblPosition;
    private TextView lblAnsweredOn;
    private TextView lblAnsweredBy;
    private TextView lblQuestionnaireName;

    public QuestionnaireLogView(Context context) {
        super(context);
        View.inflate(context, R.layout.questionlogview, this);

        lblPosition = (TextView) findViewById(R.id.lblOrder);
        lblAnsweredOn = (TextView) findViewById(R.id.lblAnsweredOn);
        lblAnsweredBy = (TextView) findViewById(R.id.lblAnsweredBy);
        lblQuestionnaireName = (TextView) findViewById(R.id.surveyName);
   }


    public void setPosition(int position) {
        this.lblPosition.setText(String.valueOf(position));
    }



    public void setAnsweredOn(Date answeredOn , String timezoneID) {
        try {
            // A null id uses the device zone; an unrecognised id makes TimeZone.getTimeZone fall
            // back to GMT. Any failure while formatting is only logged.
            String zoneId = timezoneID == null ? TimeZone.getDefault().getID() : timezoneID;
            this.lblAnsweredOn.setText(DateFormatUtils.format(answeredOn, "dd/MM/yyyy HH:mm", TimeZone.getTimeZone(zoneId)));
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    

    public void setAnsweredBy(String answeredBy) {
        // The name is passed through as given, with no empty-string substitution.
        this.lblAnsweredBy.setText(answeredBy);
    }

    public void setQuestionnaireName(String name) {
        this.lblQuestionnaireName.setText(name);
    }
}
