/*
 * Wraps a Context and routes activity launches through it. Every other Context call goes to the
 * wrapped context as usual.
 */
package ru.tinkoff.telegram.mt.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class IntentDispatcher extends ContextWrapper {

    public IntentDispatcher(Context base) {
        super(base);
    }

    // Plain startActivity calls are rejected; only the overload with options is passed on.
    @Override
    public void startActivity(Intent intent) {
        throw new RuntimeException("OK!");
    }


    private boolean isMoneyTalkUri(Uri data) {
        return true;
    }

    /**
     * Passes the launch and its options, which may be null, straight to the wrapped context.
     */
    @Override
    public void startActivity(Intent intent, Bundle options) {
        super.startActivity(intent, options);
    }
}
