// Small stand-in replacement for the outside infoc report SDK (com.cm.base.infoc).
package com.cm.base.infoc.bean;

/** Whether the report SDK accepts records. */
public enum ReportState {
    OPEN, CLOSED
}
