package com.alterel.func.process;

import client.core.model.Event;

/**
 * Events of the memory screens on the "ui" channel.
 */
public class UIEvents {

    /** The process ignore list was edited; the memory list must be scanned again. */
    public static class EditWhiteListEvent extends Event {
        private final int mType;

        private EditWhiteListEvent(int type) {
            mType = type;
        }

        public static EditWhiteListEvent getInstance(int type) {
            return new EditWhiteListEvent(type);
        }

        public int getType() {
            return mType;
        }
    }
}
