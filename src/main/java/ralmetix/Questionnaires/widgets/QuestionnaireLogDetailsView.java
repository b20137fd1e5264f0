/*
 * Shows one answered question in a log: an optional section title, the question title, answers as
 * text rows, an optional photo with a file name, and a photo count. Answer rows go into two
 * containers, layoutItems and layoutAnswers. addItemWithAnswer adds one row to each, in step. The
 * multiple-choice, plain and "other" variants put everything into layoutItems, and the last two
 * hide layoutAnswers. A photo decoded from bytes is kept in bmp and recycled by removePhoto or by
 * the next byte-array addPhoto. The remove methods clear answers, photo and indicator so the view
 * can be filled again.
 */
package ralmetix.Questionnaires.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ralmetix.Questionnaires.R;

import java.util.ArrayList;
import java.util.List;

public class QuestionnaireLogDetailsView extends LinearLayout {

    private TextView lblQuestionTitle;
    private ImageView imgPhotoAnswer;
    private TextView lblSectionTitle;
    private LinearLayout layoutItems;
    private LinearLayout layoutAnswers;
    private RelativeLayout multiPhotoLayout;
    private TextView txtNumberOfPhotos;
    private TextView fileName;

    /**
     * Holds only the bitmap decoded from a byte array; a resource photo leaves it unchanged.
     */
    private Bitmap bmp = null;


    public QuestionnaireLogDetailsView(Context context) {

        super(context);
        inflate(context, R.layout.questionlogdetailsview, this);

        this.lblQuestionTitle = (TextView) findViewById(R.id.lblQuestionTitle);
        this.imgPhotoAnswer = (ImageView) findViewById(R.id.imgPhotoAnswer);
        this.lblSectionTitle = (TextView) findViewById(R.id.lblSectionTitle);
        this.layoutItems = (LinearLayout) findViewById(R.id.layoutItems);
        this.layoutAnswers = (LinearLayout) findViewById(R.id.layoutAnswers);
        this.multiPhotoLayout = (RelativeLayout) findViewById(R.id.multiPhotoLayout);
        this.txtNumberOfPhotos = (TextView) findViewById(R.id.txtNumberOfPhotos);
        this.fileName = (TextView) findViewById(R.id.fileName);
    }



    public void setSectionTitle(String sectionTitle) {
        this.lblSectionTitle.setText(sectionTitle);
    }

    public void setSectionVisibility(boolean visible) {
        if (visible)
            lblSectionTitle.setVisibility(View.VISIBLE);
        else
            lblSectionTitle.setVisibility(View.GONE);

    }

    public void setQuestionTitle(String questionTitle) {
        this.lblQuestionTitle.setText(questionTitle);
    }

    public void removeAnswers() {

        try{
            this.layoutItems.removeAllViews();
            this.layoutAnswers.removeAllViews();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    public void removePhoto() {
        try{
            // The drawable's callback is cleared and the ImageView emptied before the bitmap is
            // recycled, so the view never draws a recycled bitmap.
            if (imgPhotoAnswer.getDrawable()!= null){
                imgPhotoAnswer.getDrawable().setCallback(null);
                imgPhotoAnswer.setImageDrawable(null);
            }

            imgPhotoAnswer.setVisibility(View.GONE);
            fileName.setVisibility(View.GONE);
            if (bmp != null){
               // free image
                bmp.recycle();
                bmp= null;
            }

        }catch (Exception e){

            e.printStackTrace();
        }
    }

    public void removeMultiPhotoIndicator() {

        try{
            multiPhotoLayout.setVisibility(View.GONE);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public void addItemWithAnswer(String itemTitle, String answer) {
       try{

           // The containers are shown again in case addAnswer or addTextOtherAnswer hid them
           // earlier.
           if (this.layoutItems.getVisibility() != View.VISIBLE)
               this.layoutItems.setVisibility(View.VISIBLE);

           if (this.layoutAnswers.getVisibility() != View.VISIBLE)
               this.layoutAnswers.setVisibility(View.VISIBLE);



           LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
           lparams.setMargins(0, 0, 0, 0);

           TextView txtItem = new TextView(this.getContext());
           TextView txtAnswer = new TextView(this.getContext());

           txtItem.setLayoutParams(lparams);
           txtAnswer.setLayoutParams(lparams);

           // The bullet character is prepended with no space after it.
           txtItem.setText("\u2022" +  itemTitle);
           txtItem.setTextColor(this.getResources().getColor(R.color.light_grey));
           txtAnswer.setText(answer);
           txtAnswer.setTextColor(this.getResources().getColor(R.color.light_grey));

           // One row goes into each container per call, so the n-th child of layoutItems matches
           // the n-th child of layoutAnswers.
           this.layoutItems.addView(txtItem);
           this.layoutAnswers.addView(txtAnswer);


       }catch (Exception e){
           e.printStackTrace();
       }
    }

   public void addMultipleItemWithAnswer(String itemTitle, String[] answersMultipleChoice) {

       try{

           if (this.layoutItems.getVisibility() != View.VISIBLE)
               this.layoutItems.setVisibility(View.VISIBLE);

           if (this.layoutAnswers.getVisibility() != View.VISIBLE)
               this.layoutAnswers.setVisibility(View.VISIBLE);



           LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
           lparams.setMargins(0, 0, 0, 0);
           lparams.gravity = Gravity.LEFT;
           lparams.gravity = Gravity.TOP;
           // A single params object is shared by all the answer views built in the loop below.
           LinearLayout.LayoutParams answerParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

           TextView txtItem = new TextView(this.getContext());

           txtItem.setLayoutParams(lparams);

           txtItem.setText("\u2022" +  itemTitle);
           txtItem.setTextColor(this.getResources().getColor(R.color.light_grey));

           List<View> answers = new ArrayList<View>();

           // Each choice is indented with two tabs. A null array throws here and is only logged;
           // nothing has been attached yet, because views are added only after the loop.
           for (String answer : answersMultipleChoice){
               TextView txtAnswer = new TextView(this.getContext());
               txtAnswer.setLayoutParams(answerParams);
               txtAnswer.setText("\t\t"+ answer);
               txtAnswer.setTextColor(this.getResources().getColor(R.color.light_grey));
               answers.add(txtAnswer);
             }

           // The title and its choices all go into layoutItems; layoutAnswers was made visible but
           // gets no child from this method.
           this.layoutItems.addView(txtItem);

           for(View answer : answers)
               this.layoutItems.addView(answer);


       }catch (Exception e){
           e.printStackTrace();
       }

   }


    public void showPhoto(View v) {
    }

    public void addTextOtherAnswer(String otherAnswer) {

        String DASH = "-  ";
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        lparams.setMargins(0, 0, 0, 5);

        TextView lblAnswer = new TextView(this.getContext());
        lblAnswer.setLayoutParams(lparams);
        lblAnswer.setText(DASH + otherAnswer);
        lblAnswer.setTextColor(this.getResources().getColor(R.color.light_grey));

        if (this.layoutItems.getVisibility() != View.VISIBLE)
            this.layoutItems.setVisibility(View.VISIBLE);


        // Hides the answer column, together with any rows added to it earlier by
        // addItemWithAnswer.
        this.layoutAnswers.setVisibility(View.GONE);


        this.layoutItems.addView(lblAnswer);
    }



    public void addAnswer(String answer) {

        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        lparams.setMargins(0, 0, 0, 5);

        TextView lblAnswer = new TextView(this.getContext());
        lblAnswer.setLayoutParams(lparams);
        lblAnswer.setText("\u2022" + answer);
        lblAnswer.setTextColor(this.getResources().getColor(R.color.light_grey));

        if (this.layoutItems.getVisibility() != View.VISIBLE)
            this.layoutItems.setVisibility(View.VISIBLE);


        this.layoutAnswers.setVisibility(View.GONE);

        this.layoutItems.addView(lblAnswer);

    }



    /**
     * Showing the name makes the label visible; removePhoto hides it again.
     */
    public void setFileName(String fileName) {
        this.fileName.setVisibility(View.VISIBLE);
        this.fileName.setText(fileName);
    }

    public void addPhoto(int resourceid, boolean shrink) {
        this.imgPhotoAnswer.setVisibility(View.VISIBLE);
        // Only sets the resource image; bmp is left as it is.
        this.imgPhotoAnswer.setImageResource(resourceid);
    }

    public void addPhoto(byte[] photoArray, boolean shrink) {
        try {

            // The previous bitmap is released first, with the view cleared before recycle for the
            // same reason as in removePhoto.
            if (bmp != null){
                this.imgPhotoAnswer.setImageDrawable(null);
                bmp.recycle();
                bmp= null;
            }

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPurgeable = true;
            // inSampleSize 4 decodes at a quarter of the width and height, so a 2000 by 1600 image
            // becomes 500 by 400.
            if (shrink == true)
                opts.inSampleSize = 4;
            // decodeByteArray returns null for bytes it cannot decode, which leaves the image
            // empty and bmp null; a null array throws and is only logged.
            bmp = BitmapFactory.decodeByteArray(photoArray, 0,
                    photoArray.length, opts);
            this.imgPhotoAnswer.setVisibility(View.VISIBLE);
            this.imgPhotoAnswer.setImageBitmap(bmp);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }



    public void showMultiPhotoIndicator(Double numberOfPhotos) {
        try {
            // intValue truncates, so 2.7 shows "2"; a null count throws, is logged, and the
            // indicator stays as it was.
            this.txtNumberOfPhotos.setText(String.valueOf(numberOfPhotos.intValue()));
            this.multiPhotoLayout.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void showMultiPhotoIndicator(int numberOfPhotos) {
        try {
            this.txtNumberOfPhotos.setText(String.valueOf(numberOfPhotos));
            this.multiPhotoLayout.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


}
