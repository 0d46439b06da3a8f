package com.alterel.exception;

import java.io.File;

/**
 * An exception reported to the crash handler together with a file of extra information.
 */
public class AttachInfoException extends Exception {
    private final File mAttachFile;

    public AttachInfoException(File attachFile, String message) {
        super(message);
        mAttachFile = attachFile;
    }

}
