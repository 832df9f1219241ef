/*
 * Lets the operator edit new wheel diameters for up to four locomotive sections, then programs the
 * changed sections one at a time. The list adapter writes edited values into the shared
 * CWheelsParams list and colours each field. Program checks every active section, asks for a
 * password, and starts a run that publishes one section index at a time in
 * CGeneral.setWheelProgrammSection. Each result broadcast for that index moves the run to the next
 * changed section, until none remain or Reset aborts. onResume and onPause register the receiver
 * and set or clear the shared mode flags, so a run in progress is dropped when the activity
 * pauses.
 */
package com.dorlavia.lilliput;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * As a ListActivity it shows one wheel per row through the built-in list view; the buttons, status
 * line and log come from activity_set_wheels.
 */
public class SetWheelsActivity extends ListActivity {

    private CWheelsListAdapter mListAdapter;
    private TextView tvStatus;
    private TextView tvLog;
    private Button mBtProgram;
    private Button mBtReset;
    private CWheelsParams mWheelsParams;
    private static final int STATE_NONE = 0;
    private static final int STATE_PROGRAMMING = 1;
    /**
     * Holds either STATE_NONE or STATE_PROGRAMMING; rows disable their edit fields in
     * STATE_PROGRAMMING, and Reset uses it to choose between aborting a run and restoring values.
     */
    private int mState;
    /**
     * Copied from CGeneral.isTwoUnitsWork in onCreate; when true, log lines and row captions are
     * prefixed with a locomotive number.
     */
    private boolean mIsShowLokoNo;
    private Button mBtExit;
    private int mActiveSectionNum; // Максимум есть 4 секции: 0,1 - секции 1го локо, 2,3 - секции 2го локо
    /**
     * Is -1 while idle; during a run it stays on the section whose result is awaited and is
     * compared with the section in each result broadcast.
     */
    private int mCurrentSectionProgram; // Индекс программируемой секции
    /**
     * mLokoNo1 labels sections 0-1 and wheel rows 0-7; mLokoNo2 labels sections 2-3 and rows 8 and
     * up.
     */
    private int mLokoNo1;
    private int mLokoNo2;


    /**
     * Receives data broadcasts from the parameters side; only a broadcast carrying EXTRA_PROG_MADE
     * can advance a programming run.
     */
    BroadcastReceiver mEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(CWheelsParams.ACTION_GET_DATA)) {
                if (intent.hasExtra(CWheelsParams.EXTRA_PROG_MADE)) {
                    int sect = intent.getIntExtra(CWheelsParams.EXTRA_SECTION,-1);
                    boolean res = intent.getBooleanExtra(CWheelsParams.EXTRA_PROG_RESULT, false);
                    // Reports for any other section are only logged nowhere and do not advance the
                    // sequence.
                    if (sect == mCurrentSectionProgram) {
                        String s;
                        if (res)
                            s = "УСПІШНО";
                        else
                            s = "НЕВДАЧА";
                        logStr(s);
                        programmNextSection(false);
                    }
                }
                // Runs for every ACTION_GET_DATA broadcast, not only result reports, so the rows
                // show freshly received values.
                mListAdapter.notifyDataSetChanged();
            }
        }
    };

    // Очистить окно лога на экране
    private void clearLog() {
        tvLog.setText("");
    }

    // Вывести строку в лог-окно
    private void logStr(String s) {
        tvLog.append(s + "\n");
    }

    // Переключить режим
    private void setState(int state) {
        // The status line is blank and white on transparent, except while programming, when it
        // shows a black-on-yellow banner.
        String s = "";
        int textColor = Color.WHITE;
        int backColor = Color.TRANSPARENT;
        mState = state;
        switch (state) {
            case STATE_NONE:
                // Leaving programming clears both the local index and the shared field, so no
                // section stays published.
                mCurrentSectionProgram = -1;
                CGeneral.setWheelProgrammSection = -1;
                break;
            case STATE_PROGRAMMING:
                s = "Триває програмування";
                textColor = Color.BLACK;
                backColor = Color.YELLOW;
                break;
        }
        tvStatus.setText(s);
        tvStatus.setTextColor(textColor);
        tvStatus.setBackgroundColor(backColor);
        // Redraws the rows so their edit fields are enabled or disabled for the new state.
        mListAdapter.notifyDataSetChanged();
    }

    // Передача диаметров всех колёс текущей секции для программирования
    private void programmSection() {
                // Even indexes are section A and odd ones section Б; indexes 0-1 belong to the
                // first locomotive and 2-3 to the second, so index 3 is logged as Б with mLokoNo2.
                String s = String.format("Секція%1$s програмування", ((mCurrentSectionProgram % 2) == 0)? "A" : "Б");
        if (mIsShowLokoNo) {
            String secStr = String.format("№%1$d ", (mCurrentSectionProgram < 2)? mLokoNo1 : mLokoNo2);
            s = secStr + s;
        }
        logStr(s);
        // Publishing the index starts programming of this section; the receiver then waits for a
        // result broadcast carrying the same index.
        CGeneral.setWheelProgrammSection = mCurrentSectionProgram;
    }

    // Программирование следующей секции. Если все секции программированы - выход в режим NONE.
    private void programmNextSection(boolean isStart) {
        // isStart begins at section 0; otherwise the index moves past the section whose result
        // just arrived.
        if (isStart)
            mCurrentSectionProgram = 0;
        else
            mCurrentSectionProgram++;

        // Unchanged sections are logged and skipped, and the loop breaks on the first changed one,
        // leaving the index on it so the receiver can match its result. With two sections where
        // only section 1 changed: section 0 is logged as unchanged, the index becomes 1 and is
        // programmed, and its result later moves the index to 2, which ends the run.
        while (mCurrentSectionProgram < mActiveSectionNum) {
            if (mWheelsParams.isSectionChange(mCurrentSectionProgram)) {
                programmSection();
                break;
            } else {
                String s = String.format("Секція%1$s без змін", ((mCurrentSectionProgram % 2) == 0)? "A" : "Б");
                if (mIsShowLokoNo) {
                    String secStr = String.format("№%1$d ", (mCurrentSectionProgram < 2)? mLokoNo1 : mLokoNo2);
                    s = secStr + s;
                }
                logStr(s);
            }
            mCurrentSectionProgram++;
        }

        // Also reached right at the start when no active section has changed.
        if (mCurrentSectionProgram >= mActiveSectionNum) {
            logStr("Програмування завершено");
            setState(STATE_NONE);
        }
    }

    // Сброс. В режиме программирования - прерывание, иначе - возврат к старым значениям.
    private void makeReset() {
        // Aborting only clears the state and the shared index; the edited values stay as they are.
        if (mState == STATE_PROGRAMMING) {
            logStr("Перервано користувачем");
            setState(STATE_NONE);
        } else
            mWheelsParams.reset();
    }

    // Проверка правильности установленных значений диаметров колес, после чего - запрос пароля

    private void checkProgramming() {
        // Only the active sections (2 or 4) are checked; a single incorrect section stops the flow
        // before the password is asked.
        for (int i=0; i<mActiveSectionNum; i++) {
            if (mWheelsParams.isSectionSetIncorrect(i)) {
                String s = "Одне або більше значень встановлені некоректно";
                Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        showPasswordDialog();
    }

    /**
     * Called only after the password matches. Program is disabled here and is enabled again only
     * when updateNewValue finds an edited value that differs from the current one.
     */
    private void makeProgramming() {
        // Действительно будет программирование
        mBtProgram.setEnabled(false);
        // Запуск программирования секций, начиная с 0
        clearLog();
        // The state is set before the sequence starts so that programmNextSection can drop it back
        // to NONE at once when nothing has changed.
        setState(STATE_PROGRAMMING);
        programmNextSection(true);
    }

    private void showPasswordDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.str_caption_wheel_password_dlg);

        final EditText input = new EditText(this);
        // A numeric keypad with masked input.
        input.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
        builder.setView(input);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String text = input.getText().toString();
                boolean isCorrect = false;
                // The entry must equal a fixed string exactly; anything else shows an error toast
                // and leaves the screen idle.
                isCorrect = text.equals("011");
                if (isCorrect)
                    makeProgramming();
                else
                    Toast.makeText(SetWheelsActivity.this, R.string.str_error_incorrect_pwd, Toast.LENGTH_SHORT).show();
            }
        });
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature to be called before setContentView, which is why
        // it comes first here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,		//	флаг полноэкранного режима
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_set_wheels);

        mBtProgram = (Button) findViewById(R.id.btProgram);
        mBtReset = (Button) findViewById(R.id.btReset);
        mBtExit = (Button)findViewById(R.id.btExit);

        // Program stays disabled until an edited diameter differs from the current value.
        mBtProgram.setEnabled(false);

        mBtProgram.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        checkProgramming();
                    }
                }
        );

        mBtExit.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                }
        );

        mBtReset.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        makeReset();
                    }
                }
        );

        tvStatus = (TextView)findViewById(R.id.tvStatus);
        tvLog = (TextView)findViewById(R.id.tvLog);
        // Two units give four sections, two per locomotive; otherwise there are two sections.
        mIsShowLokoNo = CGeneral.isTwoUnitsWork;
        if (CGeneral.isTwoUnitsWork)
            mActiveSectionNum = 4;
        else
            mActiveSectionNum = 2;

        mLokoNo1 = CIsdInfo.get().LocoSN;
        mLokoNo2 = CGeneral.lokoNoUnit2;

        // The parameters are reset on each creation, so editing starts from the current values.
        // The adapter is built on mWheelsParams.mList itself, so row edits go straight into the
        // parameters object.
        mWheelsParams = CWheelsParams.get();
        mWheelsParams.reset();
        mListAdapter = new CWheelsListAdapter(mWheelsParams.mList);
        setListAdapter(mListAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered only while resumed and is paired with unregisterReceiver in
        // onPause.
        registerReceiver(mEventReceiver, new IntentFilter(CWheelsParams.ACTION_GET_DATA));
        CGeneral.isSetWheelMode = true;
        // On return any earlier run counts as over: the state goes back to NONE and the log is
        // cleared.
        setState(STATE_NONE);
        clearLog();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the shared flags on pause stops a run partway through; mState itself is put
        // back to NONE only in onResume.
        CGeneral.isSetWheelMode = false;
        CGeneral.setWheelProgrammSection = -1;
        unregisterReceiver(mEventReceiver);
    }

    /**
     * Shows one row per wheel diameter, four wheels per section and eight per locomotive.
     */
    public class CWheelsListAdapter extends ArrayAdapter<CWheelsParams.CWheelDiameter> {
        public CWheelsListAdapter(ArrayList<CWheelsParams.CWheelDiameter> list) {
            super(SetWheelsActivity.this, 0, list);
        }

        // Обновление состояния, т.е. цвета фона, после изменения значения нового диаметра
        private void updateNewValue(View v) {
            // Reads the field that gained or lost focus and stores its number in that row's
            // diameter. A negative result, including the -1 fallback for text that is not a
            // number, leaves the value untouched.
            EditText e = (EditText)v;
            String s = e.getText().toString();
            int value = CTools.strToInt(s,-1);
            if (value >= 0) { // -1 - введено не число
                // The tag holds the row position set in getView, because recycled views move
                // between rows.
                int pos = (Integer)e.getTag();
                CWheelsParams.CWheelDiameter d = getItem(pos);
                if (d != null) {
                    d.setNewValue(value);
                    // Red marks an incorrect value, white a value equal to the current one, and
                    // yellow a change; only a change enables Program and Reset.
                    if (d.isIncorrectNewValue())
                        e.setBackgroundColor(Color.RED);
                    else {
                        if (d.isValuesEquals()) {
                            e.setBackgroundColor(Color.WHITE); // Не изменилось
                        } else {
                            e.setBackgroundColor(Color.YELLOW);

                            mBtProgram.setEnabled(true);
                            mBtReset.setEnabled(true);
                        }
                    }
                }
            }
        }



        /**
         * Fires both on gaining and on losing focus, so a value is committed when the user moves
         * to another field.
         */
        private View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
               updateNewValue(view);
            }
        };

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, so every field below is set again; otherwise a reused row
            // would keep the previous row's text, colour and tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.set_wheels_item, null);
            }
            CWheelsParams.CWheelDiameter wheel = getItem(position);
            TextView tvCaption = (TextView)convertView.findViewById(R.id.tvCaption);
            // Bit 2 of the position selects section B. For example, position 13 gives 13 & 4 = 4,
            // which is section B, and wheel 13 % 4 + 1 = 2; because 13 >= 8 it also gets the
            // second locomotive's number.
            String text = String.format(getString(R.string.str_wheels_pattern),
                    ((position & 0x04)> 0)?getString(R.string.str_section_B):getString(R.string.str_section_A), ((position % 4) + 1));

            if (mIsShowLokoNo) {
                String secStr = String.format(getString(R.string.str_unit_number_pattern), (position < 8)? mLokoNo1 : mLokoNo2);
                text = secStr + " " + text;
            }

            tvCaption.setText(text);

            EditText edNewValue = (EditText) convertView.findViewById(R.id.edNewValue);
            // A row without a set value shows an empty grey field; the others use the same
            // red/white/yellow rule as updateNewValue.
            if (wheel.isSet()) {
                edNewValue.setText(wheel.getNewValueSting());
                if (wheel.isIncorrectNewValue())
                    edNewValue.setBackgroundColor(Color.RED);
                else if (wheel.isValuesEquals())
                    edNewValue.setBackgroundColor(Color.WHITE);
                else
                    edNewValue.setBackgroundColor(Color.YELLOW);
            } else {
                edNewValue.setText("");
                edNewValue.setBackgroundColor(Color.GRAY);
            }
            edNewValue.setTag(position);
            edNewValue.setOnFocusChangeListener(mOnFocusChangeListener);

            // Editing is locked while a programming run is active.
            edNewValue.setEnabled(mState != STATE_PROGRAMMING);

            TextView tvValue = (TextView)convertView.findViewById(R.id.tvValue);
            // Shows the current value next to the editable new value.
            tvValue.setText(wheel.getValueSting());

            return convertView;
        }
    }
}
