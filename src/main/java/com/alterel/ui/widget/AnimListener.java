package com.alterel.ui.widget;

import com.nineoldandroids.animation.AnimatorListenerAdapter;

/**
 * Empty Animator.AnimatorListener (the library's adapter), so callers override only the
 * callbacks they need.
 */
public class AnimListener extends AnimatorListenerAdapter {
}
