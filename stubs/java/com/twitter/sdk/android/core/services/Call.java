// Stand-in for the call object the Twitter kit's services return: only enqueue.
package com.twitter.sdk.android.core.services;

import com.twitter.sdk.android.core.Callback;

public interface Call<T> {
    void enqueue(Callback<T> callback);
}
