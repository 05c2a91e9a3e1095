/*
 * Pairs a text label with styled Spanned summary text under a caller-chosen type.
 */
package drarono.nekuru.model;

import android.text.Spanned;

public class StatsItem extends BaseObject {

	public Spanned summary;

	public String label;

	public StatsItem(int type, String ident, Spanned info) {
		super(type);

		label = ident;
		summary = info;

	}

}
