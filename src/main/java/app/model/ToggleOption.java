/*
 * Title and subtitle for a switchable option whose checked state starts false and changes only
 * through setChecked.
 */
package app.model;

public class ToggleOption {
    public String title;
    public String subtitle;
    private boolean checked;


    public ToggleOption(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
        this.checked = false;
    }


    public boolean isChecked() {
        return checked;
    }


    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
