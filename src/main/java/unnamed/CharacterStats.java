/*
 * Holds one car's text fields and seven stats, reset from baseStats and then scaled or raised,
 * each capped at 100.
 */
package unnamed;

//Cars Data 
public final class CharacterStats {

	public String shortName, name, description, iconName, subtitle;
	public int rank, rosterIndex;
	public int[] baseStats = new int[7];
	public int[] stats = new int[7];
	public String code;
	

	public final void resetStats() {
		for (int i = 0; i < 7; i ++)
			stats[i] = baseStats[i];
	}
	

	public final void scaleStats(int factor) {
		for (int i = 0; i < 7; i ++) {
			// Converts to fixed point, multiplies by factor, then converts back to an integer.
			stats[i] = TrigTable.toInt(TrigTable.mulFix(factor, TrigTable.toFixed(stats[i])));

			if (stats[i] > 100)
				stats[i] = 100;
		}
	}
	

	public final void addStats(int amount) {
		for (int i = 0; i < 7; i ++) {
			// Stat 1 is left unchanged by flat bonuses.
			if (i == 1)
				continue;
			
			stats[i] += amount;
			
			if (stats[i] > 100)
				stats[i] = 100;
		}
	}
	

	/**
	 * Maps stat 5 to a fixed-point factor from ratioFix. The numerator is positive below 75, the
	 * factor is 0 from 75 to 85, and it is negative above 85, so 88 gives ratioFix(0, -1, 20).
	 */
	public final int getPriceMultiplier() {
		int factor;
		
		int stat = stats[5];
		if (stat < 50)
			factor = TrigTable.ratioFix(0, 1, 10);
		
		else if (stat >= 50 && stat < 65)
			factor = TrigTable.ratioFix(0, 1, 20);
		
		else if (stat >= 65 && stat < 75)
			factor = TrigTable.ratioFix(0, 1, 50);
		
		else if (stat >= 75 && stat <= 85)
			factor = 0;
		
		else if (stat > 85 && stat <= 90)
			factor = TrigTable.ratioFix(0, -1, 20);
		
		else if (stat > 90 && stat <= 95)
			factor = TrigTable.ratioFix(0, -1, 10);
		
		else if (stat > 95 && stat < 100)
			factor = TrigTable.ratioFix(0, -2, 10);
		
		else
			factor = TrigTable.ratioFix(0, -3, 10);

		return factor;
	}
}
