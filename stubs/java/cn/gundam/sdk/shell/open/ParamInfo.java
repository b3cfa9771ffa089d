// Stand-in for the UC game SDK (sign-in and billing service), not the real SDK.
package cn.gundam.sdk.shell.open;

public class ParamInfo {
    private int mGameId;
    private boolean mEnablePayHistory;
    private boolean mEnableUserChange;
    private UCOrientation mOrientation;

    public void setGameId(int gameId) {
        mGameId = gameId;
    }

    public void setEnablePayHistory(boolean enablePayHistory) {
        mEnablePayHistory = enablePayHistory;
    }

    public void setEnableUserChange(boolean enableUserChange) {
        mEnableUserChange = enableUserChange;
    }

    public void setOrientation(UCOrientation orientation) {
        mOrientation = orientation;
    }

    @Override
    public String toString() {
        return "ParamInfo{gameId=" + mGameId + ", payHistory=" + mEnablePayHistory
                + ", userChange=" + mEnableUserChange + ", orientation=" + mOrientation + "}";
    }
}
