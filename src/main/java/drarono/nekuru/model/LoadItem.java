/*
 * Records a loaded count under a caller-chosen type; the count parameter is stored as loaded.
 */
package drarono.nekuru.model;

public class LoadItem extends BaseObject {

	public int loaded;


	public LoadItem(int type, int count) {
		super(type);

		loaded = count;

	}

}
