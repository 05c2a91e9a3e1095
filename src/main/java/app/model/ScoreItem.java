package app.model;

/**
 * List entry holding a score beside its ListItem id.
 */
public class ScoreItem extends ListItem {
    public int score;


    public ScoreItem(int id, int score) {
        super(id);
        this.score = score;
    }

}
