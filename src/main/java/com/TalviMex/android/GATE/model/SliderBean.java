/*
 * Bundles an Android Animation, the View it targets and long timing values so that they travel
 * together as one object.
 */
package com.TalviMex.android.GATE.model;

import android.view.View;
import android.view.animation.Animation;

public class SliderBean {

	public Animation animation;
	public long duration, wait;
	public View view;

	/**
	 * Takes its parameters in the order animation, duration, view, wait, and leaves speed at 0
	 * until setSpeed runs. All fields are public, so they can be read or written directly as well
	 * as through the accessors.
	 */
	public SliderBean(Animation animation, long duration, View view, long wait) {
		super();
		this.animation = animation;
		this.duration = duration;
		this.view = view;
		this.wait = wait;
	}

	public Animation getAnimation() {
		return animation;
	}

	public void setAnimation(Animation animation) {
		this.animation = animation;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	public long speed;

	public long getSpeed() {
		return speed;
	}

	public long getWait() {
		return wait;
	}

	public void setSpeed(long speed) {
		this.speed = speed;
	}
}
