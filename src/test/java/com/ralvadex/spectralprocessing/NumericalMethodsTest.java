package com.ralvadex.spectralprocessing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class NumericalMethodsTest {

	final NumericalMethods nm = new NumericalMethods();
	final double[] x = {0, 1, 2, 3, 4};
	final double[] squares = {0, 1, 4, 9, 16};

	@Test
	void averagesAndDeviationsOverTheWholeAnIndexRangeAndAnXRange() {
		assertEquals(6, nm.average(squares));
		// Index ranges are inclusive, in either order.
		assertEquals(14 / 3.0, nm.average(squares, 3, 1));
		// x values map to the last index below them: 1.5 to 1, 3.2 to 3.
		assertEquals(14 / 3.0, nm.average(x, squares, 1.5, 3.2));
		// With two points, x rising from the first to the last is ascending.
		assertEquals(2, nm.average(new double[] {0, 10}, new double[] {2, 4}, 0.0, 5.0));

		assertEquals(1, nm.stdev(new double[] {1, 2, 3}));
		assertEquals(Math.sqrt(49 / 3.0), nm.stdev(squares, 3, 1), 1e-12);
		assertEquals(Math.sqrt(49 / 3.0), nm.stdev(x, squares, 1.5, 3.2), 1e-12);
	}

	@Test
	void integratesByEachRule() {
		double[] ones = {1, 1, 1, 1, 1};
		assertEquals(4, nm.integrate(x, ones, nm.INTEGRAL_RECTANGULAR));
		assertEquals(4, nm.integrate(x, ones, nm.INTEGRAL_TRAPAZOID));
		assertEquals(4, nm.integrate(x, ones, nm.INTEGRAL_SIMPSONS), 1e-12);

		assertEquals(14, nm.integrate(x, squares, nm.INTEGRAL_RECTANGULAR));
		assertEquals(22, nm.integrate(x, squares, nm.INTEGRAL_TRAPAZOID));
		assertEquals(64 / 3.0, nm.integrate(x, squares, nm.INTEGRAL_SIMPSONS), 1e-12);
		assertEquals(0, nm.integrate(x, squares, 7));
		// From x 0.5 and 2.5: the intervals that start at indexes 0 to 2.
		assertEquals(9.5, nm.integrate(x, squares, 0.5, 2.5, nm.INTEGRAL_TRAPAZOID));
	}

	@Test
	void aClampedSplineThroughACubicWithFlatEndsIsExact() {
		double[] knots = new double[11], cubic = new double[11];
		for (int i = 0; i <= 10; i++) {
			knots[i] = i / 10.0;
			cubic[i] = 3 * knots[i] * knots[i] - 2 * knots[i] * knots[i] * knots[i];
		}
		double[] at = {0.05, 0.33, 0.5, 0.71, 0.95, 1.5};
		double[] spline = nm.cubicSpline(knots, cubic, at);
		for (int i = 0; i < 5; i++)
			assertEquals(3 * at[i] * at[i] - 2 * at[i] * at[i] * at[i], spline[i], 1e-12, "x " + at[i]);
		assertEquals(0.00725, spline[0], 1e-12);
		assertEquals(0.99275, spline[4], 1e-12);
		// Beyond the last knot the last value is returned.
		assertEquals(1, spline[5]);
		assertEquals(3, nm.cubicSpline(new double[] {0, 10}, new double[] {2, 4}, new double[] {5})[0], 1e-12);
	}
}
