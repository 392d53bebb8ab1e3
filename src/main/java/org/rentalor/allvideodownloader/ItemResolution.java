/*
 * Immutable record of one downloadable rendition of a video: its resolution and quality labels,
 * the link to fetch, and the video's id. The resolution list adapter shows the two labels.
 */
package org.rentalor.allvideodownloader;

public class ItemResolution {
    private String resolution;
    private String link;
    private String idVideo;
    private String quality;

    public ItemResolution(String resolution, String link, String idVideo, String quality) {
        this.resolution = resolution;
        this.link = link;
        this.idVideo = idVideo;
        this.quality = quality;
    }

    public String getResolution() {
        return resolution;
    }

    public String getLink() {
        return link;
    }

    public String getIdVideo() {
        return idVideo;
    }

    public String getQuality() {
        return quality;
    }
}
