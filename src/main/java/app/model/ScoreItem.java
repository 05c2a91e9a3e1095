package app.model;

/**
 * List entry holding a score beside its view type.
 */
public class ScoreItem extends ListItem {
    public int score;


    public ScoreItem(int type, int score) {
        super(type);
        this.score = score;
    }

}
