/*
 * Tests the backup screen reached from Settings. It covers local export to and restore from a file
 * under external storage. It also covers the Dropbox actions, which need premium status and a
 * network and which upload a zipped backup or list backups for restore or deletion. The Dropbox
 * account is a temporary folder whose path is passed in a system property, so uploads and deletes
 * are checked by listing that folder. Each test drives the screen through taps, reads the latest
 * dialog's message and compares tables as row-list text before and after a restore.
 */
package pic.reminder.android;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import pic.reminder.android.activities.HomeActivity;
import pic.reminder.android.activities.PremiumUserActivity;
import pic.reminder.android.services.RefreshReminders;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BackupTest extends AppTestSupport {

    @Rule
    public TemporaryFolder account = new TemporaryFolder();
    /**
     * Set by openBackup; tests that go back to Settings need it to reopen the screen.
     */
    private HomeActivity activity;

    @Before
    public void pointDropboxAtTemporaryFolder() {
        // Runs before each test, so the account starts as this test's empty folder.
        System.setProperty("dropbox.stub.dir", account.getRoot().getPath());
    }

    @After
    public void clearDropboxFolder() {
        // Cleared so the path of a deleted folder does not carry over into later tests.
        System.clearProperty("dropbox.stub.dir");
    }

    @Test
    public void exportThenRestoreReplacesEventsAndPicturesAndRebuildsReminders() throws Exception {
        addPicture(addEvent("Trip", "01/02/2030", "10:00"), "/p/1.png");
        // Snapshots of both tables as text, taken before export, for exact comparison after the
        // restore.
        String events = rows("event_reminder"), pictures = rows("event_picture");
        View screen = openBackup();

        click(screen.findViewById(R.id.fragment_backup_textview_export_backup));
        assertEquals(app.getString(R.string.alt_msg_backup_data_successfull), alert());
        // The export location under external storage; the same path is used below for missing and
        // broken backups.
        File file = new File(Environment.getExternalStorageDirectory(), "Pic Reminders/.Backup/db_backup.txt");
        // The event title must not appear in the file, so its contents are not plain text.
        assertFalse(new String(Files.readAllBytes(file.toPath())).contains("Trip"));

        // One extra event and no pictures: the restore must remove the first and bring back the
        // second.
        addEvent("Later", "02/02/2030", "11:00");
        db().read("DELETE FROM event_picture");
        click(screen.findViewById(R.id.fragment_backup_textview_restore_backup));
        // Restore asks for confirmation first, and OK in the common dialog starts it.
        clickInDialog(R.id.dialog_comman_textview_ok);
        assertEquals(events, rows("event_reminder"));
        assertEquals(pictures, rows("event_picture"));
        assertEquals(app.getString(R.string.alt_msg_restore_data_successfull), alert());
        // After the restore, the next started service must be RefreshReminders.
        assertEquals(RefreshReminders.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void restoreCancelsTheAlarmsOfTheEventsItRemoves() {
        // The export below is taken while this event is the only one.
        addEvent("Keep", "01/02/2030", "");
        View screen = openBackup();
        click(screen.findViewById(R.id.fragment_backup_textview_export_backup));
        // Dinner exists only after the export and has an alarm booked under its rowid, so the
        // restore must both drop the row and cancel that alarm.
        String id = addEvent("Dinner", "02/02/2030", "06:15 PM");
        PendingIntent alarm = bookAlarm(id);

        click(screen.findViewById(R.id.fragment_backup_textview_restore_backup));
        clickInDialog(R.id.dialog_comman_textview_ok);
        assertEquals(1, db().getEventList().getRow().size());
        assertTrue(shadowOf(alarm).isCanceled());
    }

    @Test
    public void exportWithoutEventsAndRestoreWithoutOrWithABadFileSayWhy() throws Exception {
        // With no events, export refuses; with no backup file yet, restore fails.
        View screen = openBackup();
        click(screen.findViewById(R.id.fragment_backup_textview_export_backup));
        assertEquals(app.getString(R.string.empty_msg_no_event_for_backup), alert());

        click(screen.findViewById(R.id.fragment_backup_textview_restore_backup));
        clickInDialog(R.id.dialog_comman_textview_ok);
        assertEquals(app.getString(R.string.alt_msg_fail_restore_data), alert());

        File file = new File(Environment.getExternalStorageDirectory(), "Pic Reminders/.Backup/db_backup.txt");
        file.getParentFile().mkdirs();
        // A file at the backup path that holds arbitrary text must also fail to restore.
        Files.write(file.toPath(), "not a backup".getBytes());
        click(screen.findViewById(R.id.fragment_backup_textview_restore_backup));
        clickInDialog(R.id.dialog_comman_textview_ok);
        assertEquals(app.getString(R.string.alt_msg_fail_restore_data), alert());
    }

    @Test
    public void backupThatCannotBeWrittenIsReportedAndNotUploaded() {
        // Premium lets the Dropbox button pass the premium check and reach the step that writes
        // the backup file.
        setPremium();
        addEvent("Trip", "01/02/2030", "10:00");
        // A folder where the backup file goes: writing it fails, as on full or missing storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Pic Reminders/.Backup/db_backup.txt").mkdirs());
        View screen = openBackup();

        click(screen.findViewById(R.id.fragment_backup_textview_export_backup));
        assertEquals(app.getString(R.string.validation_failed), alert());
        click(screen.findViewById(R.id.fragment_backup_textview_new_dropbox_backup));
        assertEquals(app.getString(R.string.validation_failed), alert());
        // Nothing may appear in the account when the local backup could not be written.
        assertEquals(0, backups().length);
    }

    @Test
    public void dropboxButtonsAskNonPremiumUsersToGoPremium() {
        View screen = openBackup();
        // Each of the three Dropbox buttons is checked in turn with the same expectations.
        for (int id : new int[]{R.id.fragment_backup_textview_new_dropbox_backup,
                R.id.fragment_backup_textview_existing_dropbox_backup, R.id.fragment_backup_textview_delete_dropbox_backup}) {
            click(screen.findViewById(id));
            assertEquals(app.getString(R.string.alt_msg_go_premium_user), alert());
            clickInDialog(R.id.dialog_comman_textview_ok);
            // getNextStartedActivity consumes the intent it returns, so each pass sees only the
            // start caused by its own click.
            assertEquals(PremiumUserActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void dropboxButtonsOfflineShowTheNetworkAlert() {
        setPremium();
        addEvent("Trip", "01/02/2030", "10:00");
        // With no active network, the connectivity check reports offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        View screen = openBackup();
        for (int id : new int[]{R.id.fragment_backup_textview_new_dropbox_backup,
                R.id.fragment_backup_textview_existing_dropbox_backup, R.id.fragment_backup_textview_delete_dropbox_backup}) {
            click(screen.findViewById(id));
            assertEquals(app.getString(R.string.validation_no_internet), alert());
        }
        // The account folder stays empty, so no Dropbox action wrote anything.
        assertArrayEquals(new String[0], account.getRoot().list());
    }

    @Test
    public void newDropboxBackupIsZippedUploadedWithProgressAndRemovedLocally() {
        setPremium();
        addEvent("Trip", "01/02/2030", "10:00");
        View screen = openBackup();

        click(screen.findViewById(R.id.fragment_backup_textview_new_dropbox_backup));
        // The upload runs in line, so by now the progress dialog has reached 100 and been
        // dismissed.
        ProgressDialog progress = (ProgressDialog) latestDialog();
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());
        assertEquals("Successfully uploaded", ShadowToast.getTextOfLatestToast());
        assertEquals(1, backups().length);
        assertTrue(backups()[0].endsWith(".zip"));
        File local = new File(Environment.getExternalStorageDirectory(), "Pic Reminders");
        // The zip is built locally but must be gone after the upload; only the account keeps a
        // copy.
        assertFalse(Arrays.toString(local.list()).contains(".zip"));
    }

    @Test
    public void dropboxConnectedTwiceStillUploadsTheNewBackup() {
        setPremium();
        addEvent("Trip", "01/02/2030", "10:00");
        View screen = openBackup();
        // Connecting twice must not leave a state in which the next upload fails.
        click(screen.findViewById(R.id.fragment_backup_textview_sync_backup));
        click(screen.findViewById(R.id.fragment_backup_textview_sync_backup));

        click(screen.findViewById(R.id.fragment_backup_textview_new_dropbox_backup));
        assertEquals("Successfully uploaded", ShadowToast.getTextOfLatestToast());
        assertEquals(1, backups().length);
    }

    @Test
    public void chosenDropboxBackupIsDownloadedAndRestored() throws Exception {
        setPremium();
        addPicture(addEvent("Old", "01/02/2030", "10:00"), "/p/1.png");
        String events = rows("event_reminder"), pictures = rows("event_picture");
        View screen = openBackup();
        click(screen.findViewById(R.id.fragment_backup_textview_sync_backup));
        click(screen.findViewById(R.id.fragment_backup_textview_new_dropbox_backup));
        // The first upload is renamed to a fixed name so it can be told apart from the second
        // upload in the list.
        File older = new File(account.getRoot(), "Pic Reminders/00-00-0000 00:00:00.zip");
        assertTrue(new File(account.getRoot(), "Pic Reminders/" + backups()[0]).renameTo(older));
        addEvent("New", "02/02/2030", "11:00");
        click(screen.findViewById(R.id.fragment_backup_textview_new_dropbox_backup));

        click(screen.findViewById(R.id.fragment_backup_textview_existing_dropbox_backup));
        // The renamed backup is listed second, after the newer upload, and shown without the .zip
        // extension.
        assertEquals("00-00-0000 00:00:00", chooseBackup(1));
        clickInDialog(R.id.dialog_comman_textview_ok);
        assertEquals(app.getString(R.string.alt_msg_restore_data_successfull), alert());
        // Restoring the older backup brings the tables back to how they were before New was added.
        assertEquals(events, rows("event_reminder"));
        assertEquals(pictures, rows("event_picture"));
    }

    @Test
    public void exportRightAfterADropboxRestoreSeesTheRestoredEvents() {
        setPremium();
        addEvent("Trip", "01/02/2030", "10:00");
        addEvent("Swim", "02/02/2030", "11:00");
        // An upload made on a first visit to the screen; Back returns to Settings, so the screen
        // is opened afresh below.
        click(openBackup().findViewById(R.id.fragment_backup_textview_new_dropbox_backup));
        activity.onBackPressed();
        idle();
        // Emptying the events means the count after the restore shows that the restore happened.
        db().read("DELETE FROM event_reminder");
        View screen = openBackupFromSettings();

        click(screen.findViewById(R.id.fragment_backup_textview_existing_dropbox_backup));
        chooseBackup(0);
        clickInDialog(R.id.dialog_comman_textview_ok);
        assertEquals(2, db().getEventList().getRow().size());
        // An export right afterwards must find the two restored events rather than report that
        // there is nothing to back up.
        click(screen.findViewById(R.id.fragment_backup_textview_export_backup));
        assertEquals(app.getString(R.string.alt_msg_backup_data_successfull), alert());
    }

    @Test
    public void badDropboxBackupSaysSoAndOneWhoseDownloadBrokeOffIsFetchedAgain() throws Exception {
        setPremium();
        addEvent("Trip", "01/02/2030", "10:00");
        View screen = openBackup();
        click(screen.findViewById(R.id.fragment_backup_textview_new_dropbox_backup));
        File good = new File(account.getRoot(), "Pic Reminders/" + backups()[0]);
        byte[] saved = Files.readAllBytes(good.toPath());
        // A zip holding an entry with the expected name but contents that are not a backup.
        try (ZipOutputStream bad = new ZipOutputStream(new FileOutputStream(new File(account.getRoot(), "Pic Reminders/00-00-0000 00:00:00.zip")))) {
            bad.putNextEntry(new ZipEntry("db_backup.txt"));
            bad.write("not a backup".getBytes());
        }
        db().read("DELETE FROM event_reminder");

        click(screen.findViewById(R.id.fragment_backup_textview_existing_dropbox_backup));
        // The bad zip is listed at position 1, and restoring it must fail with the restore-failure
        // message.
        assertEquals("00-00-0000 00:00:00", chooseBackup(1));
        clickInDialog(R.id.dialog_comman_textview_ok);
        assertEquals(app.getString(R.string.alt_msg_fail_restore_data), alert());

        // The list is opened while the good file still exists and the file is then deleted, so
        // choosing it fails during the download.
        click(screen.findViewById(R.id.fragment_backup_textview_existing_dropbox_backup));
        assertTrue(good.delete());
        chooseBackup(0);
        clickInDialog(R.id.dialog_comman_textview_ok);
        assertEquals(app.getString(R.string.alt_msg_fail_restore_data), alert());
        // With the bytes put back, choosing it again must download afresh and succeed, so a broken
        // download is not reused.
        Files.write(good.toPath(), saved);
        click(screen.findViewById(R.id.fragment_backup_textview_existing_dropbox_backup));
        chooseBackup(0);
        clickInDialog(R.id.dialog_comman_textview_ok);
        assertEquals(app.getString(R.string.alt_msg_restore_data_successfull), alert());
        // One event, from the backup, after the event table was emptied.
        assertEquals(1, db().getEventList().getRow().size());
    }

    @Test
    public void chosenDropboxBackupIsDeletedAfterYes() {
        setPremium();
        addEvent("Trip", "01/02/2030", "10:00");
        click(openBackup().findViewById(R.id.fragment_backup_textview_new_dropbox_backup));
        activity.onBackPressed();
        idle();
        View screen = openBackupFromSettings();

        click(screen.findViewById(R.id.fragment_backup_textview_delete_dropbox_backup));
        // The list shows the backup's file name without .zip.
        assertEquals(backups()[0].replace(".zip", ""), chooseBackup(0));
        List<Runnable> background = new ArrayList<>();
        // Background work is now only queued, so the state between confirming and finishing can be
        // checked; the base class restores in-line running before the next test.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        clickInDialog(R.id.dialog_comman_textview_ok);
        // The file is still there until the queued work runs.
        assertEquals(1, backups().length);
        background.forEach(Runnable::run);
        // Idling delivers the task's result to the main thread, which shows the toast.
        idle();
        assertEquals(0, backups().length);
        assertEquals(app.getString(R.string.alt_msg_delete_successfull), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Starts HomeActivity afresh, opens Settings from the tab bar, then opens the backup screen.
     */
    private View openBackup() {
        activity = startHome();
        click(activity.findViewById(R.id.activity_home_textview_settings));
        return openBackupFromSettings();
    }

    private View openBackupFromSettings() {
        // Taps the backup row of the Settings fragment now shown; the backup screen then fills the
        // same container.
        click(shown(activity).getView().findViewById(R.id.fragment_settings_textview_backup));
        return shown(activity).getView();
    }

    private String alert() {
        // Message text of the common alert, read from the most recent dialog's window.
        return text(latestDialog().getWindow().getDecorView(), R.id.dialog_comman_textview_msg);
    }

    /** Taps the row at position of the Dropbox list dialog and returns the name it showed. */
    private String chooseBackup(int position) {
        ListView list = (ListView) latestDialog().findViewById(R.id.dialog_dropbox_files_list);
        // getView builds a separate row only to read its title; the click is then sent with that
        // row and position.
        View row = list.getAdapter().getView(position, null, list);
        String shownName = ((TextView) row.findViewById(R.id.row_events_textview_event_title)).getText().toString();
        list.performItemClick(row, position, 0);
        idle();
        return shownName;
    }

    private String[] backups() {
        // list() returns null when the folder does not exist yet, as before any upload, and that
        // becomes an empty array.
        String[] names = new File(account.getRoot(), "Pic Reminders").list();
        return names == null ? new String[0] : names;
    }

    private String rows(String table) {
        // The whole table as the text of its row list, so equal strings mean equal contents in the
        // same order.
        return db().read("SELECT * FROM " + table).getRow().toString();
    }

    /**
     * Inserts one default picture row linked to the event, so restores are checked on the picture
     * table too.
     */
    private void addPicture(String eventId, String path) {
        ContentValues values = new ContentValues();
        values.put(db().KEY_EVENT_ID, eventId);
        values.put(db().KEY_PIC_TITLE, "pic");
        values.put(db().KEY_PIC_DES, "");
        values.put(db().KEY_PIC_PATH, path);
        values.put(db().KEY_IS_REMINDER_PIC, "FALSE");
        values.put(db().KEY_IS_DEFAULT_PIC, "TRUE");
        values.put(db().KEY_CREATED_DATE, "1");
        db().addRowIntoTable(db().TABLE_EVENT_PIC, values);
    }
}
