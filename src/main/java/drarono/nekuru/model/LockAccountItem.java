/*
 * Carries the reason text for a locked account under fixed type 94.
 */
package drarono.nekuru.model;

public class LockAccountItem extends BaseObject {

	public String lockReason;

	public LockAccountItem(String reason) {
		super(94);

		lockReason = reason;
	}

}
