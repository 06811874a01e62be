/*
 * Extends the SoundStreaming service so that its Wi-Fi and power managers are looked up before
 * super.onCreate runs, and adds builders for intents that address this service from a context or a
 * support fragment.
 */
package com.cyrivik.linia.sound;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class SoundStreaming_
    extends SoundStreaming
{

    private void init_() {
        // The Wi-Fi manager is taken from the application context, while the power manager is
        // taken from the service itself.
        wifiManager = ((WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE));
        powerManager = ((PowerManager) this.getSystemService(Context.POWER_SERVICE));
    }

    @Override
    public void onCreate() {
        // init_ runs first so both managers are already set when the parent's onCreate runs.
        init_();
        super.onCreate();
    }

    public static SoundStreaming_.IntentBuilder_ intent(Context context) {
        return new SoundStreaming_.IntentBuilder_(context);
    }

    public static SoundStreaming_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new SoundStreaming_.IntentBuilder_(supportFragment);
    }

    public static class IntentBuilder_
        extends ServiceIntentBuilder<SoundStreaming_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, SoundStreaming_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment supportFragment) {
            super(supportFragment.getActivity(), SoundStreaming_.class);
        }

    }

}
