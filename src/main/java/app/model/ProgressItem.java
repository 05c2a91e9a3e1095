package app.model;

/**
 * List entry holding a progress value beside its ListItem id.
 */
public class ProgressItem extends ListItem {
    public int progress;


    public ProgressItem(int id, int progress) {
        super(id);
        this.progress = progress;
    }

}
