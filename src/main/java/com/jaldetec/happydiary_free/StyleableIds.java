/*
 * Static int arrays of resource ids, grouped by the attributes each set lists. Several groups
 * share ids, so one attribute can appear in more than one set.
 */
package com.jaldetec.happydiary_free;

public final class StyleableIds {

    public static final int[] titleStyleable = new int[] {
     2130771979
};
	public static final int[] attr7Styleable = new int[] {
		2130771975
	};
	public static final int[] attr8Styleable = new int[] {
		2130771976
	};
	/**
	 * Holds the same single id as attr7Styleable but is a separate array instance.
	 */
	public static final int[] attr7AltStyleable = new int[] {
		2130771975
	};
	/**
	 * Shares its first id with attr16And18Styleable; only the second entry differs.
	 */
	public static final int[] attr16And17Styleable = new int[] {
		2130771984, 2130771985
	};
	public static final int[] attr16And18Styleable = new int[] {
		2130771984, 2130771986
	};
	public static final int[] attr12To15Styleable = new int[] {
		2130771980, 2130771981, 2130771982, 2130771983
	};
	public static final int[] attr9And10Styleable = new int[] {
		2130771977, 2130771978
	};
	public static final int[] attr0To6Styleable = new int[] {
		2130771968, 2130771969, 2130771970, 2130771971, 2130771972, 2130771973, 2130771974
	};
}
