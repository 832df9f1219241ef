/*
 * Shows the archive's day ids in an expandable list whose groups are months, and tracks one
 * selected id. The CDateAdapter pulls day ids from the CArchiveWriter instance fetched in
 * onCreate, so onCreate must run before onCreateView builds the adapter. A click on a month or a
 * day stores that row's id in the adapter's SelectedId. Rows whose id matches are drawn with a
 * blue background, and getSelectedDateId hands the stored id to callers.
 */
package com.dorlavia.lilliput;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Fragment that shows the archive dates grouped by month.
 * Use the {@link ArchiveFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ArchiveFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private CArchiveWriter mArchiveWriter;

    private ExpandableListView mLvDate;
    private CDateAdapter mDateAdapter;


    private OnFragmentInteractionListener mListener;

    public ArchiveFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ArchiveFragment.
     */
    public static ArchiveFragment newInstance(String param1, String param2) {
        // Arguments go into a Bundle rather than constructor fields so they survive the fragment
        // being recreated; onCreate reads them back under the same keys.
        ArchiveFragment fragment = new ArchiveFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // Must be fetched here, before onCreateView, because the adapter constructor calls
        // updateList, which reads this writer.
        mArchiveWriter = CArchiveWriter.get();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_archive, container, false);

        mLvDate = (ExpandableListView)v.findViewById(R.id.lvDate);
        // Building the adapter fills the month and day lists at once from the archive writer.
        mDateAdapter = new CDateAdapter(getActivity());
        mLvDate.setAdapter(mDateAdapter);

        mLvDate.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Log.d("DorlaviaLilliput", "setOnChildClickListener. id = " + Integer.toString((int) id));
                // For a child the id is the day id from getChildId; the list is redrawn only when
                // the selection actually changes, so repeated taps on the same day do nothing.
                // Returning false lets the list apply its default child-click handling.
                if (mDateAdapter.SelectedId != (int) id) {
                    mDateAdapter.SelectedId = (int) id;
                    mDateAdapter.notifyDataSetChanged();
                }
                return false;
            }
        });
        mLvDate.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                Log.d("DorlaviaLilliput", "setOnGroupClickListener. id = " + Integer.toString((int) id));
                // For a group the id is the month id, so a whole month can be the selection too;
                // unlike a child click, no redraw is requested here.
                mDateAdapter.SelectedId = (int) id;
                // Позволяем раскрыть группу
                return false;
            }
        });

        return v;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // With the listener cleared, onButtonPressed's null check stops it from calling into a
        // detached activity.
        mListener = null;
    }

    /**
     * This interface allows an interaction in this fragment to be
     * communicated to the activity and potentially other fragments
     * contained in that activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    /**
     * Returns -1 until a row is clicked, otherwise a month id or a day id depending on the last
     * click; mDateAdapter is only set in onCreateView, so that must have run first.
     */
    public int getSelectedDateId()
    {
        return mDateAdapter.SelectedId;
    }

    //////////////////////////////////////////////////////////////////
    //    CDateAdapter
    //////////////////////////////////////////////////////////////////

    public class CDateAdapter extends BaseExpandableListAdapter {
        /**
         * One selection shared by both levels: -1 means none, and getGroupView and getChildView
         * each compare their row's id against it.
         */
        public int SelectedId = -1;

        private Context mContext;
        private ArrayList<Integer> mDayList;
        private ArrayList<CMonthGroup> mMonthList;


        public CDateAdapter(Context context) {
            mContext = context;
            mDayList = new ArrayList<>();
            mMonthList = new ArrayList<>();
            updateList();
        }

        /**
         * Splits the day ids into runs that share a month id, found by dropping the last two
         * decimal digits. For example, days 1203, 1207 and 1301 give group 1200 (start 0, count 2)
         * and group 1300 (start 2, count 1). A group keeps only its start index and length in
         * mDayList, so days of one month must be adjacent in the list; scattered days would
         * produce repeated month groups. An empty day list leaves no groups.
         */
        public void updateList() {

            mArchiveWriter.fillDayList(mDayList);

            mMonthList.clear();
            CMonthGroup mGroup = null;
            int currentId = -1;
            int cnt = 0;
            for (int i=0; i<mDayList.size(); i++) {
                int monthId = (mDayList.get(i) / 100) * 100;
                if (currentId != monthId) {
                    // A group's count is known only when the next month starts, so it is written
                    // here; the last group is closed after the loop.
                    if (mGroup != null) {
                        mGroup.mCount = cnt;
                    }
                    mGroup = new CMonthGroup();
                    mGroup.mId = monthId;
                    mGroup.mStart = i;
                    mMonthList.add(mGroup);
                    currentId = monthId;
                    cnt = 0;
                }
                cnt++;
            }

            if (mGroup != null) {
                mGroup.mCount = cnt;
            }
        }

        @Override
        public int getGroupCount() {
            return mMonthList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return mMonthList.get(groupPosition).mCount;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mMonthList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            CMonthGroup mGroup = mMonthList.get(groupPosition);
            // Children are found by offset from the group's start index into the flat day list.
            return mDayList.get(mGroup.mStart + childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return mMonthList.get(groupPosition).mId;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            CMonthGroup mGroup = mMonthList.get(groupPosition);
            // The child id is the day id itself, which the click listener stores as the selection.
            return mDayList.get(mGroup.mStart + childPosition);
        }

        @Override
        public boolean hasStableIds() {
            // True holds because group ids are month ids and child ids are day ids taken from the
            // data, not from row positions.
            return true;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if(convertView == null){
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.archive_date_parent_item, null);
            }

            TextView textGroup = (TextView) convertView.findViewById(R.id.tvArchMonth);
            CMonthGroup mg = mMonthList.get(groupPosition);
            // Highlighted only when the last click was on this month, since SelectedId then holds
            // its month id.
            if (mg.mId == SelectedId) {
                textGroup.setBackgroundColor(Color.BLUE);
            } else {
                textGroup.setBackgroundColor(Color.TRANSPARENT);
            }

            textGroup.setText(mg.toString());

            return convertView;
        }

        @Override
        public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if(convertView == null){
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.archive_date_child_item, null);
            }

            // dayIdToShowStr turns the stored day id into the text shown in the row; the Integer
            // is unboxed for the comparison below.
            Integer dayId = (Integer)getChild(groupPosition, childPosition);
            String s = CArchiveWriter.dayIdToShowStr(dayId);

            TextView textChild = (TextView) convertView.findViewById(R.id.tvArchDateDate);
            if (dayId == SelectedId) {
                textChild.setBackgroundColor(Color.BLUE);
            } else {
                textChild.setBackgroundColor(Color.TRANSPARENT);
            }
            textChild.setText(s);

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * One month's run of days in mDayList: mId is the month id, mStart the index of its first
         * day and mCount how many days follow. toString gives the label that getGroupView shows.
         */
        public class CMonthGroup {
            public int mId;
            public int mStart;
            public int mCount = 0;

            @Override
            public String toString() {
                return CArchiveWriter.monthIdToShowStr(mId);
            }

            public CMonthGroup() {
            }
        }
    }

}
