/*
 * Holds one Weibo user as parsed from API answers: names, avatar, gender, verification and profile
 * text, and whether the signed-in account follows them. The fields are filled through the setters,
 * whose underscored names match the answer's keys.
 */
package cn.quabevex.app.entity;

public class User {
    private String id;
    private String screen_name;
    private String remark;
    private String avatar_hd;
    private String gender;
    /**
     * This is a primitive, so an answer without this key leaves it false rather than null.
     */
    private boolean verified;
    private String verified_reason;
    private String description;
    /**
     * Also a primitive, so a missing key reads as not following.
     */
    private boolean following;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getScreen_name() {
        return screen_name;
    }

    public void setScreen_name(String screen_name) {
        this.screen_name = screen_name;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getAvatar_hd() {
        return avatar_hd;
    }

    public void setAvatar_hd(String avatar_hd) {
        this.avatar_hd = avatar_hd;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public String getVerified_reason() {
        return verified_reason;
    }

    public void setVerified_reason(String verified_reason) {
        this.verified_reason = verified_reason;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isFollowing() {
        return following;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }
}
