/*
 * Renders each NotificationInfo in a list as a NotificationView that shows a one-based position
 * number, the valid-from date and the text. Rows the list hands back for reuse are rebound in
 * place instead of being created again.
 */
package ralmetix.Merchandizer.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import ralmetix.Merchandizer.model.NotificationInfo;
import ralmetix.Merchandizer.widgets.NotificationView;

import java.util.List;

public class NotificationsArrayAdapter extends ArrayAdapter<NotificationInfo> {

	public NotificationsArrayAdapter(Context context, int textViewResourceId,
			List<NotificationInfo> objects) {
		super(context, textViewResourceId, objects);
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final NotificationInfo item = getItem(position);


		// convertView is null only when there is no recycled row. Otherwise the cast below relies
		// on the recycled row having been created here as a NotificationView.
		if (convertView == null) {
			convertView = new NotificationView(getContext());
		}

		NotificationView ls = ((NotificationView) convertView);
		// Positions are shown one-based, so the first item reads 1.
		ls.setNotificationPosition(position+1);
		ls.setNotificationDate(item.getValidFrom());
		ls.setNotificationText(item.getText());

		return ls;
	}

}
