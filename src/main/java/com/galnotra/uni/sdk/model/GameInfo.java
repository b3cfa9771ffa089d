/*
 * Immutable value holder: the constructor sets all six fields once and they are only read through
 * getters, so one instance can be passed to several report calls. toString lists every field for
 * logging.
 */
package com.galnotra.uni.sdk.model;

/**
 * The game's role, reported to the channel with reportGameInfo.
 */
public class GameInfo {
    private final String mRoleId;
    private final String mRoleName;
    private final int mLevel;
    private final long mRoleCreateTime;
    private final int mServerId;
    private final String mServerName;

    /**
     * Arguments are stored as given, with no null or range checks; a null roleName appears as null
     * in toString.
     */
    public GameInfo(String roleId, String roleName, int level, long roleCreateTime, int serverId, String serverName) {
        mRoleId = roleId;
        mRoleName = roleName;
        mLevel = level;
        mRoleCreateTime = roleCreateTime;
        mServerId = serverId;
        mServerName = serverName;
    }

    public String getRoleId() {
        return mRoleId;
    }

    public String getRoleName() {
        return mRoleName;
    }

    public int getLevel() {
        return mLevel;
    }

    public long getRoleCreateTime() {
        return mRoleCreateTime;
    }

    public int getServerId() {
        return mServerId;
    }

    public String getServerName() {
        return mServerName;
    }

    @Override
    public String toString() {
        return "GameInfo{roleId=" + mRoleId + ", roleName=" + mRoleName + ", level=" + mLevel
                + ", roleCreateTime=" + mRoleCreateTime + ", serverId=" + mServerId + ", serverName=" + mServerName + "}";
    }
}
