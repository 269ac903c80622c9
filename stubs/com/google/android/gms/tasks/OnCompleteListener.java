package com.google.android.gms.tasks;

/**
 * Plain stand-in for the Play services task listener (see Task).
 */
public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
