// Stand-in for Twitter Kit's Result (Twitter Kit is not served here): the data a Callback succeeds with.
package com.twitter.sdk.android.core;

public class Result<T> {

    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
