package com.ralvadex;

import com.ralvadex.joedriver.qe65000.QE65000;

/**
 * Opens the first QE65000, takes a series of scans and prints the timing.
 */

 public class DummyMain {


    public DummyMain() {

	QE65000 hr = new QE65000();

	hr.openSpectrometer( 0 );
	System.err.println("Serial number is " + hr.getSerialNumber() );

	hr.setIntegrationTime( 8 );
	
	int numScans = 25;
		
	double [] d = new double[hr.getNumberOfPixels()];
	
   System.err.println(hr.getNumberOfPixels());

	long startTime = System.currentTimeMillis();

	for (int i = 0; i < numScans; i++) {
	hr.scan( 1 );
	// d is rebound each pass to the array getAccumulator returns, so the array made above is only
	// replaced, and d[100] needs at least 101 pixels.
	d = hr.getAccumulator();	
	System.err.println( i + " - " + d[100] );
	}
	
	long endTime = System.currentTimeMillis();

	// The double cast keeps the fraction, so 500 ms over 25 scans gives 20.0.
	System.err.println( "Time was " + (endTime - startTime)/(double)numScans + " per scan");
	
	System.err.println( d[500] );

	hr.closeSpectrometer();
		
}

public static void main(String args[]) {
	new DummyMain();
}

}
