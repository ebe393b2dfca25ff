/*
 * Holds one device's calibration data and the slot numbers that tie each field to a numbered info
 * string on the device. Slot 0 holds the serial number, slot 1 the enabled-channel byte, and slots
 * 2 to 33 four wavelength values per channel; the SCPLD version sits apart at slot 44.
 * ADC1000USB's getCoefficients and saveCoefficients use these constants to convert between the
 * strings and the typed fields.
 */
package com.ralvadex.joedriver.adc1000usb;

import com.ralvadex.joedriver.spectrometer.Coefficients;

// Class containing coefficients for wavelength calibration and device information
public class ADC1000USBCoefficients extends Coefficients
{
	/**
	 * Unlike the static wavelength slots, this is an instance constant, so it can only be reached
	 * through an object.
	 */
	public final int	S_CHANNELS_ENABLED = 1;

	/**
	 * Channel c uses slots 2 + 4c to 5 + 4c in the order intercept, first, second, third; channel
	 * 5, for example, uses slots 22 to 25.
	 */
	public static final int	S_WL_INTERCEPT_0 = 2,
						S_WL_FIRST_0 = 3,
						S_WL_SECOND_0 = 4,
						S_WL_THIRD_0 = 5,
						S_WL_INTERCEPT_1 = 6,
						S_WL_FIRST_1 = 7,
						S_WL_SECOND_1 = 8,
						S_WL_THIRD_1 = 9,
						S_WL_INTERCEPT_2 = 10,
						S_WL_FIRST_2 = 11,
						S_WL_SECOND_2 = 12,
						S_WL_THIRD_2 = 13,
						S_WL_INTERCEPT_3 = 14,
						S_WL_FIRST_3 = 15,
						S_WL_SECOND_3 = 16,
						S_WL_THIRD_3 = 17,
						S_WL_INTERCEPT_4 = 18,
						S_WL_FIRST_4 = 19,
						S_WL_SECOND_4 = 20,
						S_WL_THIRD_4 = 21,
						S_WL_INTERCEPT_5 = 22,
						S_WL_FIRST_5 = 23,
						S_WL_SECOND_5 = 24,
						S_WL_THIRD_5 = 25,
						S_WL_INTERCEPT_6 = 26,
						S_WL_FIRST_6 = 27,
						S_WL_SECOND_6 = 28,
						S_WL_THIRD_6 = 29,
						S_WL_INTERCEPT_7 = 30,
						S_WL_FIRST_7 = 31,
						S_WL_SECOND_7 = 32,
						S_WL_THIRD_7 = 33;									
						
	/**
	 * NUM_SLOTS covers the contiguous slots 0 to 33; slot 44 lies outside that range, so readers
	 * and writers handle it with a separate call.
	 */
	public final int	SCPLD_VERSION = 44,
						NUM_SLOTS = 34;
						
	/**
	 * Parsed from an int and narrowed to a byte, so values outside -128..127 wrap around.
	 */
	public byte	channelsEnabled;
	public double	wLInterceptCh0,
					wLFirstCh0,
					wLSecondCh0,
					wLThirdCh0,
					wLInterceptCh1,
					wLFirstCh1,
					wLSecondCh1,
					wLThirdCh1,
					wLInterceptCh2,
					wLFirstCh2,
					wLSecondCh2,
					wLThirdCh2,
					wLInterceptCh3,
					wLFirstCh3,
					wLSecondCh3,
					wLThirdCh3,
					wLInterceptCh4,
					wLFirstCh4,
					wLSecondCh4,
					wLThirdCh4,
					wLInterceptCh5,
					wLFirstCh5,
					wLSecondCh5,
					wLThirdCh5,
					wLInterceptCh6,
					wLFirstCh6,
					wLSecondCh6,
					wLThirdCh6,
					wLInterceptCh7,
					wLFirstCh7,
					wLSecondCh7,
					wLThirdCh7;
	public String cPLDVersion;
}
