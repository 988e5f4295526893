package com.is90.param;

/**
 * Voice parameters of a TTS role: role, pitch, speed and volume.
 * 
 */
public final class RoleParams {

	/**
	 * These defaults match ParameterStore.loadRole for every role except 1. The role itself
	 * defaults to 1, but its pitch here is 0, while a load of role 1 with nothing stored gives
	 * 6000.
	 */
	public RoleParams() {
		role = 1;
		pitch = 0;
		speed = -1000;
		volume = 0;
	}

	private int role;
	private int pitch;

	/**
	 * @return role
	 */
	public final int getRole() {
		return role;
	}

	/**
	 * @param role
	 *            the new role
	 */
	public final void setRole(int role) {
		this.role = role;
	}

	/**
	 * @return pitch
	 */
	public final int getPitch() {
		return pitch;
	}

	/**
	 * @param pitch
	 *            the new pitch
	 */
	public final void setPitch(int pitch) {
		this.pitch = pitch;
	}

	/**
	 * @return speed
	 */
	public final int getSpeed() {
		return speed;
	}

	/**
	 * @param speed
	 *            the new speed
	 */
	public final void setSpeed(int speed) {
		this.speed = speed;
	}

	/**
	 * @return volume
	 */
	public final int getVolume() {
		return volume;
	}

	/**
	 * @param volume
	 *            the new volume
	 */
	public final void setVolume(int volume) {
		this.volume = volume;
	}

	private int speed;
	private int volume;

}
