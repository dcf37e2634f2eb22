/*
 * Realm-persisted record of one saved post, holding ids, the profile picture and post links, a
 * local image path, the video link and a time string, all as Strings.
 */
package com.dorvanex.intadownload.intadownload3_model;

import io.realm.RealmObject;

public class intadownload3_ItemSave extends RealmObject {
    /**
     * The list adapter treats an empty linkVideo as a photo-only post, so this field also acts as
     * the video flag.
     */
    private String id, profilePicUrl, userName, linkShare, linkImage, linkVideo, pathImage;
    /**
     * Stored as text and shown in rows exactly as stored.
     */
    private String time;

    /**
     * Debug string listing every field; time is printed without the quotes the others get.
     */
    @Override
    public String toString() {
        return "intadownload3_ItemSave{" +
                "id='" + id + '\'' +
                ", profilePicUrl='" + profilePicUrl + '\'' +
                ", userName='" + userName + '\'' +
                ", linkShare='" + linkShare + '\'' +
                ", linkImage='" + linkImage + '\'' +
                ", linkVideo='" + linkVideo + '\'' +
                ", pathImage='" + pathImage + '\'' +
                ", time=" + time +
                '}';
    }

    /**
     * Realm builds instances through this public no-argument constructor when it reads records
     * back.
     */
    public intadownload3_ItemSave() {
    }

    /**
     * Sets every field in one step; the arguments follow field order, with pathImage before time.
     */
    public intadownload3_ItemSave(String id, String profilePicUrl, String userName, String linkShare, String linkImage, String linkVideo, String pathImage, String time) {
        this.id = id;
        this.profilePicUrl = profilePicUrl;
        this.userName = userName;
        this.linkShare = linkShare;
        this.linkImage = linkImage;
        this.linkVideo = linkVideo;
        this.pathImage = pathImage;
        this.time = time;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLinkShare() {
        return linkShare;
    }

    public void setLinkShare(String linkShare) {
        this.linkShare = linkShare;
    }

    public String getLinkImage() {
        return linkImage;
    }

    public void setLinkImage(String linkImage) {
        this.linkImage = linkImage;
    }

    public String getLinkVideo() {
        return linkVideo;
    }

    public void setLinkVideo(String linkVideo) {
        this.linkVideo = linkVideo;
    }

    public String getPathImage() {
        return pathImage;
    }

    public void setPathImage(String pathImage) {
        this.pathImage = pathImage;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    public void setProfilePicUrl(String profilePicUrl) {
        this.profilePicUrl = profilePicUrl;
    }

    /**
     * Same field as getUserName and setUserName under a second spelling, so both pairs read and
     * write one value.
     */
    public String getUsername() {
        return userName;
    }

    public void setUsername(String username) {
        this.userName = username;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
