package com.ralvadex.joedriver.plugins;

import com.ralvadex.joedriver.hr2000.HR2000;
import com.ralvadex.joedriver.hr2000plus.HR2000Plus;
import com.ralvadex.joedriver.hr4000.HR4000;
import com.ralvadex.joedriver.spectrometer.Spectrometer;
import com.ralvadex.joedriver.usb2000.USB2000;
import com.ralvadex.joedriver.usb2000plus.USB2000Plus;
import com.ralvadex.joedriver.usb4000.USB4000;
import com.ralvadex.joedriver.usbinterface.USBInterface;
import com.ralvadex.miscroutines.ByteRoutines;
import com.ralvadex.miscroutines.Localization;

import java.io.UnsupportedEncodingException;

public class USB_LS_450 extends USBSpectrometerPlugIn {

	private final int OP_GETTEMP = 0x20;         // Read temperature sensor
	private final int OP_SETLEDMODULATION = 0x21; // Enable of host control of LED's
	private final int OP_GETSTRING = 0x23;          // read a string from the LS-450
	private final int OP_SAVESTRING = 0x24;         // write a string to the LS-450
	private final int OP_SETDAVALUE = 0x25;    // Set DA output value
	private final int OP_LOADSTRINGS = 0x26;    // load extra strings from EEPROM
    private final int OP_STORESTRINGS = 0x27;   // store extra strings to the EEPROM

	private LS450Coefficients ls450Coefficients;
    
    /* define 'pipe' numbers */
	protected final int PIPE_IN = 0x03;
	protected final int PIPE_OUT = 0x00;

	
	/* data and coms with USB interface */
	protected byte[] in;
    protected byte[] out;
    protected int deviceID;
    protected USBInterface usb;

    protected ByteRoutines byteRoutines = new ByteRoutines();

	protected boolean LS450_PULSEMODE;
	
	
	/**
	 * Constructor
	 *
	 * set Spectrometer and device related instance vars
	 *
	 * @param s - Spectrometer Object
	 * @param deviceID - ID of Spectrometer plugged into Drivers
	 * @param usb - USBInterface
	 */
    public USB_LS_450(Spectrometer s, int deviceID, USBInterface usb) {
		super(s);

        this.deviceID = deviceID;
		out = new byte[20];			/* memory for outgoing commands */
		in = new byte[100];			/* memory for incoming commands */
        this.usb = usb;
        
        /* perform Plug-In specific "detection" work here */
        necessaryFirmwareVersion = makeVersion(2,0,0);
        // Only USB2000 and HR2000 keep this result; the other supported types set it to true
        // below.
        firmwareVersionOK = (s.firmwareVersionNumber >= necessaryFirmwareVersion) ? true : false;
        
        
        // determine valid spec-type (needed for detection since functionality differs between USB2000, HR2000, USB4000, HR4000, USB2000Plus and HR2000Plus)
        if ( spectrometer instanceof USB2000) {
	        USB2000 spec = (USB2000) s;         //cast the spec to the type of spec it is.  this allows us to use it virtually as that type of spec.
			isPlugInFound = spec.plugIn.isPlugInDetected(PLUGIN_USBLS450);      // use the plugIn here to check we had found the LS-450 ID.
	        specTypeValid = true;           // it is by default valid here since we already know we have this type of spect.  
        }
        else if ( spectrometer instanceof HR2000) {
	        HR2000 spec = (HR2000) s;         //cast the spec to the type of spec it is.  this allows us to use it virtually as that type of spec.
			isPlugInFound = spec.plugIn.isPlugInDetected(PLUGIN_USBLS450);      // use the plugIn here to check we had found the LS-450 ID.
	        specTypeValid = true;           // it is by default valid here since we already know we have this type of spect.  
        }
        else if ( spectrometer instanceof USB4000) {
	        USB4000 spec = (USB4000) s;         //cast the spec to the type of spec it is.  this allows us to use it virtually as that type of spec.
			isPlugInFound = spec.plugIn.isPlugInDetected(PLUGIN_USBLS450);      // use the plugIn here to check we had found the LS-450 ID.
	        specTypeValid = true;           // it is by default valid here since we already know we have this type of spect.  
	        firmwareVersionOK = true;   // the firmware version requirement does not apply to this spectrometer type.
        }
        else if ( spectrometer instanceof USB2000Plus) {
	        USB2000Plus spec = (USB2000Plus) s;         //cast the spec to the type of spec it is.  this allows us to use it virtually as that type of spec.
			isPlugInFound = spec.plugIn.isPlugInDetected(PLUGIN_USBLS450);      // use the plugIn here to check we had found the LS-450 ID.
	        specTypeValid = true;           // it is by default valid here since we already know we have this type of spect.  
	        firmwareVersionOK = true;   // the firmware version requirement does not apply to this spectrometer type.
		}
        else if ( spectrometer instanceof HR4000) {
	        HR4000 spec = (HR4000) s;         //cast the spec to the type of spec it is.  this allows us to use it virtually as that type of spec.
			isPlugInFound = spec.plugIn.isPlugInDetected(PLUGIN_USBLS450);      // use the plugIn here to check we had found the LS-450 ID.
	        specTypeValid = true;           // it is by default valid here since we already know we have this type of spect.  
	        firmwareVersionOK = true;   // the firmware version requirement does not apply to this spectrometer type.
		}
        else if ( spectrometer instanceof HR2000Plus) {
	        HR2000Plus spec = (HR2000Plus) s;         //cast the spec to the type of spec it is.  this allows us to use it virtually as that type of spec.
			isPlugInFound = spec.plugIn.isPlugInDetected(PLUGIN_USBLS450);      // use the plugIn here to check we had found the LS-450 ID.
	        specTypeValid = true;           // it is by default valid here since we already know we have this type of spect.  
	        firmwareVersionOK = true;   // the firmware version requirement does not apply to this spectrometer type.
		}
        else{
	        specTypeValid = false;
        }
        
        
        // Non-short-circuit & on booleans; all three flags must be true.
        plugInOKToUse = (specTypeValid & isPlugInFound & firmwareVersionOK);

        // When this is false, ls450Coefficients stays null, so the coefficient getters and setters
        // throw NullPointerException; callers should check isPlugInDetected first.
        if ( plugInOKToUse ) {
	        // load the coeff.s here from the EEPROM of the LS450 for use.
			loadLS450CoefficientsFromEEPROM();
        }

    }
    
	  /**
  * Returns TRUE if we found the PlugIn on the device it's
  * supposed to be on, the device has the right type of firmware, and we can handle therefore using this PlugIn.
  * 
  * @return boolean - based on the variable given in the super with a simple test
  * @see USBSpectrometerPlugIn
  */
  public boolean isPlugInDetected(){
	  if ( plugInOKToUse ) return true;
	  else return false;
  }
  
  
	/**
	 * Retrieves the LS450Coefficients loaded from the controlled IC's EEPROM and returns them.
	 * 
	 * @return ls450Coefficients
	 */
	public LS450Coefficients getLS450Coefficients() {
		return ls450Coefficients;
	}

	/**
	 * Sets the LS450Coefficients held by this plug-in.
	 * 
	 * @param ls450Coefficients
	 */
	public void setLS450Coefficients(LS450Coefficients ls450Coefficients) {
		this.ls450Coefficients = ls450Coefficients;
	}


    /**
	 * Loads PCBA extra ie. customer supplied coefficents from EEPROM 
	 *
	 */
	public void loadInfo(){
        synchronized (out) {
            out[0] = (byte) OP_LOADSTRINGS;
            usb.bulkOut(deviceID,PIPE_OUT,out,1);
        }
	}

	/**
	 * Saves Additional PCBA info (ie. customer supplied coeffs) to EEPROM
	 *
	 */
	public void saveInfo(){
	    synchronized (out){
			out[0] = (byte) OP_STORESTRINGS;
			// The 35 s sleep runs inside the lock on out, so every other command that locks out
			// waits until the EEPROM write is done.
			usb.bulkOut(deviceID,PIPE_OUT,out,1);
			// wait for it to finish writing
			try{ Thread.sleep(35000);}catch(InterruptedException e){e.printStackTrace();}
	    }  
   	}
 
	/**
	 * returns LS 450 EEPROM info
	 *
	 * @param iIndex
	 * @return String
	 */
	public String getLS450Info(int iIndex){
		
		String strRet = "";

		// Where both buffers are locked, in is always taken before out; keep that order in new
		// code to avoid deadlock.
		synchronized (in){
			synchronized (out){
				out[0] = (byte)OP_GETSTRING;
				out[1] = (byte)iIndex;
				out[2] = (byte)0;
				usb.bulkOut(deviceID,PIPE_OUT,out,3);
				usb.bulkIn(deviceID,PIPE_IN,in,17);

                // we assume a null-terminated ascii string
				int i;
				// The reply text starts at in[2] and ends at the first zero byte or at index 17,
				// so at most 15 characters come back; a reply with no zero byte is cut at 15.
				for (i=2; (in[i] != 0) && (i < 17); i++){
					strRet = strRet + (char) in[i];
				}
			}
		}  // synch'd
				
        return strRet;
	}
	
	
	/**
	 * Sets the LS450 DA Value 
	 *
	 * @param iValue
	 */
	public void setLS450Da(int iValue){
		
		// The lock on in is taken even though no reply is read here; it keeps the in-before-out
		// order and holds off concurrent reads.
		synchronized (in){
			synchronized (out){
				out[0] = (byte)OP_SETDAVALUE;    // set DA output value on the LS-450

				// low and high byte of the value's low word
				out[1] = byteRoutines.LOBYTE(byteRoutines.LOWORD(iValue));  
				out[2] = byteRoutines.HIBYTE(byteRoutines.LOWORD(iValue)); 

				usb.bulkOut(deviceID,PIPE_OUT,out,3);
			}
		}
	}

	/**
	* sends all LS450Coefficients into EEPROM at one time
	*
	* the ls450Coefficient we're using as our Instance var gets overwritten with 
	* the given coeffs.
	* 
	*/
	public void setAllLS450Info(LS450Coefficients coefficients ){

		// The passed object is kept by reference and not copied.
		this.ls450Coefficients = coefficients;
		
		// Index 0 is unused; device string indexes run from 1 to 18 and match the mapping in
		// getAllLS450Info.
		String[] strArray = new String[19];
		strArray[1] = String.valueOf( ls450Coefficients.temperatureCalibrationConstant1 );
		strArray[2] = String.valueOf( ls450Coefficients.temperatureCalibrationConstant0 );
		strArray[3] = String.valueOf( ls450Coefficients.o2_IO_No );
		strArray[4] = String.valueOf( ls450Coefficients.o2_IO_0 );
		strArray[5] = String.valueOf( ls450Coefficients.o2_IO_1 );
		strArray[6] = String.valueOf( ls450Coefficients.o2_IO_2 );
		strArray[7] = String.valueOf( ls450Coefficients.o2_K_No );
		strArray[8] = String.valueOf( ls450Coefficients.o2_K_0 );
		strArray[9] = String.valueOf( ls450Coefficients.o2_K_1 );
		strArray[10] = String.valueOf( ls450Coefficients.o2_K_2 );
		strArray[11] = String.valueOf( ls450Coefficients.o2_K1_No );
		strArray[12] = String.valueOf( ls450Coefficients.o2_K1_0 );
		strArray[13] = String.valueOf( ls450Coefficients.o2_K1_1 );
		strArray[14] = String.valueOf( ls450Coefficients.o2_K1_2 );
		strArray[15] = String.valueOf( ls450Coefficients.o2_K2_No );
		strArray[16] = String.valueOf( ls450Coefficients.o2_K2_0 );
		strArray[17] = String.valueOf( ls450Coefficients.o2_K2_1 );
		strArray[18] = String.valueOf( ls450Coefficients.o2_K2_2 );
		
        // This only sends the strings; unlike setTemperatureCoefficients, it does not call
        // saveInfo, so nothing is stored to EEPROM here.
        for ( int i = 1; i < 19; i++ ){
            setLS450Info( i, strArray[i] );                
        }
	}
	
	
	
/**
	 * Gets all LS450Coefficients from the IC at one time and stores them in an instance var.
	 * 
	 * The strings for the 18 coefficient entries are read in index order (1..18).
	 * 
	 * @return LS450Coefficients
	 */
	public LS450Coefficients getAllLS450Info(){
	
		// The field is replaced before the reads, so during this call it holds a new object whose
		// values have not been filled in yet.
		ls450Coefficients = new LS450Coefficients();
		
		String[] strArray = new String[19];
	
		for ( int i = 1; i < 19; i++ ){
			strArray[i]=getLS450Info(i);
		}
		
		// Convert values to doubles; if any string of a group is not a parsable double,
		// the whole group is set to 0.0 so we always have a value.
		try {
		    
			// An empty reply fails Double.parseDouble too, so a missing entry zeroes its whole
			// group. These parses use Double.parseDouble, while getExternalTemperatureCelsius uses
			// Localization.parseLocalizedDouble on the same strings.
			ls450Coefficients.temperatureCalibrationConstant1 = Double.parseDouble( strArray[1] );
			ls450Coefficients.temperatureCalibrationConstant0 = Double.parseDouble( strArray[2] );

		} catch ( NumberFormatException  nfe ) {
	
		    // unparsable entries default to 0.0
		    ls450Coefficients.temperatureCalibrationConstant1 = 0.0d;
		    ls450Coefficients.temperatureCalibrationConstant0 = 0.0d;

		}
		
		try {

			ls450Coefficients.o2_IO_No = Double.parseDouble( strArray[3] );
			ls450Coefficients.o2_IO_0 = Double.parseDouble( strArray[4] );
			ls450Coefficients.o2_IO_1 = Double.parseDouble( strArray[5] );
			ls450Coefficients.o2_IO_2 = Double.parseDouble( strArray[6] );
		
		} catch ( NumberFormatException  nfe ) {
		
		    // unparsable entries default to 0.0
		    ls450Coefficients.o2_IO_No = 0.0d;
		    ls450Coefficients.o2_IO_0 = 0.0d;
		    ls450Coefficients.o2_IO_1 = 0.0d;
		    ls450Coefficients.o2_IO_2 = 0.0d;

		}
		
		try {

			ls450Coefficients.o2_K_No = Double.parseDouble( strArray[7] );
			ls450Coefficients.o2_K_0 = Double.parseDouble( strArray[8] );
			ls450Coefficients.o2_K_1 = Double.parseDouble( strArray[9] );
			ls450Coefficients.o2_K_2 = Double.parseDouble( strArray[10] );

		} catch ( NumberFormatException  nfe ) {

		    // unparsable entries default to 0.0
		    ls450Coefficients.o2_K_No = 0.0d;
		    ls450Coefficients.o2_K_0 = 0.0d;
		    ls450Coefficients.o2_K_1 = 0.0d;
		    ls450Coefficients.o2_K_2 = 0.0d;

		}
		
		
		try {
			
			ls450Coefficients.o2_K1_No = Double.parseDouble( strArray[11] );
			ls450Coefficients.o2_K1_0 = Double.parseDouble( strArray[12] );
			ls450Coefficients.o2_K1_1 = Double.parseDouble( strArray[13] );
			ls450Coefficients.o2_K1_2 = Double.parseDouble( strArray[14] );

		} catch ( NumberFormatException  nfe ) {

		    // unparsable entries default to 0.0
		    ls450Coefficients.o2_K1_No = 0.0d;
		    ls450Coefficients.o2_K1_0 = 0.0d;
		    ls450Coefficients.o2_K1_1 = 0.0d;
		    ls450Coefficients.o2_K1_2 = 0.0d;

		}
		
        try{
			
			ls450Coefficients.o2_K2_No = Double.parseDouble( strArray[15] );
			ls450Coefficients.o2_K2_0 = Double.parseDouble( strArray[16] );
			ls450Coefficients.o2_K2_1 = Double.parseDouble( strArray[17] );
			ls450Coefficients.o2_K2_2 = Double.parseDouble( strArray[18] );

		} catch ( NumberFormatException  nfe ) {

            // unparsable entries default to 0.0
			ls450Coefficients.o2_K2_No = 0.0d;
			ls450Coefficients.o2_K2_0 = 0.0d;
			ls450Coefficients.o2_K2_1 = 0.0d;
			ls450Coefficients.o2_K2_2 = 0.0d;

		}
		
		return ls450Coefficients;
	}
		
	/**
	 * sets LS 450 EEPROM information
	 *
	 * @param iNo
	 * @param strInData
	 */
	public void setLS450Info(int iNo, String strInData ) {
		
		
		// info is a local buffer; the lock on out only keeps this write from interleaving with
		// other commands.
		synchronized (out){
			
			
			// Copied characters go to info[2+i]; Spectrometer.slotText keeps strInData to the 15
			// that fit, and unused bytes stay zero and end the string on the device.
			byte[] info = new byte[17]; // command byte, index byte and up to 15 ascii chars
            info[0] = (byte)OP_SAVESTRING;   // constant = 36 or x24.
			
            info[1] = byteRoutines.LOBYTE(byteRoutines.LOWORD(iNo));
			
            byte[] bytes;	
			
			try{
				bytes = Spectrometer.slotText(strInData).getBytes("US-ASCII");
				
				for (int i=0; i < bytes.length; i++){
					info[2+i] = bytes[i];
				}
			}catch(UnsupportedEncodingException e){
			}
			// All 17 bytes are always sent, whatever the string length.
			usb.bulkOut(deviceID,PIPE_OUT,info,17);
			// Each write waits 200 ms while holding the lock on out, so setAllLS450Info takes
			// about 3.6 s for its 18 entries.
			try{ Thread.sleep(200);} catch( InterruptedException e ){}
		}
	}
		
	
	
	/**
	 * Enables or disables Host Contol of LS-450 LEDs
	 *
	 * @param bIsPulse
	 */
	public void setLS450Modulation(boolean bIsPulse) {
		synchronized (out){
			int iValue = 0;
			if( true == bIsPulse ) {
				iValue = 1;
			}
			
			out[0] = (byte)OP_SETLEDMODULATION;
			out[1] = byteRoutines.LOBYTE( byteRoutines.LOWORD(iValue) );
			out[2] = byteRoutines.HIBYTE( byteRoutines.LOWORD(iValue) );
			usb.bulkOut(deviceID,PIPE_OUT,out,3);
			// The mode is recorded only after the command is sent; it reflects the last value set
			// through this object, not a value read from the device.
			LS450_PULSEMODE = bIsPulse;
		}
	}
    
	/**
	 * Getter returns LS450 Modulation Status
	 *
	 * @return true if pulsed, false if not
	 */
	public boolean getLS450Modulation() {
		return LS450_PULSEMODE;
	}
	
	
	/**
	 * loadLS450CoefficientsFromEEPROM
	 *
	 */
	public void loadLS450CoefficientsFromEEPROM() {
		// This object is replaced by getAllLS450Info below; it only keeps the field non-null
		// during the load.
		ls450Coefficients = new LS450Coefficients();
		loadInfo();
		// Gives the device time to load the strings from EEPROM before they are read back.
		try {Thread.sleep(200);}catch(Exception e){}
		ls450Coefficients = getAllLS450Info();

	}
	
	
	/**
	 * Returns an array of the O2 probe calibration coefficients
	 * held for the LS450.
	 *
	 * This method delegates to LS450Coefficients.
	 *
	 * @return double[]
	 * @see LS450Coefficients
	 */
	public double[] getO2ProbeCalibrationCoefficients() {
		return ls450Coefficients.getO2ProbeCalibrationCoefficients();
	}
	

	
	/**
	 * Sets the Oxygen probe calibration polynomial coefficients
	 * in the held LS450Coefficients.
	 *
	 * @param aCoefficients
	 * @see LS450Coefficients
	 */
	public void setO2ProbeCalibrationCoefficients(double[] aCoefficients) {

		ls450Coefficients.setO2ProbeCalibrationCoefficients( aCoefficients );

	}
	
	
	
	
	/**
	 * Returns temperature at LS-450
	 * @return double
	 */
	public double getExternalTemperatureCelsius(){
		
		// temperature = intercept (info 2) + reading * slope (info 1)
		int iTempReading = 0;
		
		
		synchronized (in){
			synchronized (out){

				// This loops until the device returns a nonzero reading, retrying every 150 ms; a
				// device that keeps answering zero blocks this call and both buffers indefinitely.
				while (iTempReading == 0){
					out[0] = (byte) OP_GETTEMP;
					usb.bulkOut(deviceID,PIPE_OUT,out,1);
					usb.bulkIn(deviceID,PIPE_IN,in,4);
					iTempReading = byteRoutines.MAKEDWORD(in[3], in[2], in[1], in[0]);

					// if the iTempReading came back as ZERO then we'll wait a wee bit and then retry it
					if ( iTempReading == 0 ) {
						try{Thread.sleep(150);}catch(InterruptedException e){}
					}
				}
				
				// Slope (info 1) and intercept (info 2) are read from the device on every call,
				// not taken from ls450Coefficients. For example, intercept -40, slope 0.1 and
				// reading 600 give -40 + 600 * 0.1 = 20.0. getLS450Info locks in and out again,
				// which works because Java monitors are reentrant.
				double dTemp = ( Localization.parseLocalizedDouble( getLS450Info(2) ) + iTempReading * Localization.parseLocalizedDouble( getLS450Info(1) ) );

			return dTemp;



			}
		}  // synch'd
		
	}
	
	/**
	 * sets Temperature Coefficients for LS450
	 * Tempcoeff1 = slope
	 * Tempcoeff0 = intercept
	 * @param Tempcoeff1 to store in memory
	 * @param Tempcoeff0 to store in memory
	 */
	public void setTemperatureCoefficients(float Tempcoeff1, float Tempcoeff0){
		// Device index 1 holds the slope and index 2 the intercept, which is the same formula
		// getExternalTemperatureCelsius applies.
		setLS450Info(1 , Float.toString(Tempcoeff1));
		setLS450Info(2 , Float.toString(Tempcoeff0));
		
		// update the memory space in this obj.
		ls450Coefficients.setTemperatureCalibrationConstant1(Tempcoeff1);
		ls450Coefficients.setTemperatureCalibrationConstant0(Tempcoeff0);

		// finally save this memory space to EEPROM
		saveInfo();
	}
	
	/**
	 * returns Temperature Coefficients
	 * @param iNo 0 for slope, 1 for intercept
	 * @return the coefficient, or -1 for any other index
	 */
	public float getTemperatureCoefficient(int iNo){

            // Index 0 maps to constant1 (slope) and 1 to constant0 (intercept), one less than the
            // device indexes used by setLS450Info.
            if (iNo == 0 )
                return (float)ls450Coefficients.getTemperatureCalibrationConstant1();
            else if (iNo == 1 )
                return (float)ls450Coefficients.getTemperatureCalibrationConstant0();
            else
                return -1.0f;
		
	}
	
}
