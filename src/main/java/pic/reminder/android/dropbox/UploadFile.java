/*
 * Uploads one local file to a Dropbox path in a background task while a horizontal progress dialog
 * shows the percentage sent. The constructor shows the dialog at once, doInBackground opens the
 * file and streams it through an overwrite upload request, and onProgressUpdate turns byte counts
 * into percentages. onPostExecute dismisses the dialog, then either deletes the local file on
 * success or shows the stored error message in a toast. The dialog's Cancel button and the
 * background thread share mRequest, which lets the upload be aborted.
 */
package pic.reminder.android.dropbox;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.ProgressListener;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxFileSizeException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxParseException;
import com.dropbox.client2.exception.DropboxPartialFileException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import pic.reminder.android.R;

public class UploadFile extends AsyncTask<Void, Long, Boolean> {

	private Context mContext;
	private ProgressDialog mDialog;
	private DropboxAPI<?> mApi;
	private String mPath;
	private File mFile;

	/**
	 * Read once when the task is built and used as the denominator for every progress percentage.
	 */
	private long mFileLen;
	private DropboxAPI.UploadRequest mRequest;
	private String mErrorMsg;

	public UploadFile(Context context, DropboxAPI<?> api, String dropboxPath,File file)
	{
		mContext = context;
		mFileLen = file.length();
		mApi = api;
		mPath = dropboxPath;
		mFile = file;

		mDialog = new ProgressDialog(mContext);
		mDialog.setMax(100);
		mDialog.setMessage(mContext.getString(R.string.alt_msg_take_backup_on_dropbox));
		mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mDialog.setProgress(0);
		mDialog.setButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// This will cancel the putFile operation
				if (mRequest != null) {
					mRequest.abort();
				}
			}
		});
		// The dialog is shown from the constructor, so the task must be created on a thread that
		// may touch the UI, normally the main thread.
		mDialog.show();
	}

	@Override
	protected Boolean doInBackground(Void... params)
	{
		FileInputStream fis = null;
		try {
			// By creating a request, we get a handle to the putFile operation,
			// so we can cancel it later if we want to
			fis = new FileInputStream(mFile);
			// mPath is joined with no separator, so it must end in a slash: "/backup/" plus
			// "notes.db" gives "/backup/notes.db".
			String path = mPath+ mFile.getName();
			// The overwrite request replaces any file already at that path instead of creating a
			// renamed copy.
			mRequest = mApi.putFileOverwriteRequest(path, fis, mFile.length(), new ProgressListener() {
				@Override
				public long progressInterval() {
					// Update the progress bar every half-second
					return 500;
				}

				@Override
				public void onProgress(long progress, long total) {
					publishProgress(progress);
				}
			});

			if (mRequest != null) {
				// Blocks until the whole file is sent or the request is aborted, so reaching the
				// return means the upload succeeded.
				mRequest.upload();
				return true;
			}

		} catch (DropboxUnlinkedException e) {
			// This session wasn't authenticated properly or user unlinked
			mErrorMsg = "This app wasn't authenticated properly.";
		} catch (DropboxFileSizeException e) {
			// File size too big to upload via the API
			mErrorMsg = "This file is too big to upload";
		} catch (DropboxPartialFileException e) {
			// We canceled the operation
			mErrorMsg = "Upload canceled";
		} catch (DropboxServerException e) {
			// Server-side exception; no status gets special handling here
			if (e.error == DropboxServerException._401_UNAUTHORIZED) {
				// Unauthorized
				e.printStackTrace();
			} else if (e.error == DropboxServerException._403_FORBIDDEN) {
				// Not allowed to access this
				e.printStackTrace();
			} else if (e.error == DropboxServerException._404_NOT_FOUND) {
				// path not found
				e.printStackTrace();
			} else if (e.error == DropboxServerException._507_INSUFFICIENT_STORAGE) {
				// user is over quota
				e.printStackTrace();
			} else {
				// Something else
				e.printStackTrace();
			}
			// Prefer the user-facing Dropbox error message
			mErrorMsg = e.body.userError;
			if (mErrorMsg == null) {
				mErrorMsg = e.body.error;
			}
		} catch (DropboxIOException e) {
			e.printStackTrace();
			mErrorMsg = "Network error.  Try again.";
		} catch (DropboxParseException e) {
			mErrorMsg = "Dropbox error.  Try again.";
		} catch (DropboxException e) {
			// Unknown error
			mErrorMsg = "Unknown error.  Try again.";
		} catch (FileNotFoundException ex) {
			// File unknown error
			mErrorMsg = "Unknown error.  Try again."+ex.toString();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Every caught failure falls through to here.
		return false;
	}

	@Override
	protected void onProgressUpdate(Long... progress) {
		// Rounds to the nearest percent: 250 of 1,000 bytes gives 25.0 + 0.5 = 25.5, which casts
		// to 25, and 995 of 1,000 gives 99.5 + 0.5 = 100.
		int percent = (int)(100.0*(double)progress[0]/mFileLen + 0.5);
		mDialog.setProgress(percent);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		mDialog.dismiss();
		if (result) {
			showToast("Successfully uploaded");
			// After a successful upload the local copy is removed, whether it is a single file or
			// a whole directory.
			deleteRecursive(mFile);
		} else {
			showToast(mErrorMsg);
		}
	}

	private void showToast(String msg) {
		Toast error = Toast.makeText(mContext, msg, Toast.LENGTH_LONG);
		error.show();
	}
	
	/**
	 * Deletes children depth first, because File.delete fails on a directory that still has
	 * entries, and then deletes the given file or directory itself.
	 */
	public void deleteRecursive(File fileOrDirectory) {
	    if (fileOrDirectory.isDirectory())
	    {
	        for (File child : fileOrDirectory.listFiles())
	            deleteRecursive(child);
	    }
	    fileOrDirectory.delete();
	}

}
