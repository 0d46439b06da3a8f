package com.alterel.process.abnormaldetection.rankinglist;

/** One app of the weekly self-start ranking. Natural order: most starts first. */
public interface IAbnormalRankingData extends Comparable<IAbnormalRankingData> {
    enum Status {
        UNHANDLED, HANDLED_STOPPKG, HANDLED_UNINSTALL
    }

    String getPkgName();

    String getAppName();

    /** Self-starts in the statistics period. */
    int getTotal();

    Status getStatus();

    void setStatus(Status status);

    /** True when the app is stopped now (force-stopped) or gone. */
    boolean isHandled(boolean root);

    /** Stops the app (through su when root). */
    void handle(boolean root);

    int getUnusedDays();

    /** Sets the unused days from the time the app was last used. */
    void setUnusedDays(long lastUsedMillis);

    long getFirstMillis();

    long getLastMillis();
}
