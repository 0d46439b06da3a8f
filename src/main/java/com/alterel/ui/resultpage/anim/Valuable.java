package com.alterel.ui.resultpage.anim;

/**
 * An animation whose current value can be read while it runs.
 */
public interface Valuable {
    float getValue();
}
