package com.alterel.process.abnormaldetection;

/** The group of apps that start themselves often. */
final class AbnormalFreqstartGroup extends AbnormalBaseGroup<AbnormalFreqstartWrapper> {
    AbnormalFreqstartGroup() {
        super(Type.FREQSTART);
    }
}
