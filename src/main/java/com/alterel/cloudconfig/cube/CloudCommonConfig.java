package com.alterel.cloudconfig.cube;

/**
 * Sections and keys of the common cube config.
 */
public class CloudCommonConfig {
    public static final String SECTION_COMMON = "section_common";
    /** Whether the "invite to rate" dialog may show in scene 1 (main page). */
    public static final String GP_INVITE_RATE_SCENE_1 = "gp_invite_rate_scene_1";
}
