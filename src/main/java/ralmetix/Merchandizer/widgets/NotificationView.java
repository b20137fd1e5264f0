/*
 * Row widget for one notification. The constructor inflates notificationview and caches its
 * position, message and date views, which the three setters fill.
 */
package ralmetix.Merchandizer.widgets;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import ralmetix.Merchandizer.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NotificationView extends LinearLayout {
	private TextView txtNotificationPosition;
	private TextView txtNotificationMessage;
	private TextView txtNotificationDate;

	public NotificationView(Context context) {
		super(context);
		inflate(context, R.layout.notificationview, this);

		txtNotificationPosition = (TextView)findViewById(R.id.txtNotificationPosition);
		txtNotificationMessage = (TextView)findViewById(R.id.txtNotificationText);
		txtNotificationDate = (TextView)findViewById(R.id.txtNotificationDate);
	}

	public void setNotificationPosition(int position){
		txtNotificationPosition.setText(String.valueOf(position));
	}
	
	public void setNotificationText(String message){
		txtNotificationMessage.setText(message);
	}
	
	/**
	 * A new SimpleDateFormat is built on each call with the pattern dd/MM/yyyy HH:mm, using the
	 * default locale and time zone.
	 */
	public void setNotificationDate(Date notDate){
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		txtNotificationDate.setText(sdf.format(notDate));
	}
}
