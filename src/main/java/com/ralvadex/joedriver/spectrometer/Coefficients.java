/*
 * Holds one set of coefficients in public mutable fields, each matched by an S_ constant to a slot
 * numbered 0 to 16. Nothing in this class fills the fields, and toString reports only wLIntercept
 * and wLFirst.
 */
package com.ralvadex.joedriver.spectrometer;

public class Coefficients {

	/*Slot Mappings */
	public final static int S_SERIAL_NUMBER = 0;
	public final static int S_WL_INTERCEPT = 1;
	public final static int S_WL_FIRST = 2;
	public final static int S_WL_SECOND = 3;
	public final static int S_WL_THIRD = 4;
	public final static int S_STRAY_LIGHT_COEF = 5;
	public final static int S_NL_0 = 6;
	public final static int S_NL_1 = 7;
	public final static int S_NL_2 = 8;
	public final static int S_NL_3 = 9;
	public final static int S_NL_4 = 10;
	public final static int S_NL_5 = 11;
	public final static int S_NL_6 = 12;
	public final static int S_NL_7 = 13;
	public final static int S_NL_ORDER = 14;
	public final static int S_CONFIG_1 = 15;
	public final static int S_CONFIG_2 = 16;
	/**
	 * NUM_SLOTS is one past the highest slot index, so it equals the slot count of 17 and fits as
	 * an array length.
	 */
	public final static int NUM_SLOTS = 17;	
	
	public double wLIntercept;
	public double wLFirst;
	public double wLSecond;
	public double wLThird;
	
	public double strayLightCoef;
	
	public double nL0;
	public double nL1;
	public double nL2;
	public double nL3;
	public double nL4;
	public double nL5;
	public double nL6;
	public double nL7;
	/**
	 * nLOrder is the only int among the numeric coefficients and belongs to slot 14.
	 */
	public int nLOrder;
	
	public String config1;
	public String config2;
	public String serialNumber;
	
	public String toString() {
		String returnString = new StringBuffer()
			.append("wlIntercept: ")
			.append(wLIntercept)
			.append("\nwLFirst: ")
			.append(wLFirst)
			.toString();
		return returnString;
	}	
	
}
