package app.model;

/**
 * List entry holding a progress value beside its view type.
 */
public class ProgressItem extends ListItem {
    public int progress;


    public ProgressItem(int type, int progress) {
        super(type);
        this.progress = progress;
    }

}
