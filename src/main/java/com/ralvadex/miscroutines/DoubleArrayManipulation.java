package com.ralvadex.miscroutines;

import java.util.Arrays;

/**
 * This is a collection of routines used to resize arrays of the 
 * double data type. There are some methods in the java libraries that 
 * do this more efficiently for object data types, but not for
 * primiitive ones. The methods return a new array; the provided
 * array is left unchanged.
 */

public class DoubleArrayManipulation {


    /**
	 * Adds a value to the array. The element number must be less than
	 * or equal to the number of elements in the array. The value
	 * is then added to the element number. If the element number is greater than
	 * the number of elements, the value is not added.
	 *
	 * @param  in    The array to which the element will be added
	 * @param  element The determines the position in new element is in the array
	 * @param  value The value of the new element
	 * @return out	An array with the value added to the array. The size of the array
	 * is incremented by one
	 */
    public  double[] addElement( double[] in, int element , double value){
    	
    	// An element equal to in.length appends; an out-of-range index returns the same array, not
    	// a copy.
    	if (element < 0 || element > in.length){		
    		return in;
    	}
    	else{ 	
			double[] newArray = new double[in.length + 1];
			int i;
			
			for (i = 0; i < element; i++){
				newArray[i] = in[i];
			}
			newArray[element] = value;
			
			for (i = element + 1; i < newArray.length; i++){
				newArray[i] = in[i - 1];
			}
			
			return newArray;
    	}
    }
    
    /**
	 * Removes an element from the array. The element number
	 * has to be less than the number of elements.
	 *
	 * @param  in    The array from which the element will be removed
	 * @param  element The determines the position whant is to be removed
	 * @return out	An array with the element removed. The size of the array
	 * is decremented by one
	 */
    public double[] removeElement( double[] in, int element ){
    	
    	// An out-of-range index returns the input array itself.
    	if (element < 0 || element >= in.length){
    		return in;
    	}
    	else{
    		double[] newArray = new double[in.length - 1];
    		int i;
    		
    		for (i = 0; i < element; i++){
    			newArray[i] = in[i];
    		}
    		for (i = element + 1; i < in.length; i++){
    			newArray[i - 1] = in[i];
    		}     		
    	
    		return newArray;
    	}
    }
    /**
	 * Removes a set of elements from the array. The element numbers
	 * have to be less than the number of elements.
	 *
	 * @param  in    The array from which the elements will be removed
	 * @param  elements The positions that are to be removed
	 * @return out	An array with the elements removed. The size of the array
	 * is decremented by the number of removed elements
	 */
    public double[] removeElements( double[] in, int[] elements ){
    	double[] newArray = in;
    	// Sorts the caller's array in place.
    	Arrays.sort(elements);
    	for (int i = 0; i < elements.length; i++){
    		// Each earlier removal shifts later positions left by one, so removing {2, 5} takes
    		// index 2, then index 4. A repeated index also removes the element that follows it.
    		newArray = removeElement(newArray, (elements[i] - i) );
    	}     		
    	
    	return newArray;
    	
    }    
    
}
