/*
 * Wraps the NatUSB native library behind public methods keyed by the device ID token that
 * openDevice returns. openDevice reads the interface descriptor and then each endpoint descriptor,
 * caching every endpoint's maximum packet size in packetSizes by pipe index. bulkIn and bulkOut
 * look up that cache, so openDevice must run on an instance before any bulk transfer. The
 * descriptor getters have native code fill a fixed-size array and copy each slot into a descriptor
 * object, field by field.
 */
package com.ralvadex.joedriver.usbinterface;

import java.io.IOException;

public class USBInterface {

    static {
      // Runs once, when the class is initialized; if the library cannot be found,
      // UnsatisfiedLinkError is thrown before any native method can be called.
      System.loadLibrary("NatUSB");
    }
    native int NatUSBGetNumberOfMatchingDevices( int vendorID, int productID, int[] deviceType );
    native int NatUSBOpenDevice( int vendorID, int productID, int deviceIndex);
    native int NatUSBCloseDevice( int deviceID );
    native int NatUSBBulkIn( int deviceID, int pipe, byte[] data, int size, int maxpacketsize);
    native int NatUSBBulkOut( int deviceID, int pipe, byte[] data, int size, int maxpacketsize );
    native int NatUSBResetPipe( int deviceID, int pipe );
    native int NatUSBAbortPipe( int deviceID, int pipe );
    native int NatUSBGetConfigurationDescriptor( int deviceID, int pipe, short[] data);
    native int NatUSBGetDeviceDescriptor( int deviceID, short[] data );
    native int NatUSBGetInterfaceDescriptor( int deviceID, byte[] data );
    native int NatUSBGetEndpointDescriptor( int deviceID, int pipe, short[] data );
    native String NatUSBGetStringDescriptor( int deviceID, int stringIndex );

    /**
     * Maximum packet size per pipe index; null until openDevice runs, and replaced on each call,
     * so it reflects only the most recently opened device.
     */
    int[] packetSizes;
 // Methods////////////////////////////////////////////////////////////////////

	public int getNumberOfMatchingDevices( int vendID, int prodid, int[] devs ){
		
		return NatUSBGetNumberOfMatchingDevices( vendID, prodid, devs );
	}
    
	public int getPacketSize( int pack ){

		// Throws NullPointerException before openDevice has run, and
		// ArrayIndexOutOfBoundsException for a pipe at or beyond the endpoint count.
		return packetSizes[pack];
	}
    
	public int openDevice( int vendID, int prodID, int number ){	
	// open the device
		int devID = NatUSBOpenDevice( vendID, prodID, number );
		
	// get the descriptor from the device and use it to determine 
	// the number of endpoints and their maximum packet sizes
		USBInterfaceDescriptor id = getUSBInterfaceDescriptor(devID);
		int numPipes = id.bNumEndpoints;
		packetSizes = new int[numPipes];
		for(int i = 0; i < numPipes; i++){
			USBEndpointDescriptor ed = getUSBEndpointDescriptor(devID, i);
			// Endpoint i is indexed by its loop position, the same index that bulkIn and bulkOut
			// later receive as pipe.
			packetSizes[i] = ed.wMaxPacketSize;
		 }

		return devID;

	}
	
	public int closeDevice( int devID ){
		return NatUSBCloseDevice( devID );
	}
    
	public int bulkIn( int devID, int pipe, byte[] data, int size ){

	    // Passes the cached packet size for this pipe along with the transfer size; for example,
	    // USB650 reads 4097 bytes from pipe 1 this way.
	    return NatUSBBulkIn( devID, pipe, data, size, packetSizes[pipe] );  
	}
    
	public int bulkOut( int devID, int pipe, byte[] data, int size ){

	    return NatUSBBulkOut( devID, pipe, data, size, packetSizes[pipe] );
	}

	public void resetPipe( int devID, int pipe ) throws IOException {
		// Maps native result -1 to an unknown-device IOException and -2 to a reset failure; any
		// other value returns normally.
		int result = NatUSBResetPipe( devID, pipe );
		if ( result == -1 )
			throw new IOException("Unknown device.");
		if ( result == -2 )
			throw new IOException("Reset failed.");
		}

	public int abortPipe( int devID, int pipe ){
		return NatUSBAbortPipe( devID, pipe );
	}
	
	public  USBConfigurationDescriptor getUSBConfigurationDescriptor( int devID, int configNum ){
		
		USBConfigurationDescriptor cd = new USBConfigurationDescriptor();
		short[] sa = new short[8];
		// Slots arrive in descriptor field order; any slot the native call leaves unwritten keeps
		// its zero from allocation.
		NatUSBGetConfigurationDescriptor( devID, configNum, sa );
		
		cd.bLength = (byte) sa[0] ;
		cd.bDescriptorType = (byte) sa[1] ;
		// Two-byte fields keep the whole short, while one-byte fields are cast down, keeping only
		// their low 8 bits.
		cd.wTotalLength = sa[2] ;
		cd.bNumInterfaces = (byte) sa[3] ;
		cd.bConfigurationValue = (byte) sa[4] ;
		cd.iConfiguration = (byte) sa[5] ;
		cd.bmAttributes = (byte) sa[6] ;
		cd.MaxPower = (byte) sa[7] ;
		
		return cd;
	}
	
	public USBDeviceDescriptor getUSBDeviceDescriptor( int devID ){
		
		USBDeviceDescriptor dd = new USBDeviceDescriptor();
		// Fourteen slots, one for each device descriptor field copied below.
		short[] sa = new short[14];
		NatUSBGetDeviceDescriptor( devID, sa );
		
		dd.bLength = (byte) sa[0] ;
		dd.bDescriptorType = (byte) sa[1] ;
		dd.bcdUSB = sa[2] ;
		dd.bDeviceClass = (byte) sa[3] ;
		dd.bDeviceSubClass = (byte) sa[4] ;
		dd.bDeviceProtocol = (byte) sa[5] ;
		dd.bMaxPacketSize0 = (byte) sa[6] ;
		dd.idVendor = sa[7] ;
		dd.idProduct = sa[8] ;
		dd.bcdDevice = sa[9] ;
		dd.iManufacturer = (byte) sa[10] ;
		dd.iProduct = (byte) sa[11] ;
		dd.iSerialNumber = (byte) sa[12] ;
		dd.bNumConfigurations = (byte) sa[13] ;
		
		return dd;

	}
	
	public USBInterfaceDescriptor getUSBInterfaceDescriptor( int devID ){
		
		USBInterfaceDescriptor id = new USBInterfaceDescriptor();
		// This descriptor is read as raw bytes, nine for its nine fields, so no narrowing cast is
		// needed.
		byte[] ba = new byte[9];
		NatUSBGetInterfaceDescriptor( devID, ba );
		
		id.bLength = ba[0] ;
		id.bDescriptorType = ba[1] ;
		id.bInterfaceNumber = ba[2] ;
		id.bAlternateSetting = ba[3] ;
		id.bNumEndpoints = ba[4] ;
		id.bInterfaceClass = ba[5] ;
		id.bInterfaceSubClass = ba[6] ;
		id.bInterfaceProtocol = ba[7] ;
		id.iInterface = ba[8] ;
		
		return id;

	}
	
	public USBEndpointDescriptor getUSBEndpointDescriptor( int devID, int pipe ){
		
		USBEndpointDescriptor ed = new USBEndpointDescriptor();
		// Six slots, one per endpoint field; pipe selects the endpoint, as the openDevice loop
		// uses it.
		short[] sa = new short[6];
		NatUSBGetEndpointDescriptor( devID, pipe, sa );
		
		ed.bLength = (byte) sa[0] ;
		ed.bDescriptorType = (byte) sa[1] ;
		ed.bEndpointAddress = (byte) sa[2] ;
		ed.bmAttributes = (byte) sa[3] ;
		ed.wMaxPacketSize = sa[4] ;
		ed.bInterval = (byte) sa[5] ;
		
		return ed;

	}
	
	public String getUSBStringDescriptor( int devID, int index){
		
		// Returns whatever the native code produces for this index, without any check here.
		String name = NatUSBGetStringDescriptor( devID, index );
	
		return name;
	}
	
}
