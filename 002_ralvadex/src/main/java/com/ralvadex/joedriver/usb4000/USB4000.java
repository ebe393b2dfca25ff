package com.ralvadex.joedriver.usb4000;

import com.ralvadex.joedriver.spectrometer.AutonullingStatus;
import com.ralvadex.joedriver.spectrometer.Coefficients;
import com.ralvadex.joedriver.spectrometer.Spectrometer;

/**
 * Implements the Spectrometer abstract class for the USB4000 spectrometer.
 * 
 * The documentation for the calling conventions are provided with
 * Spectrometer.java.
 */
public class USB4000 extends Spectrometer {
	
	private final int PIPE_SPECTRUM_1	= 1;
	private final int PIPE_SPECTRUM_2	= 2;
	int PIPE_SIZE_1 = 2048;
	int PIPE_SIZE_2 = 5633 ;
	private byte[]inb1		= new byte[PIPE_SIZE_1];
	private byte[]inb2		= new byte[PIPE_SIZE_2];
	private AutonullingStatus autonullingStatus = new AutonullingStatus();
	private int lastAutonullingStatusValue;
	private int lastAutonullingDarkValue;
    private double autonullingSaturationValue;

	/**
	 * Open a USB4000 spectrometer device.
	 * @param index The index of the spectrometer to connect to.
	 * @return The device ID, or -1 if the device could not be opened.
	 */
	public int openSpectrometer(int index) {
		numberOfPixels 		= 3840;
		numberOfDarkPixels	= 13;
		// Buffers are sized for the full 7681-byte transfer, but only the first 3840 entries of
		// intData hold pixels. They are allocated before the device is opened, so they exist even
		// when the open fails.
		rawData				= new byte[PIPE_SIZE_1 + PIPE_SIZE_2];
		intData				= new int[PIPE_SIZE_1 + PIPE_SIZE_2];
		accumulator			= new double[numberOfPixels];
		coefficients 		= new Coefficients();
		deviceID = usb.openDevice(9303, 4130, index);
		// Only a positive ID counts as success. Zero is treated as a failure too.
		if(deviceID > 0){
			deviceType = 4130;
			deviceIndex=index;
			// Initialization runs before any other device query. The coefficient read comes before
			// setWavelengthCoefficients, which is passed the wL fields.
			initialize();
			getFirmwareVersion();
			getCoefficients();
			setWavelengthCoefficients(wLIntercept, wLFirst, wLSecond, wLThird);
			autonullingStatus = getAutonullingStatus();
			return deviceID;
		}else{
			//there was a problem or the device could not be found.
			deviceType = -1;
			return deviceType;
		}
	}
	

	/**
	 * This is the implementation of the read spectrum for a USB 4000 spectrometer.
	 * @param pixelData Array that receives a copy of the raw data, or null.
	 */
	public void readSpectrum(byte[] pixelData){
		//first get the size of the out packet
		int ps = usb.getPacketSize(2);
		// The packet size of endpoint 2 decides the layout. With 64-byte packets all 7681 bytes
		// come from pipe 1. Otherwise the first 2048 bytes come from pipe 2 and the remaining 5633
		// from pipe 1, and they are joined in that order.
		if(ps == 64){
			//the whole spectrum is read from a single pipe
			readData(PIPE_SPECTRUM_1, rawData, PIPE_SIZE_1 + PIPE_SIZE_2);
		}else{
			//the spectrum is split over two pipes.
			readData(PIPE_SPECTRUM_2, inb1, PIPE_SIZE_1); 
			readData(PIPE_SPECTRUM_1, inb2, PIPE_SIZE_2);
            System.arraycopy(inb1, 0, rawData, 0, PIPE_SIZE_1);
			System.arraycopy(inb2, 0, rawData, PIPE_SIZE_1, PIPE_SIZE_2);
		}
		// When given, pixelData must hold at least 7681 bytes, otherwise System.arraycopy throws
		// IndexOutOfBoundsException.
		if(pixelData != null){
			System.arraycopy(rawData, 0, pixelData, 0, PIPE_SIZE_1+PIPE_SIZE_2);
		}	
	}
	

	/**
	 * Read a spectrum, average, and accumulates spectra in the accumulator
	 */
	protected void scanWithAverage(int numberOfAverages) {
		// Negative counts become 1. Zero is passed on unchanged, so no spectrum is read before
		// divideAccumulator(0).
		if(numberOfAverages < 0) numberOfAverages = 1;
		clearAccumulator();
		for(int i = 0; i < numberOfAverages; i++){
			// Each pass must request, read, format and accumulate in this order. formatData works
			// on the rawData that readSpectrum just filled.
			requestSpectrum();
			readSpectrum(null);
			formatData();	//This converts the bytes to 16 bit integers in intData.
			accumulateSpectrum();
			doEvent(-1048576, "USBBaseSpec");
		}
		divideAccumulator(numberOfAverages);
		doEvent(-983040, "USBBaseSpec");

	} 
	
	public int formatData() {
		//combine each pair of bytes into one pixel value.
		for(int i = 0; i < numberOfPixels; i++){
			// Each pixel is two little-endian bytes. Pixel i uses byte 2i as the low byte and byte
			// 2i+1 as the high byte, and the upper two bytes are zero. For example, pixel 5 comes
			// from bytes 10 and 11.
			byte LSB = rawData[i*2];
			byte MSB = rawData[(i*2)+1];
			intData[i] = byteRoutines.MAKEDWORD((byte) 0, (byte) 0, MSB, LSB);
		}
		// The byte right after the pixel data is a sync marker: 3840 pixels take bytes 0 to 7679,
		// so the marker is at index 7680, the last of the 2048 + 5633 = 7681 bytes read. Any value
		// other than 105 returns 0. By then intData has already been overwritten, the autonulling
		// values keep their previous contents, and pixels 0 and 1 are not zeroed.
		if (rawData[numberOfPixels*2] != 105) {
			//out of synch.
			System.out.println("Out of sync");
			return 0;
		}else{
			// Pixels 0 and 1 carry the autonulling status and dark values. They are saved here
			// before being zeroed so they do not show up as spectrum data.
			lastAutonullingStatusValue = intData[0];
			lastAutonullingDarkValue = intData[1];
			// need to reset the first 2 elements of the intData array, which
			// contain the autonulling pixels:
			intData[0] = 0;
			intData[1] = 0;
		}
		return 1;
	}
	
	public String getFWVersion(){
		//returns the stored firmware version string.
		return firmwareVersion;
	}
	
	/* Low level method used to read requested data from a USB4000 spectrometer
	*/
	public int readData(int pipe, byte [] data, int length){
		return getData(pipe, data, length);
	}
	
	public int sendData(int pipe, byte [] data, int length){
		return setData(pipe, data, length);
	}


	/*   Mid level methods    */
	
	/** Returns the serial number held in the coefficients. */
	public String getSerialNumber(){
		return ((Coefficients)coefficients).serialNumber;
	}

	/** Returns text from device info area 
	 * 	0: Serial number or 1: Wavelength Coefficients*/
	public String getCoefficient(int coefficientNumber){
		return getInfo(coefficientNumber);
	}

	/** Set some information in the device info area.
	 * 	0: Serial number or 1: Wavelength Coefficients*/
	public void setCoefficient(int coefficientNumber, String string){
		setInfo(coefficientNumber, string);
	}

	/** Set the integration time */
	public void setIntegrationTime(int time){
		setITime(time);
	} 

	/** Set the state of the strobe/lamp enable line. */ 
	public void setStrobeEnable(boolean enable){
		setStrobe(enable);
	}

	/** Sets the power down mode to be on or off. */
	public void setPowerDown(boolean powerDown){
		 powerDown(powerDown);

	}
	
	/** Get the calibration coefficients from the spectrometer.  The wavelength
	 * calibration values are needed for internal manipulations of the data. */
	public void getCoefficients(){
		coefficients = readCoefficients();
	}
	
	/** Stores the current coefficients in the spectrometer; the arguments are not used. */
	public void setCoefficients(int type, String string){
		// Writes the currently held coefficients object; type and string have no effect.
		saveCoefficients( coefficients );
	}

	//  Data acquisition methods

	/**
	 * Perform a scan of the spectrometer and read the data from the CCD chip.  
	 * The data is stored in the accumulator.
	 * @param numberOfAverages The number of spectra to average. 
	 */
	public void scan(int numberOfAverages){
		scanWithAverage(numberOfAverages);
	}

	/** set the trigger or strobe mode:
	 * 	0: Free run
	 *	1: External trigger
	 *	2: External strobe.
	 *  3-4 Other modes */
	public void setExternalTriggerMode(int mode){
		setTrigMode(mode);
	}
	
	//  Status methods
	/** Returns a USB4000Status object, which contains the current state of all read
	 * only USB4000 status values. */
	public USB4000Status getStatus(){
		byte[] sb = readStatus();
		USB4000Status stat = new USB4000Status();
		stat.numPixels = byteRoutines.MAKEWORD(sb[0],sb[1]);
		// Integration time is four little-endian bytes, with sb[2] least significant and sb[5]
		// most significant. The pixel count comes from sb[0] and sb[1].
		stat.integrationTime = byteRoutines.MAKEDWORD( sb[5], sb[4], sb[3], sb[2]);
		stat.lampEnabled = sb[6] != 0;
		stat.externalTriggerMode = sb[7];
		stat.lampEnabled = sb[8] != 0;
		stat.spectralPackets = sb[9];
		stat.powerDownFlag = sb[10];
		stat.packetCount = sb[11];
		// The byte is promoted to int before Math.abs, so 0x80 read as -128 becomes 128 and gives
		// 480. Zero gives 12, and anything else leaves the speed at 0.
		if(Math.abs(sb[14]) == 128){  //Math.abs maps the byte value -128 to 128
			stat.usbSpeed = 480;
		}else if(Math.abs(sb[14]) == 0){
			stat.usbSpeed = 12;
		}else{
			stat.usbSpeed = 0;
			System.out.println("Error determining USB Communication Speed.");
		}
		return stat;
	} 

	//  Plug-in methods
	/** Use this method to initialize all plug ins present on the device and return a byte
	 * array in which the elements have the following significance:
	 *	0: Temperature sensor 
	 *	1: Humidity sensor 
	 *	2: Spatial filter 
	 *	3: Polarization sensor 
	 *	4: Light stabilizer  */
	public byte[] getPlugIns(){
		return initializePlugIns();
	}
	
	/** Gets the number of plug-ins installed on the device.  The value returned is the number of plugin boards installed */
	public int getNumPlugIns(){
		return countPlugIns(); 
	}
	
	/** Reads a specific number of bytes from one of the onboard I2C chips.
	 * @param typeOfChip 0: Temperature sensor 
	 *					 1: Humidity sensor 
	 *					 2: Spatial filter 
	 *					 3: Polarization sensor 
	 *					 4: Light stabilizer
	 * @param numberBytes Applies only when reading from i2cSpatialFilter.  Use value of 12 for all other cases.
	 * @return data byte array  */
	public byte[] getI2C(byte typeOfChip, byte numberBytes){
		return readI2C(typeOfChip, numberBytes);
	}
	
	/** Writes a specific number of bytes to one of the onboard I2C chips.
	 * @param typeOfChip 0: Temperature sensor 
	 *					 1: Humidity sensor 
	 *					 2: Spatial filter 
	 *					 3: Polarization sensor 
	 *					 4: Light stabilizer
	 * @param numberBytes Number of bytes to write.
	 * @param data byte array to write (up to 10 bytes maximum).  */
	public int setI2C(byte typeOfChip, byte numberBytes, byte[] data){
		return writeI2C(typeOfChip, numberBytes, data); 
		// returns -1:  error
		// returns 0: pending
		// returns 1: Ready (or 63 if error)
		// returns 3: Continuation operation.
	}
	
	/** Reads a specific number of bytes from the SPI to the device.
	 * @param numberBytes Number of bytes to read.
	 * @return byte array with data requested  */
	public byte[] getSPI(int numberBytes){
		return readSPI(numberBytes);
	}

	/** Writes a specific number of bytes from the SPI to the device.
	 * @param numberBytes Number of bytes to write (1 or 2).
	 * @param data byte array of data to write.  This must be a byte array with one or
	 * two bytes.  data[0]=LSByte
	 */
	public void setSPI(int numberBytes, byte[] data){
		writeSPI(numberBytes, data);
	}

	/** Reads a value from the Programmable System On a Chip 
	 *	@return 0:	Lamp in off state
	*			1:	Shutter closed
	*			2:	Shutter open
	*			3:	Shutter open with flash in single strobe mode*/
	public int getPSOC(){
		return readPSOC();
	}

	/** Reads version of Programmable System on a Chip Firmware */
	public String getPSOCVersion(){
		return readPSOCVersion();
	}

	/** Write the State of the Programmable System On a Chip
	 *	@param state 0:	Lamp in off state
	*			1:	Shutter closed
	*			2:	Shutter open
	*			3:	Shutter open with flash in single strobe mode*/
	public void setPSOC(int state){
		writePSOC(state);
	}

	//  FPGA methods

	/** Sets a 16 bit value in a specific register in the FPGA  */
	public void setFPGA(byte regisrer, int value){
		// The value is cast to short, so only its low 16 bits reach the register. For example,
		// 0x12345 is written as 0x2345.
		writeFPGA(regisrer, (short)value);
	}

	/** Gets a 16 bit value from a specific register in the FPGA  */
	public int getFPGA(byte regisrer){
		return readFPGA(regisrer);
	}
	
	/** Gets a 16 bit value from all the registers in the FPGA  */
	public int[] getAllFPGA(){
		return readAllFPGA();
	}
	
	public double getBoardTemperature(){
		return readTemp();
	}
	
	public double[] getIrradianceCalibrationFactors(byte address) { return null; }
	
	public void setIRFactors(double irrad_calib_factor[]) { return;  }

	/** Closes the spectrometer device. */
	public void closeSpectrometer(){
		closeSpectrometerDevice();
	}
	

	/**
	 * Get a reference to the accumulator so that the UI can manipulate the data, for example display it.
	 * @return The double array representing the accumulated data.
	 */
	public double[] getAccumulator(){
		// Returns the live array rather than a copy, so the next scan changes what the caller
		// holds.
		return accumulator;
	}
	
	/**
	 * Returns the number of pixels
	 * @return The number number of pixels in the CCD chip, used by the UI.
	 */
	public int getNumberOfPixels(){
		return numberOfPixels;
	}
	
	/**
	 * Returns the starting wavelength for the spectrometer.
	 * @return The nanometer value of the first pixel in the spectrometer's data set.
	 */
	public double getStartingWavelength(){
		return getWavelength(0);
	}
	
	/**
	 * Returns the ending wavelength for the spectrometer
	 * @return The nanometer value of the last pixel in the spectrometer's data set.
	 */
	public double getEndingWavelength(){
		// The last pixel index is 3839 for the 3840 pixels set at open.
		return getWavelength(numberOfPixels - 1);
	}

	
	/**
	 * get a string that represents the device type, used to update information displays.
	 * @return The device name as a string.
	 */
	public String getDeviceString(){
		return getDeviceString(deviceType);
	}    
	
	/**
	 * get the index into the list of spectrometers on the USB system
	 * @return Index into table of spectrometers.
	 */
	public int getDeviceIndex(){
		return deviceIndex;
	}    
	
	/**
	 * Gets the firmware version as an integer.
	 * @return The stored firmware version number.
	 */
	protected int getFirmwareVersionNumber(){
		return firmwareVersionNumber;
	}
	
	/**
	 * return the firmware version as a string.
	 * @return String version of the firmware version.
	 */
	protected String getFirmwareVersionString(){
		return firmwareVersionString;
	}
	
	/**
	 * Gets a descriptor string as defined by the USB protocol.
	 * @param stringIndex Index of the descriptor.
	 * @return String found in the descriptor.
	 */
	public String getStringDescriptor(int stringIndex){
		return super.getStringDescriptor(stringIndex);
	}
	
	//
	//  Methods for external access to the Field Programmable Gate Array  or FPGA
	//
	
	/** Sets the master Clock Divisor of the spectrometer */
	public void setMasterClockDivisor(int value){
		writeFPGA((byte) 0x00, value);
	}
	
	/** Gets the master Clock Divisor */
	public int getMasterClockDivisor(){
		int reg = 0x00;
		return readFPGA((byte)reg);
	}
	
	/** Gets the FPGA firmware version built from the low and high byte of register 0x04 */
	public String getFPGAFirmware() {
		int reg = 0x04;
		// The version string is built from the low word of register 0x04. Bytes print as signed
		// decimals. For example, 0x0203 gives b1 = 3, b2 = 2 and the text "0.30.2".
		int v = readFPGA((byte)reg);
		byte b1 = byteRoutines.LOBYTE(byteRoutines.LOWORD(v));
		byte b2 = byteRoutines.HIBYTE(byteRoutines.LOWORD(v));
		String version = "0." + String.valueOf(b1) + "0." + String.valueOf(b2);
		return version;
	}
	
	/** Sets the light intensity for continuous strobe mode */
	public void setContinuousStrobeBase(int value){
		writeFPGA((byte)0x08, value);
	}
	
	/** Returns the light intensity for continuous strobe mode */
	public int getContinuousStrobeBase(){
		return readFPGA((byte)0x08);
	}
	
	/** Sets the frequency of continuous strobe */
	public void setContinuousStrobeClock(int value){
		writeFPGA((byte)0x0C, value);
	}
	
	/** Returns the frequency of continuous strobe */
	public int getContinuousStrobeClock(){
		return readFPGA((byte)0x0C);
	}
	
	/** Sets the base clock for Integration Time */
	public void setIntegrationTimeBaseClock(int value){
		writeFPGA((byte)0x10, value);
	}
	
	/** Gets the base clock for Integration Time */
	public int getIntegrationTimeBaseClock(){
		return readFPGA((byte)0x10);
	}
	
	/** Sets the integration clock Timer */
	public void setIntegrationClockTimer(int value){
		writeFPGA((byte)0x18, value);
	}
	
	/** Gets the integration clock Timer */
	public int getIntegrationClockTimer(){
		return readFPGA((byte)0x18);
	}
	
	/** Sets the shutter time for singe strobe mode */
	public void setShutterClock(int value){
		writeFPGA((byte)0x20, value);
	}
	
	/** Gets the shutter clock timer */
	public int getShutterClock(){
		return readFPGA((byte)0x20);
	}
	
	/** Sets the hardware trigger delay base clock */
	public void setHardwareTriggerDelay(int value){
		writeFPGA((byte)0x28, value);
	}
	
	/** Gets the hardware trigger delay base clock */
	public int getHardwareTriggerDelay(){
		return readFPGA((byte)0x28);
	}
	
	/** Sets the hardware trigger mode */
	public void setHarewareTriggerMode(int value){
		writeFPGA((byte)0x2C, value);
	}
	
	/** gets the hardware trigger mode */
	public int getHardwareTriggerMode(){
		return readFPGA((byte)0x2C);
	}
	
	/** Sets the Hi-Timer  */
	public void setSingleStrobeHigh(int value){
		writeFPGA((byte)0x38, value);
	}
	
	/** gets the Hi-Timer  */
	public int getSingleStrobeHigh(){
		return readFPGA((byte)0x38);
	}
	
	/** Sets the Lo-Timer  */
	public void setSingleStrobeLow(int value){
		writeFPGA((byte)0x3C, value);
	}
	
	/** gets the Lo-Timer  */
	public int getSingleStrobeLow(){
		return readFPGA((byte)0x3C);
	}
	
	/** Sets the Strobe Enable  */
	public void setStrobeEnable(int value){
		// This int overload writes FPGA register 0x40 directly, while the boolean setStrobeEnable
		// goes through setStrobe.
		writeFPGA((byte)0x40, value);
	}
	
	/** gets the Strobe Enable  */
	public int getStrobeEnable(){
		return readFPGA((byte)0x40);
	}
	
	//
	// Methods for setting up the GPIO pins as either options or normal I/O pins
	//
	
	/** Sets the GPIO pin mux register so pins can be set as General I/O or alternate 
	 * hardware options like the hardware trigger in and strobe out.
	 * Set a 1 to select alternate function, 0 to select standard functions
	 * 0th: Bit - Alternate mode for GPIO pin 1   Hardware trigger in.
	 * 1st: Bit - Alternate mode for GPIO pin 3   Strobe Out Lamp Enable
	 * 2nd: Bit - Alternate mode for GPIO pin 5   Single Strobe Out Lamp Enable
	 * 3rd: Bit - Alternate mode for GPIO pin 6   Shutter Output
	 * 4th: Bit - Alternate mode for GPIO pin 7   Synchronous Output
	 * 5th: Bit - Alternate mode for GPIO pin 8   Hardware Trigger Out
	 * 6th: Bit - Alternate mode for GPIO pin 9   Shutter Input
	 * 7th: Bit - Alternate mode for GPIO pin 10  Strobe In
	 * 8th: Bit - Alternate mode for GPIO pin 11  Synchronous Input **/
	public void setGPIOMux(int value){
		writeFPGA((byte)0x48, formatGPIO(value));
	}
	
	/** Gets the GPIO pin Mux Register */
	public short getGPIOMux(){
		return formatGPIO(readFPGA((byte)0x48));
	}
	
	/** Clears one GPIO pin Mux bit without affecting the other bits */
	public void setGPIOMuxReg(int bitIndex){
		// This is a read-modify-write over two transfers. Another write to register 0x48 between
		// the read and the write is lost.
		short oldvalue = (short)getGPIOMux();
		int newvalue = oldvalue & ~formatPin(bitIndex);
		writeFPGA((byte)0x48, formatGPIO(newvalue));
	}
	
	/** activates one specific bit in the GPIO Mux Register */
	public void setGPIOMuxAlt(int bitIndex){
		short oldvalue = getGPIOMux();
		// Sets only the selected bit and keeps the others as read. The result is masked to 10 bits
		// before writing.
		int newvalue = oldvalue | formatPin(bitIndex);
		writeFPGA((byte)0x48, formatGPIO(newvalue));
	}
	
	/** gets the bit of the GPIO pin Mux for the specified bit index */
	public int getGPIOPinMux(int bitIndex){
		int value = getGPIOMux();
		int pin = formatPin(bitIndex);
		// Collapses the masked register to 0 or 1 for the requested bit.
		if( (value & pin) >= 1){
			return 1;
		}else{
			return 0;
		}
	}
	
	/** Sets the I/O state of all pins to input or output.
	 * 	0: Input   1: Output
	 * LSB (bit 0) is the state of Pin 1  and so on.*/
	public void setGPIOIO(int value){
		writeFPGA((byte)0x50, formatGPIO(value));
	}
	
	/** gets the GPIO I/O state of all pins.  
	 * 	0: Input   1: Output
	 * LSB (bit 0) is the state of Pin 1  and so on.*/
	public short getGPIOIO(){
		return formatGPIO(readFPGA((byte)0x50));
	}
	
	/** Sets the pin 0: Input  1: Output  */
	public void setGPIOPinIO(int pin, int value){
		// Only 1 selects output. Any other value makes the pin an input.
		if(value == 1){
			setGPIOPinOutput(pin);
		}else{
			setGPIOPinInput(pin);
		}
	}
	
	/** Sets the Pin as Output */
	public void setGPIOPinOutput(int pin){
		int pinValue = formatPin(pin);
		// Reads the direction register, sets the pin bit to mark it as an output, and writes the
		// register back.
		short oldvalue = getGPIOIO();
		int newvalue = oldvalue | pinValue;
		writeFPGA((byte)0x50, formatGPIO(newvalue));
		
	}
	
	/** Sets the Pin as Input */
	public void setGPIOPinInput(int pin){
		int pinValue = formatPin(pin);
		short oldvalue = getGPIOIO();
		int newvalue = oldvalue & ~pinValue;
		writeFPGA((byte)0x50, formatGPIO(newvalue));
	}
	
	/** Gets the value of the io state of any one pin. */
	public short getGPIOPinIO(int bitIndex) {
		double pinValue = formatPin(bitIndex);
		short value = formatGPIO(readFPGA((byte)0x50));
		if( (value & (int)pinValue) == 0){
			return 0;
		}else{
			return 1;
		}
	}
	
	/** Write the data output value.
	 * 0x0000 Program pin to output low.
	 * 0x0001 program pin to output high.
	 * 0xffff  Pin not in output mode  (Does not report errors)**/
	public void setGPIODataReg(int value){
		writeFPGA((byte)0x54, formatGPIO(value));
	}
	
	/** gets all the data in the GPIO data register */
	public short getGPIODataReg(){
		return formatGPIO(readFPGA((byte)0x54));
	}
	
	/** Sets the data state for one output pin to the argument value. */
	public void setGPIOPinData(int pin, int value){
		double pinValue = formatPin(pin);
		// Data is written only for pins configured as outputs; input pins are left untouched. A
		// write happens only when the pin's bit actually changes, so asking for its current state
		// sends nothing.
		if (getGPIOPinIO(pin) == 1) {
			short oldvalue = getGPIODataReg();
			if ( (oldvalue & (int)pinValue) == 0 ) {
				if(value != 0){
					setGPIODataReg(oldvalue | (int)pinValue);
				}
			}else{
				if(value == 0){
					setGPIODataReg(oldvalue & (~ (int)pinValue));
				}
			}
		}
	}
	
	/** Returns the data for a single pin */
	public short getGPIOPinData(int pin){
		double pinValue = formatPin(pin);
		short value = getGPIODataReg();
		if( (value & (int)pinValue) >= 1){
			return 1;
		}else{
			return 0;
		}
	}
	
	private short formatGPIO(int value){
		// Keeps the low 10 bits, which cover pins 0 to 9. For example, 0x0FFF becomes 0x03FF, so
		// bits for pin 10 and above are always dropped.
		int lownibble = value & 0x03FF;
		return (short)lownibble;
	}
	
	private int formatPin(int pin){
		// Bit mask for one pin. For example, pin 3 gives 0x0008. Java uses only the low five bits
		// of the shift count, so pin 32 gives 0x0001 again.
		pin = 0x01 << pin;
		return pin;	
	}
	
	public void setSpectrometerChannel(short channel){}
	
	public AutonullingStatus getAutonullingStatus(){
		autonullingStatus = readAutonullingStatus();
		return autonullingStatus;
	}
	
	public int getLastAutonullingStatusValue(){
		return lastAutonullingStatusValue;
	}

	public int getLastAutonullingDarkValue(){
		return lastAutonullingDarkValue;
	}

    /**
     * @return The saturation level of the last read autonulling status.
     */
    public double getAutonullingSaturationValue() {
		// Reflects the status read by the last getAutonullingStatus call, which openSpectrometer
		// also makes. It does not query the device again.
		return autonullingStatus.getSaturationLevel();
    }

}
