/*
 * Holds one channel's sample times and values in two parallel arrays of fixed capacity; addSample
 * fills them in order, and past capacity it throws ArrayIndexOutOfBoundsException.
 */
package RalreVan;

/**
 * Fixed-size buffer of sample times and values
 **/
final class SampleBuffer {
	
	private double[] values;
	private double[] times;
	private int sampleCount = 0;
	
	SampleBuffer(OIO a_oIO, int a_nSize)
	{
		values = new double[a_nSize];
		times = new double[a_nSize];
	}
	public final void addSample(double a_dTime, double a_dValue) throws ArrayIndexOutOfBoundsException
	{
		times[sampleCount] = a_dTime;
		values[sampleCount] = a_dValue;	
		sampleCount++;
	}
	public final int getSampleCount()
	{
		return sampleCount;
	}
	public final double[] getTimes()
	{
		return trimToCount(times);
	}
	public final double[] getValues()
	{
		return trimToCount(values);
	}
	/**
	 * Returns the internal array itself when full, otherwise a copy holding only the filled
	 * samples.
	 */
	private double[] trimToCount(double[] a_dDouble)
	{
		if(sampleCount == a_dDouble.length){
			return a_dDouble;
		}
	
		double[] dReturnDouble = new double[sampleCount];
		System.arraycopy(a_dDouble,0,dReturnDouble,0,sampleCount);
		return dReturnDouble;
	}
	
}
