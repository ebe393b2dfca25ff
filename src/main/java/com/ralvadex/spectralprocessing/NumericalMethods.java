/*
 * Provides numeric helpers for sampled data held in parallel x and y arrays: a mean and a sample
 * standard deviation over a whole array, an index range or an x range, numerical integration by
 * three rules, and cubic-spline resampling. Each x-range overload converts its x bounds to indices
 * with nrHunt and delegates to the index overload, which copies the slice and calls the
 * whole-array form. cubicSpline first solves for second derivatives with nrSpline, then evaluates
 * each output point with nrSplint, which finds its interval through nrHunt. nrHunt reads the
 * shared lastHuntValue field as its starting guess.
 */
package com.ralvadex.spectralprocessing;

public class NumericalMethods {

    /**
     * Type codes for the integraltype argument of integrate; any other value makes integrate
     * return 0.0.
     */
    public final int INTEGRAL_RECTANGULAR =     1;
    public final int INTEGRAL_TRAPAZOID =       2;
    public final int INTEGRAL_SIMPSONS =        3;

    /**
     * Starting guess for nrHunt; a value of 0 or one above the last index sends it straight to
     * bisection over the whole array.
     */
    private int lastHuntValue = 0;


    public double average( double[] data )
    {
        double sumX, average;

        sumX = 0;
        for (int i=0; i<data.length; i++)
            sumX+=data[i];

        // An empty array gives 0/0, which is NaN.
        average = sumX / data.length;
        return average;
    }

    public double average( double[] in, int start, int end )
    {
        double[] arr;
        int newLen;

        // Bounds may come in either order and both are inclusive, e.g. start 5 and end 2 average
        // in[2..5], four values.
        if (end<start) {
            final int x=start;
            start=end;
            end=x;
        }

        newLen = end-start+1;

        arr= new double[newLen];
        for (int i=0; i<newLen; i++)
            arr[i]=in[start+i];

        return average(arr);
    }

    public double average( double[] x, double[] in, double startX, double endX )
    {
        int startPix, endPix;
        // Each x bound becomes the lower index of the x interval that contains it, which is then
        // used as an inclusive sample index.
        startPix = nrHunt(x,startX);
        endPix = nrHunt(x,endX);
        return average( in, startPix, endPix );
    }

    public double stdev( double[] data )
    {
        double sumX, sumX2, n;
        double numer, sdev;

        sumX = 0;
        sumX2 = 0;
        for (int i=0; i<data.length; i++)
        {
            sumX+=data[i];
            sumX2+=data[i]*data[i];
        }

        n=data.length;
        // One-pass form of the sum of squared deviations; for {1,2,3} it is 14 - 36/3 = 2, and
        // sqrt(2/2) = 1 is the sample deviation with n-1 in the divisor.
        numer = (sumX2) - ((sumX*sumX) / n);

        // Rounding can push numer slightly below zero for near-constant data, so that case returns
        // 0 instead of NaN from sqrt.
        if (numer>=0)
            sdev = Math.sqrt(numer/(n-1.0));
        else
            sdev = 0;

        return sdev;
    }

    public double stdev( double[] in, int start, int end )
    {
        double[] arr;
        int newlen;

        // Same order-insensitive inclusive slice as the index form of average.
        if (end<start) {
            final int x=start;
            start=end;
            end=x;
        }

        newlen = end-start+1;
        arr=new double[newlen];

        for (int i=0; i<newlen; i++)
            arr[i]=in[start+i];

        return stdev(arr);
    }

    public double stdev( double[] x, double[] in, double startX, double endX )
    {
        int startPix, endPix;
        startPix = nrHunt(x,startX);
        endPix = nrHunt(x,endX);
        return stdev( in, startPix, endPix );
    }


    public double integrate( double[] x, double[] y, double startX, double endX, int integraltype )
    {
        int startPix, endPix;
        startPix = nrHunt(x,startX);
        endPix = nrHunt(x,endX);
        return integrate( x, y, startPix, endPix, integraltype );
    }

    /**
     * startX and endX are inclusive indices. Each step reads x[i+1] and y[i+1] (Simpson's also
     * y[i+2], stepping two intervals at a time), so those must exist for the last i. An unknown
     * type returns 0.0.
     */
    public double integrate( double[] x, double[] y, int startX, int endX, int integraltype )
    {
        double integral = 0.0;

        switch (integraltype)
        {
            case INTEGRAL_RECTANGULAR:	//rectangular area under curve - wide rect
                for(int i=startX; i<endX+1; i++)
                    integral = integral + y[i] * ((x[i+1]-x[i]));
                break;

            case  INTEGRAL_TRAPAZOID:	//trapazoidal area under curve
                for(int i=startX; i<(endX+1); i++)
                    integral = integral + (0.5*y[i]+(0.5*y[i+1])) * ((x[i+1] - x[i]));
                break;

            case INTEGRAL_SIMPSONS:		//simpson's area under curve - quadratic equation
                // The weights 1/3, 4/3, 1/3 times the first step width assume both intervals of a
                // pair are equally wide; for x {0,1,2}, y {0,1,4} with startX=endX=0 the result is
                // 8/3, the exact integral of x squared.
                for(int i=startX; i<(endX+1); i+=2)
                    integral = integral + ((1.0/3.0)*y[i]+(4.0/3.0*y[i+1])+(1.0/3.0*y[i+2])) *((x[i+1]-x[i]));
                break;
        }

        return integral;
    }

    public double integrate( double[] x, double[] y, int integraltype )
    {
        // endX is length-2 because each step also reads x[i+1].
        return integrate( x, y, 0, x.length-2, integraltype);
    }

    /**
     * Returns jlo in 0..n with val between x[jlo] and x[jlo+1]. Works for ascending or descending
     * x. Direction is taken from x[n] against x[0], so x needs at least two elements.
     */
    private int nrHunt( double[] x, double val )
    {
        int ascnd,jhi,jlo,jm,inc,n;
        jlo = lastHuntValue;
        n = x.length-1;
        // ascnd is 1 for ascending data, and each comparison below goes through == (ascnd == 1),
        // so it flips for descending data.
        ascnd = ((x[n] > x[0]) ? 1 : 0 );
        if ((jlo <= 0) || (jlo > n)) {
            jlo = 0;
            jhi = n + 1;
        } else {
            inc = 1;
            // Hunt phase: step away from the guess with doubling increments until val is
            // bracketed, clamping at the array ends.
            if ((val >= x[jlo]) == (ascnd == 1)) {
                if (jlo == n) return jlo;
                jhi = jlo + 1;
                while ((val >= x[jhi]) == (ascnd == 1)) {
                    jlo = jhi;
                    inc += inc;
                    jhi = jlo + inc;
                    if (jhi > n) {
                        jhi = n + 1;
                        break;
                    }
                }
            } else {
                if (jlo == 1) {
                    jlo = 0;
                    return jlo;
                }
                jhi = jlo--;
                while ((val < x[jlo]) == (ascnd == 1)) {
                    jhi = jlo;
                    inc <<= 1;
                    if (inc >= jhi) {
                        jlo = 0;
                        break;
                    } else
                        jlo = jhi - inc;
                }
            }
        }
        // Bisection narrows jlo..jhi until they are adjacent; jlo ends at n when val lies at or
        // past the last point.
        while (jhi-jlo != 1) {
            jm = (jhi+jlo) >> 1;
            if ((val > x[jm]) == (ascnd == 1))
                jlo = jm;
            else
                jhi = jm;
        }
        return jlo;
    }

    private double[] nrSpline(double[] x, double[] y, double dx0, double dxn)
    {
        int n,k;
        double p, qn, sig, un;
        double[] u,y2;

        n = x.length - 1;
        u = new double[x.length];
        y2 = new double[x.length];

        // A boundary slope above 0.99e30 selects a natural end with zero second derivative;
        // otherwise the end is clamped to the given first derivative.
        if (dx0 > 0.99e30) {
            y2[0] = 0.0;
            u[0] = 0.0;
        } else {
            y2[0] = -0.5;
            u[0]=(3.0/(x[1]-x[0]))*((y[1]-y[0])/(x[1]-x[0])-dx0);
        }
        // Forward sweep of the tridiagonal system, keeping the decomposition factors in y2 and u.
        for (int i=1; i<n; i++) {
            sig = (x[i]-x[i-1])/(x[i+1]-x[i-1]);
            p = sig * y2[i-1] + 2.0;
            y2[i] = (sig - 1.0) / p;
            u[i] = (y[i+1]-y[i])/(x[i+1]-x[i]) - (y[i]-y[i-1])/(x[i]-x[i-1]);
            u[i] = (6.0*u[i]/(x[i+1]-x[i-1])-sig*u[i-1])/p;
        }
        if (dxn > 0.99e30){
            qn = 0.0;
            un = 0.0;
        } else {
            qn = 0.5;
            un = (3.0/(x[n]-x[n-1]))*(dxn-(y[n]-y[n-1])/(x[n]-x[n-1]));
        }
        y2[n] = (un-qn*u[n-1])/(qn*y2[n-1]+1.0);
        // Back-substitution turns those factors into the second derivatives.
        for (k=n-1;k>=0;k--)
            y2[k] = y2[k]*y2[k+1]+u[k];

        return y2;
    }

    private double nrSplint( double[] x, double[] y, double[] dy, double xval)
    {
        int klo=0;
        int khi=0;
        int k=0;
        int n = x.length-1;
        double h,b,a;
        double retval;

        klo=nrHunt(x,xval);
        // Index n means xval is at or past the last point, so the last y is returned unchanged;
        // points before the first get index 0 and are extrapolated by the first cubic.
        if (klo >= x.length-1) {
            // outside x array range
            return y[x.length-1];
        }
        khi=klo+1;
        h=x[khi]-x[klo];
        // Repeated x values would divide by zero here, so 0 is returned.
        if (h == 0.0) {
            // bad x array input
            return 0;
        }
        a=(x[khi]-xval)/h;
        b= (xval-x[klo])/h;
        // a and b are the linear weights of the two ends, and the cubic terms add the curvature
        // from the second derivatives.
        retval = a*y[klo]+b*y[khi]+((a*a*a-a)*dy[klo]+(b*b*b-b)*dy[khi])*(h*h)/6.0;
        return retval;
    }

    public double[] cubicSpline(double[] xIn, double[] yIn, double[] xOut)
    {
        double[] yout = new double[xOut.length];
        double[] yp;
        int i;

        // Both boundary slopes of 0.0 are below the natural threshold, so the spline is clamped to
        // zero slope at each end.
        yp = nrSpline(xIn, yIn, 0.0, 0.0);

        for (i=0; i< xOut.length; i++)
            yout[i] = nrSplint(xIn,yIn,yp,xOut[i]);

        return yout;
    }

} // END OF CLASS
