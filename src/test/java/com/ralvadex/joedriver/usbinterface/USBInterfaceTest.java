/*
 * Opens a USB device by vendor id, product id and index, reads its descriptors through the id that
 * openDevice returns, then closes it. Once closed, the id is unknown: resetPipe throws an
 * IOException, while abortPipe and closeDevice return -1. Packet sizes are looked up without a
 * device id and follow the most recent open.
 */
package com.ralvadex.joedriver.usbinterface;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;

import org.junit.jupiter.api.Test;

import com.ralvadex.joedriver.qe65000.QE65000;

/** The attached device's descriptors, packet sizes and pipes. */
class USBInterfaceTest {

	@Test
	void describesTheOpenedDevice() throws IOException {
		USBInterface usb = new USBInterface();
		int id = usb.openDevice(0x2457, 0x1022, 0);
		USBDeviceDescriptor device = usb.getUSBDeviceDescriptor(id);
		assertEquals(0x2457, device.idVendor);
		assertEquals(0x1022, device.idProduct);
		assertEquals(1, device.bNumConfigurations);
		USBConfigurationDescriptor configuration = usb.getUSBConfigurationDescriptor(id, 0);
		assertEquals(1, configuration.bNumInterfaces);
		// 46 bytes is one 9-byte configuration, one 9-byte interface and four 7-byte endpoint
		// descriptors: 9 + 9 + 4 * 7.
		assertEquals(46, configuration.wTotalLength);
		assertEquals(4, usb.getUSBInterfaceDescriptor(id).bNumEndpoints);
		assertEquals(512, usb.getUSBEndpointDescriptor(id, 2).wMaxPacketSize);
		// Matches the endpoint's wMaxPacketSize for the device just opened.
		assertEquals(512, usb.getPacketSize(2));
		assertEquals("USB4000 1.01.0", usb.getUSBStringDescriptor(id, 1));
		// A string index with no text gives an empty string, not an exception.
		assertEquals("", usb.getUSBStringDescriptor(id, 2));

		usb.resetPipe(id, 1);
		assertEquals(0, usb.abortPipe(id, 1));
		assertEquals(0, usb.closeDevice(id));
		IOException unknown = assertThrows(IOException.class, () -> usb.resetPipe(id, 1));
		assertEquals("Unknown device.", unknown.getMessage());
		assertEquals(-1, usb.abortPipe(id, 1));
		assertEquals(-1, usb.closeDevice(id));

		// Each open sizes the pipes anew: the second USB4000 runs at full speed.
		usb.openDevice(0x2457, 0x1022, 1);
		// The same endpoint now reports 64 bytes, so the sizes from the first open are not kept.
		assertEquals(64, usb.getPacketSize(2));
	}

	@Test
	void aSpectrometerReadsItsStringDescriptors() {
		QE65000 spec = new QE65000();
		spec.openSpectrometer(0);
		assertEquals("QE65000 1.01.2", spec.getStringDescriptor(1));
		assertEquals("", spec.getStringDescriptor(3));
	}
}
