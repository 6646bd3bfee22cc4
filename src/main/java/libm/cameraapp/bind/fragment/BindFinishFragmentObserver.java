/*
 * HTTP observer that ends the bind activity with result 2 on any reply except -401 and -429,
 * toasting the code when it is not 0; errors also end it with a toast. fragment must be assigned
 * before a reply arrives, because every branch after -401 reads it.
 */
package libm.cameraapp.bind.fragment;

import androidx.fragment.app.Fragment;

import java.util.Locale;

import libm.cameraapp.bind.R;

import libp.camera.http.HttpBody;
import libp.camera.http.HttpObserver;
import libp.camera.tool.UtilToast;

class BindFinishFragmentObserver extends HttpObserver {
    Fragment fragment;
    protected BindFinishFragmentObserver() {
        super(null, false);
    }

    @Override
    public boolean shouldShowErrorToast() {
        fragment.getActivity().setResult(2);
        fragment.getActivity().finish();
        UtilToast.show(fragment.getString(R.string.http_code_other_1));
        return false;
    }

    @Override
    public void onNext(HttpBody httpBody) {
        super.onNext(httpBody);

        // -401 does nothing and -429 only toasts, leaving the activity open.
        if (httpBody.code == -401) {
            return;
        } else if (httpBody.code == -429) {
            UtilToast.show(fragment.getString(R.string.http_code_429));
            return;
        }

        fragment.getActivity().setResult(2);
        fragment.getActivity().finish();
        if (httpBody.code != 0) {
            UtilToast.show(String.format(Locale.ENGLISH,
                    "%s : %d",
                    fragment.getString(R.string.http_code_other_1),
                    httpBody.code));
        }
    }
}
