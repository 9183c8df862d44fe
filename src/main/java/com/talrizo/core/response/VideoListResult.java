/*
 * Holds a list of Video entries in a status-carrying result, kept as passed to setVideos and
 * returned unchanged.
 */
package com.talrizo.core.response;

import com.talrizo.core.model.Video;

import java.util.List;

public class VideoListResult extends BaseResult {

    private List<Video> videos;

    public VideoListResult() {
    }

    public List<Video> getVideos() {
        return videos;
    }

    public void setVideos(List<Video> videos) {
        this.videos = videos;
    }
}
