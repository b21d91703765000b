/*
 * Turns a double into a reduced fraction whose numerator and denominator are kept as decimal
 * strings.
 */
package co.torvalor.details.util;

import java.math.BigDecimal;
import java.math.BigInteger;

public class Rational {
	
	private String numerator;
	private String denominator;
	
	/**
	 * Scales the value by ten once per fractional digit of its plain decimal form, then divides
	 * both parts by their gcd. So 2.5 becomes 25/10 and then 5/2, and 3.0 becomes 30/10 and then
	 * 3/1.
	 */
	public Rational(double d) { 
		String s = "" + d; 
		BigDecimal b1 = new BigDecimal(s);
		String[] decimals = b1.toPlainString().split("\\.");
		BigInteger counter = BigInteger.ONE;
		BigDecimal t = new BigDecimal(10);
		BigInteger gcd = BigInteger.ONE;
		if(decimals.length==2) {
			int len = decimals[1].length();
			for (int idx = 0; idx < len; idx++) {
				b1 = b1.multiply(t);
				counter = counter.multiply(BigInteger.TEN);
			}
			gcd = b1.toBigInteger().gcd(counter);
			b1 = b1.divide(new BigDecimal(gcd));
			counter = counter.divide(gcd);
		}
		numerator = b1.toBigInteger().toString();
		denominator = counter.toString();
	}
	
	public String getDenominator() {
		return denominator;
	}
	
	public String getNumerator() {
		return numerator;
	}
	
	@Override
	public String toString() { 
		return numerator + "/" + denominator; 
	}
 
}
