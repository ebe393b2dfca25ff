package com.ralvadex.joedriver.usb2000;

import com.ralvadex.joedriver.exceptions.InvalidVersionException;
import com.ralvadex.joedriver.plugins.USBSpectrometerPlugIn;
import com.ralvadex.joedriver.spectrometer.Coefficients;
import com.ralvadex.joedriver.spectrometer.Spectrometer;

public class USB2000 extends Spectrometer {

	private  final byte OP_450GETTEMP        = 0x20;
	private  final byte OP_450SETLEDMODE     = 0x21;
	private  final byte OP_SETDAVALUE        = 0x25;
	private  final byte OP_LOADINFO          = 0x26;
	private  final byte OP_SAVEINFO          = 0x27;

	/* D2 operations */
//	Sets a pot value
	private  final byte OP_D2SETR            = 0x40;
//	Writes current pot values to the power on state
	private  final byte OP_D2WRITEDCP        = 0x41;
	private  final byte OP_D2READR		     = 0x42;



	/*Intializes the USB2000 */
	public int openSpectrometer(int deviceNumber) {
		System.out.println("Opening the USB2000");
		// The buffers below are sized from these counts, so they are set first.
		numberOfPixels = 2048;
		numberOfDarkPixels = 24;

		// Two bytes per pixel plus one trailing sync byte: 2048 * 2 + 1 = 4097.
		rawData = new byte[numberOfPixels * 2 + 1];
		intData = new int[numberOfPixels * 2 + 1];
		accumulator = new double[numberOfPixels ];
		coefficients = new Coefficients();

		deviceID = usb.openDevice(0x2457, 0x1002, deviceNumber);		
		System.out.println(deviceID);
		if (deviceID <= 0) {
			System.out.println("Could not detect the USB2000");
			// The cast gives -1, which is also returned to the caller as the not-found result.
			deviceType = (int) 0xFFFFFFFF; //not found
			return deviceType;
		}
		deviceType = 0x1002; //found it.
		deviceIndex = deviceNumber;


		this.initialize();

		System.out.println("USB2000 Initialized");

		String firmware;
		firmware = this.getFirmwareVersion();
		System.out.println("Firmware Version: " + firmware);


		/* Initialize version specific values */
		if (firmwareVersionNumber < makeVersion(2,50,0)) {
			OP_SETMCLK    = (byte)0x0D;
			if (firmwareVersionNumber < makeVersion(2,0,0)) {
				OP_PUTINFO    = (byte)0x24;
				OP_GETINFO    = (byte)0x23;
			}
		}

		this.getCoefficients();

		this.setWavelengthCoefficients(wLIntercept, wLFirst, wLSecond, wLThird);

		plugIn = new USBSpectrometerPlugIn(this);

		return deviceID;
	}

	/* Rebuilds the pixel values from the raw data and checks the sync byte */
	public int formatData() {
		int returnValue;

		for (int i = 0; i < numberOfPixels; i++) {
			// Data arrives in 64-byte packet pairs: a packet of low bytes, then a packet of high
			// bytes. For pixel 70 the LSB is at 134 and the MSB is at 198.
			int LSBPacket = (i / 64);
			int MSBPacket = LSBPacket + 1;
			byte LSB = rawData[LSBPacket * 64 + i];
			byte MSB = rawData[MSBPacket * 64 + i];
			
			// A 16-bit value with the upper two bytes zero.
			intData[i] = byteRoutines.MAKEDWORD((byte)0,(byte)0,MSB, LSB);
		}

		// The byte after the pixel data, at index 4096, must be 'i'.
		if (rawData[numberOfPixels * 2] != 'i') { //out of sync
			System.out.println("Out of sync");
			returnValue = 0;
		} else {
			returnValue = 1;
		}

		return returnValue;
	}

	public void setIntegrationTime(int iTime) {
		this.setIntegrationTime(iTime);
	}

	public void setStrobeEnable(boolean strobe) {
		setStrobe(strobe);
	}

	public void setPowerDown(boolean power) {
		powerDown(power);
	}

	/* USB2000 specific*/
	public void getCoefficients() {
		coefficients = super.readCoefficients(); //Read the coefficients from the USB2000 and store it into the local coefficients variable
	}

	public void setCoefficients(int coefficient, String value) {  
		super.saveCoefficients(coefficients); //write the coefficients to the USB2000 
	}	

	public void getSpectrum() {
		this.requestSpectrum();
		this.scanWithAverage(1);
		double[] accumulator = getAccumulator();
		for (int i = 0; i < accumulator.length; i++) {
			System.out.println(i + ":  " + accumulator[i]);			
		}
		System.out.println("");
	}	
	
	public void setTriggerMode(int triggerMode) {
		this.setTrigMode(triggerMode);
	};
	
		
	/**
	 * Callers must handle null, which is returned for firmware older than 2.41.0.
	 */
	public USB2000Status getStatus() {
		/* Short return if version earlier than then 2.41.0 */
		if (firmwareVersionNumber < makeVersion(2,41,0)) {
			return null;
		}
			
		byte readBuffer[] = this.readStatus();
		USB2000Status status = new USB2000Status();
		status.numPixels = byteRoutines.MAKEWORD(readBuffer[0], readBuffer[1]);
		// Bytes 2 to 5 hold the integration time with byte 2 as the least significant.
		status.integrationTime = byteRoutines.MAKEDWORD(readBuffer[5], readBuffer[4], readBuffer[3], readBuffer[2]);
		status.lampEnabled = (readBuffer[6] != 0);
		status.externalTriggerMode = readBuffer[7];
		status.lampEnabled = (readBuffer[8] != 0);

		return status;
	}
	
	protected byte[] getPlugIns() {
		return initializePlugIns();
	}
	
	public int getNumPlugins() {
		return countPlugIns();
	}
	
	
	/* Sets the value of a POT on the USB2000.
	 */
	public void setPOTValue(int potNumber, int potValue) {
		// Does nothing unless the firmware is newer than 2.40.0.
		if (firmwareVersionNumber > makeVersion(2,40,0)) {

			// Only pots 1 and 2 are accepted. The value is cut to its low 8 bits.
			if (potNumber > 0 && potNumber < 3) {
				out[0] = OP_D2SETR;
				out[1] = (byte)potNumber;
				out[2] = (byte)potValue;

				super.setData(0, out, 3);

				try {
					// Gives the device 10 ms after the write before another command.
					Thread.sleep(10);
				}
				catch(java.lang.InterruptedException e) {
					System.out.println("");
					e.printStackTrace();
				}
			}	
			else {
				System.out.println("Invalid pot value.");
			}
		}
	}

	public byte[] getPOTValue() {
		// Stays all zero if the firmware is 2.40.0 or older.
		byte[] potVal = new byte[4];

		if (firmwareVersionNumber > makeVersion(2,40,0)) {

			out[0] = OP_D2READR;
			out[1] = 0;
			super.setData(0, out, 2);
			super.getData(potVal, 4);
		}
		return potVal;
	}

	public void setPowerUpPOTValues() {
		if (firmwareVersionNumber > makeVersion(2,40,0)) {
			out[0] = OP_D2WRITEDCP;
			out[1] = 0x01;
			out[2] = (byte)0x80;
			super.setData(0, out, 3);
			try {
				Thread.sleep(10);
			}
			catch(java.lang.InterruptedException e){
				System.out.println("");
				e.printStackTrace();
			}
		}

	}

	public int getLS450Temp() {
		int temperature = 0;

		try {
			/* This function is legal only if firmware version is not older
			 * than 2.0.0 */
			if (firmwareVersionNumber < makeVersion(2,0,0)) {
				throw new InvalidVersionException();
			}
			out[0] = OP_450GETTEMP;
			out[1] = 0x00;
			super.setData(0, out, 2);
			super.getData(in, 4);
			// The reply is little-endian: in[0] is the least significant byte.
			temperature = byteRoutines.MAKEDWORD(in[3], in[2], in[1], in[0]);
		}
		/* Handle old version exception */
		catch(InvalidVersionException e) {
			System.out.println(e.getMessage());
		}
		/* Catch all other exceptions */
		catch(Throwable all) {

		}
		// Returns 0 if the version is rejected or any error occurs.
		return temperature;

	}

	public void setLS450LEDMode(int chnlMap) {
		try {
			/* This function is legal only if firmware version is not newer
			 * than 2.0.0 */
			if (firmwareVersionNumber > makeVersion(2,0,0)) {
				throw new InvalidVersionException();
			}
			out[0] = OP_450SETLEDMODE;
			// Only the low 16 bits of the map are sent, low byte first.
			out[1] = byteRoutines.LOBYTE(byteRoutines.LOWORD(chnlMap));
			out[2] = byteRoutines.HIBYTE(byteRoutines.LOWORD(chnlMap));
			super.setData(0, out, 3);
		}
		/* Handle version exception */
		catch(InvalidVersionException e) {
			System.out.println(e.getMessage());
		}
	}

	public void setLS450DAValue(int daVal) {
		try {
			/* This function is legal only if firmware version is not newer
			 * than 2.0.0 */
			if (firmwareVersionNumber > makeVersion(2,0,0)) {
				throw new InvalidVersionException();
			}
			out[0] = OP_SETDAVALUE;
			// Only the low 16 bits are sent, low byte first.
			out[1] = byteRoutines.LOBYTE(byteRoutines.LOWORD(daVal));
			out[2] = byteRoutines.HIBYTE(byteRoutines.LOWORD(daVal));
			super.setData(0, out, 3);
		}
		/* Handle version exception */			
		catch(InvalidVersionException e) {
			System.out.println(e.getMessage());
		}
	}

	/*Commands of Interest*/
	public void saveLS450Info() {
		try {
			/* This function is legal only if firmware version is not newer
			 * than 2.0.0 */
			if (firmwareVersionNumber > makeVersion(2,0,0)) {
				throw new InvalidVersionException();
			}
			out[0] = OP_SAVEINFO;
			out[1] = 0x00;
			super.setData(0, out, 2);
		}
		/* Handle version exception */
		catch(InvalidVersionException e) {
			System.out.println(e.getMessage());
		}
	}

	public void stopSpectralAcquisition() {
		try {
			/* This function is legal only if firmware version is not newer
			 * than 2.0.0 */
			if (firmwareVersionNumber > makeVersion(2,0,0)) {
				throw new InvalidVersionException();
			}
			super.stopSpectrum();
		}
		/* Handle version exception */
		catch(InvalidVersionException e) {
			System.out.println(e.getMessage());
		}
	}

	public void setMClock(int mClock) {
		try {
			/* This function is legal only if firmware version is not newer
			 * than 2.50.0 */
			if (firmwareVersionNumber > makeVersion(2,50 ,0)) {
				throw new InvalidVersionException();
			}
			super.setMasterClock(mClock);
		}
		/* Handle version exception */
		catch(InvalidVersionException e) {
			System.out.println(e.getMessage());
		}
	}	
	
	public byte[] getIRFactors(byte address) {
		// A 60-byte zero buffer is returned if the version is rejected or the read fails.
		byte[] buf = new byte[60];
		try {
			/* This function is legal only if firmware version is not newer
			 * than 2.50.0 */
			if (firmwareVersionNumber > makeVersion(2,50 ,0)) {
				throw new InvalidVersionException();
			}
			buf = super.readIRFactors(address);
		}
		/* Handle version exception */
		catch(InvalidVersionException e) {
			System.out.println(e.getMessage());
		}
		catch(Throwable t) {
			
		}
		return buf;
	}
	
	
	public void setIRFactors(byte address, byte[] buf) {
		try {
			/* This function is legal only if firmware version is not newer
			 * than 2.50.0 */
			if (firmwareVersionNumber > makeVersion(2,50 ,0)) {
				throw new InvalidVersionException();
			}
			super.writeIRFactors(address, buf);
		}
		/* Handle version exception */
		catch(InvalidVersionException e) {
			System.out.println(e.getMessage());
		}
	}
	
	
	public byte[] getSPI(int numBytes) {
		byte[] returnValue = new byte[numBytes];

		try {
			/* This function is legal only if firmware version is not newer
			 * than 0.0.0 */
			if (firmwareVersionNumber > makeVersion(0,0,0)) {
				throw new InvalidVersionException();
			}
			returnValue = super.readSPI(numBytes);
		}
		/* Handle version exception */
		catch(InvalidVersionException e) {
			System.out.println(e.getMessage());
		}
		catch(Throwable all) {
			
		}		
		return returnValue;
	}
	
	public double[] getAccumulator() {
		return accumulator;
	}
	
	public int getNumberOfPixels() {
		return numberOfPixels;
	}	
}
