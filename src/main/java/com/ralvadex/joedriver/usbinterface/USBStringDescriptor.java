/*
 * Holds a string descriptor's length, type and text.
 */
package com.ralvadex.joedriver.usbinterface;

public class USBStringDescriptor {
	public byte bLength;
	public byte bDescriptorType;
	public String bString;
}
