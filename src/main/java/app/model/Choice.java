package app.model;

public class Choice {
    private int position;
    private String title;
    private String subtitle;
    private String hint;
    private boolean checked;
    private int selected;


    /**
     * texts must hold at least three entries (title, subtitle, hint), or
     * ArrayIndexOutOfBoundsException is thrown. selected starts at -1, and nothing here changes
     * it.
     */
    public Choice(int position, String[] texts) {
        this.position = position;
        this.selected = -1;
        this.title = texts[0];
        this.subtitle = texts[1];
        this.hint = texts[2];
        this.checked = false;
    }


    public String getSubtitle() {
        return subtitle;
    }


    public int getSelected() {
        return selected;
    }


    public String getHint() {
        return hint;
    }


    public String getTitle() {
        return title;
    }


    public int getPosition() {
        return position;
    }


    public boolean isChecked() {
        return checked;
    }


    public void setChecked(boolean checked) {
        this.checked = checked;
    }

}
