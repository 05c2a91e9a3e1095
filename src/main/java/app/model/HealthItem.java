/*
 * Copies an Achievement's ints and adds the view type an adapter needs; later changes to the
 * source item do not reach the copy.
 */
package app.model;

/**
 * Carries the base values of an existing item plus a view type.
 */
public class HealthItem extends Achievement {

	public int getViewType() {
		return viewType;
	}
	
	public int viewType;
	
	/**
	 * Copies the five base values from the given item, so a null item throws before viewType is
	 * set.
	 */
	public HealthItem(int typeView, Achievement achievement) {
		super(achievement.id, achievement.amount, achievement.calendarField, achievement.iconRes, achievement.descriptionResId);
		
		viewType = typeView;

	}

	
}
