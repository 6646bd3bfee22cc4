/*
 * Adapts View.OnClickListener to a shared Listener. Each instance remembers the integer source id
 * it was built with and passes it along with the clicked view, so one handler can tell the clicks
 * apart.
 */
package libm.cameraapp.main.generated.callback;

/** Click callback of the data-binding layouts, in the form the data binding compiler generates. */
public final class OnClickListener implements android.view.View.OnClickListener {
    final Listener mListener;
    final int mSourceId;

    public OnClickListener(Listener listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    @Override
    public void onClick(android.view.View callbackArg_0) {
        mListener.onClick(mSourceId, callbackArg_0);
    }

    public interface Listener {
        void onClick(int sourceId, android.view.View callbackArg_0);
    }
}
