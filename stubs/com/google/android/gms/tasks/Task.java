/*
 * Stand-in for Google Play services' Task: a result that is already known. Listeners get it on the
 * main thread, as with the real Task, and not once their activity is destroyed.
 */
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<T> {

    private final T myResult;

    public Task(T result) {
        myResult = result;
    }

    public Task<T> addOnSuccessListener(final Activity activity, final OnSuccessListener<? super T> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!activity.isDestroyed()) {
                    listener.onSuccess(myResult);
                }
            }
        });
        return this;
    }
}
