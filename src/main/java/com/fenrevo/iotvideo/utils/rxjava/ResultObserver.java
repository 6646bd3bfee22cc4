/*
 * Bridges an RxJava Single to a result listener: subscription triggers onStart, the single value
 * goes to onSuccess, and errors become a code and message.
 */
package com.fenrevo.iotvideo.utils.rxjava;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

public class ResultObserver<T> implements SingleObserver<T> {


    private IResultListener resultListener;
    public ResultObserver(IResultListener listener) {
        resultListener = listener;
    }

    @Override
    public void onSubscribe(Disposable d) {
        resultListener.onStart();
    }

    @Override
    public void onSuccess(T response) {
        resultListener.onSuccess(response);
    }

    @Override
    public void onError(Throwable e) {

        // Only a ResultThrowable passes its code and message through, and every other error
        // becomes -1 with "error".
        if (e instanceof ResultThrowable) {
            ResultThrowable rt = (ResultThrowable)e;
            resultListener.onError(rt.errorCode, rt.errorMsg);
        } else {
            resultListener.onError(-1, "error");
        }
    }
}
