/*
 * Collects facts about an sd card as named string fields of one report row, plus one float
 * I/O-wait figure. Each setter only forwards its value under a fixed lowercase key to the
 * inherited set.
 */
package com.alterel.ui.space;

import com.alterel.functionactivity.report.BaseTracer;

/** Report row of the sd card facts read by SdcardInfoScanner. */
public class cmlite_sdrank extends BaseTracer {
    public cmlite_sdrank() {
        // The row's name is given once here, and the setters below only add key-value fields to
        // it.
        super("cmlite_sdrank");
    }

    public void setMan(String v) { set("man", v); }
    public void setName(String v) { set("name", v); }
    public void setRSpeed(String v) { set("rspeed", v); }
    public void setWSpeed(String v) { set("wspeed", v); }
    public void setOEMID(String v) { set("oemid", v); }
    public void setSerialNum(String v) { set("serialnum", v); }
    public void setHardware(String v) { set("hardware", v); }
    public void setFirmware(String v) { set("firmware", v); }
    public void setManDate(String v) { set("mandate", v); }
    public void setTotalSize(String v) { set("totalsize", v); }
    public void setFileNum(String v) { set("filenum", v); }
    public void setTotalSize2(String v) { set("totalsize2", v); }
    public void setCSD(String v) { set("csd", v); }
    public void setCID(String v) { set("cid", v); }
    public void setOEMKey(String v) { set("oemkey", v); }
    public void setType(String v) { set("type", v); }
    public void setFirstFileDate(String v) { set("firstfiledate", v); }
    /**
     * This is the only setter that passes a float to set; every other field goes in as a string.
     */
    public void setIowait(float v) { set("iowait", v); }
}
