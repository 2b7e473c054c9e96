/*
 * A plain Activity subclass that declares nothing beyond what Activity gives.
 */
package cn.meltazo.e5_wifi;

import android.app.Activity;

public class BaseActivity extends Activity {
}
