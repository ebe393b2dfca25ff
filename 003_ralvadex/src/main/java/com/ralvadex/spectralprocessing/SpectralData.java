package com.ralvadex.spectralprocessing;

/**
 * Per-channel dark, reference, sample and wavelength arrays, plus processed output for the
 * selected mode. Channels are indexed 0..NumSpecs-1.
 */
public class SpectralData
{
    /**
     * The outer arrays have this fixed size, so numspecs above 8 throws in the constructor.
     */
    final int MAXSPECS=8;

    //these constants must correspond to values and indices in the PROCESSED_MODES array
    public final static int MODESCOPE=				0;
    public final static int MODEABSORBANCE=			1;
    public final static int MODETRANSMISSION=		2;
    public final static int MODEIRRADIANCE=			3;
    public final static int MODEREFLECTION=			4;
    public final static int MODESCOPEMINUSDARK=		5;

    /**
     * Indexed by the mode constants, so the order must match them.
     */
    public final String[] Y_AXIS_LABELS = {"Counts","Absorbance","Percent Transmission",
            "Relative Irradiance","Percent Reflection","Counts"};
    public final int[] PROCESSED_MODES = {MODESCOPE,MODEABSORBANCE,MODETRANSMISSION,
            MODEIRRADIANCE,MODEREFLECTION,MODESCOPEMINUSDARK};


    protected double[ ][ ] Dark;
    protected double[ ][ ] Reference;
    protected double[ ][ ] Sample;
    protected double[ ][ ] SampleDark;
    protected double[ ][ ] Processed;
    protected double[ ][ ] IrradConvArray;
    protected double[ ][ ] Wavelength;

    protected boolean[ ] DarkStored = new boolean [MAXSPECS];
    protected boolean[ ] ReferenceStored = new boolean [MAXSPECS];
    protected boolean[ ] SampleDarkStored = new boolean [MAXSPECS];
    protected boolean[ ] WavelengthStored = new boolean [MAXSPECS];

    protected int NumSpecs;
    protected int NumPixels;
    protected int ProcessingMode = MODESCOPE;
    protected double ReferenceColorTemperature;

    /**
     * Rows from numspecs up to MAXSPECS stay null. Getters return null for them, and setters catch
     * the exception and only print.
     */
    public SpectralData(int numspecs, int numpixels)
    {
        Dark= new double[MAXSPECS][];
        Reference= new double[MAXSPECS][];
        Sample= new double[MAXSPECS][];
        SampleDark= new double[MAXSPECS][];
        Processed= new double[MAXSPECS][];
        IrradConvArray= new double[MAXSPECS][];
        Wavelength= new double[MAXSPECS][];

        NumSpecs = numspecs;
        NumPixels = numpixels;
        ProcessingMode = MODESCOPE;
        ReferenceColorTemperature = 3100.0;

        for (int i=0; i<NumSpecs; i++)
        {
            Dark[i] = new double [NumPixels];
            Reference[i] = new double [NumPixels];
            Sample[i] = new double [NumPixels];
            SampleDark[i] = new double [NumPixels];
            Processed[i] = new double [NumPixels];
            Wavelength[i] = new double [NumPixels];
            IrradConvArray[i] = new double [NumPixels];

            DarkStored[i] = false;
            ReferenceStored[i] = false;
            SampleDarkStored[i] = false;
            WavelengthStored[i] = false;
        }
    }

    /**
     * Copies into the preallocated row. A src longer than NumPixels throws, nothing is copied and
     * the flag stays unchanged. A shorter src leaves the old tail values.
     */
    public void setDark( int chan, double[] src)
    {
        try {
            System.arraycopy(src, 0, Dark[chan], 0, src.length);
            DarkStored[chan] = true;
        } catch (Exception e) {
            System.out.println("error setting dark");
        }
    }

    /**
     * Returns the stored row itself, so writes by the caller change this object's data.
     */
    public double[] getDark( int chan )
    {
        try {
            return Dark[chan];
        } catch (Exception e) {
            System.out.println("error getting dark");
            return null;
        }
    }

    public  void setReference( int chan, double[] src)
    {
        try {
            System.arraycopy(src, 0, Reference[chan], 0, src.length);
            ReferenceStored[chan] = true;
        } catch (Exception e) {
            System.out.println("error setting reference");
        }
    }

    public double[] getReference( int chan )
    {
        try {
            return Reference[chan];
        } catch (Exception e) {
            System.out.println("error getting dark");
            return null;
        }
    }

    /**
     * Sets no flag; mode availability depends only on dark and reference.
     */
    public void setSample( int chan, double [] src)
    {
        try {
            System.arraycopy(src, 0, Sample[chan], 0, src.length);
        } catch (Exception e) {
            System.out.println("error setting sample");
        }
    }

    public double [] getSample( int chan )
    {
        try {
            return Sample[chan];
        } catch (Exception e) {
            System.out.println("error getting dark");
            return null;
        }
    }

    public  void setSampleDark( int chan, double [] src)
    {
        try {
            System.arraycopy(src, 0, SampleDark[chan], 0, src.length);
            SampleDarkStored[chan] = true;
        } catch (Exception e) {
            System.out.println("error setting sample dark");
        }
    }

    public double [] getSampleDark( int chan )
    {
        try {
            return SampleDark[chan];
        } catch (Exception e) {
            System.out.println("error getting dark");
            return null;
        }
    }

    public void setProcessed( int chan, double[] src)
    {
        try {
            System.arraycopy(src, 0, Processed[chan], 0, src.length);
        } catch (Exception e) {
            System.out.println("error setting processed");
        }
    }

    public double[] getProcessed( int chan )
    {
        try {
            return Processed[chan];
        } catch (Exception e) {
            System.out.println("error getting dark");
            return null;
        }
    }

    /**
     * Recomputes this channel's irradiance conversion from the new wavelengths. WavelengthStored
     * is not set here.
     */
    public void setWavelength( int chan, double [] src)
    {
        try {
            System.arraycopy(src, 0, Wavelength[chan], 0, src.length);
            calculateIrradConvArray(chan);
        } catch (Exception e) {
            System.out.println("error setting processed");
        }
    }

    public double[] getWavelength( int chan )
    {
        try {
            return Wavelength[chan];
        } catch (Exception e) {
            System.out.println("error getting dark");
            return null;
        }
    }

    public void setIrradConvArray( int chan, double[] src)
    {
        try {
            System.arraycopy(src, 0, IrradConvArray[chan], 0, src.length);
        } catch (Exception e) {
            System.out.println("error setting processed");
        }
    }

    public double[] getIrradConvArray( int chan)
    {
        try {
            return IrradConvArray[chan];
        } catch (Exception e) {
            System.out.println("error getting dark");
            return null;
        }
    }

    public void setProcessingMode(int m)
    {
        ProcessingMode=m;
    }

    public int getProcessingMode()
    {
        return ProcessingMode;
    }

    /**
     * Recomputes conversion arrays for every channel with the new temperature.
     */
    public void setReferenceColorTemperature( double ct )
    {
        ReferenceColorTemperature = ct;
        calculateIrradConvArray();
    }

    public double getReferenceColorTemperature() {
        return ReferenceColorTemperature;
    }

    // a mode is available when the dark (and, where needed, reference) spectra are stored for all channels
    public boolean[] getProcessedModesAvailable()
    {
        boolean b[] = new boolean[PROCESSED_MODES.length];
        boolean temp=true;
        b[MODESCOPE]=true;

        // AND across channels: one channel without a dark disables the mode.
        for(int chan=0; chan<NumSpecs; chan++)
            temp = temp&DarkStored[chan];
        b[MODESCOPEMINUSDARK]=temp;

        temp=true;
        for(int chan=0; chan<NumSpecs; chan++)
            temp = temp&DarkStored[chan]&ReferenceStored[chan];
        b[MODEABSORBANCE]=temp;
        b[MODETRANSMISSION]=temp;
        b[MODEIRRADIANCE]=temp;
        b[MODEREFLECTION]=temp;
        return b;

    }

    public String getYAxisLabel()
    {
        // A mode outside 0..5 throws here, since setProcessingMode accepts any value.
        return Y_AXIS_LABELS[ProcessingMode];
    }

    /**
     * Exceptions are caught and printed, so Processed may be only partly rewritten.
     */
    public void processSpectra()
    {
        try {
            switch( ProcessingMode )
            {
                case MODESCOPE:
                    for( int chan=0; chan<NumSpecs; chan++)
                        for( int i=0; i<NumPixels; i++)
                            Processed[chan][i] = Sample[chan][i];
                    break;

                case MODEABSORBANCE:
                    // Absorbance = -log10((S-D)/(R-D)), e.g. 10/100 gives 1. Non-positive terms
                    // give 0 because the log is undefined.
                    final double ln10=Math.log(10.0);
                    double numer, denom;
                    for( int chan=0; chan<NumSpecs; chan++)
                        for( int i=0; i<NumPixels; i++)
                        {
                            numer = Sample[chan][i] - Dark[chan][i];
                            denom = Reference[chan][i] - Dark[chan][i];
                            if (numer<=0 || denom <=0)
                                Processed[chan][i] = 0;
                            else
                                Processed[chan][i] = -Math.log(numer / denom) / ln10;
                        }
                    break;

                case MODETRANSMISSION:
                case MODEREFLECTION:
                    for( int chan=0; chan<NumSpecs; chan++)
                        for( int i=0; i<NumPixels; i++)
                        {
                            numer = Sample[chan][i] - Dark[chan][i];
                            denom = Reference[chan][i] - Dark[chan][i];
                            // Only the denominator is checked, so a sample below dark gives a
                            // negative percent, e.g. -5/200*100 = -2.5.
                            if (denom <=0)
                                Processed[chan][i] = 0;
                            else
                                Processed[chan][i] = (numer / denom)*100.0;
                        }
                    break;

                case MODEIRRADIANCE:
                    for( int chan=0; chan<NumSpecs; chan++)
                        for( int i=0; i<NumPixels; i++)
                        {
                            numer = Sample[chan][i] - Dark[chan][i];
                            denom = Reference[chan][i] - Dark[chan][i];
                            if (denom <=0)
                                Processed[chan][i] = 0;
                            else
                                Processed[chan][i] = (numer / denom)*IrradConvArray[chan][i];
                        }
                    break;

                case MODESCOPEMINUSDARK:
                    for( int chan=0; chan<NumSpecs; chan++)
                        for( int i=0; i<NumPixels; i++)
                            Processed[chan][i] = Sample[chan][i] - Dark[chan][i];
                    break;

                // Unknown modes leave Processed unchanged.
                default:
                    break;
            }
        }
        catch( Exception e) {
            System.out.println("Exception processing spectra");
        }
    }

    /**
     * Planck curve divided by a factor proportional to T^5. The result is relative, not absolute.
     */
    protected void calculateIrradConvArray(int chan)
    {
        // blackbody (Planck) curve at the reference color temperature, wavelength in micrometers
        for( int i=0; i<NumPixels; i++)
        {
            // Nanometers to micrometers, e.g. 500 nm becomes 0.5.
            double wl=Wavelength[chan][i]/1000.0;
            double z1=37405.0/(Math.pow(wl,5.0)*(Math.exp(14388.0/(wl*ReferenceColorTemperature))-1.0));
            double z2=1.288e-15*Math.pow(ReferenceColorTemperature,5.0);
            IrradConvArray[chan][i]=z1/z2;
        }
    }

    /**
     * Marks every channel's wavelength as stored and recomputes each channel.
     */
    protected void calculateIrradConvArray()
    {
        for(int chan=0;chan<NumSpecs;chan++)
        {
            WavelengthStored[chan] = true;
            boolean missingwl = false;
            if (missingwl==false)
                calculateIrradConvArray(chan);
        }
    }

    public boolean getDarkStored(int chan) {
        return DarkStored[chan];
    }

    public boolean getReferenceStored(int chan) {
        return ReferenceStored[chan];
    }

    public boolean getSampleDarkStored(int chan) {
        return SampleDarkStored[chan];
    }

    public int getNumberOfPixels(){
        return NumPixels;
    }
}
