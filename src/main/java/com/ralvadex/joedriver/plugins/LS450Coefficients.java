/*
 * Holds a card's temperature calibration pair and sixteen oxygen probe coefficients as plain
 * doubles, with no validation or derived values. Each value can be read or written alone through
 * its getter and setter, or the oxygen values can be moved together through a sixteen-element
 * array. The array lists four groups in turn (IO, K, K1, K2), each ordered No, 0, 1, 2. The bulk
 * setter and getter share that layout, so an array read out can be written back unchanged.
 * toString prints every field for display.
 */
package com.ralvadex.joedriver.plugins;

/**
 * LS450Coefficients holds a copy of the each of the Temperature and Oxygen
 * coefficients in the User data area of the EEPROM within the LS450 computer
 * card This allows low priviledge and general programmers to access the
 * calibration values already entered into the LS450 through its software.
 */
public class LS450Coefficients {

    // Coefficients for Temperature
    public final static int TEMP_CAL_COEF_1 = 1;
    /**
     * Slot numbers start at 1, with temperature taking slots 1 and 2. No code shown here reads
     * these constants except NUM_SLOTS.
     */
    public final static int TEMP_CAL_COEF_0 = 2;

    // Coefficients for O2 Probe
    public final static int O2_PROBE_IO_NO = 3;
    /**
     * Each oxygen slot maps to bulk-array index slot minus 3. For example, O2_PROBE_IO_NO (3) is
     * index 0 and O2_PROBE_K2_2 (18) is index 15.
     */
    public final static int O2_PROBE_IO_0 = 4;
    public final static int O2_PROBE_IO_1 = 5;
    public final static int O2_PROBE_IO_2 = 6;

    public final static int O2_PROBE_K_NO = 7;
    public final static int O2_PROBE_K_0 = 8;
    public final static int O2_PROBE_K_1 = 9;
    public final static int O2_PROBE_K_2 = 10;

    public final static int O2_PROBE_K1_NO = 11;
    public final static int O2_PROBE_K1_0 = 12;
    public final static int O2_PROBE_K1_1 = 13;
    public final static int O2_PROBE_K1_2 = 14;

    public final static int O2_PROBE_K2_NO = 15;
    public final static int O2_PROBE_K2_0 = 16;
    public final static int O2_PROBE_K2_1 = 17;
    public final static int O2_PROBE_K2_2 = 18;

    /**
     * This is one past the highest slot (18). getO2ProbeCalibrationCoefficients subtracts 3 to
     * size its array to the 16 oxygen slots, 3 through 18.
     */
    public final static int NUM_SLOTS = 19;

    /**
     * Being public, these fields can be assigned directly as well as through the setters. Either
     * route writes the same storage that the bulk O2 methods read.
     */
    public double temperatureCalibrationConstant1;
    public double temperatureCalibrationConstant0;

    // Coeffiecients for O2 Probe
    public double o2_IO_No;
    public double o2_IO_0;
    public double o2_IO_1;
    public double o2_IO_2;

    public double o2_K_No;
    public double o2_K_0;
    public double o2_K_1;
    public double o2_K_2;

    public double o2_K1_No;
    public double o2_K1_0;
    public double o2_K1_1;
    public double o2_K1_2;

    public double o2_K2_No;
    public double o2_K2_0;
    public double o2_K2_1;
    public double o2_K2_2;



	/*
	 * TEMPERATURE ACCESS METHODS
	 */

    public double getTemperatureCalibrationConstant1() {

        // toString labels this constant as the temperature slope.
        return this.temperatureCalibrationConstant1;
    }

    public void setTemperatureCalibrationConstant1(double t) {

        this.temperatureCalibrationConstant1 = t;
    }

    public double getTemperatureCalibrationConstant0() {

        // toString labels this constant as the temperature intercept.
        return this.temperatureCalibrationConstant0;
    }

    public void setTemperatureCalibrationConstant0(double t) {

        this.temperatureCalibrationConstant0 = t;
    }


	/*
	 * O2 ACCESS METHODS
	 */

    /**
     * Sets all the Oxygen Probe Calibration Coefficients for all slots 1-4
     * <p/>
     * The slots 1-4 are repressented in the array in the following order for IO,
     * K, K1, K2 and the calibration coeffieient order NO, 0, 1, 2
     * <p/>
     * This method will finctionally set all internal class values of Oxygen
     * Coeffienctes and the index system is not reliable to use for outside
     * compensation.
     */
    public void setO2ProbeCalibrationCoefficients(double[] o2Coeffs) {

        // The array must hold at least 16 elements. Elements past index 15 are ignored, and a null
        // array throws NullPointerException. A shorter array throws ArrayIndexOutOfBoundsException
        // partway through, after the earlier fields are already written. For example, a length-10
        // array updates the IO and K groups, K1_No and K1_0 before failing at index 10.
        this.o2_IO_No = o2Coeffs[0];
        this.o2_IO_0 = o2Coeffs[1];
        this.o2_IO_1 = o2Coeffs[2];
        this.o2_IO_2 = o2Coeffs[3];

        this.o2_K_No = o2Coeffs[4];
        this.o2_K_0 = o2Coeffs[5];
        this.o2_K_1 = o2Coeffs[6];
        this.o2_K_2 = o2Coeffs[7];

        this.o2_K1_No = o2Coeffs[8];
        this.o2_K1_0 = o2Coeffs[9];
        this.o2_K1_1 = o2Coeffs[10];
        this.o2_K1_2 = o2Coeffs[11];

        this.o2_K2_No = o2Coeffs[12];
        this.o2_K2_0 = o2Coeffs[13];
        this.o2_K2_1 = o2Coeffs[14];
        this.o2_K2_2 = o2Coeffs[15];
    }

    /**
     * Gets all the Oxygen Probe Calibration Coefficients for all slots 1-4,
     * in the same order as setO2ProbeCalibrationCoefficients takes them.
     */
    public double[] getO2ProbeCalibrationCoefficients() {

        // A new array is built on each call. Changing the returned array does not alter this
        // object, and passing it back to setO2ProbeCalibrationCoefficients restores the same
        // values.
        double[] o2Coeffs = new double[NUM_SLOTS - 3];

        o2Coeffs[0] = this.o2_IO_No;
        o2Coeffs[1] = this.o2_IO_0;
        o2Coeffs[2] = this.o2_IO_1;
        o2Coeffs[3] = this.o2_IO_2;

        o2Coeffs[4] = this.o2_K_No;
        o2Coeffs[5] = this.o2_K_0;
        o2Coeffs[6] = this.o2_K_1;
        o2Coeffs[7] = this.o2_K_2;

        o2Coeffs[8] = this.o2_K1_No;
        o2Coeffs[9] = this.o2_K1_0;
        o2Coeffs[10] = this.o2_K1_1;
        o2Coeffs[11] = this.o2_K1_2;

        o2Coeffs[12] = this.o2_K2_No;
        o2Coeffs[13] = this.o2_K2_0;
        o2Coeffs[14] = this.o2_K2_1;
        o2Coeffs[15] = this.o2_K2_2;

        return o2Coeffs;

    }



    /* IO GETTER / SETTERS */

    public double geto2_IO_No() {

        // The IO group fills bulk-array indices 0 to 3 and slots 3 to 6. A value set here appears
        // at index 0 of the next getO2ProbeCalibrationCoefficients result.
        return this.o2_IO_No;
    }

    public void seto2_IO_No(double o2) {

        this.o2_IO_No = o2;
    }

    public double geto2_IO_0() {

        return this.o2_IO_0;
    }

    public void seto2_IO_0(double o2) {

        this.o2_IO_0 = o2;
    }

    public double geto2_IO_1() {

        return this.o2_IO_1;
    }

    public void seto2_IO_1(double o2) {

        this.o2_IO_1 = o2;
    }

    public double geto2_IO_2() {

        return this.o2_IO_2;
    }

    public void seto2_IO_2(double o2) {

        this.o2_IO_2 = o2;
    }



    /* K GETTER / SETTERS */

    public double geto2_K_No() {

        // The K group fills bulk-array indices 4 to 7 and slots 7 to 10.
        return this.o2_K_No;
    }

    public void seto2_K_No(double o2) {

        this.o2_K_No = o2;
    }

    public double geto2_K_0() {

        return this.o2_K_0;
    }

    public void seto2_K_0(double o2) {

        this.o2_K_0 = o2;
    }

    public double geto2_K_1() {

        return this.o2_K_1;
    }

    public void seto2_K_1(double o2) {

        this.o2_K_1 = o2;
    }

    public double geto2_K_2() {

        return this.o2_K_2;
    }

    public void seto2_K_2(double o2) {

        this.o2_K_2 = o2;
    }



    /* K1 GETTER / SETTERS */

    public double geto2_K1_No() {

        // The K1 group fills bulk-array indices 8 to 11 and slots 11 to 14.
        return this.o2_K1_No;
    }

    public void seto2_K1_No(double o2) {

        this.o2_K1_No = o2;
    }

    public double geto2_K1_0() {

        return this.o2_K1_0;
    }

    public void seto2_K1_0(double o2) {

        this.o2_K1_0 = o2;
    }

    public double geto2_K1_1() {

        return this.o2_K1_1;
    }

    public void seto2_K1_1(double o2) {

        this.o2_K1_1 = o2;
    }

    public double geto2_K1_2() {

        return this.o2_K1_2;
    }

    public void seto2_K1_2(double o2) {

        this.o2_K1_2 = o2;
    }



    /* K2 GETTER / SETTERS */

    public double geto2_K2_No() {

        // The K2 group fills bulk-array indices 12 to 15 and slots 15 to 18, the last entries of
        // the bulk array.
        return this.o2_K2_No;
    }

    public void seto2_K2_No(double o2) {

        this.o2_K2_No = o2;
    }

    public double geto2_K2_0() {

        return this.o2_K2_0;
    }

    public void seto2_K2_0(double o2) {

        this.o2_K2_0 = o2;
    }

    public double geto2_K2_1() {

        return this.o2_K2_1;
    }

    public void seto2_K2_1(double o2) {

        this.o2_K2_1 = o2;
    }

    public double geto2_K2_2() {

        return this.o2_K2_2;
    }

    /**
     * Like every other setter here, this accepts any double, including NaN or infinity, without
     * checks.
     */
    public void seto2_K2_2(double o2) {

        this.o2_K2_2 = o2;
    }


    public String toString() {

        // The output begins with a newline and puts each value on its own tab-indented line. It
        // lists the two temperature constants first, then the oxygen values in bulk-array order.
        // Doubles appear in Java's default string form, so an unset field prints as 0.0.
        return "\n\tTemperature slope: " + temperatureCalibrationConstant1
                + "\n\tTemperature intercept: " + temperatureCalibrationConstant0
                + "\n\tO2 Probe Calibration Coefficient: IO No Temperature Correction: " + o2_IO_No
                + "\n\tO2 Probe Calibration Coefficient: 0th order IO with Temperature Correction: " + o2_IO_0
                + "\n\tO2 Probe Calibration Coefficient: 1st order IO with Temperature Correction: " + o2_IO_1
                + "\n\tO2 Probe Calibration Coefficient: 2nd order IO with Temperature Correction: " + o2_IO_2
                + "\n\tO2 Probe Calibration Coefficient: K No Temperature Correction: " + o2_K_No
                + "\n\tO2 Probe Calibration Coefficient: 0th order K with Temperature Correction: " + o2_K_0
                + "\n\tO2 Probe Calibration Coefficient: 1st order K with Temperature Correction: " + o2_K_1
                + "\n\tO2 Probe Calibration Coefficient: 2nd order K with Temperature Correction: " + o2_K_2
                + "\n\tO2 Probe Calibration Coefficient: K1 No Temperature Correction: " + o2_K1_No
                + "\n\tO2 Probe Calibration Coefficient: 0th order K1 with Temperature Correction: " + o2_K1_0
                + "\n\tO2 Probe Calibration Coefficient: 1st order K1 with Temperature Correction: " + o2_K1_1
                + "\n\tO2 Probe Calibration Coefficient: 2nd order K1 with Temperature Correction: " + o2_K1_2
                + "\n\tO2 Probe Calibration Coefficient: K2 No Temperature Correction: " + o2_K2_No
                + "\n\tO2 Probe Calibration Coefficient: 0th order K2 with Temperature Correction: " + o2_K2_0
                + "\n\tO2 Probe Calibration Coefficient: 1st order K2 with Temperature Correction: " + o2_K2_1
                + "\n\tO2 Probe Calibration Coefficient: 2nd order K2 with Temperature Correction: " + o2_K2_2;
    }
}
