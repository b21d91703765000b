package co.torvalor.timeline;

/**
 * A calendar day: year, zero-based month (0 to 11) and day of month. Two dates are equal when all
 * three match.
 */
public class CalendarDate {
	private final int year;
	private final int month;
	private final int day;

	public CalendarDate(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof CalendarDate)) return false;
		CalendarDate other = (CalendarDate) o;
		return year == other.year && month == other.month && day == other.day;
	}

	@Override
	public int hashCode() {
		return (year * 12 + month) * 31 + day;
	}
}
