/*
 * Locates the app's album folder on shared external media storage and its cloud, qrcode, record,
 * sd and snap subfolders, creating each one on access. A one-time migration, run on the thread
 * pool, moves old flat files from the album root into those subfolders with shorter extensions. It
 * falls back to copy-and-delete when a rename fails and asks the media scanner to index each moved
 * file.
 */
package libp.camera.tool;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class UtilFile {

    private static void migrateLegacyFiles() {
        File root = new File(getAlbumDir());
        // Only regular files directly in the album root are considered, so subfolders, including
        // the move targets, are skipped.
        File[] files = root.listFiles(File::isFile);
        if (files == null || files.length == 0) return;

        for (File src : files) {
            String name = src.getName();
            String targetDir = null;
            String suffix = null;
            if (name.endsWith(".snap.png")) {
                // Example: a_QRCode_1.snap.png goes to qrcode/a_QRCode_1.png and b.snap.png goes
                // to snap/b.png; the three video suffixes all become .mp4.
                targetDir = name.contains("_QRCode_") ? getQrCodeDir() : getSnapDir();
                suffix = ".snap.png";
            } else if (name.endsWith(".record.mp4")) {
                targetDir = getRecordDir();
                suffix = ".record.mp4";
            } else if (name.endsWith(".ts.mp4")) {
                targetDir = getCloudDir();
                suffix = ".ts.mp4";
            } else if (name.endsWith(".sd.mp4")) {
                targetDir = getSdDir();
                suffix = ".sd.mp4";
            }

            if (suffix == null) continue;

            String newSuffix = suffix.equals(".snap.png") ? ".png" : ".mp4";
            String newName = name.substring(0, name.length() - suffix.length()) + newSuffix;

            File dst = new File(targetDir, newName);
            // An existing target wins: the legacy file is left where it is rather than
            // overwritten.
            if (dst.exists()) continue;

            // renameTo can fail, for example across file systems, so the content is copied and the
            // source deleted. A failed copy skips the media scan, while a failed delete only logs.
            if (!src.renameTo(dst)) {
                try {
                    copyFile(src, dst);
                    if (!src.delete()) {
                        UtilLog.logError("UtilFile", "delete legacy file after copy failed: " + src);
                    }
                } catch (IOException e) {
                    UtilLog.logError("UtilFile", "copy legacy file failed: " + src + " -> " + dst + ", " + e);
                    continue;
                }
            }

            scanMedia(dst.getAbsolutePath());
        }
    }

    private static void copyFile(File src, File dst) throws IOException {
        byte[] data = new byte[64 * 1024];

        // try-with-resources closes both streams even when a read or write throws; data moves in
        // 64 KiB chunks.
        try (FileInputStream fis = new FileInputStream(src);
             FileOutputStream fos = new FileOutputStream(dst)) {
            int read;
            while ((read = fis.read(data)) > 0) {
                fos.write(data, 0, read);
            }
            fos.flush();
        }

        // Keeps the original modification time on the copy.
        dst.setLastModified(src.lastModified());
    }

    private static String getOrCreateDir(String dirName) {
        File dir = new File(getAlbumDir(), dirName);
        FileUtils.createOrExistsDir(dir);
        return dir.getAbsolutePath();
    }

    public static String getAlbumDir() {
        // This fallback path is used when no external media directory matches the package name;
        // the app name becomes the last folder.
        String str = String.format("/storage/emulated/0/Android/media/%s/%s", Utils.getApp().getApplicationContext().getPackageName(), Utils.getApp().getString(R.string.app_name));

        for (File externalMediaDir : Utils.getApp().getApplicationContext().getExternalMediaDirs()) {
            String absolutePath = externalMediaDir.getAbsolutePath();
            if (absolutePath.contains(String.format("media/%s", Utils.getApp().getApplicationContext().getPackageName()))) {
                str = String.format("%s%s%s", absolutePath, File.separator, Utils.getApp().getString(R.string.app_name));
                break;
            }
        }

        // Creation is requested on every call, so repeated calls after the folder exists are
        // harmless.
        FileUtils.createOrExistsDir(str);
        return str;
    }

    public static String getCloudDir() {
        return getOrCreateDir("cloud");
    }

    public static String getQrCodeDir() {
        return getOrCreateDir("qrcode");
    }

    public static String getRecordDir() {
        return getOrCreateDir("record");
    }

    public static String getSdDir() {
        return getOrCreateDir("sd");
    }

    public static String getSnapDir() {
        return getOrCreateDir("snap");
    }

    public static void scanMedia(String str) {
        try {
            // The scanner callback also broadcasts the scanned URI, and a second broadcast with a
            // file URI follows; a failure in either is printed and ignored.
            MediaScannerConnection.scanFile(Utils.getApp(), new String[]{str}, null, (path, uri) -> {
                Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                intent.setData(uri);
                Utils.getApp().sendBroadcast(intent);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Utils.getApp().getApplicationContext().sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(new File(str))));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void migrateAlbumFiles() {
        final String ALBUM_MIGRATION_FLAG = "album_migrated_v1";
        // The flag is written in finally, so migration is attempted once even if it throws and is
        // not retried on later launches.
        if (UtilSharedPre.getBoolean2(ALBUM_MIGRATION_FLAG, false)) return;

        UtilThreadPool.getInstance().execute(() -> {
            try {
                migrateLegacyFiles();
            } catch (Throwable e) {
                UtilLog.logError("UtilFile", "migrate legacy album files failed: " + e);
            } finally {
                UtilSharedPre.putBoolean(ALBUM_MIGRATION_FLAG, true);
            }
        });
    }

}
