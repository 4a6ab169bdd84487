package com.amazon.identity.auth.device.callback;

import android.os.Bundle;

import com.amazon.identity.auth.device.api.Callback;

/**
 * A Callback that does nothing by itself; subclasses add to its two methods.
 */
public class ResultCallback implements Callback {
    @Override
    public void onSuccess(Bundle result) {
    }

    @Override
    public void onError(Bundle error) {
    }
}
