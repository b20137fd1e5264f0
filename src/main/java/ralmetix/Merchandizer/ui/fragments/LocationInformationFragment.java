/*
 * Shows a location's actions and hands its buttons to the host activity, which supplies the
 * behavior through LocationInformationFragmentListener. onAttach rejects any host that does not
 * implement the listener. onViewCreated finds the views and sets their visibility from preferences
 * and the location's sub-location flag. onActivityCreated runs after those views exist; it asks
 * the host to initialise its form and passes it the check-out, check-in, questionnaire and alert
 * views. The listener is cleared on detach, and onDestroy drops view and data references.
 */
package ralmetix.Merchandizer.ui.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import ralmetix.AndroidHelper.preferences.PreferenceHelper;
import ralmetix.Merchandizer.R;
import ralmetix.Merchandizer.model.AssetInfo;
import ralmetix.Merchandizer.model.LocationInfo;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link LocationInformationFragment.LocationInformationFragmentListener} interface
 * to handle interaction events.
 * Use the {@link LocationInformationFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LocationInformationFragment extends Fragment {
    /**
     * Argument key for the LocationInfo parcelable set by newInstance.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private LocationInformationFragmentListener listener;
    private TextView parentName;
    private LocationInfo currentLocation;
    private Button btnIncompleteQuestionnaires;
    private Button btnProcessAndScanPerson;
    private ImageView btnCheckOut;
    private ImageView btnCheckIn;
    private Button btnSublocations;
    private Button btnAssets;
    private ImageView imgAlert;
    private TableLayout tableLayout;
    private TableRow trParentInfo;
    private AssetInfo incompleteAsset = null;
    AssetInfo[] assetFromService;
    AssetInfo assetFromWebService;
    ProgressDialog progress;

    public LocationInformationFragment() {
        // Required empty public constructor
    }

    /**
     * Supplies the location that onViewCreated reads for its sub-location flag; a fragment created
     * without this argument fails there.
     */
    public static LocationInformationFragment newInstance(LocationInfo currentLocation) {
        LocationInformationFragment fragment = new LocationInformationFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, currentLocation);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            currentLocation = getArguments().getParcelable(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_location_information, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (listener != null) {
            listener.initForm();
            // Passes null for the asset-questionnaire slot. The other views are the ones found in
            // onViewCreated, which runs before this callback.
            listener.setViews(btnCheckOut, btnCheckIn, null, btnIncompleteQuestionnaires, imgAlert);

        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btnIncompleteQuestionnaires = (Button) view.findViewById(R.id.btnIncompleteQuestionnaires);
        btnProcessAndScanPerson = (Button) view.findViewById(R.id.btnProcessAndScanPerson);
        // A long press asks the host for surveys with isCategory true and returns true to consume
        // the event, so no normal click follows.
        btnProcessAndScanPerson.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (listener != null) {
                    listener.requestSurveys(true);
                }
                return true;
            }
        });
        btnCheckOut = (ImageView) view.findViewById(R.id.btnPerformCheckOut);
        btnCheckIn = (ImageView) view.findViewById(R.id.btnPerformCheckIn);
        btnSublocations = (Button) view.findViewById(R.id.btnSubLocations);
        btnAssets = (Button) view.findViewById(R.id.btnAssets);
        try {
            imgAlert = (ImageView) view.findViewById(R.id.imgAlert);
            // The showAlert preference toggles the alert icon; a lookup error is printed and
            // leaves the icon as the layout set it.
            if (PreferenceHelper.getPreferenceBooleanValue(getContext(), "showAlert")) {
                imgAlert.setVisibility(View.VISIBLE);
            } else {
                imgAlert.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        setCheckInOutActivation();
        if (currentLocation.getHasSubLocations()) {
            btnSublocations.setVisibility(View.VISIBLE);
        } else {
            btnSublocations.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosts must implement the listener; attaching to any other context throws at once.
        if (context instanceof LocationInformationFragmentListener) {
            listener = (LocationInformationFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement LocationInformationFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that callbacks after detach find no host; the long press and
        // onActivityCreated check for null first.
        listener = null;
    }

    /**
     * Shows the check-in and check-out buttons together only when the checkInActivation preference
     * is true; otherwise both are set to GONE and take no space.
     */
    private void setCheckInOutActivation() {
        try {
            if (PreferenceHelper.getPreferenceBooleanValue(getContext(), "checkInActivation")) {
                btnCheckOut.setVisibility(View.VISIBLE);
                btnCheckIn.setVisibility(View.VISIBLE);
            } else {
                btnCheckOut.setVisibility(View.GONE);
                btnCheckIn.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Removes child views and drops references so the destroyed fragment keeps no views or
            // location data; each container is cleared only when it is present.
            if (trParentInfo != null) {
                trParentInfo.removeAllViews();
            }
            trParentInfo = null;
            parentName = null;
            if (tableLayout != null) {
                tableLayout.removeAllViews();
                tableLayout = null;
            }
            progress = null;
            currentLocation = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }



    public Button getBtnIncompleteQuestionnaires() {
        return btnIncompleteQuestionnaires;
    }

    /**
     * Replaces only the field; the button already handed to the host in onActivityCreated stays as
     * it was.
     */
    public void setBtnIncompleteQuestionnaires(Button btnIncompleteQuestionnaires) {
        this.btnIncompleteQuestionnaires = btnIncompleteQuestionnaires;
    }

    /**
     * Implemented by the host activity. setViews receives views in the order check-out, check-in,
     * asset questionnaire, location questionnaire, alert.
     */
    public interface LocationInformationFragmentListener {
        void initForm();

        void requestSurveys(boolean isCategory);

        void setViews(ImageView checkOut, ImageView checkIn, ImageView AssetQuestionare, Button locationQuestionary, ImageView alert);
    }
}
