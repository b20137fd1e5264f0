/*
 * Lets the user rank a list of optional answers with one spinner per row, offering values 0 to
 * maxRank. The adapter passes itself to each RankingItemView as its action listener. Spinner picks
 * come back through onSpinnerValueSelected, which writes the rank into the shared rankedAnswers
 * list that getRankedAnswers returns.
 */
package ralmetix.Questionnaires.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import ralmetix.Questionnaires.IActionListener;
import ralmetix.Questionnaires.model.OptionalAnswer;
import ralmetix.Questionnaires.model.RankingOptionalAnswer;
import ralmetix.Questionnaires.widgets.RankingItemView;

import java.util.UUID;
import java.util.Vector;

public class RankingAnswersAdapter extends BaseAdapter implements IActionListener
{
	private Vector<RankingOptionalAnswer> rankedAnswers;
	private Context context;
	/**
	 * The highest rank offered; spinners list 0 up to this value inclusive, so maxRank 3 gives
	 * four choices.
	 */
	private int maxRank;
	
  public RankingAnswersAdapter(Context context, Vector<RankingOptionalAnswer> answers, int maxRank)
  {
    super();
    
    this.context = context;
    this.rankedAnswers = answers;
    this.maxRank = maxRank;
  }
  
  public Vector<RankingOptionalAnswer> getRankedAnswers()
  {
  	return this.rankedAnswers;
  }

  @Override
  public int getCount() 
  {
  	// Return the size of the underlying data source.
   	return rankedAnswers.size();
  }
  
  public RankingOptionalAnswer getItem(int position) 
  {
  	// Return the data item associated with the specified position
  	// in the data source.
  	return rankedAnswers.elementAt(position);
  }
  
  public long getItemId(int position) 
  {
    return 0;
  }

  /**
   * Rebinds the name, the option ID and the spinner data on every call, so a recycled view shows
   * the current row.
   */
  public View getView(int position, View convertView, ViewGroup parent) 
  {
    RankingItemView rankingView;
    
  	OptionalAnswer opAnswer = rankedAnswers.elementAt(position).getOptionalAnswer();
   
    if (convertView == null) 
  	  rankingView = new RankingItemView(context, this);
    else 
  	  rankingView = (RankingItemView)convertView;
    
    rankingView.setItemName(opAnswer.getTitle());
    rankingView.setOptionalAnswerID(opAnswer.getID());
    
    // Because values[i] equals i, a value's index in the spinner is the value itself.
    Integer[] values = new Integer[maxRank + 1];
    for (int i = 0; i <= maxRank; i++)
  		values[i] = i;
    
	  rankingView.setSpinnerData(values);
	  
	  // If the stored rank is outside 0..maxRank, no value matches and the selection stays at
	  // index 0. With maxRank 3, a rank of 2 selects index 2 and a rank of 7 selects 0.
	  int spinnerValueIndex = 0;

	  for (Integer t : values)
	  {
		  if (rankedAnswers.elementAt(position).getRankValue() == t.intValue())
		  	spinnerValueIndex = t;
	  }
	  
	  rankingView.getSpinRanking().setSelection(spinnerValueIndex);
        
    return rankingView;
  }

	/**
	 * Matches the option by case-insensitive ID string and updates every entry with that ID.
	 */
	public void onSpinnerValueSelected(int value, UUID optionalAnswerID) 
	{
		for (RankingOptionalAnswer answer : this.rankedAnswers)
			if (answer.getOptionalAnswer().getID().toString().equalsIgnoreCase(optionalAnswerID.toString()))
				answer.setRankValue(value);
	}
	
}
