package com.ralvadex.joedriver.usbinterface;

/**
 * Mirrors the USB interface descriptor; bNumEndpoints sets how many pipes USBInterface sizes.
 */
public class USBInterfaceDescriptor {

	public byte bLength;
	public byte bDescriptorType;
	public byte bInterfaceNumber;
	public byte bAlternateSetting;
	public byte bNumEndpoints;
	public byte bInterfaceClass;
	public byte bInterfaceSubClass;
	public byte bInterfaceProtocol;
	public byte iInterface;
}
