package com.alterel.common;

/**
 * Result codes shared by the common helpers; a negative code means the call could not be answered.
 */
public final class ErrorCode {
    public static final int ERROR_HAPPENED = -1;

    private ErrorCode() {
    }
}
