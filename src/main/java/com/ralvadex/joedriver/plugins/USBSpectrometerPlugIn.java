package com.ralvadex.joedriver.plugins;

import com.ralvadex.joedriver.spectrometer.Spectrometer;

/*
 * USBSpectrometerPlugIn is the parent class for all USB specific plug-in types.
 * All plug-in types are defined and each specific plug-in class should define
 * its own commands and handling.
 */
public class USBSpectrometerPlugIn {

    public final int PLUGIN_USBLS450 = 2;
    public final int PLUGIN_USBISSUV = 3;
    public final int PLUGIN_BATTERYPACK = 6;
    public final int PLUGIN_COMMAND = 6;
    public final int MAX_PLUGINS = 6;
    public byte[] plugInArray;

    protected int necessaryFirmwareVersion;
    protected Spectrometer spectrometer;

    protected boolean isPlugInFound;
    protected boolean firmwareVersionOK;
    protected boolean specTypeValid;
    protected boolean plugInOKToUse;

    public USBSpectrometerPlugIn(Spectrometer s) {
        this.spectrometer = s;
        this.plugInArray = new byte[MAX_PLUGINS];
        this.plugInArray = s.initializePlugIns();
    }

    /**
     * The bytes are sign-extended before they are compared, so only a pI from -128 to 127 can ever
     * match. plugInArray needs at least MAX_PLUGINS entries.
     */
    public boolean isPlugInDetected(int pI) {
        boolean retVal = false;
        for (int i = 0; i < MAX_PLUGINS; i++) {
            if (this.plugInArray[i] == pI) {
                retVal = true;
            }
        }
        return retVal;
    }

	/* Firmware version numbers are made up of the hundreds, tens and ones
    place of all three revision numbers. Turn them into an integer so that
	   it is easier to determine if one firmware version is newer than another.
	   We give 3 digits each for major, minor and service releases.
	*/
    protected int makeVersion(int v1, int v2, int v3) {
        // For example, 1, 2, 3 gives 1002003. The ordering holds only while v2 and v3 stay between
        // 0 and 999, since larger values spill into the next field.
        return (v1 * 1000000) + (v2 * 1000) + v3;
    }
}
