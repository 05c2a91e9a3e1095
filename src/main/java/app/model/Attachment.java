package app.model;

import app.util.QuitData;

public class Attachment extends ListItem {
    public String fileName;
    public String mimeType;
    public int sizeBytes;
    public QuitData.Action kind;


    public Attachment(String fileName, String mimeType, int sizeBytes, QuitData.Action action) {
        // The id passed up is always 93. What the file is for sits in kind.
        super(93);
        this.fileName = fileName;
        this.mimeType = mimeType;
        this.sizeBytes = sizeBytes;
        this.kind = action;
    }
}
