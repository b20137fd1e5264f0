/*
 * Summary panel for a route. init inflates route_stats_layout and caches three counter views,
 * whether the panel is built in code or from XML. Each setter writes its int as decimal text, for
 * example 12 shows as "12".
 */
package ralmetix.Merchandizer.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ralmetix.Merchandizer.R;

public class RouteStats extends RelativeLayout {
    private TextView totalRouteLocations;
    private TextView totalVisited;
    private TextView totalSurveys;

    public RouteStats(Context context) {
        super(context);
        init();
    }

    /**
     * The XML constructor runs the same init, so both ways of building the panel end up with the
     * same child views.
     */
    public RouteStats(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.route_stats_layout, this);

        totalRouteLocations = (TextView) findViewById(R.id.txtRouteLocationCounter);
        totalVisited = (TextView) findViewById(R.id.totalVisited);
        totalSurveys = (TextView) findViewById(R.id.totalSurveys);
    }

    public void setTotalRouteLocations(int totalRouteLocations) {
        this.totalRouteLocations.setText(String.valueOf(totalRouteLocations));
    }

    public void setTotalVisitedLocations(int totalVisitedLocations) {
        this.totalVisited.setText(String.valueOf(totalVisitedLocations));
    }

    public void setTotalSurveys(int surveys) {
        totalSurveys.setText(String.valueOf(surveys));
    }
}
