/*
 * initList fills the letters and the paint; until then the strip is neither drawn nor touchable.
 * draw paints each letter centred in an equal slice of the height. onInterceptTouchEvent decides
 * at ACTION_DOWN whether the gesture is on the strip, and onTouchEvent then maps each event's
 * height to a letter and scrolls to it.
 */
package libm.cameraapp.login.ui.country;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A list with a strip of index letters (A to Z, then #) along its right edge: touching a letter
 * scrolls to the first row filed under it. The adapter tells each row's letter through Lettered,
 * its rows sorted in the order of the strip.
 */
public class ViewLetterIndex extends RecyclerView {

    /** An adapter whose rows are filed under index letters. */
    public interface Lettered {
        String getLetter(int position);
    }

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String[] letters = new String[0];
    // 0: a letter without rows scrolls to the next letter that has some; else only the letter itself
    private int compareMode;
    /**
     * Stays true for the whole gesture once ACTION_DOWN lands on the strip, and is cleared on
     * ACTION_UP or ACTION_CANCEL.
     */
    private boolean indexing;

    public ViewLetterIndex(@NonNull Context context) {
        super(context);
    }

    public ViewLetterIndex(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewLetterIndex(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCompareMode(int compareMode) {
        this.compareMode = compareMode;
    }

    /** Sets up the index strip. */
    public void initList() {
        letters = LETTERS;
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        paint.setColor(0xFF666666);
        paint.setTextAlign(Paint.Align.CENTER);
        invalidate();
    }

    private float stripWidth() {
        return 24 * getResources().getDisplayMetrics().density;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // For a height of 540 and 27 letters, each slice is 20 pixels; the max guards against
        // dividing by the length of an empty array.
        float cell = (float) getHeight() / Math.max(1, letters.length);
        float x = getWidth() - stripWidth() / 2;
        for (int i = 0; i < letters.length; i++) {
            // Subtracting half of ascent plus descent puts the glyph's middle, not its baseline,
            // at the centre of the slice.
            canvas.drawText(letters[i], x, cell * i + cell / 2 - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Decided only at the down event, so a drag that starts on the list and moves onto the
            // strip still scrolls the list.
            indexing = letters.length > 0 && e.getX() >= getWidth() - stripWidth();
        }
        return indexing || super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!indexing) {
            return super.onTouchEvent(e);
        }
        // With height 540 and 27 letters, y 105 gives 105 * 27 / 540 = 5, the letter F; a finger
        // above or below the view is clamped to A or #.
        int index = (int) (e.getY() * letters.length / Math.max(1, getHeight()));
        scrollToLetter(letters[Math.max(0, Math.min(letters.length - 1, index))]);
        if (e.getActionMasked() == MotionEvent.ACTION_UP || e.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            indexing = false;
        }
        return true;
    }

    private void scrollToLetter(String letter) {
        if (!(getAdapter() instanceof Lettered)) {
            return;
        }
        Lettered lettered = (Lettered) getAdapter();
        for (int i = 0; i < getAdapter().getItemCount(); i++) {
            // Rows must be sorted by order. In mode 0, touching B with rows for A and C scrolls to
            // the first C row; in any other mode the same touch does nothing.
            int order = order(lettered.getLetter(i)) - order(letter);
            if (order == 0 || (compareMode == 0 && order > 0)) {
                if (getLayoutManager() instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(i, 0);
                } else {
                    scrollToPosition(i);
                }
                return;
            }
        }
    }

    /** The place of a letter in the strip: A to Z, then #. */
    public static int order(String letter) {
        // '#' maps to 91, one past 'Z' at 90, so it sorts last. Other letters use their first
        // char, so a lower-case 'a' at 97 would sort after '#', and a null or empty letter throws.
        return "#".equals(letter) ? 'Z' + 1 : letter.charAt(0);
    }
}
