/*
 * Answers false for every context and intent.
 */
package stubs;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric host patch: at SDK 35 LocalActivityManager.startActivity asks this hidden class,
 * which fails under Robolectric; no intent of this app is a sandbox activity's.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
        isInAndroidSdk = false, minSdk = 34)
public class ShadowSandboxAuthority {
    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        return false;
    }
}
