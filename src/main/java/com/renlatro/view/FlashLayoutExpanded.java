/*
 * Toggles the camera torch from one large switch and shows its state as an on or off image. The
 * constructor picks one helper by API level, FlashHelper from Marshmallow on and CameraFlashHelper
 * before it, so exactly one of the two fields is non-null; every other method chooses between them
 * by testing flashController.
 */
package com.renlatro.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renlatro.controlcenter.iphonex.R;

import unnamed.CameraFlashHelper;
import unnamed.FlashHelper;

/**
 * Expanded flash panel: a large torch switch, through the same helpers as FlashActionView.
 */
public class FlashLayoutExpanded extends RelativeLayout implements View.OnClickListener {

    private ImageView flashSwitch;
    private FlashHelper flashController;
    private CameraFlashHelper legacyFlash;

    public FlashLayoutExpanded(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.flash_expanded_layout, this);
        flashSwitch = findViewById(R.id.flash_switch_expanded);
        flashSwitch.setOnClickListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flashController = new FlashHelper(context);
        } else {
            legacyFlash = new CameraFlashHelper();
        }
    }

    private void showState() {
        // Reads the helper's enabled field rather than the hardware, so the image matches what the
        // helper last set.
        boolean on = flashController != null ? flashController.enabled : legacyFlash.enabled;
        flashSwitch.setImageResource(on ? R.drawable.action_flash_on : R.drawable.action_flash);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The null check skips calls that arrive before the constructor has assigned the switch.
        if (visibility == VISIBLE && flashSwitch != null) showState();
    }

    @Override
    public void onClick(View view) {
        if (flashController != null) {
            flashController.toggle();
        } else {
            legacyFlash.toggle();
        }
        showState();
    }
}
