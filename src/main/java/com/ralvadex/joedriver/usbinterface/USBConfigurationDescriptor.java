package com.ralvadex.joedriver.usbinterface;

/**
 * Mirrors the USB configuration descriptor, as filled by USBInterface.
 */
public class USBConfigurationDescriptor {

	public byte bLength;
	public byte bDescriptorType;
	public short wTotalLength;
	public byte bNumInterfaces;
	public byte bConfigurationValue;
	public byte iConfiguration;
	public byte bmAttributes;
	public byte MaxPower;
}
