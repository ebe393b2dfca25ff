/*
 * Opens the spectrometer at device index 0, prints its serial number and pixel count, sets
 * integration time 8, then times 25 single scans, printing accumulator pixel 100 after each, the
 * average milliseconds per scan, and pixel 500, before closing.
 */
package com.ralvadex;

import com.ralvadex.joedriver.qe65000.QE65000;

/**
 * Opens the first QE65000, takes a series of scans and prints the timing.
 */

 public class DummyMain {


    public DummyMain() {

	QE65000 spectrometer = new QE65000();

	spectrometer.openSpectrometer( 0 );
	System.err.println("Serial number is " + spectrometer.getSerialNumber() );

	spectrometer.setIntegrationTime( 8 );
	
	int numScans = 25;
		
	// Sized from getNumberOfPixels, which openSpectrometer sets, so the open must come first.
	double [] d = new double[spectrometer.getNumberOfPixels()];
	
   System.err.println(spectrometer.getNumberOfPixels());

	long startTime = System.currentTimeMillis();

	for (int i = 0; i < numScans; i++) {
	spectrometer.scan( 1 );
	d = spectrometer.getAccumulator();	
	System.err.println( i + " - " + d[100] );
	}
	
	long endTime = System.currentTimeMillis();

	// The double cast keeps the fraction, so 510 ms over 25 scans gives 20.4, not 20.
	System.err.println( "Time was " + (endTime - startTime)/(double)numScans + " per scan");
	
	System.err.println( d[500] );

	spectrometer.closeSpectrometer();
		
}

public static void main(String args[]) {
	new DummyMain();
}

}
