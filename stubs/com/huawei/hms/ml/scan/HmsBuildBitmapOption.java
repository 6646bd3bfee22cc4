// Stand-in for the Huawei scan kit (com.huawei.hms.ml.scan; not served by the registry): how a
// drawn code looks; the callers take the defaults (black on white, a margin of one module).
package com.huawei.hms.ml.scan;

import android.graphics.Color;

public class HmsBuildBitmapOption {
    public final int bitmapColor = Color.BLACK;
    public final int bitmapBackgroundColor = Color.WHITE;
    public final int bitmapMargin = 1;

    private HmsBuildBitmapOption() {
    }

    public static class Creator {
        /**
         * The scan kit's Creator also sets the colours and margin.
         */
        public HmsBuildBitmapOption create() {
            return new HmsBuildBitmapOption();
        }
    }
}
