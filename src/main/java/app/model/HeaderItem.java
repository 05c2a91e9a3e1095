/*
 * Header row over a ProgressItem with a boolean mode: isAllPosts reports the mode and toggleMode
 * flips it in place.
 */
package app.model;

public class HeaderItem extends ProgressItem {

	private boolean selected;

	/**
	 * selected starts false with this constructor.
	 */
	public HeaderItem(int type, int count) {
		super(type, count);
	}

	public HeaderItem(int type, int count, boolean choice) {
		super(type, count);

		selected = choice;
	}

	/**
	 * Flips only the selection; the count stays unchanged.
	 */
	public void toggleMode() {
		selected = !selected;

	}

	public boolean isAllPosts() {
		return selected;
	}

}
