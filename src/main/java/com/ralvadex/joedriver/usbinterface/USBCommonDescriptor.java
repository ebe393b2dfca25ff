/*
 * Holds the two header fields common to USB descriptors.
 */
package com.ralvadex.joedriver.usbinterface;

public class USBCommonDescriptor {
	public byte bLength;
	public byte bDescriptorType;
}
