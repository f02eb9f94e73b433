// Stand-in for Google Play services' tasks (not available here): OnSuccessListener.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
