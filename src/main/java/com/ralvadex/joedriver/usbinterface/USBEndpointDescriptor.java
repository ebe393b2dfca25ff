/*
 * Holds one endpoint's descriptor fields; USBInterface fills them from a native short array.
 */
package com.ralvadex.joedriver.usbinterface;

public class USBEndpointDescriptor {

	public byte bLength;
	public byte bDescriptorType;
	public byte bEndpointAddress;
	public byte bmAttributes;
	public short wMaxPacketSize;
	public byte bInterval;
}
