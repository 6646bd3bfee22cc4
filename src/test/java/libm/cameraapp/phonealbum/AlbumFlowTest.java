/*
 * Exercises the phone album in Robolectric. Files with set modification times are written into
 * UtilFile's snap and record dirs, the album is opened through its ARouter route, and each
 * AlbumFragment's getSections list of day headers and items is checked. Tests also delete selected
 * rows, checking the disk and a ContentProvider registered under MediaStore's authority. Others
 * page and share in ImgActivity, pinch-zoom a ViewPhoto, recreate the viewer, and leave while
 * recording lengths are still read. Each test sets uid first, because file names start with it and
 * openAlbum passes it on.
 */
package libm.cameraapp.phonealbum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.Utils;

import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import libm.cameraapp.phonealbum.act.AlbumActivity;
import libm.cameraapp.phonealbum.act.ImgActivity;
import libm.cameraapp.phonealbum.data.DataAlbumSection;
import libm.cameraapp.phonealbum.fragment.AlbumFragment;

import libp.camera.tool.UtilFile;
import libp.camera.ui.photoview.ViewPhoto;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import libm.cameraapp.TestSupport;

/**
 * The phone album, opened by its route as the my tab opens it: the user's snapshots and recordings
 * in the album folders, listed by day, selected and deleted, and an image opened in the viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumFlowTest {

    // the album's user; each test has its own, as the album is found in the first external dir
    // that Robolectric keeps from test to test
    private long uid;
    /**
     * A fixed time, so day gives a known date for the headers.
     */
    private static final long DAY1 = 1_700_000_000_000L;
    /**
     * One day, 86,400,000 ms, after DAY1, giving the second header of the listings.
     */
    private static final long DAY2 = DAY1 + 86_400_000L;

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Utils.init hands the application to the blankj utilities before any album code uses
        // them.
        Utils.init(app);
        // the phone's shared storage, where the album is
        ShadowEnvironment.addExternalDir("sdcard");
    }

    @Test
    public void snapshotsAndRecordingsAreListedByDay() throws IOException {
        uid = 4201;
        File older = file(UtilFile.getSnapDir(), uid + "_snap1.jpg", DAY1);
        File newer = file(UtilFile.getSnapDir(), uid + "_snap2.jpg", DAY2);
        // Same day as snap2 but not prefixed with this uid, so it never shows in the list.
        file(UtilFile.getSnapDir(), "77_other.jpg", DAY2);
        File record = file(UtilFile.getRecordDir(), uid + "_rec1.mp4", DAY1);
        // Only this path gets a duration; rec2 has none.
        ShadowMediaMetadataRetriever.addMetadata(record.getAbsolutePath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "61500");
        // a recording whose length can't be read is dropped from the list and the disk
        File broken = file(UtilFile.getRecordDir(), uid + "_rec2.mp4", DAY2);

        AlbumActivity album = openAlbum();
        AlbumFragment snaps = fragment(album, 0);
        AlbumFragment records = fragment(album, 1);

        // Newest day first, each header followed by its files: [DAY2, snap2, DAY1, snap1].
        List<DataAlbumSection> s = snaps.getSections();
        assertEquals(4, s.size());
        assertTrue(s.get(0).isHeader());
        assertEquals(day(DAY2), s.get(0).date);
        assertEquals(newer.getAbsolutePath(), s.get(1).albumItem.cover);
        assertTrue(s.get(2).isHeader());
        assertEquals(day(DAY1), s.get(2).date);
        assertEquals(older.getAbsolutePath(), s.get(3).albumItem.cover);
        assertEquals(4, list(snaps).getAdapter().getItemCount());

        List<DataAlbumSection> r = records.getSections();
        assertEquals(2, r.size());
        assertEquals(record.getAbsolutePath(), r.get(1).albumItem.cover);
        // 61500 ms is 61.5 s, shown as 01:01 with the half second dropped.
        assertEquals("01:01", r.get(1).albumItem.duration);
        assertFalse(broken.exists());
    }

    @Test
    public void deletingTwoSelectedFilesRemovesThemFromDiskAndList() throws IOException {
        uid = 4202;
        File a = file(UtilFile.getSnapDir(), uid + "_a.jpg", DAY1);
        File b = file(UtilFile.getSnapDir(), uid + "_b.jpg", DAY2);
        // One second after b, so within DAY2 c sorts above b.
        File c = file(UtilFile.getSnapDir(), uid + "_c.jpg", DAY2 + 1000);
        // Registers MediaRows under MediaStore's authority so the album's deletions reach it.
        MediaRows media = Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
        AlbumActivity album = openAlbum();
        AlbumFragment snaps = fragment(album, 0);
        RecyclerView rv = list(snaps);
        View edit = album.findViewById(R.id.tv_album_edit);
        View delete = album.findViewById(R.id.tv_album_delete);

        // In edit mode the delete button shows and a click on a row checks it instead of opening
        // it.
        edit.performClick();
        assertEquals(View.VISIBLE, delete.getVisibility());
        // rows: [day2, c, b, day1, a]: check b and a
        clickRow(rv, 2);
        clickRow(rv, 4);
        delete.performClick();
        // The delete button hides again once the deletion finishes.
        waitFor(() -> delete.getVisibility() == View.GONE);

        assertFalse(a.exists());
        assertFalse(b.exists());
        assertTrue(c.exists());
        List<DataAlbumSection> s = snaps.getSections();
        // Only [DAY2, c] is left; the DAY1 header goes with its last file.
        assertEquals(2, s.size());
        assertEquals(day(DAY2), s.get(0).date);
        assertEquals(c.getAbsolutePath(), s.get(1).albumItem.cover);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertFalse(s.get(1).albumItem.isCheck);
        // and their rows of the phone's media index
        assertEquals(List.of("images:" + b.getAbsolutePath(), "images:" + a.getAbsolutePath()), media.deleted);
    }

    @Test
    public void openingAnImagePagesToTheNextOne() throws IOException {
        uid = 4203;
        File first = file(UtilFile.getSnapDir(), uid + "_1.jpg", DAY2);
        File second = file(UtilFile.getSnapDir(), uid + "_2.jpg", DAY1);
        AlbumActivity album = openAlbum();
        // Row 1 is the first file under the DAY2 header, so the viewer opens on it.
        clickRow(list(fragment(album, 0)), 1);
        Intent open = shadowOf(album).getNextStartedActivity();
        assertEquals(ImgActivity.class.getName(), open.getComponent().getClassName());

        ImgActivity viewer = Robolectric.buildActivity(ImgActivity.class, open).setup().get();
        RecyclerView pages = viewer.findViewById(R.id.recycler_img_album);
        TextView counter = viewer.findViewById(R.id.tv_image_size_info);
        assertEquals("1 / 2", counter.getText().toString());
        // Scrolling one full width moves the pager to the second image.
        pages.scrollBy(pages.getWidth(), 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2 / 2", counter.getText().toString());

        // what is shared is the page shown
        viewer.findViewById(R.id.iv_image_share).performClick();
        // The share is a chooser started on the application, whose EXTRA_INTENT holds the send
        // intent.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared URI ends in the second file's name.
        assertEquals(second.getName(), shared.getLastPathSegment());
    }

    // zoomed in with one pinch, the photo does not jump when a second pinch starts somewhere else
    @Test
    public void aSecondPinchElsewhereZoomsWithoutMovingThePhoto() throws IOException {
        uid = 4206;
        ArrayList<String> paths = new ArrayList<>();
        paths.add(file(UtilFile.getSnapDir(), uid + "_1.jpg", DAY1).getAbsolutePath());
        ImgActivity viewer = Robolectric.buildActivity(ImgActivity.class,
                new Intent(app, ImgActivity.class).putExtra("EXTRA_ALBUM_DATA", paths)).setup().get();
        RecyclerView pages = viewer.findViewById(R.id.recycler_img_album);
        ViewPhoto photo = pages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_album_img);
        // Fingers around (150, 300) at spans 300, 400 and 800, after which the photo's scale is 2.
        pinch(photo, 150, 300, 300, 400, 800);
        assertEquals(2f, photo.getScale(), 0.01f);

        float[] before = {400, 500};
        // The point (400, 500) is mapped through getMatrix before and after a second pinch centred
        // there; the two results must agree within half a pixel.
        photo.getMatrix().mapPoints(before);
        pinch(photo, 400, 500, 300, 400);
        float[] after = {400, 500};
        photo.getMatrix().mapPoints(after);
        assertEquals(before[0], after[0], 0.5f);
        assertEquals(before[1], after[1], 0.5f);
    }

    // two fingers put down around (x, y) at the first span, moved to each next span, then lifted
    private static void pinch(View view, float x, float y, float... spans) {
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].y = at[1].y = y;
        // The second pointer's index, shifted into the action bits, so ACTION_POINTER_DOWN and
        // ACTION_POINTER_UP refer to pointer 1.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < spans.length; i++) {
            // Pointer 0 is at x - span/2 and pointer 1 at x + span/2; for x 150 and span 300 that
            // is 0 and 300.
            at[0].x = x - spans[i] / 2;
            at[1].x = x + spans[i] / 2;
            if (i == 0) {
                // The first span puts down pointer 0 and then pointer 1; each later span is a move
                // 20 ms after the previous one.
                view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
                view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_POINTER_DOWN | second, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
            } else {
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
            }
        }
        // Lifts pointer 1 and then pointer 0, then lets one second of posted work run.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_POINTER_UP | second, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 1, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aTurnedViewerKeepsItsImagesAndPage() throws IOException {
        uid = 4204;
        ArrayList<String> paths = new ArrayList<>();
        paths.add(file(UtilFile.getSnapDir(), uid + "_1.jpg", DAY2).getAbsolutePath());
        paths.add(file(UtilFile.getSnapDir(), uid + "_2.jpg", DAY1).getAbsolutePath());
        // EXTRA_ALBUM_POS 1 opens the viewer on the second image.
        Intent open = new Intent(app, ImgActivity.class).putExtra("EXTRA_ALBUM_DATA", paths).putExtra("EXTRA_ALBUM_POS", 1);

        // the phone is turned: the viewer is made again from its saved state
        ActivityController<ImgActivity> controller = Robolectric.buildActivity(ImgActivity.class, open).setup().recreate();
        TextView counter = controller.get().findViewById(R.id.tv_image_size_info);
        // After recreation the counter still reads 2 / 2, so both the list and the page came back.
        assertEquals("2 / 2", counter.getText().toString());
    }

    @Test
    public void leavingWhileRecordingLengthsAreReadRaisesNoError() throws Exception {
        uid = 4205;
        File record = file(UtilFile.getRecordDir(), uid + "_rec1.mp4", DAY1);
        ShadowMediaMetadataRetriever.addMetadata(record.getAbsolutePath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "61500");
        // Only create() here, so the schedule handler is in place before the fragments start
        // loading.
        ActivityController<AlbumActivity> controller = Robolectric.buildActivity(AlbumActivity.class,
                new Intent(app, AlbumActivity.class).putExtra("EXTRA_USER_ID", uid)).create();
        AlbumFragment records = fragment(controller.get(), 1);
        // the pass that reads the lengths of the listed recordings is held on the app's thread until
        // the user has left
        CountDownLatch started = new CountDownLatch(1), left = new CountDownLatch(1), ran = new CountDownLatch(1);
        List<Throwable> errors = new ArrayList<>();
        // The app's error handler is kept so the finally block can put it back.
        Consumer<? super Throwable> appHandler = RxJavaPlugins.getErrorHandler();
        // Errors that RxJava hands to its global handler are collected, and the list must stay
        // empty.
        RxJavaPlugins.setErrorHandler(errors::add);
        // Tasks scheduled off the main thread, or before the recordings are listed, run as they
        // are; only the pass scheduled after the listing is held.
        RxJavaPlugins.setScheduleHandler(task -> !Looper.getMainLooper().isCurrentThread() || records.getSections().isEmpty() ? task : () -> {
            started.countDown();
            // Re-waits after each interrupt, so the task runs only once the test counts left down,
            // after destroy.
            while (left.getCount() > 0) {
                try {
                    left.await();
                } catch (InterruptedException leaving) {
                    // leaving cancels the pass, which interrupts its thread
                }
            }
            task.run();
            ran.countDown();
        });
        try {
            controller.start().resume().visible();
            waitFor(() -> started.getCount() == 0);
            controller.pause().stop().destroy();
            left.countDown();
            // ran shows the held pass did run after the user left.
            assertTrue(ran.await(10, TimeUnit.SECONDS));
        } finally {
            // Both hooks are global to RxJava, so they are reset even when an assertion fails, or
            // later tests would inherit them.
            RxJavaPlugins.setScheduleHandler(null);
            RxJavaPlugins.setErrorHandler(appHandler);
        }
        assertEquals(List.of(), errors);
    }

    /** The phone's media index (MediaStore), which Robolectric has not: it takes the rows' deletions. */
    public static class MediaRows extends ContentProvider {
        /**
         * Each deletion as the URI's second path segment and the file path.
         */
        final List<String> deleted = new ArrayList<>();

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // Each delete must select by the DATA column with the path as its one argument.
            assertEquals(MediaStore.Images.Media.DATA + "=?", selection);
            deleted.add(uri.getPathSegments().get(1) + ":" + selectionArgs[0]);
            // Reports one row deleted.
            return 1;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    // opens the album by its route, as the my tab does, and waits until the first two tabs show
    private AlbumActivity openAlbum() {
        // navigation(app) starts the activity through the application, whose next started intent
        // is then built with setup.
        ARouter.getInstance().build("/album/AlbumAct").withSerializable("EXTRA_USER_ID", uid).navigation(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<AlbumActivity> controller = Robolectric.buildActivity(AlbumActivity.class, intent).setup();
        AlbumActivity album = controller.get();
        // The files are read off the main thread, so the lists get their adapters later.
        waitFor(() -> list(fragment(album, 0)).getAdapter() != null && list(fragment(album, 1)).getAdapter() != null);
        return album;
    }

    private static AlbumFragment fragment(AlbumActivity album, int type) {
        ViewPager pager = album.findViewById(R.id.vp_album);
        // Reads the fragment for the given tab from the pager's adapter; the tests use 0 for
        // snapshots and 1 for recordings.
        return (AlbumFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(type);
    }

    private static RecyclerView list(AlbumFragment fragment) {
        return fragment.binding.rvAlbum;
    }

    private static void clickRow(RecyclerView rv, int position) {
        // a changed list is laid out again on the next frame
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        // Fails with the row's position if that row has no view holder yet.
        assertNotNull("row " + position + " is laid out", holder);
        holder.itemView.performClick();
        // Lets the click's posted work, such as starting an activity or redrawing a check, run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // runs the main looper (and its clock) until the condition holds; the album reads the disk on
    // the app's thread pool
    private static void waitFor(BooleanSupplier condition) {
        // Polls every 50 ms for up to ten seconds.
        TestSupport.awaitTrue(condition, 10_000, Duration.ofMillis(50));
    }

    private static File file(String dir, String name, long modified) throws IOException {
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Three bytes, so the file exists with content.
            out.write(new byte[]{1, 2, 3});
        }
        // The album groups by this time; a false return fails the test.
        assertTrue(f.setLastModified(modified));
        return f;
    }

    private static String day(long time) {
        // Formats in the default time zone, as the section dates it is compared with.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(time);
    }
}
