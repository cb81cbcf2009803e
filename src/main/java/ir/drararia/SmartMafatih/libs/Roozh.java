package ir.drararia.SmartMafatih.libs;

/**
 * Gregorian to Solar Hijri (Persian) date conversion.
 */
public class Roozh {

    private static final int[] DAYS_BEFORE_MONTH = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};

    private int year;
    private int month;
    private int day;

    public void GregorianToPersian(int gYear, int gMonth, int gDay) {
        int leapYear = (gMonth > 2) ? gYear + 1 : gYear;
        // Days since a fixed epoch, counted with the Gregorian leap rules.
        long days = 355666 + 365L * gYear + (leapYear + 3) / 4 - (leapYear + 99) / 100
                + (leapYear + 399) / 400 + gDay + DAYS_BEFORE_MONTH[gMonth - 1];
        long y = -1595 + 33 * (days / 12053);
        days %= 12053;
        y += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            y += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        year = (int) y;
        // The first six months have 31 days, the next five 30, Esfand 29 or 30.
        if (days < 186) {
            month = 1 + (int) days / 31;
            day = 1 + (int) days % 31;
        } else {
            month = 7 + (int) (days - 186) / 30;
            day = 1 + (int) (days - 186) % 30;
        }
    }

    @Override
    public String toString() {
        return year + "/" + month + "/" + day;
    }
}
