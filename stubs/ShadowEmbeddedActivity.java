/*
 * Uses Robolectric's parent when set, else the mParent field.
 */
package stubs;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric host patch: getParent() falls back to the real mParent, which
 * LocalActivityManager sets for an embedded activity, as on a phone.
 */
@Implements(Activity.class)
public class ShadowEmbeddedActivity extends ShadowActivity {
    @Implementation
    protected Activity getParent() {
        Activity parent = super.getParent();
        return parent != null ? parent : ReflectionHelpers.<Activity>getField(realActivity, "mParent");
    }
}
