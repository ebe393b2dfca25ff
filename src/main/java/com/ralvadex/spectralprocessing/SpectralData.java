package com.ralvadex.spectralprocessing;

/**
 * Holds per-channel spectra plus their derived processed and irradiance arrays. Every buffer is
 * allocated once, at the constructor's pixel count.
 */
public class SpectralData {


   /**
    * This caps the number of channels. A constructor numspecs above 8 throws
    * ArrayIndexOutOfBoundsException while allocating.
    */
   final int         MAXSPECS = 8;

   /**
    * Y Axis units code for counts
    */
   public static final int  MODESCOPE               = 0;
       /**
    * Y Axis units code for Absorbance
    */
   public static final int  MODEABSORBANCE          = 1;       
    /**
     * Y Axis units code for Transmission
     */
   public static final int  MODETRANSMISSION        = 2;        
    /**
     * Y Axis units code for Irradiance
     */
   public static final int  MODEIRRADIANCE          = 3;        
    /**
     * Y Axis units code for Reflectance
     */
   public static final int  MODEREFLECTION          = 4;        
    /**
     * Y Axis units code for Scope - Dark
     */
   public static final int  MODESCOPEMINUSDARK      = 5;  

   //
   //String to display on the spectra Y axis
   //    
   public final String[] Y_AXIS_LABELS = {
       "Counts",
       "Absorbance",
       "Percent Transmission",
       "Relative Irradiance",
       "Percent Reflection",
       "Counts"
       };
       
   /**
    * Mode constants from above squashed into an array
    */
   public final int[]    PROCESSED_MODES  = {MODESCOPE,
                                             MODEABSORBANCE, 
                                             MODETRANSMISSION,
                                             MODEIRRADIANCE,
                                             MODEREFLECTION,
                                             MODESCOPEMINUSDARK};

    /**
     * Holds all the dark spectra
     */
   protected double[][] Dark            = new double[MAXSPECS][];
    /**
     * Holds all the reference spectra
     */
   protected double[][] Reference       = new double[MAXSPECS][];
    /**
     * Holds all the sample spectra
     */
   protected double[][] Sample          = new double[MAXSPECS][];
    /**
     * Holds all the sample dark spectra
     */
   protected double[][] SampleDark      = new double[MAXSPECS][];
    /**
     * Holds all the processed spectra
     */
   protected double[][] Processed       = new double[MAXSPECS][];
    /**
     * Holds irradiance calibration data
     */
   protected double[][] IrradConvArray  = new double[MAXSPECS][];
    /**
     * Holds wavelength data for each spectrometer
     */
   protected double[][] Wavelength      = new double[MAXSPECS][];
   
    /**
     * Array indicating if the dark spectra are set
     */
   protected boolean[]  DarkStored          = new boolean[MAXSPECS];
    /**
     * Array indicating if the reference spectra are set
     */
   protected boolean[]  ReferenceStored     = new boolean[MAXSPECS];
    /**
     * Array indicating if the sample dark spectra are set
     */
   protected boolean[]  SampleDarkStored    = new boolean[MAXSPECS];
    /**
     * Array indicating if the wavelength data are set
     */
   protected boolean[] WavelengthStored     = new boolean[MAXSPECS];   

    /**
     * The number of spectrometers setup
     */
   protected int  NumSpecs;    
   /**
    * The length of the spectra arrays
    */
   protected int  NumPixels; 
   
   /**
    * The current processing mode
    */
   protected int  ProcessingMode = MODESCOPE;         
   
   /**
    * The current reference color temperature
    */
   protected double ReferenceColorTemperature;

    public SpectralData(int numspecs, int numpixels) {
        NumSpecs = numspecs;
        NumPixels = numpixels;
        ProcessingMode = MODESCOPE;
        // The irradiance factors are computed from this default only when wavelengths or a new
        // temperature are set.
        ReferenceColorTemperature = 3100;
        //
        for (int i=0; i < NumSpecs; i++) {
            Dark[i] = new double[NumPixels];
            Reference[i] = new double[NumPixels];
            Sample[i] = new double[NumPixels];
            SampleDark[i] = new double[NumPixels];
            Processed[i] = new double[NumPixels];
            Wavelength[i] = new double[NumPixels];
            IrradConvArray[i] = new double[NumPixels];
            // initialize states to false
            DarkStored[i] = false;
            ReferenceStored[i] = false;
            SampleDarkStored[i] = false;
            WavelengthStored[i] = false;
        }
    }

    
   /**
    * Set a dark spectra
    * @param chan int channel number
    * @param src double[] contents of the dark spectra
    */
   public void setDark(int chan, double[] src) {
    try {
        // The source is copied into the existing buffer, so later changes to src are not seen. A
        // shorter src leaves the remaining pixels unchanged. A longer src or a bad channel is
        // caught, and the flag stays unset.
        System.arraycopy(src, 0, Dark[chan], 0, src.length);
        DarkStored[chan] = true;
    }
    catch(Exception e) {
        System.out.println("error setting dark");
    }
       
   }
   
    /**
     * Get a dark spectra
     * @param chan int channel number
     * @return double[] containing the dark spectra 
     */
   public double[] getDark(int chan) {
    try {
        // This returns the stored array itself, so writes by the caller change the stored dark.
        return Dark[chan];
    }
    catch(Exception e) {
        System.out.println("error getting dark");
        return null;
    }
       
   }   
   
    /**
     * Set a reference spectrum
     * @param chan int channel number
     * @param src double[] contents of the reference spectra
     */
   public void setReference(int chan, double [] src) {
   try {
        System.arraycopy(src, 0, Reference[chan], 0, src.length);
        ReferenceStored[chan] = true;
    }
    catch(Exception e) {
        System.out.println("error setting reference");
    }
         
   }
   
    /**
     * get a reference spectrum
     * @param chan int channel number
     * @return double[] containing the reference spectra 
     */
   public double[] getReference(int chan) {
    try {
        return Reference[chan];
    }
    catch(Exception e) {
        System.out.println("error getting dark");
        return null;
    }
       
   }      
   
    /**
     * set a sample spectrum
     * @param chan int channel number
     * @param src double[] contents of the sample spectra
     */
   public void setSample(int chan, double[] src) {
    try {
        System.arraycopy(src, 0, Sample[chan], 0, src.length);
    }
    catch(Exception e) {
        System.out.println("error setting sample");
    }
       
   }    
    /**
     * get a sample spectrum
     * @param chan int channel number
     * @return double[] containing the sample spectra 
     */
   public double[] getSample(int chan) {
        try {
            return Sample[chan];
        }
        catch(Exception e) {
            System.out.println("error getting dark");
            return null;
        }
       
   }    

    /**
     * set a sample dark spectrum
     * @param chan int channel number
     * @param src double[] contents of the sample dark spectra
     */
   public void setSampleDark(int chan, double[] src) {
    try {
        System.arraycopy(src, 0, SampleDark[chan], 0, src.length);
        SampleDarkStored[chan] = true;
    }
    catch(Exception e) {
        System.out.println("error setting sample dark" );
    }      
   }
   
    /**
     * get a sample dark spectrum
     * @param chan int channel number
     * @return double[] containing the sample dark spectra 
     */
   public double[] getSampleDark(int chan) {
        try {
            return SampleDark[chan];
        }
        catch(Exception e) {
            System.out.println("error getting dark");
            return null;
        }
       
   }   
     
    /**
     * set a processed spectrum
     * @param chan int channel number
     * @param src double[] contents of the processed spectra
     */
   public void setProcessed(int chan, double[] src){
       try {
            System.arraycopy(src, 0, Processed[chan], 0, src.length);
        }
        catch(Exception e) {
            System.out.println("error setting processed");
        }
       
   }  
   
    /**
     * get a processed spectrum
     * @param chan int channel number
     * @return double[] containing the processed spectra 
     */
   public double[] getProcessed(int chan) {
    try {
            return Processed[chan];
        }
        catch(Exception e) {
            System.out.println("error getting dark");
            return null;
        }
       
   }        
   
    /**
     * sets a wavelength array 
     * @param chan int channel number
     * @param src double[] contents of the wavelengths
     */
   public void setWavelength(int chan, double[] src) {
       try {
           System.arraycopy(src, 0, Wavelength[chan], 0, src.length);
           // The new wavelengths immediately replace this channel's irradiance factors.
           calculateIrradConvArray(chan);
       }
       catch(Exception e) {
           System.out.println("error setting processed");
       }
       
   }  
   
    /**
     * get a wavelength array
     * @param chan int channel number
     * @return double[] containing the wavelengths  
     */
   public double[] getWavelength(int chan) {
    try {
        return Wavelength[chan];
    }
    catch(Exception e) {
        System.out.println("error getting dark");
        return null;
    }
       
   }        

    
   /**
    * Loads an irrad conv array
    * @param chan The channel to load
    * @param src the array of conversion values
    */
    public void setIrradConvArray(int chan, double[] src) {
        try {
           // These values are overwritten whenever wavelengths or the reference colour temperature
           // are set.
           System.arraycopy(src, 0, IrradConvArray[chan], 0, src.length);
       }
       catch(Exception e) {
           System.out.println("error setting processed");
       }
    }
    
 
    /**
    * Gets an irrad conv array
    * @param chan The channel to load
    * @return double array with the conversion factors 
    */
    public double[] getIrradConvArray(int chan) {
         try {
            return IrradConvArray[chan];
        }
        catch(Exception e) {
            System.out.println("error getting dark");
            return null;
        }
    }
      
          
  /**
   * setProcessingMode
   *
   * @param m int
   */
  public void setProcessingMode(int m) {
     // The value is not range-checked. An unknown mode makes processSpectra do nothing and
     // getYAxisLabel throw ArrayIndexOutOfBoundsException.
     ProcessingMode = m;
  }

   public int getProcessingMode() {
       return ProcessingMode;
   }    
   
   /**
    * set the reference color temperature
    * @param ct reference color temperature
    */
   public void setReferenceColorTemperature(double ct) {
       ReferenceColorTemperature = ct;
       // Recomputes the factors of every channel, not just ones with wavelengths loaded.
       calculateIrradConvArray();
   }
   
    /**
     * get the reference color temperature
     * @return color temperature
     */
   public double getReferenceColorTemperature() {
       return ReferenceColorTemperature;
   }
   
   
   /**
    * returns an array of booleans showing which Processing modes are available
    * given the current state of stored spectral data
    * @return the array of booleans. Ordered by PROCESSED_MODES above
    */
   public boolean[] getProcessedModesAvailable() {      
       // Indexed by mode constant. With NumSpecs 0 both loops are skipped, so every mode reports
       // available. SampleDark is never consulted.
       boolean[] b = new boolean[PROCESSED_MODES.length];
       b[0] = true; // scope mode always available
       boolean temp =true;
       int chan; 
       for (chan=0; chan < NumSpecs; chan++)
           temp &= DarkStored[chan];
       
       // Scope minus dark needs a dark on every channel.
       b[5] =temp; // scope minus dark
           
       temp = true;
       for (chan=0; chan < NumSpecs; chan++)
           temp &= (DarkStored[chan] & ReferenceStored[chan]);
   
       // Ratio modes need both dark and reference on every channel.
       b[1] = temp;
       b[2] = temp;
       b[3] = temp;
       b[4] = temp; 
       
       return b;
   }
   
  
    /** 
     * get the string for the y axis label  
     * @return String
     */
   public String getYAxisLabel(){ 
      return Y_AXIS_LABELS[ProcessingMode]; 
   }
  
  public void processSpectra() {

  try {
    
      // local varibales used in processing cases
      int chan; 
      int i;
   
      
      // An exception partway through is caught below, leaving Processed partly updated.
      switch (ProcessingMode)
      {
         case MODEREFLECTION:
         case MODETRANSMISSION:
            for ( chan = 0; chan < NumSpecs; chan++ ) {
                for( i = 0; i < NumPixels ; i++ ) {
                    // Dark 100, sample 600, reference 1100 gives 100 * 500 / 1000 = 50 percent.
                    double numer = Sample[chan][i] - Dark[chan][i];
                    double denom = Reference[chan][i] - Dark[chan][i];
                    // A non-positive reference span would divide by zero or flip sign, so that
                    // pixel is reported as 0.
                    if (denom<=0)
                        Processed[chan][i] = 0;
                    else
                        Processed[chan][i] = 100 * (numer/denom);
                }
            }
            break;
         case MODEIRRADIANCE: 
            for ( chan = 0; chan < NumSpecs; chan++ ) {
               for( i = 0; i < NumPixels ; i++ ) {
                   double numer = Sample[chan][i] - Dark[chan][i];
                   double denom = Reference[chan][i] - Dark[chan][i];
                   if (denom<=0)
                       Processed[chan][i] = 0;
                   else
                       Processed[chan][i] = (numer/denom) * (IrradConvArray[chan][i]);
                }
            }
            break;
        case MODEABSORBANCE:
            // Converts the natural log to base 10. The example above gives -log10(0.5) = 0.301.
            double ln10 = Math.log(10);
            for ( chan = 0; chan < NumSpecs; chan++ ) {
                for( i = 0; i < NumPixels ; i++ ) {
                    double numer = Sample[chan][i] - Dark[chan][i];
                    double denom = Reference[chan][i] - Dark[chan][i];
                    // A non-positive sample span has no logarithm, so it is also reported as 0.
                    if ( numer <= 0 || denom <=0 )
                        Processed[chan][i] = 0;
                    else
                        Processed[chan][i] = - Math.log(numer/denom) / ln10;
                }
            }
            break;
        case MODESCOPE:
            for ( chan = 0; chan < NumSpecs; chan++ ) {
                for( i = 0; i < NumPixels ; i++ ) {
                    Processed[chan][i] = Sample[chan][i];
                }
            }
            break;
        case MODESCOPEMINUSDARK:
            for ( chan = 0; chan < NumSpecs; chan++ ) {
                for( i = 0; i < NumPixels ; i++ ) {
                    Processed[chan][i] = Sample[chan][i] - Dark[chan][i];
                }
            }
            break;            
      }
      
  }
  catch (Exception e) {
  
  
      System.out.println("Exception processing spectra");
  }
  }

  protected void calculateIrradConvArray(int chan) {
      for ( int i = 0; i < NumPixels; i++ ) {
         // The stored wavelength is divided by 1000, and the constants below are in those scaled
         // units.
         double wl = Wavelength[chan][i] / 1000.0;
         // Blackbody-shaped curve at the reference colour temperature: the term grows as exp(14388
         // / (wl * T)) - 1 and falls off with wl^5.
         double z1 = 37405.0 / (Math.pow( wl,5) * (Math.exp( 14388.0 / (wl * ReferenceColorTemperature)) - 1));
         // This depends only on temperature and rescales every pixel of the curve by the same
         // amount.
         double z2 = 1.288e-15 * Math.pow( ReferenceColorTemperature,5);
         IrradConvArray[chan][i] = z1 / z2;
      }
  }
  
  /**
   * calculateIrradConvArray
   */
  protected void calculateIrradConvArray() {
      // Every flag is set first, so the following check always passes and every channel is
      // recomputed, whether or not setWavelength loaded it.
      for( int chan=0; chan < NumSpecs; chan++ )
         WavelengthStored[chan] = true;
         
      for ( int chan=0; chan < NumSpecs; chan++)     
         if (WavelengthStored[chan])
            calculateIrradConvArray(chan);
  }
  
  
  /**
   * get the state of the various arrays 
   */
  public boolean getDarkStored(int chan) {
      // Unlike the getters above, a bad channel here throws ArrayIndexOutOfBoundsException instead
      // of being caught.
      return DarkStored[chan];
  }
  
  public boolean getReferenceStored(int chan) {
      return ReferenceStored[chan];
  }
  
  public boolean getSampleDarkStored(int chan) {
      return SampleDarkStored[chan];
  }
  
    public int getNumberOfPixels() {
      return NumPixels;
  }

}
