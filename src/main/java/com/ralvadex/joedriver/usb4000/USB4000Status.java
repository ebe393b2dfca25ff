package com.ralvadex.joedriver.usb4000;

import com.ralvadex.joedriver.spectrometer.SpectrometerStatus;

/**
 * class that represents an additional subset of the status data that can be received
 * from the USB4000 spectrometer.
 */
public class USB4000Status extends SpectrometerStatus {
	
	/** the number of spectral packets spaced throughout the pixel packets */
	public byte spectralPackets;
	/** the microprocessor being powered down flag */
	public int powerDownFlag;
	/** the packet count in the pixel packet. 0 indicates the first packet of a spectrum */
	public byte packetCount;
	/** the current USB communications speed in Mbits/second. Valid values:0, 12, 480 */
	public int usbSpeed;
	
	
	/** 
	 * get a string representing the contents of all data in the status message.
	 */
	public String toString(){
		// Starts with the base class text so the shared fields come first. The USB4000 fields
		// follow, one per line. The byte fields print as signed values.
		String s = super.toString();
		s = s + "\nSpectral packets: " + spectralPackets +
			"\nPower down flag: "	+ powerDownFlag +
			"\nPacket count: " + packetCount + 
			"\nUSB communications speed: "	+ usbSpeed;
		return s;
	}
	
	
}
