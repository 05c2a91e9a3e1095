/*
 * Plain holder whose path ImageViewerFragment appends to a base folder to build the image url;
 * getPath returns the same value as the public field.
 */
package app.model;

/**
 * An image for the viewer: its file path, the profile it belongs to and the key its likes and
 * comments use.
 */
public class GalleryItem {
    public String path;
    public String author;
    public String postKey;


    public GalleryItem(String path, String author, String postKey) {
        this.path = path;
        this.author = author;
        this.postKey = postKey;
    }


    public String getPath() {
        return path;
    }

}
