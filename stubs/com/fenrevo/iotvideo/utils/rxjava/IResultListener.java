// Stand-in for the camera IoT SDK (not served): the result callback of an SDK request.
package com.fenrevo.iotvideo.utils.rxjava;

public interface IResultListener<T> {
    void onStart();

    void onSuccess(T data);

    void onError(int errorCode, String msg);
}
