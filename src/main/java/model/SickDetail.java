/*
 * Read-only holder: four strings set once in the constructor and exposed through getters, with no
 * setters.
 */
package model;

/**
 * One sick with its title and text. Its id and tag are the post id and type its likes and
 * comments use. The group id is not kept.
 */
public class SickDetail {
    private String id;
    private String title;
    private String text;
    private String tag;


    public SickDetail(String id, String groupId, String title, String text, String tag) {
        this.id = id;
        this.title = title;
        this.text = text;
        this.tag = tag;
    }


    public String getId() {
        return id;
    }


    public String getTitle() {
        return title;
    }


    public String getText() {
        return text;
    }


    /**
     * Returns the field named tag. The getter name and the field name refer to the same value.
     */
    public String getType() {
        return tag;
    }

}
