package com.ralvadex.joedriver.hr4000;

import com.ralvadex.joedriver.plugins.USBSpectrometerPlugIn;
import com.ralvadex.joedriver.plugins.USB_LS_450;
import com.ralvadex.joedriver.spectrometer.Coefficients;
import com.ralvadex.joedriver.spectrometer.Spectrometer;

/**
 * HR4000 driver that reads a 7681-byte frame over one or two bulk pipes and exposes FPGA
 * registers, GPIO pins and the LS450 plug-in.
 */
public class HR4000 extends Spectrometer 
{

	private final int	PIPE_SPECTRUM_1 = 0x01;						// bulk in - end point is 1
	private final int	PIPE_SPECTRUM_2 = 0x02;						// bulk in - end point is 2

	/**
	 * 2048 + 5633 = 7681 bytes per frame. That is 3840 pixels times 2 bytes, plus one trailing
	 * byte checked in formatData.
	 */
	int PIPE_SIZE_1 = 2048;
	int PIPE_SIZE_2 = 5633;
	
	private byte inb1[] = new byte[PIPE_SIZE_1];
	private byte inb2[] = new byte[PIPE_SIZE_2];	

	// Members for HR4000 LS450 Plug-in
	private USB_LS_450 ls450;

	
	// Members for HR4000 
	private USBSpectrometerPlugIn plugin; //Subclass from USB Spectrometer Base
	// LS450 operations
	private final byte OP_450GETTEMP					= (byte) 0x20;
	private final byte OP_450SETLEDMODE					= (byte) 0x21;
	private final byte OP_SETDAVALUE					= (byte) 0x25;
	private final byte OP_LOADINFO						= (byte) 0x26;
	private final byte OP_SAVEINFO						= (byte) 0x27;
	// Oxygen Operations
	private final byte OP_D2SETR						= (byte) 0x40;
	private final byte OP_D2WRITEDCP					= (byte) 0x41;
	private final byte OP_D2READR						= (byte) 0x42;
	

	//Constructor
	public HR4000() {
		super();
	}
	
	
	//Open Spectrometer - headless
	public int openSpectrometer(int index){
		// All buffers are sized before the open attempt, so they exist even when no device opens.
		// rawData and intData hold the 7681-byte frame, and accumulator holds one value per pixel.
		numberOfPixels = 3840;	// test/default numbers
		numberOfDarkPixels = 13;
		rawData = new byte[PIPE_SIZE_1+PIPE_SIZE_2];
		intData = new int[PIPE_SIZE_1+PIPE_SIZE_2];
		accumulator = new double[numberOfPixels];
		coefficients = new Coefficients();
		deviceID = usb.openDevice(0x2457, DEV_HR4000,index);
		// A device ID of 0 or below counts as failure, and the method then returns -1.
		if (deviceID>0) { //if Device open okay then initialize
			deviceType = DEV_HR4000;
			this.deviceIndex = index;
			// initialize runs before the firmware and coefficient reads, and the wavelength setup
			// uses the fields present after getCoefficients.
			initialize();  
			getFirmwareVersion();				// reads in firmware version number
			getCoefficients();					// reads in mfg coefficients
			setWavelengthCoefficients(coefficients.wLIntercept, coefficients.wLFirst, coefficients.wLSecond, coefficients.wLThird);
			plugIn = new USBSpectrometerPlugIn(this);	// base spectrometer-plug-in
			// ls450 is only created on a successful open. The LS450 methods below dereference it,
			// so they require openSpectrometer to have returned a device ID.
			ls450 = new USB_LS_450(this, deviceID,usb);
			return deviceID;
		}else {
			deviceType = -1; // if no device available set deviceType to -1
		}

		return deviceType; // no device opened, so -1 is returned

	}// end openSpectrometer
	
	
	
	/**
	 * reads the data from the spectrometer; depending on the USB packet size the data
	 * comes from one pipe or has to be read from two data pipes.
	 */
	public void readSpectrum(byte data[])
	{
		// Packet size 64 means a single bulk pipe carries the whole frame. Otherwise pipe 2
		// supplies the first 2048 bytes and pipe 1 the remaining 5633. Together they fill
		// rawData[0..7680] in the same layout either way. A non-null data buffer must hold at least 7681
		// bytes.
		int ps = usb.getPacketSize(2);
		if (ps==64){
			readData(PIPE_SPECTRUM_1, rawData, PIPE_SIZE_1+PIPE_SIZE_2);
		}else {
			readData(PIPE_SPECTRUM_2,inb1,PIPE_SIZE_1);
			readData(PIPE_SPECTRUM_1,inb2,PIPE_SIZE_2);
			System.arraycopy(inb1,0,rawData,0,PIPE_SIZE_1);
			System.arraycopy(inb2,0,rawData,PIPE_SIZE_1,PIPE_SIZE_2);		
		}
		if (data!= null) 
			System.arraycopy(rawData,0,data,0,PIPE_SIZE_1+PIPE_SIZE_2);
	}

	
	/**
	 * This method is overridden from the this class method of reading averages, since
	 * the sync-key is found at the end of the spectral data, vs. at the begining in 
	 * base implementation
	 * 
	 * @param numAverages - the number of averages to perform.
	 */
	protected void scanWithAverage(int numAverages){

		// At least one scan is always requested.
		if(numAverages < 1) { //if averages zero or negative then just do one average.
			numAverages = 1;
		}
		// The accumulator must be cleared before the loop, or the previous scan's sums would be
		// averaged in.
		clearAccumulator();
		int inSync = 0;

		for(int i=0; i < numAverages; i++) {
			requestSpectrum();						// issue spectrum request
			readSpectrum(null);		// read spectrum
			if (formatData() == 1) {	// format the data; an out-of-sync frame is left out
				accumulateSpectrum();
				inSync++;
			}
			
			doEvent(SCAN_ACQUIRED, USB_SPEC);
		}
		
		// Each in-sync scan's pixel values are summed, and dividing by their count yields the
		// mean spectrum.
		divideAccumulator(Math.max(inSync, 1));
		doEvent(ALL_SCANS_ACQUIRED, USB_SPEC);
	}
	
	
	/**
	 * public method to format the data.
	 * 
	 * @return 1 if the datastream is in correct orientation or offset, otherwise 0.
	 */
	public int formatData(){
		byte LSB,MSB;
		
		for(int i=0; i < numberOfPixels; i++) {						// for every pixel			
			LSB = rawData[i*2];									// lsb	
			MSB = rawData[(i*2)+1];								// msb
			// Each pixel is two little-endian bytes, and the XOR flips bit 13. For example, LSB
			// 0x34 and MSB 0x12 give 0x1234 ^ 0x2000 = 0x3234.
			this.intData[i] = byteRoutines.MAKEDWORD((byte)0x00,(byte)0x00,MSB,LSB) ^ 0x2000;

		}

		// With 3840 pixels the pixel bytes end at index 7679, so index 7680 is the last byte of
		// the 7681-byte frame. intData has already been overwritten by this point even when 0 is
		// returned.
		if (rawData[numberOfPixels*2]!= (byte)0x69) { // first byte of eof-key
			System.out.println("Out of sync");
			return 0;  // didn't match re-transmit
		}

	
		return 1;
	}
	
	
	/**
	 * This method returns the firmware-version as a string displaying major, minor revisions.
	 * 
	 * @return String representing the Major.Minor revisions for the pluged in HR4000.
	 */
	public String getFWVersion()
	{
		return firmwareVersion;
	}
	



	public int readData(int inputPipe, byte buf[], int iLength)
	{
		 return getData(inputPipe,buf,iLength);
	}

	public int sendData(int outputPipe, byte buf[], int iLength)
	{
		 return setData(outputPipe,buf,iLength); 
	}



	
	
	
	
	// Serial Number 
	public String getSerialNumber()
	{
		return coefficients.serialNumber;
	}
	
	// Extended Coefficient handling
	public String getCoefficient(int iWhichOne)
	{
		return getInfo(iWhichOne);
	}
	
	/**
	 * In the HR4000 this will save the extended coefficients
	 * 
	 * @param which - which of the buffers 
	 * @param sValue - value to write
	 */
	public void setCoefficient(int which,String sValue)
	{
		setInfo(which,sValue);
	}
	
	
	public void setIntegrationTime(int millis)
	{
		setITime(millis);
	}
	

	
	public void setStrobeEnable(boolean enable)
	{
		setStrobe(enable);
	}
	
	public void setPowerDown(boolean down)
	{
		powerDown(down);
	}
	
	/**
	 *  In the HR4000, the arguments of setCoefficients are pointless -- it always uses the coefficient object associated with 
	 *  this spectrometer object
	 * 
	 */ 	 

	public void	getCoefficients()
	{
		coefficients = readCoefficients();
	}
	
	/**
	 * Both arguments are ignored. The whole coefficients object currently held is saved.
	 */
	public void	setCoefficients(int which, String sValue)
	{
		saveCoefficients(coefficients);
	}
	
	public void scan(int iScans)
	{
		scanWithAverage(iScans);
	}
	
	public void setExternalTriggerMode(int mode)
	{
		setTrigMode(mode);
	}
	
	public HR4000Status getStatus() {

		byte[] sb = readStatus();
		HR4000Status stat = new HR4000Status();
		stat.numPixels = byteRoutines.MAKEWORD(sb[0],sb[1]);
		// Status bytes 2..5 are passed from highest to lowest, so byte 5 is the most significant.
		stat.integrationTime = byteRoutines.MAKEDWORD(sb[5],sb[4],sb[3],sb[2]);
		stat.lampEnabled = (sb[6] == 0)? false: true;
		stat.externalTriggerMode = sb[7];
		stat.takingScan = (sb[8] == 0)? false: true;
		stat.spectralPackets = sb[9];
		stat.powerDownFlag = sb[10];
		stat.packetCount = sb[11];
		// A Java byte 0x80 is -128, and Math.abs turns it into 128 so it equals 0x80. Any value
		// other than 0x80 or 0 leaves usbSpeed at 0.
		if (Math.abs(sb[14]) == 0x80) {
			stat.usbSpeed = 480;
		} else if (Math.abs(sb[14]) == 0) {
			stat.usbSpeed = 12;
		} else {
			stat.usbSpeed = 0;
			System.out.println("Error determining USB Communication Speed.");
		}
		return stat;
	}
	
	
	public byte[] getPlugIns()
	{
		return initializePlugIns();
	}
	
	
	public int getNumPlugIns()
	{
		return countPlugIns();
	}
	
	// I2C Read/Write Array's

	public byte[] getI2C(byte address, byte numBytes){
		return readI2C(address, numBytes);
	}

	public int setI2C(byte address, byte numBytes, byte[] data){
		return writeI2C(address, numBytes, data);
	}

	// SPI read/write

	public byte[] getSPI(int i)
	{
		return readSPI(i);
	}


	public void setSPI(int i, byte data[])
	{
		writeSPI(i, data);
	}

	// PSOC Read/write
	
	public int getPSOC()
	{
		return readPSOC();
	}
	
	public String getPSOCVersion()
	{
		return readPSOCVersion();
	}
	
	public void setPSOC(int iState)
	{
		writePSOC(iState);
	}
	
	// FPGA Read/write

	public void setFPGA(byte wBRegister, int wDWValue)
	{
		// The cast keeps only the low 16 bits of wDWValue.
		writeFPGA(wBRegister, (short)wDWValue);
	}
	
	public int getFPGA(byte wBRegister)
	{
		return readFPGA(wBRegister);
	}
	
	public int[] getAllFPGA()
	{
		return readAllFPGA();
	}
		
	// Issue command to get temperture

	public double getBoardTemperature()
    {
        return readTemp();
    }
		
	// Not Implemented in USB4000/HR4000
	public double[] getIrradianceCalibrationFactors(byte ucPixels)
	{
		return null;
	}
	
	// Not Implemented in USB4000/HR4000
	public void setIRFactors(double[] wIRFactors)
	{	
	}
	
	/**
	 * closes the spectrometer object and the device connection.
	 */
	public void closeSpectrometer() {
	
		closeSpectrometerDevice();

	}	

	
	
	public double[] getAccumulator(){
		return accumulator;
	}
	
	
	public int getNumberOfPixels(){
		return numberOfPixels;
	}
	
	
	public double getStartingWavelength(){
		return getWavelength(0);
	}
	
	
	public double getEndingWavelength(){
		// The last pixel index is numberOfPixels - 1, which is 3839 by default.
		return getWavelength(numberOfPixels-1);
	}

	public String getDeviceString(){
		return getDeviceString(deviceType);
	}
	
	public int getDeviceIndex(){
		return this.deviceIndex;
	}
	
	protected int getFirmwareVersionNumber(){return firmwareVersionNumber;}
	
	protected String getFirmwareVersionString(){return firmwareVersionString;}	
	

	public String getStringDescriptor(int usbStrIndex) {
		return super.getStringDescriptor(usbStrIndex);
	}
	
	
	public void setMasterClockDivisor(int value)
	{
		writeFPGA((byte)0x00,value);
	}
	
	public int getMasterClockDivisor()
	{
		return readFPGA((byte)0x00);
	}
	
	public String getFPGAFirmware()
	{
		String version;
		int byteValue = readFPGA((byte)0x04);		
		byte lowX = byteRoutines.LOBYTE(byteRoutines.LOWORD(byteValue));
		byte lowY = byteRoutines.HIBYTE(byteRoutines.LOWORD(byteValue));
		// Both bytes print as signed decimals. For example, register value 0x0203 gives lowX 3 and
		// lowY 2, so the result is "0.30.2".
		version = "0."+String.valueOf(lowX)+"0."+String.valueOf(lowY);
		return version;
	}
	
	public void setContinuousStrobeBase(int value)
	{
		writeFPGA((byte)0x08,value);
	}
	
	public int getContinuousStrobeBase()
	{
		return readFPGA((byte)0x08);
	}
	
	public void setContinuousStrobeClock(int value)
	{
		writeFPGA((byte)0x0C,value);
	}
	
	public int getContinuousStrobeClock(){
		return readFPGA((byte)0x0C);
	}
	
	public void setIntegrationTimeBaseClock(int value){
		writeFPGA((byte)0x10,value);
	}
	
	public int getIntegrationTimeBaseClock(){
		return readFPGA((byte)0x10);
	}
	
	public void setIntegrationClockTimer(int value){
		writeFPGA((byte)0x18,value);
	}
	
	public int getIntegrationClockTimer(){
		return readFPGA((byte)0x18);
	}
	
	public void setShutterClock(int value){
		writeFPGA((byte)0x20,value);
	}
	
	public int getShutterClock(){
		return readFPGA((byte)0x20);
	}
	
	public void setHardwareTriggerDelay(int value){
		writeFPGA((byte)0x28,value);
	}
	
	public int getHardwareTriggerDelay(){
		return readFPGA((byte)0x28);
	}	
	
	public void setHarewareTriggerMode(int value){
		writeFPGA((byte)0x2C,value);
	}
	
	public int getHardwareTriggerMode(){
		return readFPGA((byte)0x2C);
	}
	
	public void setSingleStrobeHigh(int value)
	{
		writeFPGA((byte)0x38,value);
	}
	
	public int getSingleStrobeHigh()
	{	
		return readFPGA((byte)0x38);
	}
	
	public void setSingleStrobeLow(int value)
	{
		writeFPGA((byte)0x3C,value);
	}
	
	public int getSingleStrobeLow()
	{
		return readFPGA((byte)0x3C);
	}
	
	public void setStrobeEnable(int value)
	{
		writeFPGA((byte)0x40,value);
	}
	
	public int getStrobeEnable()
	{
		return readFPGA((byte)0x40);
	}

// ----------------------------------------------------------------
// GPIO METHODS
//-----------------------------------------------------------------

	public void setGPIOMux(int value)
	{
		// value is 10 bit int : 1 bit per pin 
		writeFPGA((byte)0x48,formatGPIO(value));
	}

	public short getGPIOMux()
	{
		// value is 10 bit int : 1 bit per pin 
		return formatGPIO(readFPGA((byte)0x48));
	}
	
	/**
	 * This is a read-modify-write that clears the pin's mux bit and leaves the other pins as read.
	 * Nothing makes the read and the write atomic.
	 */
	public void setGPIOMuxReg(int pin)
	{
		short current = getGPIOMux();
		int setter = current & ~formatPin(pin);
		writeFPGA((byte)0x48,formatGPIO(setter));
	}

	/**
	 * This is a read-modify-write that sets the pin's mux bit and keeps the other pins as read.
	 */
	public void setGPIOMuxAlt(int pin)
	{
		short current = getGPIOMux();
		int setter = current | formatPin(pin);
		writeFPGA((byte)0x48,formatGPIO(setter));
	}

	public int getGPIOPinMux(int pin)
	{
		int all = getGPIOMux();
		int mask = formatPin(pin);
		if((all&mask) >= 0x01)
			return 1;
		else
			return 0;
	}

	public void setGPIOIO(int value)
	{
		// value is 10 bit int : 1 bit per pin 
		writeFPGA((byte)0x50,formatGPIO(value));	 
	}

	public short getGPIOIO()
	{
		// value is 10 bit int : 1 bit per pin 
		return formatGPIO(readFPGA((byte)0x50));	 
	}

	public void setGPIOPinIO(int pin, int value)
	{
		// 1 selects output, and any other value selects input.
		if(value ==1)
			setGPIOPinOutput(pin);
		else
			setGPIOPinInput(pin);	
	}

	/**
	 * Set specified GPIO pin to output mode.
	 * 
	 * @param pin Specifies GPIO pin.
	 */
	public void setGPIOPinOutput(int pin)
	{
		int mask = formatPin(pin);
		short current = getGPIOIO();
		int setter = current | mask;
		writeFPGA((byte)0x50,formatGPIO(setter));
	}

	/**
	 * Set specified GPIO pin to input mode.
	 * 
	 * @param pin Specifies GPIO pin.
	 */
	public void setGPIOPinInput(int pin)
	{
		int mask = formatPin(pin);
		short current = getGPIOIO();
		int setter = current & ~mask;
		writeFPGA((byte)0x50,formatGPIO(setter));
	}

	/**
	 * Get the IO state of the pin.
	 * 
	 * @param pin Specifies the pin.
	 * @return 0 indicates input, 1 indicates output.
	 */
	public short getGPIOPinIO(int pin){
	
		// call it using a mask
		double mask =  formatPin(pin);
		
		short all = formatGPIO(readFPGA((byte)0x50));
		if((all&(int)mask) == 0)
			return 0;
		else
			return 1;
	}
		
	public void setGPIODataReg(int value){
		writeFPGA((byte)0x54,formatGPIO(value));
	}
		
	public short getGPIODataReg(){
		return formatGPIO(readFPGA((byte)0x54));
	}
		
	/**
	 * Sets the data register of the GPIO with respect to the specified pin.
	 * Performs no action if the pin is not currently configured to be an 
	 * output.
	 * 
	 * @param pin Specifies GPIO pin.
	 * @param data 0 sets pin to logic low, any other value sets pin to logic high.
	 */
	public void setGPIOPinData(int pin, int data){
		// The data register is written only when the pin is an output and its current bit differs
		// from the requested level.
		if(getGPIOPinIO(pin) == 1){
			short all = getGPIODataReg();
			double mask = formatPin(pin);
			
			if(((all &(int)mask)) == 0){
				if(data != 0) setGPIODataReg(all | (int)mask);

			}else {
				if(data == 0) setGPIODataReg(all & ~(int)mask);
			}
			
		}

	}
		
	/**
	 * gets the data register of the GPIO with respect to the specified pin.
	 * 
	 * @param pin Specifies GPIO pin.
	 */	
	public short getGPIOPinData(int pin){
		double mask = formatPin(pin);
		short all = getGPIODataReg();

		if((all&(int)mask) >= 0x01)
			return 1;
		else
			return 0;
		
	}
	
	/**
	 * 
	 * @param gpio value to be checked for user setting to all gpio pins.
	 * @return the formatted mask value to be used for accessing the desired pins.
	 */
	private short formatGPIO(int gpio)
	{
		// Only the low 10 bits are kept, one per GPIO pin. For example, 0x1FFF becomes 0x03FF.
		return (short) (gpio & 0x03FF);

	}

	/**
	 * 
	 * @param gpio value to be converted for accessing pin.
	 * @return the mapped int for indexing a specific pin.
	 */
	private int formatPin(int gpio)
	{
		// Pin n maps to bit n, so pin 3 gives 0x008. Pins 10 and above fall outside formatGPIO's
		// mask, so writes for them change nothing. Java takes the shift count mod 32.
		return (1<<gpio);
	}
		

	/**
	* 	Sets the specified channel as the current channel to read spectrum from.
	*
	* 	@param 	channel	short value specifying which channel.
	*/
	public void setSpectrometerChannel(short channel){
		// not implemented yet
	}
		

// ---------------------------------------------------------------------------------------------------
// LS450/LS1 Methods
// ---------------------------------------------------------------------------------------------------

	/**
	* 	Gets the current temperature reading of the LS450 into a double.
	* 	Requires that the LS450 Plug-In is detected.
	*
	* 	@return		Temperature reading in Celsius, -1.0 if no plug-in is detected.
	*/
	public double getExternalTemperatureCelsius(){
		// Returns -1.0 without contacting the plug-in when it is not detected.
		if(ls450.isPlugInDetected()){
			return ls450.getExternalTemperatureCelsius();
		}
		else return -1.0;
	}

	/**
	* 	Returns the temperature coefficient of the plug-in attached.
	*
	* 	@param	which	int specifying which of the Coefficients to return
	* 	@return float 	the coefficient, -1.0 if no plug-in is detected.
	*/
	public float getTemperatureCoefficient(int which){
		if(ls450.isPlugInDetected()){
			return ls450.getTemperatureCoefficient(which);	
		}
		else return -1.0f;
	}

	/**
	* 	Sets the temperature coefficient of the plug-in attached.
	*
	* 	@param	temp1	float representing the first temperature coefficient.
	* 	@param	temp2	float representing the second temperature coefficient.
	*/
	public void setTemperatureCoefficients(float temp1, float temp2){
		if(ls450.isPlugInDetected()){
			ls450.setTemperatureCoefficients(temp1, temp2);
		}
	}

	/**
	* 	Returns the calibration coefficients of the plug-in attached to the HR4000.
	* 	O2 coffecients are not int data. A -1.0 in ele. 0 indicates no data.
	*
	* 	@return double[] representing the coefficients necessary for O2 determination.
	*/
	public double[] getO2ProbeCalibrationCoefficients(){

		// When no plug-in is detected, the caller gets 16 elements with -1.0 at index 0 as the
		// no-data marker and 0.0 elsewhere.
		double[] temp = new double[16];
		temp[0] = -1.0;
		if(ls450.isPlugInDetected()){
			return ls450.getO2ProbeCalibrationCoefficients();
		}
		else{return temp;}
	}

	/**
	* 	Sets the calibration coefficients of the plug-in attached.
	*
	* 	@param	coefficients[] double[] of calibration coeff. to be applied to plugin.
	*/
	public void setO2ProbeCalibrationCoefficients(double[] coefficients){
		if(ls450.isPlugInDetected()){
			ls450.setO2ProbeCalibrationCoefficients(coefficients);
		}
	}

	/**
	* 	Returns the current modulation state of the LS1 Source Plug-In Control.
	*
	* 	@return int 1 if modulation is on, otherwise 0 (also when no plug-in is detected).
	*/
	public int getLS450Modulation(){
		if(ls450.isPlugInDetected()){
			if(ls450.getLS450Modulation())
				return 1;
			else
				return 0;
		 }
		else {return 0;}
	}
		
	/**
	* 	Sets the current modulation state of the LS1 Source Plug-In Control.
	*
	* 	@param 	pulsed	int state variable, 1 turns modulation on, any other value turns it off.
	*/
	public void setLS450Modulation(int pulsed){
		if(ls450.isPlugInDetected()){
			// Only exactly 1 enables modulation.
			if (pulsed == 1)
				ls450.setLS450Modulation(true);
			else
				ls450.setLS450Modulation(false);
		 }
	}
	
	/**
	* 	Sets the output of the LS1 Source Plug-In via the DA.
	*
	* 	@param	daValue	int specifying the DA value.
	*/		
	public void setLS450Da(int daValue){
		if(ls450.isPlugInDetected())
			ls450.setLS450Da(daValue);
	}

	
//---------------------------------------------------------------------------------------------------
// END LS1 Methods 
//---------------------------------------------------------------------------------------------------
}
