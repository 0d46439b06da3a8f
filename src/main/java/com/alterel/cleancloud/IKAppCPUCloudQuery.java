package com.alterel.cleancloud;

/**
 * Cloud query about apps that use too much CPU: the shapes of the cloud's answer for an app.
 */
public interface IKAppCPUCloudQuery {

    /** Text the cloud gives to show for an app: the exception description. */
    class ShowInfo {
        public String mExceptionDesc;
    }

    /** The cloud's answer for one app. */
    class CpuQueryResult {
        public ShowInfo mShowInfo;
    }
}
