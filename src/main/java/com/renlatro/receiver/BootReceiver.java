/*
 * Starts ControlCenterService whenever a broadcast arrives with a non-null context and intent,
 * unless the "switchEnable" preference is false. onReceive stores the context in a field before
 * calling isSwitchEnabled, which reads preferences through it. If the preference cannot be read,
 * the check counts as enabled.
 */
package com.renlatro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renlatro.service.ControlCenterService;

import unnamed.PrefsProvider;

public class BootReceiver extends BroadcastReceiver {

    private String logTag = "BootReceiver"; //TAG used for LOG system

    private Context context;

    /*
     * Checks if the "switchEnable" setting is on, defaulting to true
     *
     * @return boolean
     */
    private boolean isSwitchEnabled()
    {
        // If reading the preference throws, this default of true is returned, so the service still
        // starts.
        boolean switchEnabled = true;
        try {
            switchEnabled = PrefsProvider.getPreferences(context).getBoolean("switchEnable", true);
        } catch (Throwable error) {
        }
        return switchEnabled;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if ((context == null) || (intent == null))
        {
            return;
        }
        try
        {
            // This must be set before isSwitchEnabled runs, because that method reads preferences
            // through this field.
            this.context = context;
            if (isSwitchEnabled())
            {
                Intent controlCenterServiceIntent = new Intent(this.context, ControlCenterService.class);
                this.context.startService(controlCenterServiceIntent);
            }
        }
        catch (Throwable error)
        {
        }

    }
}
