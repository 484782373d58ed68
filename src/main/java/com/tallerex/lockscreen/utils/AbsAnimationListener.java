package com.tallerex.lockscreen.utils;

import android.animation.Animator;

/**
 * Animator listener whose methods do nothing, so a caller overrides only the ones it needs (and
 * may still call super).
 */
public abstract class AbsAnimationListener implements Animator.AnimatorListener {

	@Override
	public void onAnimationStart(Animator animation) {
	}

	@Override
	public void onAnimationEnd(Animator animation) {
	}

	@Override
	public void onAnimationCancel(Animator animation) {
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}
}
