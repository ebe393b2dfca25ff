package com.ralvadex.joedriver.hr2000plus;

import com.ralvadex.joedriver.spectrometer.SpectrometerStatus;

/**
 * Status of the HR2000Plus. Its fields are ints, so externalTriggerMode here hides the byte of
 * SpectrometerStatus, and toString prints this one.
 */
public class HR2000PlusStatus extends SpectrometerStatus {

	public int externalTriggerMode;
	public int spectralPackets;
	public int powerDownFlag;
	public int packetCount;
	public int usbSpeed;

	public String toString() {
		return "Number of pixels: " + numPixels +
			"\nIntegration time: " + integrationTime +
			"\nLamp enabled: " + lampEnabled +
			"\nTrigger mode value: " + externalTriggerMode +
			"\nSpectral acquisition status: " + takingScan +
			"\nSpectral data ready: " + dataReady +
			"\nSpectral packets: " + spectralPackets +
			"\nPower down flag: " + powerDownFlag +
			"\nPacket count: " + packetCount +
			"\nUSB communications speed: " + usbSpeed;
	}
}
