package libp.camera.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import java.util.ArrayList;
import java.util.List;

import libp.camera.ui.verify.ViewVerifyCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewVerifyCodeTest {

    /**
     * Sets values through setEditTextValue and records both callbacks, checking that every change
     * is reported while completion is reported only once, for a full six-digit code.
     */
    @Test
    public void reportsEveryChangeAndTheFinishedSixDigitCode() {
        ViewVerifyCode view = new ViewVerifyCode(ApplicationProvider.getApplicationContext());
        List<String> changes = new ArrayList<>();
        List<String> finished = new ArrayList<>();
        view.setOnCodeFinishListener(new ViewVerifyCode.OnCodeFinishListener() {
            @Override
            public void onTextChange(View v, String content) {
                changes.add(content);
            }

            @Override
            public void onComplete(View v, String content) {
                finished.add(content);
            }
        });

        // Three digits give a change but no completion.
        view.setEditTextValue("123");
        assertEquals(0, finished.size());

        // a longer value is cut to the six digits of a code
        view.setEditTextValue("12345678");
        assertEquals("123456", view.getResult());
        // Completion fires once, with the six kept digits.
        assertEquals(List.of("123456"), finished);

        view.clearCode();
        // The eight-digit value produced a single change, for its six kept digits. clearCode
        // reports the empty value as a change but not as a completion.
        assertEquals(List.of("123", "123456", ""), changes);
        assertEquals(1, finished.size());
    }
}
