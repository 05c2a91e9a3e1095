package app.model;

public class Choice {
    private int viewType;
    private String title;
    private String subtitle;
    private String hint;
    private boolean checked;
    private int icon;


    /**
     * texts must hold at least three entries (title, subtitle, hint), or
     * ArrayIndexOutOfBoundsException is thrown. icon starts at -1, and nothing here changes
     * it.
     */
    public Choice(int viewType, String[] texts) {
        this.viewType = viewType;
        this.icon = -1;
        this.title = texts[0];
        this.subtitle = texts[1];
        this.hint = texts[2];
        this.checked = false;
    }


    public String getSubtitle() {
        return subtitle;
    }


    public int getIcon() {
        return icon;
    }


    public String getHint() {
        return hint;
    }


    public String getTitle() {
        return title;
    }


    public int getViewType() {
        return viewType;
    }


    public boolean isChecked() {
        return checked;
    }


    public void setChecked(boolean checked) {
        this.checked = checked;
    }

}
