/*
 * Shows one questionnaire question as a numbered title row. Setters fill the position and title;
 * setQuestionInSection indents and spaces the inner layout, and setTextColor picks between the
 * question-title colour and black.
 */
package ralmetix.Questionnaires.widgets;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ralmetix.Questionnaires.R;

public class QuestionnaireItemView extends RelativeLayout{
	private LinearLayout qItemLayout;
	private TextView txtQuestionPosition;
	private TextView txtQuestionTitle;



    public QuestionnaireItemView(Context context) {
        super(context);
        inflate(context, R.layout.questionnaireitem_view, this);

        this.qItemLayout = (LinearLayout) findViewById(R.id.qItemLayout);
        this.txtQuestionPosition = (TextView) findViewById(R.id.txtQuestionPosition);
        this.txtQuestionTitle = (TextView) findViewById(R.id.txtQuestionTitle);

    }
     
    
    public void setQuestionPosition(int position){
        // Adds a trailing dot, so position 3 shows "3.".
        txtQuestionPosition.setText(String.valueOf(position) + ".");
    }

    public void setQuestionTitle(String title){
    	txtQuestionTitle.setText(title);
    }
    
    public void setQuestionInSection(boolean inSection){

    	// Inside a RelativeLayout subclass this LayoutParams is RelativeLayout.LayoutParams.
    	// Margins are raw pixels, not dp.
    	LayoutParams params = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

    	// A question inside a section is indented 40 on the left with 10 on top; otherwise it gets
    	// 20 above and below and no indent.
    	if (inSection)
    		params.setMargins(40, 10, 0, 0);
    	else
    		params.setMargins(0, 20, 0, 20);
    	
    	// Replaces the layout params that came from the inflated XML.
    	qItemLayout.setLayoutParams(params);

    }

    public void setTextColor(boolean isSection){

        try{
            // true gives both texts the questionTitle colour, false gives both black; a failed
            // lookup is only logged.
            if (isSection) {
                this.txtQuestionPosition.setTextColor(this.getContext().getResources().getColor(R.color.questionTitle));
                this.txtQuestionTitle.setTextColor(this.getContext().getResources().getColor(R.color.questionTitle));
            }else {
                this.txtQuestionPosition.setTextColor(this.getContext().getResources().getColor(R.color.black));
                this.txtQuestionTitle.setTextColor(this.getContext().getResources().getColor(R.color.black));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
