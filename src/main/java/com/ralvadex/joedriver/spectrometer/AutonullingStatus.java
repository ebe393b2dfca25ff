/*
 * Holds autonulling settings as a mutable value object: two byte enable flags, a default dark
 * level and a saturation level, each with a getter and a setter that store the value unchecked.
 */
package com.ralvadex.joedriver.spectrometer;

public class AutonullingStatus {
    /**
     * Kept as a raw byte; the class gives no meaning to particular values and leaves
     * interpretation to its callers.
     */
    private byte autonullingEnabled;
    private byte temperatureCompensationEnabled;
    private int defaultDarkLevel;
    private double saturationLevel;

    public byte getAutonullingEnabled() {
    	return autonullingEnabled;
    }
    
    public void setAutonullingEnabled(byte ena) {
    	autonullingEnabled = ena;
    }
    
    public byte getTemperatureCompensationEnabled() {
    	return temperatureCompensationEnabled;
    }
    
    public void setTemperatureCompensationEnabled(byte ena) {
    	temperatureCompensationEnabled = ena;
    }
    
    public int getDefaultDarkLevel() {
    	return defaultDarkLevel;
    }
    
    public void setDefaultDarkLevel(int dl) {
    	defaultDarkLevel = dl;
    }
    
    public double getSaturationLevel() {
    	return saturationLevel;
    }
    
    public void setSaturationLevel(double lev) {
    	saturationLevel = lev;
    }

}
