/*
 * One shared instance whose scanFiles runs scan on a worker thread through ScanManager. The worker
 * loads the blacklisted MD5 hashes, checks that storage is readable, then walks every folder,
 * hashing each file and posting progress after each one it reads. A Result goes to
 * onScanCompleted, marked successful or carrying the error message.
 */
package com.syrovia.helper;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.syrovia.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Walks external storage on a background thread and compares each file's MD5 with
 * blacklist_files.xml, calling back on the main thread.
 */
public class FilesScanManager extends ScanManager<FilesScanManager.OnActionListener> {

    public interface OnActionListener {
        void onScanStarted();

        void onScanProgressUpdated(ScanFProgress progress);

        void onScanCompleted(Result result);
    }

    /**
     * Snapshot of the counts after one file, built fresh each time so a posted callback never sees
     * later changes.
     */
    public static class ScanFProgress {
        public final int filesCount;
        public final String fileName;
        public final int threatsFound;

        ScanFProgress(int filesCount, String fileName, int threatsFound) {
            this.filesCount = filesCount;
            this.fileName = fileName;
            this.threatsFound = threatsFound;
        }
    }

    /**
     * Filled only by the worker: files holds the paths whose hash is blacklisted, and filesCount
     * the number of files read.
     */
    public static class Result {
        public boolean success;
        public final ArrayList<String> files = new ArrayList<>();
        public String message;
        public int filesCount;
    }

    private static FilesScanManager instance;

    public static synchronized FilesScanManager getInstance(Context context) {
        if (instance == null) {
            instance = new FilesScanManager();
        }
        instance.context = context;
        return instance;
    }

    public void scanFiles() {
        start();
    }

    @Override
    protected void scan() {
        // Posted first, so even a scan that fails on storage state reports a start before its
        // completion.
        post(() -> listener.onScanStarted());
        Result result = new Result();
        try {
            Set<String> blacklist = new HashSet<>();
            for (Map<String, String> entry : Utils.readEntries(context, "blacklist_files.xml")) {
                blacklist.add(entry.get("md5"));
            }
            String state = Environment.getExternalStorageState();
            if (!Environment.MEDIA_MOUNTED.equals(state)
                    && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                // Lands in the catch below, so the state becomes the result's message, such as
                // "External storage is not readable: removed".
                throw new IOException("External storage is not readable: " + state);
            }
            // A stack of folders still to list, walked depth-first without recursion; listFiles
            // returns null for a folder it can't read, and that folder is skipped.
            Deque<File> folders = new ArrayDeque<>();
            folders.push(Environment.getExternalStorageDirectory());
            while (!folders.isEmpty()) {
                File[] children = folders.pop().listFiles();
                for (File file : children == null ? new File[0] : children) {
                    // A killed scan returns here without posting a completion.
                    if (killed()) {
                        return;
                    }
                    if (file.isDirectory()) {
                        folders.push(file);
                    } else if (scanFile(file, blacklist, result)) {
                        ScanFProgress progress = new ScanFProgress(result.filesCount,
                                file.getName(), result.files.size());
                        post(() -> listener.onScanProgressUpdated(progress));
                    }
                }
            }
            result.success = true;
        } catch (IOException e) {
            result.message = e.getMessage();
        }
        post(() -> listener.onScanCompleted(result));
    }

    /** Counts the file into the result, and its path where it is blacklisted; false if unread. */
    private static boolean scanFile(File file, Set<String> blacklist, Result result) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                md5.update(buffer, 0, n);
            }
            // BigInteger(1, ...) keeps the digest positive and %032x pads it to 32 lowercase hex
            // digits, so a hash with leading zero bytes still matches its blacklist form.
            if (blacklist.contains(String.format("%032x", new BigInteger(1, md5.digest())))) {
                result.files.add(file.getPath());
            }
            result.filesCount++;
            return true;
        } catch (IOException | NoSuchAlgorithmException e) {
            Log.w("FilesScanManager", "Could not read " + file, e);
            return false;
        }
    }
}
