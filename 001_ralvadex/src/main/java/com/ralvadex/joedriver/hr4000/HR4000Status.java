package com.ralvadex.joedriver.hr4000;

import com.ralvadex.joedriver.spectrometer.SpectrometerStatus;

/**
 * Status of the HR4000, with the fields that follow the base status bytes.
 */
public class HR4000Status extends SpectrometerStatus {

	/** the number of spectral packets spaced throughout the pixel packets */
	public byte spectralPackets;
	/** the microprocessor being powered down flag */
	public int powerDownFlag;
	/** the packet count in the pixel packet */
	public byte packetCount;
	/** the USB communications speed in Mbits/second: 0, 12 or 480 */
	public int usbSpeed;

	public String toString() {
		return super.toString() +
			"\nSpectral packets: " + spectralPackets +
			"\nPower down flag: " + powerDownFlag +
			"\nPacket count: " + packetCount +
			"\nUSB communications speed: " + usbSpeed;
	}
}
