package com.ralvadex.joedriver.usb2000plus;

import com.ralvadex.joedriver.plugins.USBSpectrometerPlugIn;
import com.ralvadex.joedriver.plugins.USB_LS_450;
import com.ralvadex.joedriver.spectrometer.AutonullingStatus;
import com.ralvadex.joedriver.spectrometer.Coefficients;
import com.ralvadex.joedriver.spectrometer.Spectrometer;

/**
 * The USB2000Plus is a subclass of Spectrometer, and gives support to many of the
 * specific functions/commands required for the USB2000Plus alone.
 */

public class USB2000Plus extends Spectrometer  {
	
	/**
	 * Pipe for receiving spectrum from USB2000+.
	 */
	private final int PIPE_SPECTRUM_1 = 1;
	
	/**
	 * Created only by a successful openSpectrometer. The LS-450 methods at the end dereference it,
	 * so they need the device opened first.
	 */
	private USB_LS_450 ls450;
	
	private USBSpectrometerPlugIn plugin;
	
	/* 
	 * RalvaDex specific commands 
	 * These commands vary from spectrometer to spectrometer.
	 */ 
	
	private final byte OP_450GETTEMP= 0x20; 
	private final byte OP_450SETLEDMODE= 0x21; 
	private final byte OP_SETDAVALUE= 0x25; 
	private final byte OP_LOADINFO= 0x26; 
	private final byte OP_SAVEINFO= 0x27; 
	private final byte OP_D2SETR= 0x40; 
	private final byte OP_D2WRITEDCP= 0x41; 
    private final byte OP_D2READR= 0x42; 
	
	private AutonullingStatus autonullingStatus = new AutonullingStatus();
	/**
	 * Both stay 0 until formatData has processed a spectrum whose trailing sync byte matched.
	 */
	private int lastAutonullingStatusValue;
	private int lastAutonullingDarkValue;
	private double autonullingSaturationValue;
/*
 *  Opens the USB2000Plus with the given index and initializes it.
 *  Returns the device ID, or -1 if the device could not be detected.
 */
	public int openSpectrometer( int index ) {
		//Initialize the opening of the spectrometer.
		
		//hard coded number of pixels for USB2000 series spectrometers
		numberOfPixels = 2048;
		numberOfDarkPixels = 24;
				
		// raw data buffer - 1 multiple of extra bytes is for the "i" packet 
		rawData = new byte[numberOfPixels * 2 + 1];
		
		// formatted data buffer - 1 multiple of extra integers is for the "i" packet 
		intData = new int[numberOfPixels * 2 + 1];

		// formatted data as a double
		accumulator = new double[numberOfPixels];

		// coefficients
		coefficients = new Coefficients();

		//Open the USB2000+ device
		deviceID = usb.openDevice( 0x2457, DEV_USB2000PLUS, index );
		
		// An ID of zero or below counts as failure. The method then returns -1, and plugIn and
		// ls450 are not created.
		if ( deviceID > 0 ){

			// The steps below depend on their order. setWavelengthCoefficients reads the
			// coefficients loaded by getCoefficients, and the saturation value is taken from the
			// autonulling status fetched just before it.
			deviceType = DEV_USB2000PLUS;
			deviceIndex = index;
			
			//perform standard inititalization for Spectromer.java
			initialize();
			
			//find out the version number
        	getFirmwareVersion();
        	
			//Read the coefficients from flash
			getCoefficients();

			//Initialize wavelength information
			setWavelengthCoefficients(
					coefficients.wLIntercept,
					coefficients.wLFirst,
					coefficients.wLSecond,
					coefficients.wLThird );
			
			//Read the values currently stored in the status variable
			autonullingStatus = getAutonullingStatus();
			
			//Get the autonulling saturation value
			autonullingSaturationValue = getAutonullingSaturationValue();
			
			//Initialize PlugIn array
			plugIn = new USBSpectrometerPlugIn( this );
			
			//Initialize LS-450
			ls450 = new USB_LS_450( this, deviceID, usb );
			
			return deviceID;
		}else{
			
			deviceType = -1;
		} 
		return deviceType;
	}

/*
 * USB2000Plus WRAPPERS
 */	
	/**
	 * Retrieves accumulated spectra from the USB2000Plus.
	 * A scan average below one is treated as a single scan.
	 * @param avg The scan average
	 */
	protected void scanWithAverage( int avg ){

		int scans;

		//check for non-positive scans
		if ( avg < 1 ){
			// Averages below 1 become a single scan, so divideAccumulator never receives 0 or a
			// negative count.
			scans=1;
		}else{
			scans = avg;
		}
		
		//clear the buffer
		clearAccumulator();
		
		//Get the data as many times as needed
		int inSync = 0;
		for (int i = 0 ; i < scans ; i++){
			// Each pass requests, reads and formats one spectrum before adding it, unless it is
			// out of sync. The accumulator was cleared first, so earlier scans do not carry over.
			requestSpectrum();
			readSpectrum( null );
			if ( formatData() == 1 ){
				accumulateSpectrum();
				inSync++;
			}
			
		    doEvent(SCAN_ACQUIRED, USB_SPEC); 
		} 
		// Divides by the number of scans added, giving their mean. For avg = 0 that is one scan
		// divided by 1.
		divideAccumulator( Math.max( inSync, 1 ) );
		doEvent(ALL_SCANS_ACQUIRED, USB_SPEC);
	}
	
	
	/** 
	* Converts raw hex values to formatted data.
	*
	* @return 1 for success, 0 for fail
	*/
	public int formatData(){
	
		int LSBPacket, MSBPacket;
		byte LSB, MSB;
		
		//the USB2000+ outputs one spectra per USB2000+ request
		int start=0;
		
		for ( int i = 0; i < numberOfPixels; i++ ){
			
			// Pixels are interleaved two bytes each, LSB first. Pixel 3 uses bytes 6 and 7, and
			// pixel 2047 uses bytes 4094 and 4095, leaving 4096 for the trailing byte.
			LSB = rawData[ start + i*2 ];
			MSB = rawData[ start + i*2+1 ];
		
			intData[i]= byteRoutines.MAKEDWORD( (byte) 0x00,(byte) 0x00, MSB, LSB );
			
		}
		
		//Check for the trailing "i" (0x69) byte
		if ( rawData[ start + numberOfPixels*2 ] != 105 ) {
			System.out.println("Out of sync");
			return 0;
		}

		//store the values of the first two pixels as the autonulling status and dark values
		lastAutonullingStatusValue = intData[0];
		lastAutonullingDarkValue = intData[1];
		
		//clean the front two pixels for dark subtraction
		intData[0]= 0;
		intData[1]= 0;
		
		return 1;		
	}


	
	/**
	* Returns the firmware version string read during initialization.
	*/
	public String getFWVersion(){
		return firmwareVersion;
	}
	
	public int readData( int pipe, byte[] data, int length ){
	    return getData( pipe, data, length );
	}
	
	/**
	 * Sends contents of the specified buffer to the specified pipe on the device.
	 *
	 * @param pipe the Endpoint.
	 * @param data The buffer of data to send.
	 * @param length The length of data to send from the buffer.
	 *
	 * @return An integer indicating the number of bytes actually sent to the device.
	 */
	public int sendData( int pipe, byte[] data, int length ){
		return setData( pipe, data, length );
	}
	
	/**
	* Returns the serial number of the spectrometer, as stored with the wavelength 
	* coefficients.
	*
	* @return coefficients.serialNumber The serial number of the spectrometer. 
	*/
	public String getSerialNumber(){
		return coefficients.serialNumber;
	}
	
	/**
	 * Returns the information string stored in the given field of the EEPROM.
	 * @param index the field of the eeprom
	 */
	public String getCoefficient( int index ){
		return getInfo( index );
	}
	
	/**
	* Writes the given string to the given field of the EEPROM.
	*/
	public void setCoefficient( int index, String value ) {
		setInfo( index, value );
	}
	
	/**
	* Sets the integration time, in microseconds.
	*/
	public void setIntegrationTime( int iTime ) {
		setITime(iTime);	
	}
	
	/**
	* Enables/Disables the strobe.
	*/
	public void setStrobeEnable( boolean strobe ) {
		setStrobe(strobe);
	}
	
	/**
	* Enables/Disables powersave
	*/
	public void setPowerDown( boolean power ) {
		powerDown(power);
	}
	
	/**
	* Reads the Coefficients and stores it in the instance of the object.
	*/
	public void getCoefficients() {
		coefficients = readCoefficients();
	}
	
	/**
	* Saves the current Coefficients object to EEPROM.
	* The arguments are ignored.
	*/
	public void setCoefficients( int coefficient, String value ) {
		//Save the entire object to EEPROM
		saveCoefficients( coefficients );
	}
	
	/**
	* Collects the given number of spectra and averages them in the accumulator.
	*/
	public void scan( int avg ) {
		scanWithAverage( avg );
		
	} 
	
	/**
	* sets the external trigger mode (int)
	*/
	public void setExternalTriggerMode( int mode ) {
		setTrigMode(mode);
	}
	
	/**
	* Polls the spectrometer for current information, and returns a Status object.
	*/
	public USB2000PlusStatus getStatus() {
		// Unlike the USB2000, no firmware check is made here. Bytes 12 and 13 are not decoded.
		byte[] statusBytes = readStatus();
		USB2000PlusStatus status = new USB2000PlusStatus();
		
		status.numPixels = byteRoutines.MAKEWORD( statusBytes[0], statusBytes[1] );
		
		status.integrationTime = byteRoutines.MAKEDWORD( 
				statusBytes[5], statusBytes[4], 
				statusBytes[3], statusBytes[2] );
		
		//lamp is enabled if true
		status.lampEnabled = ( statusBytes[6] != 0 );
		status.externalTriggerMode = statusBytes[7];
		
		status.takingScan = ( statusBytes[8] != 0 );
		
		status.spectralPackets = statusBytes[9];
		status.powerDownFlag = statusBytes[10];
		status.packetCount = statusBytes[11];

		//byte 14 holds the USB speed flag:
		//      x00 -> 12Mb/s (full speed)
		//      x80 -> 480Mb/s (high speed)

		switch ( Math.abs( statusBytes[14] ) ){
			case 0x00:
				status.usbSpeed = 12;
				break;
			case 0x80:
				status.usbSpeed = 480;
				break;
			default:
				status.usbSpeed = 0;
				System.out.println("Error determining USB Communication Speed.");
		}
		
		return status;
	}
	
	/**
	 * Gets the plugins from the EEPROM.
	 */
	public byte[] getPlugIns() {
		return initializePlugIns();
	}
	
	public int getNumPlugIns() { 
		return countPlugIns();
	}
	
	/**
	* Read I2C.
	*
	* @param address I2C Address
	* @param numBytes Number of bytes to read
	* @return byte array of Info
	*/
	public byte[] getI2C( byte address, byte numBytes ) {
		return readI2C(address, numBytes);
	}
	
	/**
	* Write I2C.
	*
	* @param address The I2C Address.
	* @param numBytes Number of bytes to write.
	* @param info Holds the byte array of info to be written.
	* @return The number of bytes written in.
	*/
	public int setI2C( byte address, byte numBytes, byte[] info ) {
		return writeI2C( address, numBytes, info );
	}
	
	/**
	* Read SPI.
	*
	* @param num How many bytes are to be read from SPI?
	* @return a byte array object
	*/
	public byte[] getSPI(int num) {
		return readSPI(num);
	}
	
	/**
	* Write SPI.
	*
	* @param num How many bytes are to be written to SPI.
	* @param info Data to be written.
	*/
	public void setSPI(int num, byte[] info) {
		writeSPI(num, info);
	}
	
	/**
	* Reads PSOC.
	*
	* @return the value read
	*/
	public int getPSOC() {
		return readPSOC();
	}
	
	/**
	* Returns a string representing the PSOC's version.
	*/
	public String getPSOCVersion() {
		return readPSOCVersion();
	}
	
	
	/**
	* Writes PSOC.
	*
	* @param data Data to be written.
	*/
	public void setPSOC(int data) {
		writePSOC(data);
	}
	
	/**
	 * Writes value to FPGA.
	 * @param reg the FPGA register destination
	 * @param val the new value of the register
	 */
	public void setFPGA(byte reg, int val) {
		// The cast keeps only the low 16 bits of val, so 0x12345 is written as 0x2345.
		writeFPGA(reg, (short)val);
	}
	
	/**
	 * Reads a value from FPGA.
	 * @param reg the register
	 * @return value of the register
	 */
	public int getFPGA( byte reg ) {
		return readFPGA(reg);
	}
	
	/**
	 * Gets all FPGA registers and returns them in a buffer.
	 */
	public int[] getAllFPGA() {
		return readAllFPGA();
	}
	
	/**
	 * Gets the temperature of the spectrometer's board.
	 */
	public double getBoardTemperature() {
		return readTemp();
	}

	/**
	 * Not implemented; always returns null.
	 */
	public double []getIrradianceCalibrationFactors(byte address) {return null;}
	public void setIRFactors(double[] info) {}
	
	/**
	 * Closes the spectrometer.
	 */
	public void closeSpectrometer(){
		closeSpectrometerDevice();
	}
	
	/**
	* Returns the accumulator used to average spectra.
	*
	* @return accumulator The accumulator as a double array.
	*/
	public double[] getAccumulator() {
		return accumulator;
	}
	
	/**
	* Returns the number of pixels associated with the spectrometer.
	*
	* @return numberOfPixels The number of pixels in the spectrometer.
	*/
	public int getNumberOfPixels() {
		return numberOfPixels;	
	}
	
	/**
	* Returns the wavelength in nanometers of the beginning of the spectrum
	*
	* @return double The value of the beginning wavelength.
	*/
	public double getStartingWavelength() {
		return getWavelength(0);
	}
	
	/**
	* Returns the wavelength in nanometers of the end of the spectrum
	*
	* @return double The value of the end wavelength.
	*/
	public double getEndingWavelength() {
		// After openSpectrometer this is index 2047, the last pixel.
		return getWavelength(numberOfPixels-1);
	}
	
	/**
	 * Returns the device description for this spectrometer's type.
	 */
	public String getDeviceString() {
		return getDeviceString(deviceType);
	}
	
	public int getDeviceIndex() {
		return deviceIndex;
	}
	
	protected int getFirmwareVersionNumber() {
		return firmwareVersionNumber;
	}
	
	protected String getFirmwareVersionString() {
		return firmwareVersionString;
	}
	
	public String getStringDescriptor(int num) {
		return super.getStringDescriptor(num);
	}
	
	/**
	 * Sets the Master Clock Divisor in the spectrometer.
	 */
	public void setMasterClockDivisor( int div ) {
		writeFPGA( (byte) 0x00, div);
	}
	
	/**
	 * Retrieves the master clock divisor from the FPGA
	 */
	public int getMasterClockDivisor() {
		return readFPGA( (byte) 0x00);
	}
	
	/**
	 * Returns the firmware version of the FPGA.
	 * The result is returned as a string.
	 */
	public String getFPGAFirmware() {
		int word=  readFPGA( (byte) 0x04);
		
		byte lo = byteRoutines.LOBYTE( byteRoutines.LOWORD( word ) );
		byte hi = byteRoutines.HIBYTE( byteRoutines.LOWORD( word ) );
		// lo and hi are signed bytes printed in decimal, each preceded by "0.". So lo = 1 and hi =
		// 2 give "0.10.2", and a byte above 0x7F prints as negative.
		String version = new String("0."+lo+"0."+hi);

		return version;
	}

	/**
	 * Sets the Continuous Strobe base
	 */
	public void setContinuousStrobeBase( int base ) {
		writeFPGA( (byte) 0x08, base);
	}
	/**
	 * Returns the Continuous Strobe base
	 */
	public int getContinuousStrobeBase() {
		return readFPGA( (byte) 0x08);
	}
	
	/**
	 * Sets the continuous strobe clock cycles
	 */
	public void setContinuousStrobeClock( int cycles ) {
		writeFPGA( (byte) 0x0C, cycles);
	}

	/**
	 * Returns the continuous strobe clock cycles
	 */
	public int getContinuousStrobeClock() {
		return readFPGA( (byte) 0x0C);
	}
	
	/**
	 * Sets the Integration Time Base Clock.
	 */
	public void setIntegrationTimeBaseClock( int base ) {
		writeFPGA( (byte) 0x10, base);
	}
	/**
	 * Returns the Integration Time Base Clock.
	 */
	public int getIntegrationTimeBaseClock() {
		return readFPGA( (byte) 0x10);
	}
	
	/**
	 * Sets the Integration Clock Timer
	 */
	public void setIntegrationClockTimer( int integ ) {
		writeFPGA( (byte) 0x18, integ);
	}
	/**
	 * Gets the Integration Clock Timer
	 */
	public int getIntegrationClockTimer() {
		return readFPGA( (byte) 0x18);
	}
	
	/**
	 * Sets Shutter Clock Timer
	 */
	public void setShutterClock( int clockTimer ) {
		writeFPGA( (byte) 0x20, clockTimer);
	}
	/**
	 * Reads the Shutter Clock Timer
	 */
	public int getShutterClock() {
		return readFPGA((byte)0x20);
	}
	
	/**
	 * Sets the Hardware Trigger Delay
	 */
	public void setHardwareTriggerDelay( int delay ) {
		writeFPGA((byte) 0x28, delay);
	}
	
	/**
	 * Gets the Hardware Trigger Delay
	 */
	public int getHardwareTriggerDelay() {
		return readFPGA((byte) 0x28);
	}
		
	/**
	 * Sets the Hardware Trigger Mode
	 */
	public void setHarewareTriggerMode( int delay ) {
		writeFPGA((byte) 0x2C, delay);
	}
	/**
	 * Gets the Hardware Trigger Mode
	 */
	public int getHardwareTriggerMode() {
		return readFPGA( (byte) 0x2C);
	}
	
	/**
	 * Sets the FPGA Single Strobe High.
	 */
	public void setSingleStrobeHigh( int high ) {
		writeFPGA( (byte) 0x38, high);
	}
	/**
	 * Gets the FPGA Single Strobe High.
	 */
	public int getSingleStrobeHigh() {
		return readFPGA( (byte) 0x38);
	}
	
	/**
	 * Sets the FPGA Single Strobe Low.
	 */
	public void setSingleStrobeLow( int high ) {
		writeFPGA( (byte) 0x3C, high);
	}
	/**
	 * Gets the FPGA Single Strobe Low.
	 */
	public int getSingleStrobeLow() {
		return readFPGA( (byte) 0x3C);
	}
	
	/**
	 * Writes the strobe enable register.
	 * @param enabled [un]enable Strobe
	 */
	public void setStrobeEnable( int enabled ) {
		writeFPGA( (byte) 0x40, enabled);
	}
	
	/**
	 * Reads the strobe enable register.
	 */
	public int getStrobeEnable() {
		return readFPGA( (byte) 0x40);
	}
	
	/**
	 * Sets the GPIO Pin Mux.  
	 * HINT: You probably want to set specific pins using setGPIOMuxReg, setGPIOMuxAlt.
	 * 
	 * @param pins GPIO Pins.  '0' for GPIO, '1' for Alternate Function
	 */
	public void setGPIOMux( int pins ) {
		// Bits above pin 9 are dropped before writing.
		writeFPGA( (byte) 0x48, formatGPIO(pins));
	}
	
	public short getGPIOMux() {
		return formatGPIO(readFPGA( (byte) 0x48));
	}
	
	/**
	 * Set a pin to 0 (GPIO) (with performance loss)
	 * @param pin The pin (0-9).
	 */	
	public void setGPIOMuxReg( int pin ) {
		short current = getGPIOMux();
		// Read-modify-write: one FPGA read and one write, clearing only the chosen pin's bit.
		int setter = current & ~formatPin(pin);
		
		writeFPGA( (byte) 0x48, formatGPIO(setter));
	}

	/**
	 * Set a pin to 1 (Alternate Function) (with performance loss)
	 * @param pin The pin (0-9). 
	 */	
	public void setGPIOMuxAlt( int pin ) {
		short current = getGPIOMux();
		// Same read-modify-write as setGPIOMuxReg, but setting the pin's bit instead.
		int setter = current|formatPin(pin);

		writeFPGA( (byte) 0x48, formatGPIO(setter));
	}
	
	/**
	 *  Return a pin's MUX setting.
	 */
	public int getGPIOPinMux( int pin ) {
		int all = getGPIOMux();
		int mask = formatPin(pin);
		
		// For pins 0 to 9 the mask is positive, so any set bit makes the result at least 1.
		if ((all & mask) >= 1)
			return 1;
		else
			return 0;
	}
	
	/**
	 * Sets the GPIO Pin I/O.
	 *  HINT: You probably want to set specific GPIO pins with setGPIOPinOutput / setGPIOPinInput.
	 * @param pins GPIO pins that will serve as outputs.
	 */
	public void setGPIOIO( int pins ) {
		writeFPGA( (byte) 0x50, formatGPIO(pins));
	}
	public short getGPIOIO() {
		return formatGPIO(readFPGA( (byte) 0x50));
	}
	
	public void setGPIOPinIO( int pin, int value ) {			
		// Only 1 selects output; every other value, including 2 or -1, selects input.
		if (value == 1)
			setGPIOPinOutput(pin);
		else
			setGPIOPinInput(pin);
	}
	/**
	 * Set a particular pin as output. (with performance loss)
	 * @param pin The pin (0-9).
	 */
	public void setGPIOPinOutput( int pin ) {
		int mask = formatPin(pin);
		
		short current = getGPIOIO();
		// A set bit in register 0x50 marks a pin as output. The other pins keep their direction.
		int setter= current | mask;
		
		writeFPGA( (byte) 0x50, formatGPIO(setter));

	}
	/**
	 * Set a particular pin as input. (with performance loss)
	 * @param pin The pin (0-9)
	 */
	public void setGPIOPinInput( int pin ) {
		int mask = formatPin(pin);
		
		short current = getGPIOIO();
		int setter= current & ~mask;
		
		// Clears only this pin's bit, making it an input; the other pins keep their direction.
		writeFPGA( (byte) 0x50, formatGPIO(setter ));

	}
	
	public short getGPIOPinIO( int pin ) {
		double mask = formatPin(pin);

		short all = formatGPIO(readFPGA( (byte) 0x50 ));
		
		// The mask is a power of two, so the casts back to int are exact.
		if (((int)all & (int)mask) == 0) {
			return 0;
		} else {
			return 1;
		}
		
	}
	public void setGPIODataReg( int data ) {
		writeFPGA((byte) 0x54,  formatGPIO(data) );
	}
	
	public short getGPIODataReg() {
		return formatGPIO( readFPGA((byte) 0x54) );
	}
	
	/**
	 * Sets a particular GPIO pin to value.
	 * @param pin a GPIO int
	 * @param value specified as followes - 0 for low; not 0 for high
	 */
	public void setGPIOPinData( int pin, int value ) {
		double mask = formatPin(pin);
	
		// Pins configured as input are left untouched, and no error is reported.
		if( getGPIOPinIO(pin) == 1 ) {
			short all = getGPIODataReg();		
			// The data register is written only when the pin's bit differs from the requested
			// level. Repeated calls with the same value cause reads but no write.
			if (((int)all & (int)mask) == 0) {
				if (value != 0) {
					setGPIODataReg(all | (int)mask);
				}
			} else {
				if (value == 0) {
					setGPIODataReg(all & ~(int)mask);
				}
			}
		}
	}
	
	public short getGPIOPinData(int pin) {
		double mask = formatPin(pin);

		short all = getGPIODataReg();
		
		if ((all & (int)mask) >= 1 ) {
			return 1; 
		} else {
			return 0; 
		}
	}
	
	private short formatGPIO( int gpio ) {
		// Only bits 0 to 9 survive, one per GPIO pin: 0x0401 becomes 0x0001.
		return (short) (gpio & 0x03FF);
	}
	
	private int formatPin(int pin) {
		// Java uses only the low five bits of the shift count, so pin 32 gives the same mask as
		// pin 0. Pins 10 to 31 give masks that formatGPIO removes.
		return 1 << pin;
	}
	
	public void setSpectrometerChannel(short i) { } // This function is not implemented for the USB2000Plus (1 channel)
	
	
	
	/**
	 * Retrieve the Autonulling Status from the USB2000Plus spectrometer
	 * @return The Autonulling Status
	 */
	public AutonullingStatus getAutonullingStatus() {
		autonullingStatus = readAutonullingStatus();
		return autonullingStatus;
	}
	
	/**
	 * Returns the first pixel value of the last formatted spectrum,
	 * used as the autonulling status value.
	 */
	public int getLastAutonullingStatusValue() {
		return lastAutonullingStatusValue;
	}
	
	/**
	 * Returns the second pixel value of the last formatted spectrum,
	 * used as the autonulling dark value.
	 */
	public int getLastAutonullingDarkValue() {
		return lastAutonullingDarkValue;
	}
	
	/**
	 * Return the Autonulling Saturation Value from USB2000Plus spectrometer
	 *
	 * @return The Autonulling Saturation Value
	 */
	public double getAutonullingSaturationValue() {
		// Uses the status last stored by getAutonullingStatus. If none was ever fetched, it uses
		// the default object created with this instance.
		return autonullingStatus.getSaturationLevel();
	}
	
	/**
	* Gets the temperature of the USB-LS-450 attachment from Interface Board
	* in Celcius.
	*
	* @return double The temperature, or -1 if the USB-LS-450 is not detected
	*/
	public double getExternalTemperatureCelsius(){
		// Returns -1 rather than throwing when the plug-in is not detected. ls450 must already
		// exist, so call only after a successful open.
		if(ls450.isPlugInDetected())
			return ls450.getExternalTemperatureCelsius();
		else
			return -1;
	}
	
	/**
	 * Returns the temperature coefficient of the USB-LS-450 module.
	 * @return  -1.0 if the USB-LS-450 module is not connected
	 */
	public float getTemperatureCoefficient(int coeff){
		if(ls450.isPlugInDetected())
			return ls450.getTemperatureCoefficient(coeff);
		else
			return -1.0f;
	}
	
	/**
	 * Sets the temperature coefficients of the USB-LS-450 module.
	 * @param tempA the first coefficient
	 * @param tempB the second coefficient
	 */
	public void setTemperatureCoefficients(float tempA, float tempB){
		if(ls450.isPlugInDetected())
			ls450.setTemperatureCoefficients(tempA, tempB);
	}
	
	/**
	* Get the O2 Probe Calibration Coefficients.
	*
	* @return double[] The Coefficients
	*/
	public double[] getO2ProbeCalibrationCoefficients() {
		double[] temp = new double[16];
		// Without a detected LS-450, callers get 16 entries, -1 first and 0 elsewhere. Element 0
		// is the marker for no data.
		temp[0] = -1;
		
		if(ls450.isPlugInDetected())
			return ls450.getO2ProbeCalibrationCoefficients();
		else
			return temp;
	}
	
	/**
	* Set the O2 Probe Calibration Coefficients
	*
	* @param coeffs array of Coefficients
	*/
	public void setO2ProbeCalibrationCoefficients(double[] coeffs) {
		if(ls450.isPlugInDetected())
			ls450.setO2ProbeCalibrationCoefficients(coeffs);
	}

	/**
	* Return 0 for Non-Modulated mode. Return 1 for Modulated Mode.
	*/
	public int getLS450Modulation() {
		// Returns 0 both when the module is non-modulated and when no LS-450 is detected.
		if(ls450.isPlugInDetected())
			if(ls450.getLS450Modulation())
				return 1;
			else
				return 0;
		else
			return 0;
	}
		
	/**
	* Set the Modulation for the USB-LS-450
	*
	* @param mod 0 for Non-modulated. 1 for Modulated.
	*/
	public void setLS450Modulation(int mod) {
		// Only mod == 1 enables modulation; any other value disables it.
		if(ls450.isPlugInDetected())
			if(mod == 1)
				ls450.setLS450Modulation(true);
			else
				ls450.setLS450Modulation(false);
	}
	
	/**
	 * Set the DA value for the LS-450
	 * @param value the DA value
	 */
	public void setLS450Da(int value) {
		if(ls450.isPlugInDetected())
			ls450.setLS450Da(value);
	}
	
	
}
