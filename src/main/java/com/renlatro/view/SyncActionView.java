/*
 * Shows and switches the master auto-sync flag, which ContentResolver keeps for all accounts and
 * sync adapters at once; both read and write go through its static methods, so no context is
 * needed.
 */
package com.renlatro.view;

import android.content.ContentResolver;
import android.content.Context;
import android.util.AttributeSet;

/**
 * Tile of the master auto-sync switch.
 */
public class SyncActionView extends StateActionView {

    public SyncActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    boolean isOn() {
        return ContentResolver.getMasterSyncAutomatically();
    }

    @Override
    void setOn(boolean on) {
        ContentResolver.setMasterSyncAutomatically(on);
    }
}
