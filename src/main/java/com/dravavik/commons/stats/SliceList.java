/*
 * Wraps a mutable list of slices and sorts it largest value first.
 */
package com.dravavik.commons.stats;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SliceList {
	public List<Slice> slices;

	public SliceList() {
		slices = new ArrayList<Slice>();
	}

	public void sortByValue() {
		Collections.sort(slices, new SliceComparator());
	}

	public class SliceComparator implements Comparator {

		public int compareSlices(Slice s1, Slice s2) {
			// The arguments are reversed for descending order: values 5, 40, 20 sort to 40, 20, 5.
			return s2.getValue().compareTo(s1.getValue());
		}

		@Override
		public int compare(Object first, Object second) {
			return compareSlices((Slice) first, (Slice) second);
		}
	}
}
