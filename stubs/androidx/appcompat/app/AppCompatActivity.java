/*
 * Stand-in for AndroidX AppCompat's AppCompatActivity (served only as an AAR, which Maven puts on
 * no class path): a plain Activity.
 */
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
