/*
 * Thin static front over Glide: get and with pass the context straight to Glide.get and
 * Glide.with, so callers keep the GlideApp form while receiving plain Glide objects.
 */
package libp.camera.tool.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * The app's Glide entry point, written by hand in the form Glide's annotation processor gives it
 * (the processor is not run in this build); requests are Glide's own RequestManager.
 */
public final class GlideApp {

    private GlideApp() {
    }

    @NonNull
    public static Glide get(@NonNull Context context) {
        return Glide.get(context);
    }

    @NonNull
    public static RequestManager with(@NonNull Context context) {
        return Glide.with(context);
    }
}
