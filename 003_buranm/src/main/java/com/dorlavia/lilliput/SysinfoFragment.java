/*
 * Shows the CSysInfo item list and lets an operator change items after proving the access level
 * each item needs. Tapping an item whose level is above the current one only opens a password
 * dialog that raises the level; the next tap runs the action chosen by the item's Mode. Those
 * actions are number input, cycling or switching a value, setting the date or time through
 * CSystemUtil.execSuCommand, or leaving to the desktop or installer. Every tap that passes the
 * level check ends in saveAndUpdate, which saves cabin parameters, redraws the list and
 * reinitialises the status bar. The granted level is dropped on each onResume and onHiddenChanged.
 */
package com.dorlavia.lilliput;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ListFragment;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Use the {@link SysinfoFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SysinfoFragment extends ListFragment {
    /**
     * Bundle keys that newInstance writes and onCreate reads back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Levels are compared with <, so a granted level covers any request at or below it. The
     * current level restarts at ACCESS_LEVEL_NONE on resume and on hide or show.
     */
    private int mAccessLevelCurrent;
    private int mAccessLevelRequested;


    private String mParam1;
    private String mParam2;
    /**
     * Dates picked in years before this one are rejected in setDate.
     */
    private int MIN_YEAR = 2017;

    private OnFragmentInteractionListener mListener;
    public CInfoListAdapter mListAdapter;

    /**
     * Redraws the list on each access point state broadcast so the Wi-Fi client row is current.
     */
    BroadcastReceiver onWiFiChanged = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context c, Intent intent)
        {
            Log.d("onWiFiChanged", "Got");
            mListAdapter.notifyDataSetChanged(); // Обновление WiFi клиента
        }
    };


    public SysinfoFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SysinfoFragment.
     */
    public static SysinfoFragment newInstance(String param1, String param2) {
        SysinfoFragment fragment = new SysinfoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are present only when the fragment was made through newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // The adapter is built on the shared CSysInfo list, so item changes show after
        // notifyDataSetChanged.
        mListAdapter = new CInfoListAdapter(CSysInfo.get().mList);
        setListAdapter(mListAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_sysinfo, container, false);
    }


    @Override
    public void onResume() {
        // Each resume drops any granted level and blocks exit again, so the password must be
        // entered again.
        mAccessLevelCurrent = CSysInfo.ACCESS_LEVEL_NONE;
        CGeneral.isExitBlocked = true;

        IntentFilter f = new IntentFilter();
        // The hotspot state action is registered through the activity and unregistered in onPause.
        f.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
        getActivity().registerReceiver(onWiFiChanged, f);
        super.onResume();
    }

    @Override
    public void onPause() {
        getActivity().unregisterReceiver(onWiFiChanged);
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding or showing the fragment also drops the granted level and blocks exit again.
        mAccessLevelCurrent = CSysInfo.ACCESS_LEVEL_NONE;
        CGeneral.isExitBlocked = true;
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

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // Items whose level is ACCESS_LEVEL_NONE do nothing when tapped.
        CSysInfo.CInfoItem info = mListAdapter.getItem(position);
        mAccessLevelRequested = info.getAccessLevel();
        if (mAccessLevelRequested != CSysInfo.ACCESS_LEVEL_NONE) {

            // When the level is too low, the dialog only raises it, so the action needs another
            // tap.
            if (mAccessLevelCurrent < mAccessLevelRequested) {
                showPasswordDialog();
            } else {
                    // Мы имеем нужный уровень доступа
                switch (info.Mode) {
                    // Modes 1, 16 and 26 open a number dialog whose caption is chosen by the same
                    // Mode.
                    case 1:
                    case 16:
                    case 26:
                        showIntInput(info);
                        break;
                    case 2:
                    case 14:
                    case 15:
                    case 18:
                    case 28: case 29: case 30: case 31:
                        info.nextValue();
                        break;
                    case 23:
                        setDate();
                        break;
                    case 24:
                        setTime();
                        break;
                    case 21:
                        info.switchValue();
                        break;
                    case 22:
                        // Mode 22 needs two taps: the first clears isExitBlocked and the second
                        // leaves to the desktop. The flag is set again on resume and on hide or
                        // show.
                        if (CGeneral.isExitBlocked)
                            CGeneral.isExitBlocked = false;
                        else
                            MainActivity.sMainActivity.goToDesktop();
                        break;
                    case 25:
                    case 27:
                    case 32:
                        info.switchValue();
                        break;
                    case 5:
                        MainActivity.sMainActivity.goToInstaller();
                        break;
                }
                // Runs straight after the switch, including for the dialog cases before the user
                // answers. showIntInput saves again on OK, while the date and time path only
                // redraws.
                saveAndUpdate();
            }
        }
    }

    private void showPasswordDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.str_caption_password_dlg);

        final EditText input = new EditText(getActivity());
        input.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
        builder.setView(input);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String text = input.getText().toString();
                boolean isCorrect = false;
                // Any other requested level leaves isCorrect false and shows the error.
                if (mAccessLevelRequested == CSysInfo.ACCESS_LEVEL_USER)
                    isCorrect = text.equals("011");
                else if (mAccessLevelRequested == CSysInfo.ACCESS_LEVEL_ADMIN) {
                    // Пароль администратора: день месяца и текущий час
                    Calendar calendar = Calendar.getInstance();
                    // The admin password is the day of the month followed by the hour of the day,
                    // two digits each, taken from the device clock when OK is pressed. For
                    // example, the 7th at 14:30 gives 0714.
                    String pwd = String.format("%1$02d%2$02d", calendar.get(Calendar.DATE), calendar.get(Calendar.HOUR_OF_DAY ));
                    isCorrect = text.equals(pwd);
                }

                // On success only the level changes; the item still has to be tapped again.
                if (isCorrect)
                    mAccessLevelCurrent = mAccessLevelRequested;
                else
                    Toast.makeText(getActivity(), R.string.str_error_incorrect_pwd, Toast.LENGTH_SHORT).show();
            }
        });
        builder.setNegativeButton("Cancel", null);
        builder.show();

    }

    private void updateDate(Date date)
    {
        // The date command receives whole seconds since the epoch; the division drops the
        // milliseconds, so 1500 ms becomes 1.
        String command = "date " + Long.toString(date.getTime()/1000);
        CSystemUtil.execSuCommand(command);
        // Waits 300 ms so the command has time to take effect before the list re-reads the clock.
        SystemClock.sleep(300);
        mListAdapter.notifyDataSetChanged(); // Обновим дату/время текущее значение
    }


    private void setDate() {
        Calendar calendar = Calendar.getInstance();
        int curYear = calendar.get(Calendar.YEAR);
        int curMonth = calendar.get(Calendar.MONTH);
        int curDay = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dlg = new DatePickerDialog(getActivity(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Years before MIN_YEAR only show a toast and leave the clock unchanged.
                        if (year < MIN_YEAR)
                            Toast.makeText(getActivity(), "Некоректна дата", 0).show();
                        else {
                            Calendar c = Calendar.getInstance();
                            // set(year, month, day) keeps the hour, minute and second of the
                            // current time, so only the date changes. monthOfYear is zero-based,
                            // like Calendar.MONTH.
                            c.set(year, monthOfYear, dayOfMonth);
                            updateDate(c.getTime());
                        }
                    }
                },
                curYear, curMonth, curDay);

        dlg.show();
    }

    private void setTime() {

        Calendar calendar = Calendar.getInstance();
        int curHour = calendar.get(Calendar.HOUR_OF_DAY);
        int curMin = calendar.get(Calendar.MINUTE);

        TimePickerDialog dlg = new TimePickerDialog(getActivity(),
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        Calendar c = Calendar.getInstance();
                        // Keeps today's date and the current seconds, and replaces only the hour
                        // and minute.
                        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);
                        updateDate(c.getTime());
                    }
                }, curHour, curMin, true); // 24 hours
        dlg.show();

    }


    private void showIntInput(final CSysInfo.CInfoItem info) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String caption;

        // Modes without a case of their own get a generic number caption.
        switch (info.Mode) {
            case 1:
            case 26:
            caption = getResources().getString(R.string.str_input_loko_number);
            break;

            case 16:
            caption = getResources().getString(R.string.str_input_device_number);
            break;
            default:
                caption = getResources().getString(R.string.str_input_number);;
            break;
        }

        builder.setTitle(caption);

        final EditText input = new EditText(getActivity());
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        builder.setView(input);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String text = input.getText().toString();
                // Empty input is ignored. Other text is parsed with 0 as the fallback, then
                // stored, saved and redrawn.
                if (text.length() > 0) {
                    int value = CTools.strToInt(text, 0);
                    info.setIntValue(value);
                    saveAndUpdate();
                }
            }
        });
        builder.setNegativeButton("Cancel", null);
        builder.show();

    }

    /**
     * Saves first, then redraws the list and reinitialises the status bar so both show the saved
     * values.
     */
    private void saveAndUpdate() {
        CIniIsd.saveCabinParameters(getActivity());
        mListAdapter.notifyDataSetChanged();
        CStatusBar.get().init();
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    public class CInfoListAdapter extends ArrayAdapter<CSysInfo.CInfoItem> {
        public CInfoListAdapter(ArrayList<CSysInfo.CInfoItem> list) {
            super(getActivity(), 0, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Recycled rows are reused, and all three fields are set again for the new
                // position.
                convertView = getActivity().getLayoutInflater().inflate(R.layout.sysinfo_item, null);
            }
            CSysInfo.CInfoItem info = getItem(position);
            TextView tvNumber = (TextView)convertView.findViewById(R.id.tvNumber);
            // Row numbers start at 1, so position 0 shows as 1.
            String text = Integer.toString(position + 1);
            tvNumber.setText(text);

            TextView tvCaption = (TextView)convertView.findViewById(R.id.tvCaption);
            tvCaption.setText(info.Caption);

            TextView tvValue = (TextView)convertView.findViewById(R.id.tvValue);
            tvValue.setText(info.getValueSting());

            return convertView;
        }
    }
}
