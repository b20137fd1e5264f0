/*
 * Lays out a title that takes the free width beside a connection indicator, and keeps the
 * indicator in step with the offline flag, network type and signal strength it receives through
 * OfflineListener. Each setter stores its value and then posts a redraw to the view's queue, so
 * the text views are changed only on the UI thread. The posted task reads the fields when it runs,
 * so it shows the latest values rather than those at the time of the call.
 */
package ralmetix.Questionnaires.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import ralmetix.AndroidHelper.OfflineListener;
import ralmetix.Questionnaires.R;

/**
 * A screen's title with the connection indicator beside it: offline, or the network type and
 * signal strength. The listener calls may come from any thread.
 */
public class CustomTitleView extends LinearLayout implements OfflineListener {
	private final TextView title;
	private final TextView indicator;
	private boolean isOffline;
	private String networkMode = "";
	private String signalStrength = "";

	public CustomTitleView(Context context) {
		this(context, null);
	}

	public CustomTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER_VERTICAL);
		title = new TextView(context);
		title.setTextColor(Color.WHITE);
		title.setTextSize(18);
		indicator = new TextView(context);
		// Width 0 with weight 1 lets the title fill whatever space the indicator, added next at
		// its natural size, leaves over.
		addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(indicator);
	}

	public void setTitle(CharSequence text) {
		title.setText(text);
	}

	@Override
	public void setIsOffline(boolean isOffline) {
		this.isOffline = isOffline;
		showIndicator();
	}

	@Override
	public void setNetworkMode(String networkMode) {
		// Null becomes empty so the formatted online text never shows the word null.
		this.networkMode = networkMode == null ? "" : networkMode;
		showIndicator();
	}

	@Override
	public void setSignalStrength(String signalStrength) {
		this.signalStrength = signalStrength == null ? "" : signalStrength;
		showIndicator();
	}

	private void showIndicator() {
		post(new Runnable() {
			@Override
			public void run() {
				// Offline wins: the stored mode and strength are kept but not shown until
				// setIsOffline(false).
				if (isOffline) {
					indicator.setText(R.string.connection_offline);
					indicator.setTextColor(Color.rgb(255, 205, 210));
				} else {
					// trim strips whitespace at either end, such as a gap an empty part can leave.
					indicator.setText(getContext().getString(R.string.connection_online, networkMode, signalStrength).trim());
					indicator.setTextColor(Color.rgb(200, 230, 201));
				}
			}
		});
	}
}
