package co.torvalor.data;

import java.util.Date;

/**
 * Date of an item with its saved extras: the caption text index, and the weather condition and
 * temperature.
 */
public class ItemData extends Date {
	public int textIndex = -1;
	public String condition;
	public String temperature;

	public ItemData() {
		super();
	}

	public ItemData(long time) {
		super(time);
	}
}
