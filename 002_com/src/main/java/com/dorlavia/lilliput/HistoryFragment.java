/*
 * A list fragment that shows a CHistoryList of CAvMsg records through its inner
 * CHistoryListAdapter, which builds each row from the history_item layout. onCreate makes an empty
 * list, wraps it in the adapter and installs it. The adapter is also kept in a static field, so
 * code without a fragment reference can reach it and call refresh after changing the list. Rows
 * are numbered counting down and are coloured by message state, or grey once a message is marked
 * inHistory.
 */
package com.dorlavia.lilliput;

import android.app.Activity;
import android.app.ListFragment;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class HistoryFragment extends ListFragment {

	private static final String ARG_PARAM1 	= "param1";
	private static final String ARG_PARAM2 	= "param2";

	private String mParam1;
	private String mParam2;

	private CHistoryList<CAvMsg> mHistList;
	private OnFragmentInteractionListener mListener;
	/**
	 * Replaced on every onCreate, so it refers to the adapter of the most recently created
	 * fragment.
	 */
	public static CHistoryListAdapter mListAdapter;
	
	public static HistoryFragment newInstance(String param1, String param2) {
		HistoryFragment fragment 	= new HistoryFragment();
		Bundle args 				= new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	public HistoryFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
		mHistList = new CHistoryList<CAvMsg>();
		mListAdapter = new CHistoryListAdapter(mHistList);       
		setListAdapter(mListAdapter);		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_history, container, false);
	}

	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(Uri uri);
	}

	public class CHistoryListAdapter extends ArrayAdapter<CAvMsg> {
		public CHistoryListAdapter(CHistoryList<CAvMsg> list) {
			// Resource id 0 is passed because getView inflates and fills every row itself.
			super(getActivity(), 0, list);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.history_item, null);
			}
			CAvMsg msg = getItem(position);
			int textColor, backColor;
			String S;
			
			View vRoot = convertView.findViewById(R.id.vItemRoot);
			TextView tvNumber = (TextView)convertView.findViewById(R.id.tvNumber);
			// Numbers count down from the list size: with 5 messages, position 0 shows "05|" and
			// position 4 shows "01|".
			S = String.format(
					"%1$02d|",
					mHistList.size() - position);
					
			tvNumber.setText(S);
			TextView tvTime = (TextView)convertView.findViewById(R.id.tvTime);
			// DateTime entries are printed two digits each in index order 3, 2, 1 and then 4, 5,
			// 6, with a single backslash between the two groups.
			S = String.format(
					"%1$02d.%2$02d.%3$02d\\%4$02d:%5$02d:%6$02d",
					msg.DateTime[3], msg.DateTime[2], msg.DateTime[1], 
					msg.DateTime[4], msg.DateTime[5], msg.DateTime[6]);
			tvTime.setText(S);
			TextView tvMessage = (TextView)convertView.findViewById(R.id.tvMessage);
			tvMessage.setText(msg.getMsgStringErr());
			// A first argument of 0 to getColor picks the background colour and 1 picks the text
			// colour, both indexed by state; inHistory messages skip the table and use white on
			// dark grey.
			if(!msg.inHistory) {
				// message class 2 uses the fixed colour set 5
				if(msg.MsgClas == 2) {
					backColor = CStateColors.get().getColor(0,		5);
					textColor = CStateColors.get().getColor(1,		5);
				} else {
					backColor = CStateColors.get().getColor(0,		msg.MsgState);
					textColor = CStateColors.get().getColor(1,		msg.MsgState);
				}
				vRoot.setBackgroundColor(backColor);
			} else {
				textColor = Color.WHITE;
				vRoot.setBackgroundColor(Color.DKGRAY);
			}
			tvNumber.setTextColor(textColor);	
			tvTime.setTextColor(textColor);	
			tvMessage.setTextColor(textColor);	
			return convertView;
		}
		/**
		 * Call this after the list changes so the ListView reads it again.
		 */
		public void refresh() {
			notifyDataSetChanged();
		}
	}

}
