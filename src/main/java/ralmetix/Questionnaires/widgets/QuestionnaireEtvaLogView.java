/*
 * Fills one log row, inflated from questionlogview_etva, with a position, an answer time, who
 * answered, a last measurement and a questionnaire name. The constructor looks up the five labels
 * once, and each setter writes one label. The last measurement loses any fractional part and is
 * regrouped with a Greek number format.
 */
package ralmetix.Questionnaires.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ralmetix.Questionnaires.R;

import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.time.DateFormatUtils;

public class QuestionnaireEtvaLogView extends LinearLayout {

    /**
     * Grouping follows this locale: with the Greek grouping dot, 12345 is shown as "12.345".
     */
    Locale greek = new Locale("el","Greek");
    NumberFormat numberFormat = NumberFormat.getNumberInstance(greek);
    private TextView lblPosition;
    private TextView lblAnsweredOn;
    private TextView lblAnsweredBy;
    private TextView lblLastMeasurement;
    private TextView lblQuestionnaireName;

    public QuestionnaireEtvaLogView(Context context) {
        super(context);
        View.inflate(context, R.layout.questionlogview_etva, this);

        lblPosition = (TextView) findViewById(R.id.lblOrder);
        lblAnsweredOn = (TextView) findViewById(R.id.lblAnsweredOn);
        lblAnsweredBy = (TextView) findViewById(R.id.lblAnsweredBy);
        lblLastMeasurement = (TextView) findViewById(R.id.lblpreviousMeasurement);
        lblQuestionnaireName = (TextView) findViewById(R.id.surveyName);
    }


    public void setPosition(int position) {
        this.lblPosition.setText(String.valueOf(position));
    }

    public void setAnsweredOn(Date answeredOn , String timezoneID) {
        try {
            // A null id falls back to the device zone; TimeZone.getTimeZone returns GMT for an id
            // it does not recognise.
            String zoneId = timezoneID == null ? TimeZone.getDefault().getID() : timezoneID;
            this.lblAnsweredOn.setText(DateFormatUtils.format(answeredOn, "dd/MM/yyyy HH:mm", TimeZone.getTimeZone(zoneId)));
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public void setAnsweredBy(String answeredBy) {
        // Null and empty input both clear the label.
        this.lblAnsweredBy.setText(TextUtils.isEmpty(answeredBy) ? "": answeredBy);
    }

  public void setLastMeasureMent(String lastMeasureMen){

      // nothing to show for a missing measurement
      if (lastMeasureMen == null)
          return;

      try{

          // Everything from the last dot onward is cut, which truncates rather than rounds: "12.9"
          // becomes "12" and "12345.67" becomes "12.345".
          if (lastMeasureMen.contains(".")) {
              int dotIndex = lastMeasureMen.lastIndexOf(".");
              try {
                  lastMeasureMen = (String) lastMeasureMen.subSequence(0, dotIndex);
              } catch (Exception ex) {
              }
          }

         // Text that is not an int, such as a value beyond the int range, jumps to the catch block
         // and is shown as it stands after the truncation.
         int numberMeasure = Integer.parseInt(lastMeasureMen);

          lastMeasureMen = numberFormat.format(numberMeasure);

          this.lblLastMeasurement.setText(TextUtils.isEmpty(lastMeasureMen) ? "" : lastMeasureMen);
      }catch (Exception ex){
          try {
              this.lblLastMeasurement.setText(TextUtils.isEmpty(lastMeasureMen) ? "" : lastMeasureMen);
          }catch(Exception e){
              // ignore
          }

      }
  }

    public void setQuestionnaireName(String name) {
        this.lblQuestionnaireName.setText(name);
    }
}
