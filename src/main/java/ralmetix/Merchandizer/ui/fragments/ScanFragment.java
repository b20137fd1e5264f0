package ralmetix.Merchandizer.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ralmetix.Merchandizer.R;

/**
 * The scan tab of the route list. NFC tags are read by the host activity; the layout's button calls
 * the host's openQr(View) to read a QR code instead.
 */
public class ScanFragment extends Fragment {

    /**
     * The route list passes two empty strings; the tab needs no arguments.
     */
    public static ScanFragment newInstance(String param1, String param2) {
        return new ScanFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_scan, container, false);
    }
}
