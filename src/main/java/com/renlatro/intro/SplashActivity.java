/*
 * Shows a splash screen for two seconds and then opens MainActivity with a fade, closing the
 * splash so it is not left behind it. Before scheduling that, onCreate applies a saved language
 * choice to the app's Resources, so the screens that follow use that locale. If applying the
 * language throws, the failure is swallowed and the splash continues with the current locale. The
 * delayed launch and onDestroy share splashHandler and splashRunnable; onDestroy removes the
 * pending runnable.
 */
package com.renlatro.intro;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;

import com.renlatro.controlcenter.iphonex.MainActivity;

import java.util.Locale;

import unnamed.PrefsProvider;
import unnamed.SettingsReader;

public class SplashActivity extends Activity {



    private String logTag = "SplashActivity";

    /**
     * Created during field initialisation with no Looper argument, so it posts to the looper of
     * the thread that builds the activity, which is the main thread.
     */
    private Handler splashHandler = new Handler();

    private SharedPreferences prefs;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.prefs = PrefsProvider.getPreferences(this.getApplicationContext());
        // A null or empty value means no language was chosen; the locale block is skipped and the
        // system locale stays.
        String changeLanguageId = SettingsReader.getString(SplashActivity.this, "changeLanguage");
        try{
            if (changeLanguageId != null && !changeLanguageId.isEmpty()){
                // Built from the language code alone, so a value such as "fr" gives a locale with
                // no country part.
                Locale locale = new Locale(changeLanguageId);
                Resources resources = getResources();
                Configuration config = resources.getConfiguration();
                // API 24 and later take a LocaleList; older versions only have the single locale
                // field.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    config.setLocales(new LocaleList(locale));
                }else{
                    config.locale = locale;
                }
                // From API 25 the configuration is resolved through createConfigurationContext;
                // either way it updates the shared Resources in place, which the next screens use.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1){
                    resources.updateConfiguration(createConfigurationContext(config).getResources().getConfiguration(),
                            resources.getDisplayMetrics());
                }else{
                    resources.updateConfiguration(config, getResources().getDisplayMetrics());
                }
            }
        }catch(Throwable e){
        }
        // The 2000 ms delay is the time the splash stays on screen before splashRunnable runs on
        // the main thread.
        splashHandler.postDelayed(splashRunnable, 2000);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Left before the delay ends, the splash opens nothing.
        splashHandler.removeCallbacks(splashRunnable);
        super.onDestroy();
    }

    /** Opens the main screen with a fade and closes the splash screen */
    private Runnable splashRunnable = new Runnable(){
        @Override
        public final void run()
            {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                // Called right after startActivity so the fade replaces the default transition for
                // this launch.
                SplashActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                // Finishing removes the splash from the back stack, so Back from the main screen
                // does not return to it.
                finish();
            }
    };


}
