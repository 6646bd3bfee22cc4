/*
 * An abstract Rx observer that only holds the destination file, the temporary file and the record
 * being downloaded; onNext, onError and onComplete are left to subclasses, which read these
 * through the getters. All three values are fixed at construction.
 */
package libp.camera.player.utils;

import java.io.File;

import io.reactivex.observers.DisposableObserver;

import libp.camera.player.data.PlayBackData;

/**
 * SD 卡录像下载观察者：下载写入 tempFile，完整后移到 toFile，onNext 回调是否成功
 */
public abstract class SDVideoDownObserver extends DisposableObserver<Boolean> {

    private final File toFile;
    private final File tempFile;
    private final PlayBackData videoInfo;

    public SDVideoDownObserver(File toFile, File tempFile, PlayBackData videoInfo) {
        this.toFile = toFile;
        this.tempFile = tempFile;
        this.videoInfo = videoInfo;
    }

    public File getToFile() {
        return toFile;
    }

    public File getTempFile() {
        return tempFile;
    }

    public PlayBackData getVideoInfo() {
        return videoInfo;
    }
}
