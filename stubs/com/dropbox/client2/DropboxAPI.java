// Stand-in for the Dropbox v1 SDK DropboxAPI (the Dropbox SDK is not available here).
// The account is a local folder: system property "dropbox.stub.dir", by default
// <java.io.tmpdir>/dropbox-stub. A Dropbox path such as "/Pic Reminders/x.zip" maps under it.
package com.dropbox.client2;

import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxPartialFileException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DropboxAPI<SESS_T extends AndroidAuthSession> {

    private SESS_T mSession;

    public DropboxAPI(SESS_T session) {
        mSession = session;
    }

    public SESS_T getSession() {
        return mSession;
    }

    public static class Entry {
        public String path;
        public boolean isDir;
        public long bytes;
        public List<Entry> contents;

        public String fileName() {
            return path.substring(path.lastIndexOf('/') + 1);
        }
    }

    public interface UploadRequest {
        void abort();

        Entry upload() throws DropboxException;
    }

    public static class DropboxInputStream extends FilterInputStream {
        private DropboxInputStream(InputStream in) {
            super(in);
        }
    }

    /**
     * The hash and rev arguments are ignored here. In the Dropbox SDK a still-matching hash gives
     * a not-modified server error and rev picks an older revision. This method also skips the
     * SDK's linked-session check, which throws DropboxUnlinkedException.
     */
    public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev)
            throws DropboxException {
        File file = existing(path);
        Entry entry = entry(path, file);
        if (list && file.isDirectory()) {
            entry.contents = new ArrayList<Entry>();
            String[] names = file.list();
            if (names != null) {
                Arrays.sort(names);
                for (int i = 0; i < names.length && entry.contents.size() < fileLimit; i++) {
                    entry.contents.add(entry(entry.path + "/" + names[i], new File(file, names[i])));
                }
            }
        }
        return entry;
    }

    public UploadRequest putFileOverwriteRequest(String path, InputStream is, long length,
                                                 ProgressListener listener) throws DropboxException {
        if (mSession == null || mSession.getOAuth2AccessToken() == null) {
            throw new DropboxUnlinkedException("The session is not linked.");
        }
        return new LocalUploadRequest(path, is, length, listener);
    }

    /**
     * Unlike the SDK, this does not check that the session is linked before deleting.
     */
    public Entry delete(String path) throws DropboxException {
        File file = existing(path);
        Entry entry = entry(path, file);
        deleteRecursive(file);
        if (file.exists()) {
            throw new DropboxIOException("Could not delete " + path);
        }
        return entry;
    }

    /**
     * rev is ignored, so the current file is always read. The SDK also checks for a linked session
     * here, but this version does not.
     */
    public DropboxInputStream getFileStream(String path, String rev) throws DropboxException {
        File file = existing(path);
        if (!file.isFile()) {
            throw new DropboxServerException(DropboxServerException._404_NOT_FOUND, "Not a file: " + path);
        }
        try {
            return new DropboxInputStream(new FileInputStream(file));
        } catch (IOException e) {
            throw new DropboxIOException(e);
        }
    }

    private class LocalUploadRequest implements UploadRequest {
        private String mPath;
        private InputStream mInputStream;
        private long mLength;
        private ProgressListener mListener;
        private volatile boolean mAborted;

        LocalUploadRequest(String path, InputStream is, long length, ProgressListener listener) {
            mPath = path;
            mInputStream = is;
            mLength = length;
            mListener = listener;
        }

        @Override
        public void abort() {
            mAborted = true;
        }

        @Override
        public Entry upload() throws DropboxException {
            if (mAborted) {
                throw new DropboxPartialFileException("Upload aborted before it started.");
            }
            File file = local(mPath);
            File parent = file.getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                throw new DropboxIOException("Could not create folder for " + mPath);
            }
            long sent = 0;
            long lastReport = System.currentTimeMillis();
            long reported = -1;
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                int read;
                while (!mAborted && (read = mInputStream.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    sent += read;
                    long now = System.currentTimeMillis();
                    if (mListener != null && now - lastReport >= mListener.progressInterval()) {
                        mListener.onProgress(sent, mLength);
                        lastReport = now;
                        reported = sent;
                    }
                }
                out.close();
                out = null;
            } catch (IOException e) {
                closeQuietly(out);
                file.delete();
                throw new DropboxIOException(e);
            }
            if (mAborted) {
                file.delete();
                throw new DropboxPartialFileException("Upload aborted after " + sent + " bytes.");
            }
            if (mListener != null && reported != sent) {
                mListener.onProgress(sent, mLength);
            }
            return entry(mPath, file);
        }
    }

    private static File root() {
        return new File(System.getProperty("dropbox.stub.dir",
                new File(System.getProperty("java.io.tmpdir"), "dropbox-stub").getPath()));
    }

    private static File local(String path) {
        return new File(root(), path);
    }

    private static File existing(String path) throws DropboxServerException {
        File file = local(path);
        if (!file.exists()) {
            throw new DropboxServerException(DropboxServerException._404_NOT_FOUND, "Path not found: " + path);
        }
        return file;
    }

    private static Entry entry(String path, File file) {
        Entry entry = new Entry();
        String clean = path.replaceAll("/+", "/");
        while (clean.endsWith("/")) {
            clean = clean.substring(0, clean.length() - 1);
        }
        entry.path = clean.startsWith("/") ? clean : "/" + clean;
        entry.isDir = file.isDirectory();
        entry.bytes = entry.isDir ? 0 : file.length();
        return entry;
    }

    private static void deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }

    private static void closeQuietly(FileOutputStream out) {
        if (out != null) {
            try {
                out.close();
            } catch (IOException ignored) {
            }
        }
    }
}
