// Stand-in for Huawei HMS tasks: every stand-in call succeeds at once; its result reaches each success
// listener posted to the main looper, as the HMS tasks deliver on the main thread.
package com.huawei.hmf.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<T> {
    private final T result;

    public Task(T result) {
        this.result = result;
    }

    public Task<T> addOnSuccessListener(final OnSuccessListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(result));
        return this;
    }

    // A stand-in task never fails, so a failure listener is never called.
    public Task<T> addOnFailureListener(OnFailureListener listener) {
        return this;
    }
}
