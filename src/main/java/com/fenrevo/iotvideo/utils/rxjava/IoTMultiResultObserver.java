/*
 * Adapts an RxJava stream that may emit several results to a multi-result listener. Each item goes
 * to the listener, and its boolean reply decides whether this observer reports itself finished to
 * the shared MessageMgr singleton.
 */
package com.fenrevo.iotvideo.utils.rxjava;

import com.fenrevo.iotvideo.messagemgr.MessageMgr;
import com.fenrevo.iotvideo.utils.LogUtils;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

public class IoTMultiResultObserver<T> implements io.reactivex.Observer<T>  {
    private static final String TAG = "IoTMultiResultObserver";
    /**
     * Set from the listener's reply in onNext and forced true by onError, but read here only for
     * the log line.
     */
    private boolean isFinished = false;
    private IIoTMultiResultListener resultListener;
    public IoTMultiResultObserver(IIoTMultiResultListener listener) {
        resultListener = listener;
    }

    @Override
    public void onSubscribe(@NonNull Disposable d) {
        resultListener.onStart();
    }

    @Override
    public void onNext(@NonNull T response) {
        if (resultListener != null) {
            // The listener returns true when this item ends the exchange, and MessageMgr is then
            // told about this observer instance.
            isFinished = resultListener.onNext(response);
            if (isFinished) {
                MessageMgr.getInstance().onObserverFinished(this);
            }
        }
        LogUtils.i(TAG, "onNext isFinished:" + isFinished);
    }

    @Override
    public void onError(@NonNull Throwable e) {
        isFinished = true;
        // A ResultThrowable keeps its own code and message, while any other throwable is reported
        // as -1 with "error".
        if (e instanceof ResultThrowable) {
            ResultThrowable rt = (ResultThrowable)e;
            resultListener.onError(rt.errorCode, rt.errorMsg);
        } else {
            resultListener.onError(-1, "error");
        }
    }

    @Override
    public void onComplete() {
        LogUtils.d(TAG, "onComplete");
        if (resultListener != null) {
            resultListener.onComplete();
        }
    }
}
