// Stand-in for the sign-in service SDK's Callback (the real service can't be had): the result of an
// asynchronous sign-in call, delivered as a Bundle.
package com.amazon.identity.auth.device.api;

import android.os.Bundle;

public interface Callback {
    void onSuccess(Bundle result);

    void onError(Bundle error);
}
