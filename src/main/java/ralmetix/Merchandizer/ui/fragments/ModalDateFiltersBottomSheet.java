/*
 * Lets the user choose a from date and a till date in a bottom sheet with two tabs, each backed by
 * a CalendarFragment page. Tab taps move the ViewPager and page swipes move the tabs. The floating
 * button reads the date on both pages, passes them to the listener set through setDateSetListener,
 * and closes the sheet. Both pages start at the time the sheet object was built.
 */
package ralmetix.Merchandizer.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ralmetix.Merchandizer.R;

import java.util.Date;

/**
 * Bottom sheet for picking a from/till date range.
 */
public class ModalDateFiltersBottomSheet extends BottomSheetDialogFragment {
    private TabLayout tabLayout;
    private FloatingActionButton fab_filter;
    private PagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private FloatingActionButton floatingActionButton;
    private OnDatesSelectListener listener;
    /**
     * Filled by PagerAdapter.getItem when each page is created, and read by the filter button.
     */
    private CalendarFragment dateFromFrqgment;
    private CalendarFragment dateTillFragment;
    /**
     * Initial dates for the two pages, both set when the sheet object is constructed.
     */
    private Date dateFrom = new Date();
    private Date dateTill = new Date();

    private static ModalDateFiltersBottomSheet newInstance() {
        return new ModalDateFiltersBottomSheet();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bottom_sheet_date_filters, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        fab_filter = (FloatingActionButton) view.findViewById(R.id.fab_filter);
        // Tabs are added before the listener is set, so the automatic selection of the first tab
        // does not touch viewPager while it is still null. The page-to-tab direction is wired
        // once the pager is found below.
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.from)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.to)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        pagerAdapter = new PagerAdapter(getChildFragmentManager());
        if (viewPager != null) {
            viewPager.setAdapter(pagerAdapter);
            // Moves the selected tab to match a swiped page, the reverse direction of the tab
            // listener above.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        }
        fab_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // Reads both calendar fragments, which exist once the pager has created its
                    // two pages; with no listener set, the sheet just closes.
                    listener.onDatesSet(dateFromFrqgment.getDate(), dateTillFragment.getDate());
                }
                dismiss();
            }
        });
    }

    public OnDatesSelectListener getListener() {
        return listener;
    }

    public void setDateSetListener(OnDatesSelectListener listener) {
        this.listener = listener;
    }

    public interface OnDatesSelectListener {
        public void onDatesSet(Date from, Date till);
    }

    private class PagerAdapter extends FragmentStatePagerAdapter {
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Position 0 builds the from page and position 1 the till page, storing each in its field
         * so the button can read it. Any other position returns null, and getCount's value of 2
         * means none is requested.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment rv = null;
            switch (position) {
                case 0:
                    dateFromFrqgment = CalendarFragment.newInstance(dateFrom);
                    rv = dateFromFrqgment;
                    break;
                case 1:
                    dateTillFragment = CalendarFragment.newInstance(dateTill);
                    rv = dateTillFragment;
            }
            return rv;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

}
