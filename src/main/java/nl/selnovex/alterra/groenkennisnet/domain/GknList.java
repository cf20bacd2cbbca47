/*
 * An ArrayList that also carries a numberOfRecords value, set apart from size() and 0 until set.
 */
package nl.selnovex.alterra.groenkennisnet.domain;

import java.util.ArrayList;

@SuppressWarnings("serial")
public class GknList<T> extends ArrayList<T> {
	
	private int numberOfRecords;

	public int getNumberOfRecords() {
		return numberOfRecords;
	}

	public void setNumberOfRecords(int numberOfRecords) {
		this.numberOfRecords = numberOfRecords;
	}
	
	
}
