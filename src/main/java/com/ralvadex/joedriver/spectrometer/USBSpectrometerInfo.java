/*
 * Plain record of one detected device: index, ID, type code and serial number.
 */
package com.ralvadex.joedriver.spectrometer;

public class USBSpectrometerInfo {
		public int deviceIndex;
		public int deviceID;
		public int spectrometerType;
		public String serialNumber;
}
