/*
 * Stand-in for the view animation library, which no served package provides: just the calls this
 * app makes, run with the framework's ObjectAnimator.
 */
package com.github.florent37.viewanimator;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ViewAnimator {
    final View view;
    final List<Animator> animators = new ArrayList<>();
    long duration = 300;

    ViewAnimator(View view) {
        this.view = view;
    }

    public static ViewAnimator animate(View view) {
        return new ViewAnimator(view);
    }

    public ViewAnimator slideTopIn() {
        animators.add(ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, -view.getHeight(), 0));
        animators.add(ObjectAnimator.ofFloat(view, View.ALPHA, 0, view.getAlpha()));
        return this;
    }

    public ViewAnimator translationY(float... y) {
        animators.add(ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, y));
        return this;
    }

    public ViewAnimator duration(long duration) {
        this.duration = duration;
        return this;
    }

    public ViewAnimator start() {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.setDuration(duration);
        set.start();
        return this;
    }
}
