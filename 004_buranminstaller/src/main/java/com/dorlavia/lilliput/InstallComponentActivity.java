/*
 * Installs a system component chosen by an integer type extra (CAN tools or boot animation) from
 * raw resources using root shell commands on a background task. For the CAN type it first creates
 * /data/can with eight named pipes. It then remounts /system writable, extracts each resource
 * matching the type into a temp directory and copies it into /system with chmod, remounts /system
 * read-only and sets the persistent adb TCP port. Every command runs in its own su process, its
 * output goes to the log view and its result is not checked. The install button is disabled while
 * the task runs and a toast announces completion.
 */
package com.dorlavia.lilliput;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.compress.utils.IOUtils;

public class InstallComponentActivity extends Activity {

    /**
     * Intent extra key read with getIntExtra; a missing or unrecognised value behaves like
     * COMPONENT_TYPE_NONE, showing the unknown-component text and copying no files.
     */
    public static final String EXTRA_TYPE = "type";

    public static final int COMPONENT_TYPE_NONE = 0;
    public static final int COMPONENT_TYPE_CAN = 1;
    public static final int COMPONENT_TYPE_BOOT_LOGO = 2;

    private Button mBtInstall;

    private TextView mTvInfo;
    private TextView mTvLog;

    /**
     * Selects the info text in setInfoText and which steps doInBackground and copyFiles perform.
     */
    private int mType = COMPONENT_TYPE_NONE;

    private void logClear() {
        mTvLog.setText("");
    }

    private void logStrAct(String s) {
        mTvLog.append(s + "\n");
    }

    private void doInstallation() {
        logClear();
        // Kept disabled until onPostExecute so only one task runs at a time.
        mBtInstall.setEnabled(false);
        new InstallTask().execute();
    }

    /**
     * Staging directory set in onCreate; unpackAndSetFile writes the extracted resources here
     * before the root cp moves them into /system.
     */
    private String mCanTempDir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_install_component);

        Intent intent = getIntent();
        mType = intent.getIntExtra(EXTRA_TYPE, COMPONENT_TYPE_NONE);

        mTvLog = (TextView) findViewById(R.id.tvLog);
        mTvInfo = (TextView) findViewById(R.id.tvInfo);
        mBtInstall = (Button) findViewById(R.id.btInstall);

        mTvLog.setText("");

        mBtInstall.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doInstallation();
            }
        });

        setInfoText();

        // Store file to temp dir with package data
        mCanTempDir = MainActivity.mAvailableVersionPath + "/can";
        // mkdirs also creates any missing parent directories and leaves an existing directory
        // untouched.
        new File(mCanTempDir).mkdirs();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The default branch covers COMPONENT_TYPE_NONE as well as any unknown value.
     */
    void setInfoText() {
        String info;
        switch (mType) {
            case COMPONENT_TYPE_CAN:
                info = getResources().getString(R.string.info_can_install);
                break;
            case COMPONENT_TYPE_BOOT_LOGO:
                info = getResources().getString(R.string.info_boot_logo_install);
                break;
            default:
                info = getResources().getString(R.string.info_unknown_component);
                break;
        }
        mTvInfo.setText(info);
    }

    class InstallTask extends AsyncTask<Void, String, Void> {

        void logStr(String s) {
            publishProgress(s);
        }

        /**
         * Starts a fresh su process for each command, writes the command and then exit so the
         * shell ends, and logs stderr followed by stdout; exit status and output are not
         * interpreted, so a failing command shows only in the log.
         */
        void execSuCommand(String cmd) {
            logStr(cmd);
            Process process = null;
            DataOutputStream os = null;
            BufferedReader reader1 = null;
            BufferedReader reader2 = null;
            String line;
            try {
                process = Runtime.getRuntime().exec("su");
                os = new DataOutputStream(process.getOutputStream());
                reader1 = new BufferedReader(new InputStreamReader(process.getInputStream()));
                reader2 = new BufferedReader(new InputStreamReader(process.getErrorStream()));

                os.writeBytes(cmd + "\n");
                os.writeBytes("exit\n");
                os.flush();

                while ((line = reader2.readLine()) != null) {
                    logStr(line);
                }

                while ((line = reader1.readLine()) != null) {
                    logStr(line);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        void mountSystemAsReadOnly() {
            // remount changes the flags of the already mounted /system; called last in copyFiles
            // to undo the writable remount.
            execSuCommand("mount -o ro,remount,ro /system");
        }

        void mountSystemForWriting() {
            execSuCommand("mount -o rw,remount,rw /system");
        }

        /**
         * Copies a raw resource to mCanTempDir under the given file name, then as root copies it
         * into destDir and sets mode 777 when executable_access is true or 666 otherwise. Example:
         * (setupcan, /system/bin, true) ends with chmod 777 /system/bin/setupcan. Any exception is
         * logged under the BuranMInstaller tag and the remaining steps are skipped.
         */
        void unpackAndSetFile(int rIdSrc, String destDir, String fileName, boolean executable_access) {
            try {
                String tmpFile = mCanTempDir + "/" + fileName;
                InputStream in = getResources().openRawResource(rIdSrc);
                FileOutputStream out = new FileOutputStream(tmpFile);
                IOUtils.copy(in, out);
                String path = destDir + "/" + fileName;
                execSuCommand("cp " + tmpFile + " " + path);
                String access = executable_access ? "chmod 777 " : "chmod 666 ";
                execSuCommand(access + path);
            } catch (Exception e) {
                Log.d("BuranMInstaller", e.getMessage());
            }
        }

        void setAdbProp() {
            logStr("Налаштування adb");
            // The persist. prefix keeps the property across reboots; it sets the TCP port adb
            // listens on to 3333. Runs for every component type.
            String cmd = "setprop persist.adb.tcp.port 3333";
            execSuCommand(cmd);
        }


        /**
         * The copies must happen between the writable remount and the read-only remount, since
         * /system is normally mounted read-only.
         */
        void copyFiles() {
            logStr("Копіювання файлів в системну дирекорію");
            logStr("Перемонтування директорії System для запису");
            mountSystemForWriting();

            if (mType == COMPONENT_TYPE_CAN) {
                logStr("Копіювання файлу setupcan");
                unpackAndSetFile(R.raw.setupcan, "/system/bin", "setupcan", true);
                unpackAndSetFile(R.raw.cangate, "/system/bin", "cangate", true);
            }

            if (mType == COMPONENT_TYPE_BOOT_LOGO) {
                logStr("Копіювання файлу bootanimation.zip");
                // Landscape targets get the bootanimation resource and portrait targets the
                // bootanimation_v one, both installed under the same name.
                int rId = CTargetAppFactory.getInstance().getCurrentTargetApp().isLandscapeOrientation() ? R.raw.bootanimation : R.raw.bootanimation_v;
                unpackAndSetFile(rId, "/system/media", "bootanimation.zip", false);
            }

            logStr("Перемонтування директорії System тільки для читання");
            mountSystemAsReadOnly();
        }

        void installCanPipes() {
            logStr("Установка іменованих каналів");
            // Creates the directory and then, for can0 and can1, four FIFOs each (in, out, cmd_in,
            // cmd_out), all with mode 777.
            String dir = "/data/can";
            execSuCommand("busybox mkdir -m 777 " + dir);
            execSuCommand("busybox mkfifo -m 777 " + dir + "/can0_in");
            execSuCommand("busybox mkfifo -m 777 " + dir + "/can0_out");
            execSuCommand("busybox mkfifo -m 777 " + dir + "/can0_cmd_in");
            execSuCommand("busybox mkfifo -m 777 " + dir + "/can0_cmd_out");
            execSuCommand("busybox mkfifo -m 777 " + dir + "/can1_in");
            execSuCommand("busybox mkfifo -m 777 " + dir + "/can1_out");
            execSuCommand("busybox mkfifo -m 777 " + dir + "/can1_cmd_in");
            execSuCommand("busybox mkfifo -m 777 " + dir + "/can1_cmd_out");
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            InstallComponentActivity.this.logStrAct(progress[0]);
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            InstallComponentActivity.this.mBtInstall.setEnabled(true);
            Toast.makeText(InstallComponentActivity.this, "Завершено", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // The pipes live under /data, so they do not depend on the /system remount that
            // copyFiles performs next.
            if (mType == COMPONENT_TYPE_CAN) {
                installCanPipes();
            }

            logStr("");
            copyFiles();
            logStr("");
            setAdbProp();

            logStr("Завершено");

            return null;
        }

    }
}
