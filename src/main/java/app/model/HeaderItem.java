package drarono.nekuru.model;

public class PostCountItem extends CountItem {

	private boolean selected;

	public PostCountItem(int type, int count, boolean choice) {
		super(type, count);

		selected = choice;
	}

	/**
	 * Flips only the selection; the count stays unchanged.
	 */
	public void toggle() {
		selected = !selected;

	}

	public boolean isSelected() {
		return selected;
	}

}
