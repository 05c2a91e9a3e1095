/*
 * Wraps a single count under a caller-chosen type passed to the base object.
 */
package drarono.nekuru.model;

public class CountItem extends BaseObject {

	public CountItem(int type, int count) {
		super(type);

		this.count = count;

	}

	public int count;
}
