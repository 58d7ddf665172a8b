/*
 * Pairs a user with a liked count and whether the logged-in user follows them. With no setters,
 * all three fields are fixed by the constructor, and toString prints them.
 */
package com.qualeto.model.domain.mobile;

public class MobileTopUserInfo {

    private MobileUser user;

    private long likedCount;

    private boolean followedByLoginUser;

    public MobileTopUserInfo(MobileUser user, long likedCount, boolean followedByLoginUser) {
        this.user = user;
        this.likedCount = likedCount;
        this.followedByLoginUser = followedByLoginUser;
    }

    public MobileUser getUser() {
        return user;
    }

    public long getLikedCount() {
        return likedCount;
    }

    public boolean isFollowedByLoginUser() {
        return followedByLoginUser;
    }

    @Override
    public String toString() {
        return "MobileTopUserInfo [user=" + user + ", likedCount=" + likedCount + ", followedByLoginUser=" + followedByLoginUser + "]";
    }

}
