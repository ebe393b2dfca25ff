package com.ralvadex.joedriver.usb2000plus;

import com.ralvadex.joedriver.spectrometer.SpectrometerStatus;

/**
 * Ocean Optics USB2000+ Status
 *
 */
public class USB2000PlusStatus extends SpectrometerStatus{

	/**
	 * Raw status bytes at the listed indexes. The byte fields are signed, so values above 127 show
	 * as negative.
	 */
	public byte spectralPackets;// Byte 9 	Spectral packets
	public int powerDownFlag; 	// Byte 10 	Power down flag
	public byte packetCount;	// Byte 11 	packet count
	public int usbSpeed; 		// Byte 14 	USB communications speed: 12 = Full-Speed, 480 = High-Speed, 0 = unknown
	/**
	 * Adds these fields after the base status text, one per line.
	 */
	public String toString() {
		String aString = super.toString();
		aString += "\nSpectral packets: " + spectralPackets;
		aString += "\nPower down flag: " + powerDownFlag;
		aString += "\nPacket count: " + packetCount;
		aString += "\nUSB communications speed: " + usbSpeed;
		return aString;
	}
    	
} // end joedriver.usb2000plus.USB2000PlusStatus
