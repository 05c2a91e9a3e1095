/*
 * Holds an info card's title, text, numeric kind and Types.InfoStatus under fixed type 93, storing
 * each argument unchanged.
 */
package drarono.nekuru.model;

import util.Types;

public class InfoItem extends BaseObject {

	public String title;
	public String text;
	public Types.InfoStatus status;
	public int kind;
	
	


	public InfoItem(String title, String content, int note, Types.InfoStatus condition) {
		super(93);

		this.title = title;
		text = content;
		kind = note;
		status = condition;
	}

}
