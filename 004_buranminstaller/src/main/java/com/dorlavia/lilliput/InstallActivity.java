/*
 * Shows the APK path passed in the launching intent and, when the install button is pressed,
 * installs that APK through a root shell on a background task, streaming every output line into a
 * scrolling log. The task first removes any installed packages of the other targets listed by
 * CTargetAppFactory and then runs pm install. If that fails with an incompatible-update error, it
 * uninstalls the current target's package and retries once. After a successful install it calls
 * MainActivity.copyResToApp when the package was reinstalled from scratch or was absent before.
 * The install button is disabled while a task runs, and the close button appears only on success.
 */
package com.dorlavia.lilliput;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class InstallActivity extends Activity {

    /**
     * Intent extra key for the APK file path; read once in onCreate and handed to pm install by
     * the background task.
     */
    public static final String EXTRA_APK_PATH = "apk";

    /**
     * Codes stored in mInstallError by install(); only INSTALL_FAILED_UPDATE_INCOMPATIBLE leads
     * doInBackground into the uninstall-and-retry branch.
     */
    private static final int INSTALL_FAILED_UPDATE_INCOMPATIBLE = 1;
    private static final int INSTALL_ERROR_UNKNOWN = -1;
    private static final int INSTALL_ERROR_NONE = 0;

    /**
     * Shared between the activity and its task: install() resets it to INSTALL_ERROR_NONE, sets it
     * while reading stderr, and doInBackground reads it right after install() returns.
     */
    private int mInstallError;

    /**
     * Null when the extra is absent; String.valueOf in shellQuote then turns it into the literal
     * text null.
     */
    private String mApkFileName;

    private Button mBtInstall;
    private Button mBtClose;

    private TextView mTvVersion;
    private TextView mTvLog;
    private ScrollView mSvLog;

    private void logClear() {
        mTvLog.setText("");
    }

    /**
     * Touches views, so it must run on the UI thread; the task reaches it only through
     * onProgressUpdate. fullScroll keeps the newest line in view.
     */
    private void logStrAct(String s) {
        mTvLog.append(s + "\n");
        mSvLog.fullScroll(View.FOCUS_DOWN);
    }

    /**
     * Disabling the button before starting keeps a second task from running alongside this one;
     * onPostExecute enables it again.
     */
    private void doInstallation() {
        logClear();
        mBtInstall.setEnabled(false);
        new InstallTask().execute();
    }

    private void doClose() {
        finish();
    }

    // Single-quotes a value so the root shell treats it as one literal argument
    private static String shellQuote(String s) {
        // Each embedded quote closes the quoting, adds an escaped quote and reopens it, e.g. a'b
        // becomes 'a'\''b'.
        return "'" + String.valueOf(s).replace("'", "'\\''") + "'";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_install);

        Intent intent = getIntent();
        mApkFileName = intent.getStringExtra(EXTRA_APK_PATH);

        mTvVersion = (TextView) findViewById(R.id.tvVersion);

        mTvLog = (TextView) findViewById(R.id.tvLog);
        mSvLog = (ScrollView) findViewById(R.id.svLog);

        mBtInstall = (Button) findViewById(R.id.btInstall);
        mBtClose = (Button) findViewById(R.id.btClose);

        mTvVersion.setText("Файл для установки: " + mApkFileName);

        mTvLog.setText("");

        mBtInstall.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                doInstallation();
            }
        });

        mBtClose.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                doClose();
            }
        });

        // Hidden until installation succeeds
        mBtClose.setVisibility(View.INVISIBLE);

        String s = getResources().getString(R.string.str_general_caption) + ": установка нової версії";
        ActionBar ab = getActionBar();
        if (ab != null) {
            ab.setTitle(s);
        }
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
     * Runs the install sequence off the UI thread; log lines travel through publishProgress so
     * views are only changed in onProgressUpdate and onPostExecute.
     */
    class InstallTask extends AsyncTask<Void, String, Void> {

        /**
         * Set to true only by install() when stdout contains "Success" and never cleared
         * afterwards; onPostExecute uses it to choose the final message and show the close button.
         */
        private boolean isSuccess = false;
        private CTargetAppFactory mFactory;

        @Override
        protected void onProgressUpdate(String... progress) {
            InstallActivity.this.logStrAct(progress[0]);
            super.onProgressUpdate(progress);
        }

        void logStr(String s) {
            publishProgress(s);
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Stored before uninstallOtherTargets runs, because that method reads the factory
            // through this field.
            mFactory = CTargetAppFactory.getInstance();
            // Checked before anything is removed or installed, so it tells whether the current
            // target's package existed at the start; false forces a resource copy after a
            // successful install.
            boolean verPrevSameAsCurrent = isPackageInstalled(mFactory.getCurrentTargetApp().getPackageName());
            boolean isInstallSuccess = false;
            boolean needCopyResFiles = false;

            // Uninstall others targets
            uninstallOtherTargets();

            // Install available version
            if (install()) {
                logStr("OK");
                isInstallSuccess = true;
                needCopyResFiles = false;
            }

            // handling fail
            else if (mInstallError == INSTALL_FAILED_UPDATE_INCOMPATIBLE) {
                // Debug version installed, remove them
                logStr("");
                // Reached only after pm reported INSTALL_FAILED_UPDATE_INCOMPATIBLE; the existing
                // package is removed and install() retried, and needCopyResFiles is set because
                // the removal cleared the previous install.
                if (uninstallDebug()) {
                    if (install()) {
                        isInstallSuccess = true;
                        needCopyResFiles = true;
                        logStr("OK");
                    }
                }
            }

            if (isInstallSuccess) {
                // Example: a plain upgrade of an installed package leaves both flags false and
                // skips the copy; a first install or an uninstall-and-retry copies.
                if (needCopyResFiles || !verPrevSameAsCurrent) {
                    logStr("Copy res files");
                    MainActivity.copyResToApp();
                    logStr("OK");
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (isSuccess) {
                InstallActivity.this.logStrAct("Завершено. Успішно");
                InstallActivity.this.mBtClose.setVisibility(View.VISIBLE);
            } else
                InstallActivity.this.logStrAct("Завершено. Невдало");

            InstallActivity.this.mBtInstall.setEnabled(true);
        }

        /**
         * Runs pm install in a root shell; -r replaces an existing install and -d allows a lower
         * version code. Stderr is read to its end before stdout. A line with "Failure" sets
         * mInstallError, and when several appear the last decides the code.
         */
        private boolean install() {
            Process process = null;
            DataOutputStream os = null;
            BufferedReader reader1 = null;
            BufferedReader reader2 = null;
            String line;

            mInstallError = INSTALL_ERROR_NONE;

            logStr("Start install");
            logStr("apkPath: " + mApkFileName);

            try {
                // The command is followed by exit so the root shell terminates and both streams
                // reach end-of-file, which ends the read loops.
                process = Runtime.getRuntime().exec("su");
                os = new DataOutputStream(process.getOutputStream());
                reader1 = new BufferedReader(new InputStreamReader(process.getInputStream()));
                reader2 = new BufferedReader(new InputStreamReader(process.getErrorStream()));

                os.writeBytes("pm install -r -d " + shellQuote(mApkFileName) + "\n");
                os.writeBytes("exit\n");
                os.flush();

                while ((line = reader2.readLine()) != null) {
                    logStr(line);
                    if (line.contains("Failure")) {
                        if (line.contains("INSTALL_FAILED_UPDATE_INCOMPATIBLE")) {
                            mInstallError = INSTALL_FAILED_UPDATE_INCOMPATIBLE;
                        } else
                            mInstallError = INSTALL_ERROR_UNKNOWN;
                    }
                }


                while ((line = reader1.readLine()) != null) {
                    logStr(line);
                    if (line.contains("Success")) {
                        isSuccess = true;
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

            return isSuccess;
        }

        /**
         * Same root-shell pattern as install(). A null name is rejected before any shell starts.
         * Reading stderr stops at the first "Failure" line, stdout is then skipped and false is
         * returned; otherwise the result is true only if stdout contains "Success".
         */
        private boolean uninstallPackage(String strPackage) {

            logStr("Start uninstall package " + strPackage);
            boolean res = false;
            boolean isFailure = false;
            String cmd = "pm uninstall " + strPackage;
            Process process = null;
            DataOutputStream os = null;
            BufferedReader reader1 = null;
            BufferedReader reader2 = null;
            String line;

            if (strPackage == null) {
                logStr("Unknown package name");
                return false;
            }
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
                    if (line.contains("Failure")) {
                        isFailure = true;
                        break;
                    }
                }

                if (!isFailure) {
                    while ((line = reader1.readLine()) != null) {
                        logStr(line);
                        if (line.contains("Success")) {
                            res = true;
                        }
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

            return res;
        }


        /**
         * Asks PackageManager for the application info; NameNotFoundException means the package is
         * absent and is logged at debug level.
         */
        private boolean isPackageInstalled(String packagename) {
            boolean retval;
            try {
                getPackageManager().getApplicationInfo(packagename, 0);
                retval = true;
            } catch (PackageManager.NameNotFoundException e) {
                Log.d(CGeneral.APP_TAG, "package " + packagename + " is not installed");
                retval = false;
            }
            return retval;
        }

        /**
         * Walks every target index, skipping null entries and the current target, and uninstalls
         * only packages that are installed; uninstall results are ignored.
         */
        private void uninstallOtherTargets() {
            String currentPackageName = mFactory.getCurrentTargetApp().getPackageName();
            for (int i = 0; i < mFactory.getTargetCount(); i++) {
                CTargetAppFactory.CTargetApp targetApp = mFactory.getTargetApp(i);
                if (targetApp != null) {
                    String packageName = targetApp.getPackageName();
                    // Other target package installed ?
                    if (!packageName.equals(currentPackageName)) {
                        if (isPackageInstalled(packageName)) {
                            uninstallPackage(packageName);
                        }
                    }
                }
            }
        }

        // uninstall debug version for install release.
        private boolean uninstallDebug() {
            // Removes the current target's package, fetched again from the factory singleton, and
            // returns uninstallPackage's result.
            logStr("Uninstall debug version");
            String pckg = CTargetAppFactory.getInstance().getCurrentTargetApp().getPackageName();
            return uninstallPackage(pckg);
        }
    }

}
