/*
 * Backs up two SQLite tables to an encrypted text file on external storage and restores them,
 * either locally or through a zip archive kept in a Dropbox folder. getBackUp serializes the event
 * and picture rows to JSON, and writeBackupToFile encrypts the result with CRAESencrp.
 * restoreBackUp decrypts the file, cancels alarms and replaces both tables. Each step runs as a
 * BackProcessBackup task, picked by the shared mCurrentMethod field, and its onPostExecute starts
 * the next step; the Dropbox restore chain is list, pick, clear .Backup, download, extract and
 * restore. When Dropbox sign-in is needed, the pending step is kept in mCurrentMethod and onResume
 * resumes it, sharing mStringZipFileName, intCurrentPos and the listed entries with the tasks.
 */
package pic.reminder.android.fragments;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.DropboxAPI.Entry;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AppKeyPair;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pic.reminder.android.R;
import pic.reminder.android.activities.MyFragmentActivity;
import pic.reminder.android.activities.PremiumUserActivity;
import pic.reminder.android.database.DataHolder;
import pic.reminder.android.database.MySQLiteHelper;
import pic.reminder.android.dropbox.UploadFile;
import pic.reminder.android.dropbox.Utils;
import pic.reminder.android.services.MyAlarmServices;
import pic.reminder.android.services.RefreshReminders;
import pic.reminder.android.utilities.CRAESencrp;
import pic.reminder.android.utilities.CommonMethod;
import pic.reminder.android.utilities.InterfaceDialogClickListener;
import pic.reminder.android.utilities.StaticData;
import pic.reminder.android.views.TransparentProgressDialog;

/**
 * Handles the clicks of its own six text views, so onClick tells them apart by comparing view
 * references.
 */
public class BackupFragment extends Fragment implements View.OnClickListener {

    public MyFragmentActivity mActivity;
    public View rootView;

    public SharedPreferences mSharedPreferences;
    public SharedPreferences.Editor mEditor;
    public CommonMethod mCommonMethod;

    /**
     * Cached event rows, used only to refuse a backup when there are no events; refreshed after
     * each restore so the check sees the restored rows.
     */
    public DataHolder mDataHolderEventList;
    private MySQLiteHelper mySQLiteHelper;
    private Gson mGson;

    private TextView mTextViewSyncBackup, mTextViewNewDropboxBackup, mTextViewExistingDropboxBackup,
            mTextViewDeleteDropboxBackup, mTextViewExportBackup, mTextViewRestoreBackup;

    private TransparentProgressDialog mProgressDialog;
    /**
     * Name of the step the running task performs. doInBackground writes it from params[0], and
     * onPostExecute and onResume read it; "" means no step is waiting for sign-in.
     */
    private String mCurrentMethod = "";
    /**
     * The step names below are compared with equalsIgnoreCase in every branch, so each must differ
     * from the others beyond letter case.
     */
    private String mMethodBackup = "Backup";
    private String mMethodRestore = "Restore";
    private String mMethodExtractZip = "ExtractZip";
    public String mMethodUploadOnDropBox = "UploadOnDropbox";
    private String mMethodRestoreFromDropBox = "RestoreFromDropbox";
    private String mMethodDownloadFromDropBox = "DownloadFromDropbox";
    private String mMethodDeleteFiles = "DeleteFiles";
    private String mMethodDeleteFromDropBox = "DeleteFromDropbox";
    /**
     * Set in doInBackground and shown by onPostExecute, so it carries a result from the background
     * thread to the UI thread.
     */
    private String mStringAlertMessage = "";

    //    Zip
    private static final int BUFFER = 2048;
    /**
     * Files in "Pic Reminders/.Backup" except zip files, taken when initilizeZipActivity runs;
     * createZip adds each of them to the archive.
     */
    private File[] mFilesList;
    /**
     * Name of the archive. initilizeZipActivity sets it from the current time, and the Dropbox
     * list dialog replaces it with the chosen file name, which download, extraction and cleanup
     * then use.
     */
    private String mStringZipFileName = "";

    //    Other
    public AndroidAuthSession session;
    public File mFiles;
    public BackProcessBackup mBackProcessBackup;
    /**
     * Full local path that createZip writes to: "Pic Reminders/" plus the archive name, one level
     * above .Backup.
     */
    private String mStringDirectory;
    /**
     * Root folder that extrctZip reads the downloaded archive from and extracts into.
     */
    private String mStringZipLocation;
    /**
     * Index into mEntriesFiles of the file picked in the dialog; it stays -1 until a pick, and the
     * download and remote-delete steps read it.
     */
    private int intCurrentPos = -1;
    /**
     * Chooses whether a tap in the file dialog deletes that Dropbox file or restores from it; set
     * by whichever button started the listing.
     */
    private boolean isDelete = false;

    //    Dropbox variable;
    private DropboxAPI<AndroidAuthSession> mDBApi;
    /**
     * Set to true once auth has completed, and reset by initDropBox and in onDestroy.
     */
    private boolean isConnected = false;
    public DropboxFileAdapter mDropboxFileAdapter;
    /**
     * File names shown by DropboxFileAdapter, kept parallel to mEntriesFiles so a list position
     * picks the matching Entry.
     */
    private ArrayList<String> files;
    private ArrayList<Entry> mEntriesFiles;
    private Dialog mDialogBackupList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated before any widget lookup because getWidgetRefrence searches this
        // view.
        rootView = inflater.inflate(R.layout.fragment_backup, container, false);

//        *******************************get Instance*******************************
        mActivity = (MyFragmentActivity) getActivity();

//        *******************************Set header Title*******************************
        mActivity.setHeaderTitle(R.string.lbl_backup);
        // Shows the host activity's back and add buttons while this screen is up.
        mActivity.setBackButtonVisible(View.VISIBLE);
        mActivity.setAddVisible(View.VISIBLE);

//        *******************************Initialize Global variable*******************************
        mProgressDialog = new TransparentProgressDialog(mActivity);
        mCommonMethod = new CommonMethod(mActivity);
        mSharedPreferences = mActivity.getSharedPreferences(getString(R.string.sp_file_name), Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
        mEditor.apply();

        // Uses the application's single database helper, so rows restored here are the ones the
        // rest of the app reads.
        mySQLiteHelper = mActivity.getMyApplication().getDataBase();
        mDataHolderEventList = mySQLiteHelper.getEventList();
        mGson = new Gson();

//        *******************************Initialize Widgets*******************************
        getWidgetRefrence(rootView);
        registerOnClick();
        // Works out a first archive name and file list. createZip works them out again just before
        // zipping, so the time used is the time of the upload.
        initilizeZipActivity();

//        *******************************Other*******************************
        files = new ArrayList<String>();
        mEntriesFiles = new ArrayList<Entry>();

        return rootView;
    }

    private void getWidgetRefrence(View rootView) {

        mTextViewSyncBackup = (TextView) rootView.findViewById(R.id.fragment_backup_textview_sync_backup);
        mTextViewNewDropboxBackup = (TextView) rootView.findViewById(R.id.fragment_backup_textview_new_dropbox_backup);
        mTextViewExistingDropboxBackup = (TextView) rootView.findViewById(R.id.fragment_backup_textview_existing_dropbox_backup);
        mTextViewDeleteDropboxBackup = (TextView) rootView.findViewById(R.id.fragment_backup_textview_delete_dropbox_backup);
        mTextViewExportBackup = (TextView) rootView.findViewById(R.id.fragment_backup_textview_export_backup);
        mTextViewRestoreBackup = (TextView) rootView.findViewById(R.id.fragment_backup_textview_restore_backup);
    }

    private void registerOnClick() {

        mTextViewSyncBackup.setOnClickListener(this);
        mTextViewNewDropboxBackup.setOnClickListener(this);
        mTextViewExistingDropboxBackup.setOnClickListener(this);
        mTextViewDeleteDropboxBackup.setOnClickListener(this);
        mTextViewExportBackup.setOnClickListener(this);
        mTextViewRestoreBackup.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Starts a new Dropbox sign-in. The direct onResume call acts only if the session already
        // reports success; otherwise the fragment's own onResume, after the sign-in screen
        // returns, finishes it.
        if (v == mTextViewSyncBackup) {
            initDropBox();
            onResume();
        } else if (v == mTextViewNewDropboxBackup) {
            // Dropbox backup, restore and delete are for premium users only; others get an alert
            // whose confirm action opens PremiumUserActivity.
            if (mActivity.getMyApplication().getPremiumUser()) {
                // A backup needs at least one event row; an empty list shows a message and nothing
                // is written.
                if (mDataHolderEventList.getRow().size() > 0) {
                    if (Utils.isOnline(mActivity)) {
                        // BackProcessOffBackup writes the backup file without the progress dialog
                        // and, on success, starts the UploadOnDropbox step.
                        new BackProcessOffBackup().execute(mMethodBackup);
                    } else {
                        Utils.showNetworkAlert(mActivity);
                    }
                } else {
                    mActivity.getAppAlertDialog().showDialog(getString(R.string.empty_msg_no_event_for_backup), false);
                }
            } else {
                mActivity.getAppAlertDialog().showDeleteAlert(mActivity, getString(R.string.alt_msg_go_premium_user),
                        new InterfaceDialogClickListener() {
                            @Override
                            public void onClick() {
                                Intent i = new Intent(mActivity, PremiumUserActivity.class);
                                BackupFragment.this.startActivity(i);
                            }
                        }
                );
            }

        } else if (v == mTextViewExistingDropboxBackup) {
            if (mActivity.getMyApplication().getPremiumUser()) {
                if (Utils.isOnline(mActivity)) {
                    // false makes a tap in the listing dialog restore the chosen archive instead
                    // of deleting it.
                    isDelete = false;
                    mBackProcessBackup = new BackProcessBackup();
                    // Lists the remote folder; if Dropbox is not signed in yet, that step starts
                    // sign-in and onResume lists again afterwards.
                    mBackProcessBackup.execute(mMethodRestoreFromDropBox);
                } else {
                    Utils.showNetworkAlert(mActivity);
                }
            } else {
                mActivity.getAppAlertDialog().showDeleteAlert(mActivity, getString(R.string.alt_msg_go_premium_user),
                        new InterfaceDialogClickListener() {
                            @Override
                            public void onClick() {
                                Intent i = new Intent(mActivity, PremiumUserActivity.class);
                                BackupFragment.this.startActivity(i);
                            }
                        }
                );
            }
        } else if (v == mTextViewDeleteDropboxBackup) {
            if (mActivity.getMyApplication().getPremiumUser()) {
                if (Utils.isOnline(mActivity)) {
                    // true makes a tap in the listing dialog ask to delete the chosen remote file.
                    isDelete = true;
                    mBackProcessBackup = new BackProcessBackup();
                    mBackProcessBackup.execute(mMethodRestoreFromDropBox);
                } else {
                    Utils.showNetworkAlert(mActivity);
                }
            } else {
                mActivity.getAppAlertDialog().showDeleteAlert(mActivity, getString(R.string.alt_msg_go_premium_user),
                        new InterfaceDialogClickListener() {
                            @Override
                            public void onClick() {
                                Intent i = new Intent(mActivity, PremiumUserActivity.class);
                                BackupFragment.this.startActivity(i);
                            }
                        }
                );
            }
        } else if (v == mTextViewExportBackup) {
            // Local export has no premium or network check; it only needs event rows to exist.
            if (mDataHolderEventList.getRow().size() > 0) {
                mBackProcessBackup = new BackProcessBackup();
                mBackProcessBackup.execute(mMethodBackup);
            } else {
                mActivity.getAppAlertDialog().showDialog(getString(R.string.empty_msg_no_event_for_backup), false);
            }
        } else if (v == mTextViewRestoreBackup) {
            // Restore replaces every row of both tables, so it runs only after the user confirms.
            mActivity.getAppAlertDialog().showDeleteAlert(mActivity, getString(R.string.alt_msg_restore),
                    new InterfaceDialogClickListener() {
                        @Override
                        public void onClick() {
                            mBackProcessBackup = new BackProcessBackup();
                            mBackProcessBackup.execute(mMethodRestore);
                        }
                    }
            );

        }
    }

    /**
     * Get All Data Of Event And Event Picture from DataBase
     */
    public boolean getBackUp() {

        String eventList = "";

        // Reads every row of the reminder table; Gson turns the row list, each row a
        // column-to-value map, into a JSON array.
        String query = "SELECT * FROM " + mySQLiteHelper.TABLE_EVENT_REMINDER;
        DataHolder eventListDataHolder = mySQLiteHelper.read(query);
        eventList = mGson.toJson(eventListDataHolder.getRow());

        query = "SELECT * FROM " + mySQLiteHelper.TABLE_EVENT_PIC;
        DataHolder eventPicListDataHolder = mySQLiteHelper.read(query);
        String eventPicList = mGson.toJson(eventPicListDataHolder.getRow());

        // Wraps both arrays in one object. restoreAllData looks arrays up by the values of
        // TABLE_EVENT_REMINDER and TABLE_EVENT_PIC, so these literal keys must match those names,
        // e.g. two reminders and no pictures give
        // {"event_reminder":[{...},{...}],"event_picture":[]}.
        eventList = "{\"event_reminder\":" + eventList + ",\"event_picture\":" + eventPicList + "}";
        return writeBackupToFile(eventList);
    }

    /**
     * function to backup database to sdcard; false when the file could not be written
     */
    public boolean writeBackupToFile(String data) {
        try {
            // The whole JSON text is encrypted as one string; restoreBackUp reads the file back
            // and calls CRAESencrp.decrypt on it.
            String encryptedData = CRAESencrp.encrypt(data);

            // Builds <external storage>/<app_name>/.Backup. Restore and zipping use the literal
            // "Pic Reminders/.Backup", so the two paths meet only when app_name is that text.
            File sdCard = Environment.getExternalStorageDirectory();
            File dir = new File(sdCard, getString(R.string.app_name));
            if (!dir.exists())
                dir.mkdirs();

            File backuppath = new File(dir.getAbsolutePath(), ".Backup");
            if (!backuppath.exists())
                backuppath.mkdirs();

            // Every backup overwrites the same db_backup.txt, so the folder holds only the latest
            // backup.
            File backupfile = new File(backuppath.getAbsolutePath() + "/db_backup.txt");
            BufferedWriter bw = new BufferedWriter(new FileWriter(backupfile));
            bw.write(encryptedData);
            bw.flush();
            bw.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Replace all rows of the table with the rows stored under the table name in the backup
     */
    public void restoreAllData(JSONObject jsonObject, String table) {

        // Every row is deleted before the backup array is read. If the array for this table is
        // missing, the JSONException is caught after the delete and the table stays empty.
        mySQLiteHelper.read("DELETE FROM " + table);

        try {
            JSONArray jsonArray = jsonObject.getJSONArray(table);

            // Each array element becomes one ContentValues built from all its keys, and
            // insertOrUpdate writes it as one row.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = null;

                obj = (JSONObject) jsonArray.get(i);

                Iterator<String> keysItr = obj.keys();

                ContentValues values = new ContentValues();

                while (keysItr.hasNext()) {
                    String key = keysItr.next();
                    try {
                        // getString turns numbers and other values into text, so every column is
                        // put as a String; a key whose value cannot be read is logged and left out
                        // of that row.
                        String value = obj.getString(key);
                        values.put(key, value);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                mySQLiteHelper.insertOrUpdate(table, values);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Get all data from backup file and call every table data for set again to database
     */
    public boolean restoreBackUp(File file) {

        // Reads the file line by line and adds '\n' after each line, the last one included, before
        // the text goes to decrypt.
        StringBuilder text = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            try {
                String line;
                while ((line = br.readLine()) != null) {
                    text.append(line);
                    text.append('\n');
                }
            } finally {
                br.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // An unreadable or missing file returns false before any alarm or table is touched.
            return false;
        }

        try {
            // Decrypting and parsing come first, so a file that fails here leaves the existing
            // rows and alarms as they were.
            JSONObject jsonObject = new JSONObject(CRAESencrp.decrypt(text.toString()));

            // This runs before the tables are replaced, so the request codes come from the rowids
            // of the rows being replaced.
            cancelAllReminders();

            // Reminders are restored before pictures; both calls go through the same
            // delete-then-insert path.
            restoreAllData(jsonObject, mySQLiteHelper.TABLE_EVENT_REMINDER);
            restoreAllData(jsonObject, mySQLiteHelper.TABLE_EVENT_PIC);

            // Starts RefreshReminders once the new rows are in place.
            Intent intent = new Intent(mActivity, RefreshReminders.class);
            mActivity.startService(intent);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Before restore, cancel the reminder notifications of all events
     */
    public void cancelAllReminders() {
        // Selects rowid along with all columns so that each row's KEY_ROW_ID value is available as
        // a request code.
        String previousData = "SELECT rowid,* FROM " + mySQLiteHelper.TABLE_EVENT_REMINDER;

        DataHolder dataHolder_Events = mySQLiteHelper.read(previousData);
        for (int i = 0; i < dataHolder_Events.getRow().size(); i++) {
            String rowID = dataHolder_Events.getRow().get(i).get(mySQLiteHelper.KEY_ROW_ID);
            Intent intent = new Intent(mActivity, MyAlarmServices.class);
            // Rebuilds a PendingIntent for MyAlarmServices with the row's rowid as request code,
            // e.g. rowid 7 gives code 7; cancel only affects an alarm intent made with the same
            // code and an equal intent.
            PendingIntent pendingIntent = PendingIntent.getService(mActivity, Integer.parseInt(rowID),
                    intent, 0);
            pendingIntent.cancel();
        }
    }

    /**
     * Accepts every file whose name does not end in ".zip", so an archive left in .Backup is not
     * packed into the next archive.
     */
    FileFilter filefilter = new FileFilter() {
        @Override
        public boolean accept(File file) {
            if (file.getName().endsWith(".zip"))
                return false;
            return true;
        }
    };

    /**
     * Initialize All variable which are use in Extract and Create Zip
     */
    private void initilizeZipActivity() {
        // The .Backup path is hard-coded under "Pic Reminders". listFiles returns null when the
        // folder does not exist, and createZip's catch then removes the archive it opened.
        String extrnalStorageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pic Reminders/.Backup";
        mFilesList = new File(extrnalStorageDirectory).listFiles(filefilter);

        // The archive name is the current time formatted with StaticData.DATE_FORMAT_2, trimmed,
        // plus ".zip".
        mStringZipFileName = DateFormat.format(StaticData.DATE_FORMAT_2, new Date()).toString().trim() + ".zip";

        mStringDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pic Reminders/";

        // mStringDirectory ends as "Pic Reminders/<name>.zip", so the archive is written beside
        // .Backup and not inside it.
        mFiles = new File(extrnalStorageDirectory, mStringZipFileName);
        mStringDirectory += mStringZipFileName;

    }

    /**
     * Create a Zip file of folder "Pic Reminders/.Backup"
     * Zip Name is Current Time and Date
     */
    private void createZip() {

        // Recomputes the name and the file list, so the archive holds what is in .Backup now and
        // onPostExecute or onResume uploads under this same name.
        initilizeZipActivity();
        ZipOutputStream zos = null;
        try {
            FileOutputStream fos = new FileOutputStream(mStringDirectory);
            zos = new ZipOutputStream(new BufferedOutputStream(fos));
            byte data[] = new byte[BUFFER];

            // Every non-zip file in .Backup becomes one entry named after its last path part, so
            // the archive is flat, e.g. ".../.Backup/db_backup.txt" becomes "db_backup.txt".
            for (int i = 0; i < mFilesList.length; i++) {
                FileInputStream fi = new FileInputStream(mFilesList[i]);
                BufferedInputStream origin = new BufferedInputStream(fi, BUFFER);

                ZipEntry entry = new ZipEntry(mFilesList[i].toString().substring(mFilesList[i].toString().lastIndexOf("/") + 1));
                zos.putNextEntry(entry);
                int count;

                try {
                    // Copies in chunks of BUFFER (2048) bytes, writing only the count read each
                    // time.
                    while ((count = origin.read(data, 0, BUFFER)) != -1) {
                        zos.write(data, 0, count);
                    }
                } finally {
                    origin.close();
                }
            }
            // One closeEntry after the loop is enough, because ZipOutputStream.putNextEntry closes
            // the previous entry itself.
            zos.closeEntry();
            zos.close();
        } catch (Exception e) {
            e.printStackTrace();
            // No missing or partial archive is uploaded: UploadFile reports the missing file.
            try {
                if (zos != null) zos.close();
            } catch (IOException ignored) {
            }
            // Deletes the partly written archive.
            new File(mStringDirectory).delete();
        }
    }

    /**
     * Extract Downloaded Zip File
     */
    private void extrctZip() {
        // The archive is read from "Pic Reminders/<mStringZipFileName>", the name picked in the
        // dialog, so extraction finds it only when the download put it in that folder.
        mStringZipLocation = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pic Reminders/";
        _dirChecker();
        try {
            FileInputStream fin = new FileInputStream(mStringZipLocation + mStringZipFileName);
            ZipInputStream zin = new ZipInputStream(fin);
            ZipEntry ze = null;
            while ((ze = zin.getNextEntry()) != null) {
                mCommonMethod.getImageDirectory(getString(R.string.folder_event_pic));
                if (ze.isDirectory()) {
                    _dirChecker();
                } else {
                    try {
                        // Each file entry goes into .Backup under its entry name. Entries whose
                        // canonical path falls outside .Backup are skipped, e.g. "../db.txt"
                        // resolves into "Pic Reminders" and does not start with ".../.Backup/".
                        File backupDir = new File(mStringZipLocation + "/.Backup/");
                        File outFile = new File(backupDir, ze.getName());
                        if (!outFile.getCanonicalPath().startsWith(backupDir.getCanonicalPath() + File.separator)) {
                            zin.closeEntry();
                            continue;
                        }
                        FileOutputStream fout = new FileOutputStream(outFile);
                        try {
                            // Copies the entry one byte at a time until read returns -1 at the end
                            // of the entry.
                            for (int c = zin.read(); c != -1; c = zin.read()) {
                                fout.write(c);
                            }
                            zin.closeEntry();
                        } finally {
                            fout.close();
                        }
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                }
            }
            zin.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * crate Directory if Directory not present
     */
    private void _dirChecker() {
        // mkdir creates only the last level. The parent "Pic Reminders" already exists, because
        // the archive was just downloaded into it.
        File f = new File(mStringZipLocation + "/.Backup");
        if (!f.isDirectory()) {
            f.mkdir();
        }
    }

    /**
     * Initialize DropBoxAPI
     */
    public void initDropBox() {
        // Every call builds a new session and API object, so any earlier sign-in is dropped and
        // onResume must finish a new one.
        AppKeyPair appKeys = new AppKeyPair("YOUR_DROPBOX_APP_KEY", "YOUR_DROPBOX_APP_SECRET");
        session = new AndroidAuthSession(appKeys);
        mDBApi = new DropboxAPI<AndroidAuthSession>(session);
        // The new session is not signed in yet, so onResume finishes its sign-in.
        isConnected = false;
        // Hands control to the library's sign-in screen; onResume picks up the result when the
        // fragment comes back.
        mDBApi.getSession().startOAuth2Authentication(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // A started sign-in that has not finished yet.
        if (mDBApi != null && !isConnected) {
            // Only a session that reports a successful sign-in is finished, so a cancelled sign-in
            // leaves isConnected false and the pending step waiting.
            if (mDBApi.getSession().authenticationSuccessful()) {
                try {
                    // Required to complete auth, sets the access token on the session
                    mDBApi.getSession().finishAuthentication();
                    // The token stays on the session object only; nothing here saves it to
                    // mSharedPreferences.
                    mDBApi.getSession().getOAuth2AccessToken();

                    isConnected = true;
                    // Backup here means an upload was waiting for sign-in; the archive createZip
                    // already wrote under mStringZipFileName is uploaded and the pending step
                    // cleared.
                    if (mCurrentMethod.equalsIgnoreCase(mMethodBackup)) {
                        new UploadFile(mActivity, mDBApi, "/Pic Reminders/", new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pic Reminders/" + mStringZipFileName)).execute();
                        mCurrentMethod = "";
                    } else if (mCurrentMethod.equalsIgnoreCase(mMethodRestoreFromDropBox)) {
                        mBackProcessBackup = new BackProcessBackup();
                        mBackProcessBackup.execute(mMethodRestoreFromDropBox);
                    }
                } catch (IllegalStateException e) {
                    // finishAuthentication threw, so isConnected stays false and the pending step
                    // is kept.
                    Log.i("DbAuthLog", "Error authenticating", e);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reset so that the auth of a destroyed fragment's session is not taken as done.
        isConnected = false;
    }

    /**
     * Writes the backup file without the progress dialog before the Dropbox upload chain starts.
     */
    public class BackProcessOffBackup extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Shares mCurrentMethod with BackProcessBackup, so the value set here is what
            // onPostExecute tests.
            mCurrentMethod = params[0];
            // A backup that could not be written is neither zipped nor uploaded.
            if (mCurrentMethod.equalsIgnoreCase(mMethodBackup) && !getBackUp()) {
                return getString(R.string.validation_failed);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // A non-null result means the backup file could not be written, and only the message
            // is shown.
            if (result != null) {
                mActivity.getAppAlertDialog().showDialog(result, false);
            } else if (mCurrentMethod.equalsIgnoreCase(mMethodBackup)) {
                // The next step zips .Backup and uploads it, or starts sign-in first.
                mBackProcessBackup = new BackProcessBackup();
                mBackProcessBackup.execute(mMethodUploadOnDropBox);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * One task runs every step, chosen by mCurrentMethod. A Dropbox restore runs as
     * RestoreFromDropbox (list), then the file dialog, then DeleteFiles (clear local .Backup),
     * then DownloadFromDropbox, then ExtractZip, which extracts and restores in the background.
     */
    public class BackProcessBackup extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            // The progress dialog is shown for each step and cancelled in onPostExecute, so a
            // chain of steps shows it once per task.
            mProgressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Set on the background thread before any branch; onPostExecute reads it afterwards to
            // choose what to show or which step to start next.
            mCurrentMethod = params[0];
            if (mCurrentMethod.equalsIgnoreCase(mMethodBackup)) {
                mStringAlertMessage = getString(getBackUp() ? R.string.alt_msg_backup_data_successfull : R.string.validation_failed);
            } else if (mCurrentMethod.equalsIgnoreCase(mMethodRestore)) {
                try {
                    // Local restore always reads this fixed path and needs the file to exist and
                    // restoreBackUp to succeed to report success.
                    File backup = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pic Reminders/.Backup/db_backup.txt");

                    if (backup.exists() && restoreBackUp(backup)) {
                        mStringAlertMessage = getString(R.string.alt_msg_restore_data_successfull);
                    } else {
                        mStringAlertMessage = getString(R.string.alt_msg_fail_restore_data);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (mCurrentMethod.equalsIgnoreCase(mMethodUploadOnDropBox)) {
                // Only zips here; onPostExecute starts the upload or the sign-in.
                createZip();
            } else if (mCurrentMethod.equalsIgnoreCase(mMethodExtractZip)) {
                extrctZip();
                // As in Restore, the tables are replaced here and the message tells how it went.
                mStringAlertMessage = getString(restoreBackUp(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pic Reminders/.Backup/db_backup.txt"))
                        ? R.string.alt_msg_restore_data_successfull : R.string.alt_msg_fail_restore_data);
            } else if (mCurrentMethod.equalsIgnoreCase(mMethodRestoreFromDropBox)) {
                try {
                    // isConnected is only set to true once auth has finished on the session
                    // initDropBox made, so mDBApi is non-null in this branch.
                    if (isConnected) {
                        files = new ArrayList<String>();
                        mEntriesFiles = new ArrayList<Entry>();
                        // Lists up to 1000 children of the remote "/Pic Reminders/" folder; both
                        // lists are rebuilt from empty, so their indexes stay paired.
                        Entry directory = mDBApi.metadata("/Pic Reminders/", 1000, null, true, null);
                        for (Entry child : directory.contents) {
                            files.add(child.fileName());
                            mEntriesFiles.add(child);
                        }
                    } else {
                        // Not signed in: keeps the step name so that onResume runs the listing
                        // again once sign-in completes.
                        mCurrentMethod = mMethodRestoreFromDropBox;
                        initDropBox();
                        onResume();
                    }
                } catch (DropboxException e) {
                    e.printStackTrace();
                }
            } else if (mCurrentMethod.equalsIgnoreCase(mMethodDownloadFromDropBox)) {
                // Downloads the entry picked in the dialog; intCurrentPos indexes the reversed
                // list that the dialog showed.
                downloadDropboxFile(mEntriesFiles.get(intCurrentPos));
            } else if (mCurrentMethod.equalsIgnoreCase(mMethodDeleteFiles)) {
                // Removes .Backup and everything in it, so extraction writes into an empty folder
                // that _dirChecker creates again.
                deleteRecursive(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pic Reminders/.Backup"));
            } else if (mCurrentMethod.equalsIgnoreCase(mMethodDeleteFromDropBox)) {
                try {
                    // Deletes the picked entry's remote path; the message reports success or
                    // failure in a toast.
                    mDBApi.delete(mEntriesFiles.get(intCurrentPos).path);
                    mStringAlertMessage = getString(R.string.alt_msg_delete_successfull);
                } catch (Exception e) {
                    e.printStackTrace();
                    mStringAlertMessage = getString(R.string.validation_failed);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Cancels the progress dialog first, whatever the step did.
            mProgressDialog.cancel();

            if (mCurrentMethod.equalsIgnoreCase(mMethodBackup)) {
                mActivity.getAppAlertDialog().showDialog(mStringAlertMessage, false);
            } else if (mCurrentMethod.equalsIgnoreCase(mMethodRestore)) {
                // Reloads the cached event list so later backup checks see the restored rows.
                mDataHolderEventList = mySQLiteHelper.getEventList();
                mActivity.getAppAlertDialog().showDialog(mStringAlertMessage, false);
            } else if (mCurrentMethod.equalsIgnoreCase(mMethodUploadOnDropBox)) {
                // Uploads the archive if signed in. Otherwise it records Backup and starts
                // sign-in, and onResume uploads the same archive afterwards.
                if (isConnected) {
                    new UploadFile(mActivity, mDBApi, "/Pic Reminders/", new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pic Reminders/" + mStringZipFileName)).execute();
                } else {
                    mCurrentMethod = mMethodBackup;
                    initDropBox();
                    onResume();
                }
            } else if (mCurrentMethod.equalsIgnoreCase(mMethodExtractZip)) {
                try {
                    File backup = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pic Reminders/.Backup/db_backup.txt");

                    // The restore message is shown only if extraction produced db_backup.txt; the
                    // downloaded archive in "Pic Reminders/" is then deleted.
                    if (backup.exists()) {
                        mActivity.getAppAlertDialog().showDialog(mStringAlertMessage, false);
                        mDataHolderEventList = mySQLiteHelper.getEventList();
                        mCommonMethod.deleteRecursive(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pic Reminders/" + mStringZipFileName));
                    } else {
                        mActivity.getAppAlertDialog().showDialog(getString(R.string.alt_msg_fail_restore_data), false);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (mCurrentMethod.equalsIgnoreCase(mMethodRestoreFromDropBox)) {
                // The file dialog opens only when the listing found files; with none, nothing is
                // shown and mCurrentMethod stays set to the listing step.
                if (files.size() > 0) {
                    showDriveFileListDialog();
                    mCurrentMethod = "";
                }
            } else if (mCurrentMethod.equalsIgnoreCase(mMethodDownloadFromDropBox)) {
                // Download finished, so the next task extracts and restores.
                mBackProcessBackup = new BackProcessBackup();
                mBackProcessBackup.execute(mMethodExtractZip);
            } else if (mCurrentMethod.equalsIgnoreCase(mMethodDeleteFiles)) {
                // .Backup cleared, so the next task downloads the picked archive.
                mBackProcessBackup = new BackProcessBackup();
                mBackProcessBackup.execute(mMethodDownloadFromDropBox);
            } else if (mCurrentMethod.equalsIgnoreCase(mMethodDeleteFromDropBox)) {
                Toast.makeText(mActivity, mStringAlertMessage, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Show list of file in dialog which are in dropbox
     */
    private void showDriveFileListDialog() {
        // Builds a title-less dialog with a transparent background to list the Dropbox files.
        mDialogBackupList = new Dialog(mActivity, R.style.PauseDialog);
        mDialogBackupList.requestWindowFeature(Window.FEATURE_NO_TITLE);

        mDialogBackupList.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        mDialogBackupList.setContentView(R.layout.dialog_dropbox_files);
        mDialogBackupList.setCancelable(true);
        mDialogBackupList.show();

        ListView listView = (ListView) mDialogBackupList.findViewById(R.id.dialog_dropbox_files_list);

        final TextView listViewEmpty = (TextView) mDialogBackupList.findViewById(R.id.dialog_dropbox_files_textview_nodata);

        //set onclick listener to the list item
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    final int position, long id) {
                // The chosen name becomes mStringZipFileName, which the download, extraction and
                // archive cleanup use.
                mStringZipFileName = mEntriesFiles.get(position).fileName();
                if (isDelete)
                    deleteDropboxFile(position);
                else
                    restoreBackup(position);
                mDialogBackupList.cancel();
            }
        });

        // Both lists are reversed together so that positions still pair up; listing a, b, c shows
        // c, b, a, and tapping the first row picks entry c.
        Collections.reverse(files);
        Collections.reverse(mEntriesFiles);
        mDropboxFileAdapter = new DropboxFileAdapter();

        listView.setAdapter(mDropboxFileAdapter);
        // Shows the no-data text only when there are no entries.
        if (mEntriesFiles.size() > 0)
            listViewEmpty.setVisibility(View.GONE);
        else
            listViewEmpty.setVisibility(View.VISIBLE);
    }

    /**
     * Confirmation dialog for restore all events and event picture
     */
    private void restoreBackup(int intCurrentPos) {
        // Stores the picked index for the download step; the confirm action starts DeleteFiles,
        // the first step of the restore chain.
        this.intCurrentPos = intCurrentPos;
        mActivity.getAppAlertDialog().showDeleteAlert(mActivity, getString(R.string.alt_msg_restore),
                new InterfaceDialogClickListener() {
                    @Override
                    public void onClick() {
                        mBackProcessBackup = new BackProcessBackup();
                        mBackProcessBackup.execute(mMethodDeleteFiles);
                    }
                }
        );
    }

    /**
     * Delete directory recursively
     */
    void deleteRecursive(File fileOrDirectory) {
        // Children are deleted first because File.delete does not remove a non-empty folder;
        // errors are logged and the delete result is not checked.
        try {
            if (fileOrDirectory.isDirectory()) {
                for (File child : fileOrDirectory.listFiles()) {
                    deleteRecursive(child);
                }
            }
            fileOrDirectory.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for confirmation before deleting the picked remote file.
     */
    private void deleteDropboxFile(final int pos) {
        mActivity.getAppAlertDialog().showDeleteAlert(mActivity, getString(R.string.alt_msg_delete),
                new InterfaceDialogClickListener() {
                    @Override
                    public void onClick() {
                        // The Dropbox call runs in the background, as the other Dropbox steps do.
                        intCurrentPos = pos;
                        mBackProcessBackup = new BackProcessBackup();
                        mBackProcessBackup.execute(mMethodDeleteFromDropBox);
                    }
                }
        );
    }

    /**
     * Download dropbox file
     */
    public void downloadDropboxFile(Entry file) {
        // The download goes to the folder that getImageDirectory("") returns, under the remote
        // file name.
        String path = mCommonMethod.getImageDirectory("");
        File exportDir = new File(path);
        try {
            if (!exportDir.exists()) exportDir.mkdirs();
            File eventPicImage = new File(exportDir + "/" + file.fileName());
            // Downloads only when no file of that name exists; an existing file is kept as it is
            // and extraction then reads it.
            if (!eventPicImage.exists()) {
                eventPicImage.createNewFile();
                copy(file, eventPicImage);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copy file for download from dropbox
     */
    public void copy(Entry file, File destFile) {
        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;
        try {
            // Opens a stream of the remote file and copies it into the local file in 4096-byte
            // chunks.
            inputStream = new BufferedInputStream(mDBApi.getFileStream(file.path, destFile.getPath()));
            outputStream = new BufferedOutputStream(new FileOutputStream(destFile));
            byte[] buffer = new byte[4096];
            int bytesRead = 0;
            while ((bytesRead = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, bytesRead);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // No partial file is kept, so the next restore downloads it again.
            destFile.delete();
        } finally {
            // Output is closed first so its buffered bytes reach the file; each close has its own
            // try so one failure does not skip the other.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows one row per name in files; getItem and getItemId return fixed values because taps use
     * the position directly.
     */
    public class DropboxFileAdapter extends BaseAdapter {
        ViewHolder mViewHolder;

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Inflates a row only when there is no view to reuse; the ViewHolder in the tag saves
            // the findViewById lookup on reuse.
            if (convertView == null) {
                convertView = mActivity.getLayoutInflater().inflate(R.layout.row_events, null);
                mViewHolder = new ViewHolder();
                mViewHolder.mTextViewName = (TextView) convertView.findViewById(R.id.row_events_textview_event_title);
                convertView.setTag(mViewHolder);

            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }

            // Removes ".zip" from the shown name, e.g. "backup.zip" is shown as "backup".
            String fileName = files.get(position).replace(".zip", "");
            mViewHolder.mTextViewName.setText(fileName);

            return convertView;
        }
    }

    /**
     * Holds the title view of a row for reuse through the view tag.
     */
    public class ViewHolder {
        TextView mTextViewName;
    }
}
