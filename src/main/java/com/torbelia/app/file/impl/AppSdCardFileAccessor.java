/*
 * Reads, writes and checks whole binary files on external storage, in a folder and under a file
 * name worked out from a tag by the inherited getTargetPath, getTargetFileName and
 * getMediaFileByTag helpers. Read and write results go back to an AppFileObserver through
 * UiThreadRunnableThrower, so callbacks run on the UI thread and not on the caller's thread.
 * Reading and writing first check that storage is mounted. The clear, delete and count operations
 * do nothing here.
 */
package com.torbelia.app.file.impl;

import android.os.Environment;

import com.go.core.data.BinaryRawData;
import com.go.core.logging.Logs;
import com.go.core.threads.UiThreadRunnableThrower;
import com.torbelia.app.file.AppFileObserver;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 对sd卡文件进行存取操作的对象
 */
public class AppSdCardFileAccessor extends AppAbstractFileAccessor {

    private static final String TAG = AppSdCardFileAccessor.class.getName();

    // **********************************************
    // 下面三个函数为对文件进行特殊操作的接口，本类无需实现
    // **********************************************
    @Override
    public void clearAllFiles() {
    }

    @Override
    public void deleteFile(String fileName) {
    }

    @Override
    public int getAllFilesNumber() {
        return 0;
    }

    /**
     * Returns true only when the tag's workspace folder exists and the target path names an
     * existing regular file. Any exception is logged and gives false. Unlike reading and writing,
     * this check does not first test that storage is mounted.
     */
    @Override
    public boolean checkBinaryFileExist(String fileName, String tag) {
        File sdCardFiles = Environment.getExternalStorageDirectory();
        try {
            final String targetFilePath = getTargetPath(sdCardFiles, tag);
            final String targetFileName = getTargetFileName(fileName, tag);
            File appWorkSpaceDir = getMediaFileByTag(sdCardFiles, tag);
            if (null == appWorkSpaceDir || !appWorkSpaceDir.exists()) {
                return false;
            }
            File file = new File(targetFilePath, targetFileName);
            if (!file.exists()) {
                return false;
            }
            // A directory at the target path counts as no file.
            if (!file.isFile()) {
                return false;
            }
            return true;
        } catch (Exception e) {
            Logs.error(e.toString());
        }
        return false;
    }

    /**
     * When storage is not mounted, the method returns without calling the observer at all. A
     * missing folder, a missing file or a read error all end in the same not-found callback.
     */
    @Override
    public void readBinaryFile(final String exerciseId, final AppFileObserver observer, String tag) {
        boolean sdCardExist = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            File sdCardFiles = Environment.getExternalStorageDirectory();
            FileInputStream fin = null;
            DataInputStream din = null;
            try {
                final String targetFilePath = getTargetPath(sdCardFiles, tag);
                final String targetFileName = getTargetFileName(exerciseId, tag);
                File appWorkSpaceDir = getMediaFileByTag(sdCardFiles, tag);
                if (null == appWorkSpaceDir || !appWorkSpaceDir.exists()) {
                    notiyfNotFindTargetFile(observer);
                    return;
                }
                File file = new File(targetFilePath, targetFileName);
                if (!file.exists()) {
                    notiyfNotFindTargetFile(observer);
                    return;
                }
                fin = new FileInputStream(file);
                din = new DataInputStream(fin);
                // The buffer is sized to the file length, and BinaryRawData receives the whole file.
                final byte[] readBytes = new byte[(int) file.length()];
                // readFully throws EOFException, an IOException, if the file ends before the
                // buffer is full, so a file that shrinks after length() is read ends in the
                // not-found callback.
                din.readFully(readBytes);
                // The data is keyed by exerciseId, which is the name passed in and not the
                // tag-adjusted file name.
                final BinaryRawData data = new BinaryRawData(exerciseId, readBytes);
                UiThreadRunnableThrower.doThrow(new Runnable() {
                    @Override
                    public void run() {
                        observer.onReadBinaryDataFromFile(data);
                    }
                });
            } catch (IOException e) {
                // An IOException is logged and reported through the not-found callback.
                Logs.error(e.toString());
                notiyfNotFindTargetFile(observer);
            } finally {
                // Runs on every path, including the early not-found returns, so either stream that
                // was opened gets closed.
                closeInputResource(fin, din);
            }
        }
    }

    @Override
    public void writeBinaryFile(final BinaryRawData data, final AppFileObserver observer, String tag) {
        // A null record, null bytes, or a null or empty file name posts a failure before storage
        // is touched.
        if (null == data || null == data.getData() || null == data.getFileName()
                || data.getFileName().isEmpty()) {
            UiThreadRunnableThrower.doThrow(new Runnable() {
                @Override
                public void run() {
                    observer.onWriteBinaryDataIntoFileFailed("Can not get binary data");
                }
            });
            return;
        }
        boolean sdCardExist = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            File sdCardFiles = Environment.getExternalStorageDirectory();
            FileOutputStream fout = null;
            DataOutputStream dout = null;
            try {
                // Makes sure a directory with this fixed name exists at the storage root. The
                // tag-based target path comes from getTargetPath and is not created here.
                File file = new File(sdCardFiles, "com.torbelia.app.apk");
                if (null == file || !file.exists()) {
                    file.mkdir();
                }
                final String targetFilePath = getTargetPath(sdCardFiles, tag);
                final String targetFileName = getTargetFileName(data.getFileName(), tag);
                file = new File(targetFilePath, targetFileName);
                // FileOutputStream truncates an existing file, so each write replaces the file's
                // earlier contents completely.
                fout = new FileOutputStream(file);
                dout = new DataOutputStream(fout);
                dout.write(data.getData());
                dout.flush();
            } catch (IOException e) {
                Logs.error(e.toString());
                final String message = e.toString();
                if (observer != null) {
                    UiThreadRunnableThrower.doThrow(new Runnable() {
                        @Override
                        public void run() {
                            observer.onWriteBinaryDataIntoFileFailed(message);
                        }
                    });
                }
                // Returning here skips the success notification below, while the finally block
                // still closes the streams.
                return;
            } finally {
                closeOutputResource(fout, dout);
            }
        }
        // Runs whether or not storage was mounted; a caught IOException is reported as a failed
        // write and returns before this point.
        notifyObserverByTag(observer, tag);
    }
}
