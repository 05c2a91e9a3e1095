package drarono.nekuru.model;

/**
 * Carries the base values of an existing item plus a progress value.
 */
public class AchievmentItem extends Achievment {

	public int getProgress() {
		return progress;
	}
	
	public int progress;
	
	/**
	 * Copies the five base values from the given item, so a null item throws before progress is
	 * set.
	 */
	public AchievmentItem(int righteousness, Achievment achievment) {
		super(achievment.category, achievment.subcategory, achievment.reward, achievment.count1, achievment.count2);
		
		progress = righteousness;

	}

	
}
