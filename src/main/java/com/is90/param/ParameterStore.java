package com.is90.param;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Stores the TTS role parameters in shared preferences.
 * 
 */
public final class ParameterStore {
	private Context context;
	private int rowId = -1;

	public ParameterStore() {

	}

	public ParameterStore(Context context) {
		this.context = context;
	}

	/**
	 * Loads the parameters of the currently selected role.
	 * 
	 * @return the role parameters
	 */
	public final RoleParams loadCurrent() {
		// This table holds only the current role and a row id.
		// Each role's voice values live in their own file, named TTS_ROLE_PARA_ plus the role
		// number.
		SharedPreferences preferences = context.getSharedPreferences(
				"TTS_SERVICE_PARAMETER_TABLE", Context.MODE_PRIVATE);
		// When no role has been saved, role 4 is loaded.
		int role = preferences.getInt(
				"FCurrentRole",
				4);
		return loadRole(role);
	}

	/**
	 * Loads the parameters of the given role.
	 * 
	 * @param role
	 *            the role number
	 * @return the role parameters
	 */
	public final RoleParams loadRole(int role) {
		SharedPreferences preferences = context.getSharedPreferences(
				"TTS_ROLE_PARA_" + role, Context.MODE_PRIVATE);
		int pitch = 0;
		// Only role 1 falls back to a pitch of 6000, and every other role falls back to 0. Stored
		// values always take precedence over these defaults.
		if (role == 1) {
			pitch = preferences.getInt("FVoicePitch", 6000);
		} else {
			pitch = preferences.getInt("FVoicePitch", 0);
		}
		int speed = preferences.getInt("FVoiceSpeed", -1000);
		int volume = preferences.getInt("FVoiceVolume", 0);
		RoleParams roleParams = new RoleParams();
		roleParams.setRole(role);
		roleParams.setPitch(pitch);
		roleParams.setSpeed(speed);
		roleParams.setVolume(volume);
		return roleParams;
	}

	/**
	 * Saves the given role as the current one together with its parameters.
	 * 
	 * @param roleParams
	 *            the parameters to save
	 */
	public final void saveParams(RoleParams roleParams) {
		Log.d("DBTtsParameter", "savePrefs");
		SharedPreferences preferences = context.getSharedPreferences(
				"TTS_SERVICE_PARAMETER_TABLE", Context.MODE_PRIVATE);
		Log.d("DBTtsParameter", "TTS_SERVICE_PARAMETER_TABLE");
		SharedPreferences.Editor editor = preferences.edit();
		// The current role is committed before the role's own values. If the second commit fails,
		// the new role stays selected with whatever values its file already held. rowId is never
		// changed in this class, so -1 is written.
		editor.putInt("FROW_ID", rowId).putInt(
				"FCurrentRole", roleParams.getRole()).commit();

		editor = context.getSharedPreferences(
				"TTS_ROLE_PARA_" + roleParams.getRole(), Context.MODE_PRIVATE)
				.edit();
		editor.putInt("FROW_ID", rowId).putInt(
				"FVoicePitch", roleParams.getPitch()).putInt(
				"FVoiceSpeed", roleParams.getSpeed()).putInt(
				"FVoiceVolume", roleParams.getVolume()).commit();
	}

}
