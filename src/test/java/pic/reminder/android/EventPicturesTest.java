/*
 * Robolectric tests of the event details screen's pictures. `openEvent` seeds a "Trip" event and
 * landscape PNGs in the external picture folder, then launches HomeActivity with the extras that
 * open that event's details directly. Gallery and camera flows are driven by reading the
 * started-for-result intent, answering it with `receiveResult`, and then pressing rotate and done
 * in the image dialog. The `id` field set by `openEvent` is read by `pictures()`, so every test
 * calls `openEvent` first.
 */
package pic.reminder.android;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.makeramen.roundedimageview.RoundedImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.List;

import pic.reminder.android.activities.HomeActivity;
import pic.reminder.android.activities.PremiumUserActivity;
import pic.reminder.android.views.FullScreenImageDialog;
import pic.reminder.android.views.HorizontalListView1;
import pic.reminder.android.views.TransparentProgressDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Event pictures: add from gallery or camera with crop/rotate, long-press options, preview. */
public class EventPicturesTest extends AppTestSupport {

    /**
     * The event rowid from the latest `openEvent`, read by `pictures()` and the picture queries.
     */
    private String id;

    /** An event "Trip" with the given number of pictures (files in the event folder); storage granted. */
    private HomeActivity openEvent(int pictures) throws Exception {
        // Granted before launch, so the picture buttons go on to the add-image dialog.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        id = addEvent("Trip", "01/02/2020", "");
        for (int i = 0; i < pictures; i++) {
            ContentValues values = new ContentValues();
            values.put(db().KEY_EVENT_ID, id);
            // Files are named 0.png, 1.png, …, and the long-press test checks these names.
            values.put(db().KEY_PIC_PATH, png(new File(folder(), i + ".png")).getPath());
            values.put(db().KEY_IS_REMINDER_PIC, "FALSE");
            values.put(db().KEY_IS_DEFAULT_PIC, "FALSE");
            db().addRowIntoTable(db().TABLE_EVENT_PIC, values);
        }
        // The way an event reminder's View opens the event's details.
        Intent intent = new Intent(app, HomeActivity.class).putExtra(app.getString(R.string.bundle_from), true)
                .putExtra(app.getString(R.string.bundle_event_id), id);
        // `setup()` takes the activity through create, start and resume; `idle` runs the work that
        // shows the details fragment.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static File folder() {
        return new File(Environment.getExternalStorageDirectory(), "Pic Reminders/Event Pictures");
    }

    private static File png(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 400x300 landscape image; the camera test relies on width being greater than
            // height before rotation.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private List<LinkedHashMap<String, String>> pictures() {
        return db().getEventPicture(id).getRow();
    }

    @Test
    public void galleryPictureIsCroppedAndSavedWithItsRow() throws Exception {
        HomeActivity activity = openEvent(0);
        click(activity.findViewById(R.id.fragment_event_details_imageview_no_image));
        clickInDialog(R.id.dialog_add_image_imageview_gallery);
        // The gallery choice starts an `ACTION_GET_CONTENT` for result, which is answered here
        // with a file Uri to a PNG in the cache directory.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        Uri picked = Uri.fromFile(png(new File(app.getCacheDir(), "picked.png")));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        idle();
        clickInDialog(R.id.view_image_textview_rotate);
        clickInDialog(R.id.view_image_textview_done);
        assertSaved(activity);
        // The saved copy is the only file in the event folder; the picked file lives in the cache
        // directory.
        assertEquals(1, folder().list().length);
        // No progress dialog may still be showing once saving is done.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof TransparentProgressDialog && dialog.isShowing());
        }
    }

    /** The system turns a camera file output into a media-store Uri (targetSdk below 30); this scan stands in. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void cameraPictureIsRotatedAndSavedWithItsRow() throws Exception {
        HomeActivity activity = openEvent(0);
        // Registered under the media-store authority after launch and before the camera click, so
        // the app's media-store calls reach `MediaScanner`.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        click(activity.findViewById(R.id.activity_home_imageview_camera));
        clickInDialog(R.id.dialog_add_image_imageview_camera);
        ShadowActivity.IntentForResult shot = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // Plays the camera: a 400x300 PNG is written at the `EXTRA_OUTPUT` path, and the result
        // carries no data.
        png(new File(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(activity).receiveResult(shot.intent, Activity.RESULT_OK, null);
        idle();
        clickInDialog(R.id.view_image_textview_rotate);
        clickInDialog(R.id.view_image_textview_done);
        Bitmap saved = assertSaved(activity);
        // One rotation turns 400x300 into 300x400, so the saved height exceeds the width.
        assertTrue(saved.getHeight() > saved.getWidth());
    }

    /**
     * Checks one picture row whose file is in the event folder and whose title column equals the
     * file name, with the grid visible and holding one item. Returns the saved file decoded.
     */
    private Bitmap assertSaved(HomeActivity activity) {
        File saved = new File(pictures().get(0).get(db().KEY_PIC_PATH));
        assertEquals(1, pictures().size());
        assertEquals(folder(), saved.getParentFile());
        assertEquals(saved.getName(), pictures().get(0).get(db().KEY_PIC_TITLE));
        GridView grid = activity.findViewById(R.id.fragment_event_details_gridview_event_picture);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(1, grid.getAdapter().getCount());
        return BitmapFactory.decodeFile(saved.getPath());
    }

    @Test
    public void nothingOpensWithoutStoragePermissionAndNothingIsSavedOnCancel() throws Exception {
        HomeActivity activity = openEvent(0);
        // Denied after launch; `asked` records the request made so far.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Object asked = shadowOf(activity).getLastRequestedPermission();
        Dialog before = latestDialog();
        click(activity.findViewById(R.id.fragment_event_details_imageview_no_image));
        // No new dialog opens without the permission, but a new permission request replaces the
        // old one.
        assertSame(before, latestDialog());
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(activity.findViewById(R.id.fragment_event_details_imageview_no_image));
        clickInDialog(R.id.dialog_add_image_imageview_gallery);
        // A cancelled gallery result shows the cancelled toast and stores no row.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(app.getString(R.string.lbl_cancelled), ShadowToast.getTextOfLatestToast());
        assertEquals(0, pictures().size());
    }

    @Test
    public void sixthPictureNeedsPremium() throws Exception {
        // Five pictures already fill the allowance for one event without premium, so the add
        // button shows the premium dialog.
        HomeActivity activity = openEvent(5);
        click(activity.findViewById(R.id.fragment_event_details_imageview_add_picture));
        assertEquals(app.getString(R.string.alt_msg_go_premium_user), text(latestDialog().getWindow().getDecorView(), R.id.dialog_comman_textview_msg));
        clickInDialog(R.id.dialog_comman_textview_ok);
        assertEquals(PremiumUserActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        setPremium();
        click(activity.findViewById(R.id.fragment_event_details_imageview_add_picture));
        assertNotNull(latestDialog().findViewById(R.id.dialog_add_image_imageview_gallery));
    }

    @Test
    public void longPressSetsReminderAndDefaultPictureAndDeletesOne() throws Exception {
        HomeActivity activity = openEvent(2);
        GridView grid = activity.findViewById(R.id.fragment_event_details_gridview_event_picture);
        option(grid, 0, R.id.dialog_option_textview_set_reminders_pic);
        option(grid, 1, R.id.dialog_option_textview_set_default_pic);
        // A reminder picture gets a dark yellow border, and the default picture gets tab_hover.
        assertEquals(app.getColor(R.color.dark_yellow), border(grid, 0));
        assertEquals(app.getColor(R.color.tab_hover), border(grid, 1));
        // One reminder picture per event; default wins the border over reminder.
        option(grid, 1, R.id.dialog_option_textview_set_reminders_pic);
        assertEquals(app.getColor(R.color.app_bg), border(grid, 0));
        assertEquals(app.getColor(R.color.tab_hover), border(grid, 1));
        assertEquals(1, db().getRemiderPicture(id).getRow().size());
        assertEquals(new File(folder(), "1.png").getPath(), db().getRemiderPicture(id).getRow().get(0).get(db().KEY_PIC_PATH));

        // Deleting after confirming removes the file, the row and the grid item.
        option(grid, 0, R.id.dialog_option_textview_delete);
        clickInDialog(R.id.dialog_comman_textview_ok);
        assertFalse(new File(folder(), "0.png").exists());
        assertEquals(1, pictures().size());
        assertEquals(1, grid.getAdapter().getCount());
    }

    private static void option(GridView grid, int position, int option) {
        // Long-clicks the laid-out grid child, which must consume the click, then picks an option
        // in the dialog that opens.
        assertTrue(grid.getChildAt(position).performLongClick());
        idle();
        clickInDialog(option);
    }

    private static int border(GridView grid, int position) {
        // Reads the border colour of the child's `RoundedImageView`.
        return ((RoundedImageView) grid.getChildAt(position).findViewById(R.id.row_event_details_imageview_event_pic)).getBorderColor();
    }

    @Test
    public void previewStepsThroughPicturesAndShowsOneFullScreen() throws Exception {
        HomeActivity activity = openEvent(3);
        ContentValues values = new ContentValues();
        values.put(db().KEY_EVETN_DESC, "By the sea");
        // The description is changed after the details screen is up, and the preview below still
        // shows the new text.
        db().updateRecord(db().TABLE_EVENT_REMINDER, values, "rowid = ?", new String[]{id});
        GridView grid = activity.findViewById(R.id.fragment_event_details_gridview_event_picture);
        // Clicking the second picture opens the preview with position 1 selected.
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        idle();
        View root = shown(activity).getView();
        assertEquals("Trip", text(root, R.id.fragment_event_preview_textview_title));
        assertEquals("By the sea", text(root, R.id.fragment_event_preview_textview_description));
        HorizontalListView1 list = root.findViewById(R.id.fragment_event_details_listview_event_picture);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(1, list.getSelectedItemPosition());
        View previous = root.findViewById(R.id.fragment_event_details_imageview_previous);
        View next = root.findViewById(R.id.fragment_event_details_imageview_next);
        click(next);
        assertEquals(2, list.getSelectedItemPosition());
        // At the last picture the next arrow hides; at the first, previous hides and next shows
        // again.
        assertEquals(View.INVISIBLE, next.getVisibility());
        click(previous);
        click(previous);
        assertEquals(0, list.getSelectedItemPosition());
        assertEquals(View.INVISIBLE, previous.getVisibility());
        assertEquals(View.VISIBLE, next.getVisibility());

        // Clicking the selected picture opens a full-screen dialog, and a click on its content
        // closes it.
        list.performItemClick(list.getSelectedView(), 0, 0);
        idle();
        Dialog full = latestDialog();
        assertTrue(full instanceof FullScreenImageDialog && full.isShowing());
        click(((ViewGroup) full.findViewById(android.R.id.content)).getChildAt(0));
        assertFalse(full.isShowing());
    }
}
