/*
 * Reacts to a choice in the voice-role spinner by moving the three bars to the values stored for
 * that role and starting voice setup for it. The same path also runs when loadSettings sets the
 * spinner selection.
 */
package com.is90.TTsSetting;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.is90.init.VoiceInitializer;
import com.is90.param.ParameterStore;
import com.is90.param.RoleParams;

final class RoleSelectedListener implements AdapterView.OnItemSelectedListener {
    final TTsManagerActivity activity;

    RoleSelectedListener(TTsManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view,
                                     int pos, long id) {
        Spinner roleSpinner = (Spinner) parent;
        TtsRole role = (TtsRole) roleSpinner.getSelectedItem();
        int roleId = role.getRoleId();
        // A new store is built on each selection; values come from the per-role load, not from the
        // current settings.
        ParameterStore parameterStore = new ParameterStore(
                activity.getApplicationContext());
        //--根据所选角色读取相关的播报参数
        RoleParams params = parameterStore.loadRole(roleId);
        // The stored range -10000..10000 maps to progress 0..20; for example, 3000 gives
        // (3000+10000)/1000 = 13.
        activity.pitchBar.setProgress((params.getPitch() + 10000) / 1000);
        activity.speedBar.setProgress((params.getSpeed() + 10000) / 1000);
        activity.volumeBar.setProgress((params.getVolume() + 10000) / 1000);
        VoiceInitializer.newInstance(activity).startInit(roleId);
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {
        Log.d("TtsServiceManagerActivity", "onNothingSelected");
    }
}
