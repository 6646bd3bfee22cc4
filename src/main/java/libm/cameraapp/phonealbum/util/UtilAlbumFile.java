/*
 * Turns a directory of capture files into a date-grouped album list and formats media durations as
 * mm:ss text. loadAlbumSections scans the files on the shared thread pool executor and delivers
 * the result on the Android main thread, so a subscriber can hand the list straight to the UI. The
 * list is flat: a header entry for each calendar day, followed by one entry per file of that day,
 * newest first.
 */
package libm.cameraapp.phonealbum.util;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Locale;

import libm.cameraapp.phonealbum.data.DataAlbum;
import libm.cameraapp.phonealbum.data.DataAlbumSection;

import libp.camera.tool.UtilThreadPool;

public class UtilAlbumFile {

  /**
   * 获取视频时长
   */
  public static String formatDuration(String duration, Locale locale) {
    // Duration is in milliseconds as text, and non-numeric text makes parseInt throw. Adding 1000
    // and dividing gives whole seconds plus one. For example, "61500" becomes 62, which splits
    // into 1 min and 2 s, and the decrement below takes the second back off to give "01:01". A
    // remainder of 0 is left as is, so "59000" gives 60 and then "01:00".
    int d = Integer.parseInt(duration);
    d += 1000;
    d /= 1000;
    String s = "";
    int min = d / 60;
    int sec = d - min * 60;

    sec = sec > 0 ? sec - 1 : sec;
    s += min < 10 ? String.format(locale, "0%d", min) : String.format(locale, "%d", min);
    s += ":";
    s += sec < 10 ? String.format(locale, "0%d", sec) : String.format(locale, "%d", sec);
    return s;
  }

  /**
   * 加载不同section数据
   */
  public static Observable<ArrayList<DataAlbumSection>> loadAlbumSections(String path, long uid) {

    return Observable.create(new ObservableOnSubscribe<ArrayList<DataAlbumSection>>() {
      @Override
      public void subscribe(ObservableEmitter<ArrayList<DataAlbumSection>> e)
          throws Exception {

        ArrayList<DataAlbumSection> dataAlbumSections = new ArrayList<>();
        File file = new File(path);

        // A missing path or an unlistable directory emits an empty list and stops.
        if (!file.exists() || file.listFiles() == null) {
          e.onNext(dataAlbumSections);
          return;
        }

        //获取文件数组
        File[] files = file.listFiles(new FileFilter() {
          @Override
          public boolean accept(File pathname) {
            // Only regular files whose names start with the uid followed by an underscore are
            // kept.
            if (pathname.isFile() && pathname.getName().startsWith(uid + "_")) {
              return true;
            }

            return false;
          }
        });
        if (files == null || files.length == 0) {
          e.onNext(dataAlbumSections);
          return;
        }

        //文件重新排序
        Arrays.sort(files, new Comparator<File>() {
          @Override
          public int compare(File o1, File o2) {
            return Long.compare(o2.lastModified(), o1.lastModified());
          }
        });

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd",
            Locale.ENGLISH);

        HashSet<String> hashSet = new HashSet<>();

        for (File fileManipulation : files) {

          DataAlbum data = new DataAlbum();

          // The day key uses the default time zone of the SimpleDateFormat.
          String date = simpleDateFormat.format(fileManipulation.lastModified());
          data.cover = fileManipulation.getAbsolutePath();

          // The set records which days already have a header, so each day's header is added once,
          // just before its first file. The header and the item share the same DataAlbum.
          if (hashSet.add(date)) {
            dataAlbumSections.add(new DataAlbumSection(true, date, data));
          }

          dataAlbumSections.add(new DataAlbumSection(false, date, data));
        }

        e.onNext(dataAlbumSections);
        e.onComplete();

      }
    }).subscribeOn(Schedulers.from(UtilThreadPool.getExecutor()))
        .observeOn(AndroidSchedulers.mainThread());
  }

}
