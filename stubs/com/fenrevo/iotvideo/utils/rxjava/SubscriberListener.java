// Stand-in for the camera IoT SDK (not served): the callback of an SDK query that answers JSON.
package com.fenrevo.iotvideo.utils.rxjava;

import com.google.gson.JsonObject;

public interface SubscriberListener {
    void onStart();

    void onSuccess(JsonObject response);

    void onFail(Throwable e);
}
