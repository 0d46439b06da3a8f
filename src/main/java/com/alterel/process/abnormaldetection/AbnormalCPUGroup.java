package com.alterel.process.abnormaldetection;

/** The group of apps that use too much CPU. */
final class AbnormalCPUGroup extends AbnormalBaseGroup<AbnormalCPUWrapper> {
    AbnormalCPUGroup() {
        super(Type.CPU);
    }
}
