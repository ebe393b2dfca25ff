package com.ralvadex.joedriver.usb650;

import com.ralvadex.joedriver.spectrometer.Coefficients;
import com.ralvadex.joedriver.spectrometer.Spectrometer;
import com.ralvadex.joedriver.usb2000.USB2000;
import com.ralvadex.miscroutines.DoubleArrayManipulation;
import com.ralvadex.spectralprocessing.NumericalMethods;

/**
 * Presents the 2048-sample detector as a 651-pixel spectrum by resampling onto the wavelengths
 * given by the stored coefficients.
 */
public class USB650 extends Spectrometer {

	private USB2000 spec;
	public Coefficients coefficients = new Coefficients();
	public double actualWLIntercept;
	public double actualWLFirst;
	public double actualWLSecond;
	public double actualWLThird;
	private double[] actualWavelength = new double[2048];
	private double[] actualIntensity = new double[2048];
	/**
	 * One entry per output pixel; numberOfPixels is set to the same 651.
	 */
	private double[] interpolatedWavelength = new double[651];
	private double[] interpolatedIntensity = new double[651]; 
	/**
	 * 6521 points at steps of 0.1, from 349.0 to 1001.0 inclusive.
	 */
	private double[] fineWavelength = new double[6521];
	private double[] fineIntensity = new double[6521];
	private NumericalMethods nm = new NumericalMethods();

	/**
     *  Opens the spectrometer and sets up its wavelength tables.
     *
     * @param  index       the deviceIndex
     * @return                 the device ID, or <code>-1</code> if the device could not be opened
     *
     */

	public int openSpectrometer(int index) {

		spec = new USB2000();
		
		numberOfPixels = 651;
		numberOfDarkPixels = 0;
		rawData = new byte[4097];
		intData = new int[4097];
		accumulator = new double[ numberOfPixels ];		 
		// A result above zero is treated as an open device; anything else makes this method return
		// -1.
		deviceID = usb.openDevice(0x2457, DEV_USB650, index); // Device ID is a token which identifies the connected device. 
		     
	    if (deviceID > 0){
	    	deviceType = DEV_USB650;
	    	deviceIndex = index;	
	        initialize();
	        
	        //	get the coefficients
	        coefficients = new Coefficients();
			getCoefficients();
			// getWavelength uses whichever coefficients were set last, so the actualWL* set must
			// be in place for the 2048-sample loop and then replaced by the stored set.
			setWavelengthCoefficients(actualWLIntercept, actualWLFirst, actualWLSecond, actualWLThird);
			// get the actual pixel wavelengths
			for(int i = 0; i < 2048; i++){
		        actualWavelength[i] = getWavelength(i); 
		     }
			setWavelengthCoefficients(coefficients.wLIntercept, coefficients.wLFirst, coefficients.wLSecond, coefficients.wLThird);

	        // establish the wavelengths for the interpolated spectrum
			for(int i = 0; i < 651; i++){
				interpolatedWavelength[i] = getWavelength(i);
			     }
			
			// establish the wavelengths for spline fit
			for(int i = 0; i < 6521; i++){
				// Example: i = 0 gives 349.0 and i = 6520 gives 1001.0.
				fineWavelength[i] = 349.0 + i*.1;
			     }

	        return ( deviceID );
	    }
	    else{
	    	deviceType = -1;
	        return ( deviceType );
	    }
	}

	/**
	 * Reads the data from the Spectrometer.
	 *
	 * @param  data    assigned the byte spectrum from the spectrometer if <code>data</code>
	 *                 is not <code>null</code>
	 */

	public void readSpectrum(byte[] data) {
		
		// Reads all 4097 bytes: 2048 two-byte samples plus one trailing sync byte.
		usb.bulkIn(deviceID, 1, rawData, 4097); // the data acquisition pipe is one
	    
		if ( data != null ){
			// Copies 651*2 + 1 = 1303 bytes, so data must hold at least that many.
			System.arraycopy( rawData, 0, data, 0, numberOfPixels*2 + 1 );
		} 	
	}

	/**
	 * Accumulates incoming spectra. This routine performs no error checking.
	 */
	
	public void accumulateSpectrum() {
		
		 // Uses intData as left by formatData, which must run first.
		 for(int i = 0; i < 2048; i++){
	       actualIntensity[i] = intData[i]; 
	     }
	     
	     // get rid of some spikes
		 
		 DoubleArrayManipulation dam = new DoubleArrayManipulation();
		 // Detector sample indices, all below 2048; their order does not matter because
		 // removeElements sorts them.
		 int[] elems = new int[]{30, 58, 100, 256, 74, 1023, 1835, 2001};
		 dam.removeElements(actualIntensity, elems);

	     	     
	     // spline fit the data
	     fineIntensity = nm.cubicSpline(actualWavelength, actualIntensity, fineWavelength);
	     
	     
	     
	     // interpolate the data
	     for(int i = 0; i < numberOfPixels; i++){
	 	  // Each output pixel is the mean of the samples inside a window just under 1.0 wide,
	 	  // centred on its wavelength.
	 	  interpolatedIntensity[i] = nm.average(actualWavelength, actualIntensity, interpolatedWavelength[i] - .5, interpolatedWavelength[i] + .499);
	 	 }
	     
	     // accumulate
	     for ( int i = 0; i < numberOfPixels; i++ ) {
	          
	         // Adds onto earlier spectra; this class only allocates the accumulator in
	         // openSpectrometer and never clears it.
	         accumulator[i] += interpolatedIntensity[i];    // Process Data
	     }
		
	}
	
	/**
	 * This routine formats the data from the raw data buffer into the intData array.
	 *
	 * @return  <code>0</code> to indicate out of sync, and <code>1</code> if <code>intData[ ]</code> is
	 *          in sync; indication is designed to quash corrupted spectra.
	 */
	
	public int formatData() {
		
		int LSBPacket;
		int MSBPacket;
	    byte LSB;
	    byte MSB;
	    
		for(int i = 0; i < 2048; i++){
			LSBPacket = i/64;
			MSBPacket = LSBPacket + 1;
	        // Samples arrive in 64-byte packets that alternate low and high bytes: i = 0 reads
	        // bytes 0 and 64, i = 64 reads 128 and 192, i = 2047 reads 4031 and 4095.
	        LSB = rawData[LSBPacket*64 + i];
	        MSB = rawData[MSBPacket*64 + i];
	        intData[i] = byteRoutines.MAKEDWORD((byte) 0x00,(byte)0x00,(byte)MSB,(byte)LSB);

		}

		
		// The byte after the 4096 data bytes must be 0x69, otherwise the spectrum is reported out
		// of sync; intData has already been overwritten either way.
		if(  rawData[ 4096 ] != (byte) 0x69 ) {
			System.out.println("Out of sync");
			return 0;
		}
		else{		
			return 1;
		}
	}

	/**
	 * Get the specifications of the spectrometer.
	 *
	 */
	public void getCoefficients(){
		// readCoefficients fills Spectrometer's field, which this class's own field hides.
		super.coefficients = coefficients;
		coefficients = readCoefficients();
	}
	
	/**
	 * Returns the number of pixels
	 *
	 * @return length of the spectrum array
	 */
	public int getNumberOfPixels(){
		return(numberOfPixels);
	}
}
