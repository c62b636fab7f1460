/*
 * Base class for request listeners: only onFinished must be implemented, while the started, data,
 * failed and cancelled callbacks default to doing nothing.
 */
package com.go.core.protocol;

public abstract class HttpRequestObserver<T>
{
    public void onCancelled()
    {

    }

    public void onData(T data)
    {

    }

    public void onFailed(int nErrorCode, String strMsg)
    {

    }

    public abstract void onFinished(T data);

    public void onStarted()
    {

    }
}
