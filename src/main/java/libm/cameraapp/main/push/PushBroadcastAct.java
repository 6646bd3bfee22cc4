/*
 * Relays the extras of the launching intent as a broadcast with a fixed action, then finishes at
 * once without showing any content, so launching this activity acts as a bridge to a push
 * broadcast receiver.
 */
package libm.cameraapp.main.push;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.blankj.utilcode.util.Utils;

public class PushBroadcastAct extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        Intent intent = new Intent();
        intent.setAction("libm.cameraapp.main.broadcast.push.receiver");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){//8.0
            // From API 26 up the broadcast is made explicit by naming the receiver component in
            // this app's package.
            intent.setComponent(new ComponentName(Utils.getApp().getApplicationContext().getPackageName(), "libm.cameraapp.main.push.PushBroadcast"));
        }
        intent.putExtras(bundle);
        sendBroadcast(intent);
        // Finishing right in onCreate ends the activity as soon as the broadcast has been sent.
        finish();
    }
}
