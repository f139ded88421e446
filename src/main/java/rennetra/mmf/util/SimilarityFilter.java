/*
 * Removes in place from a list each element that lies closer than a threshold, as measured by the
 * given DistanceCounter, to some element before it.
 */
package rennetra.mmf.util;

import java.util.List;

import rennetra.mmf.clusterers.DistanceCounter;

/**
 * Filters out objects whose distance to an earlier object is smaller
 * than the given threshold.
 */
public class SimilarityFilter<T> {
	
	private final DistanceCounter<T> counter;
	private final double threshold;
	
	public SimilarityFilter(DistanceCounter<T> c, double threshold) {
		this.counter = c;
		this.threshold = threshold;
	}
	
	/**
	 * Runs from the end so that removing index1 never shifts an element still to be checked. Each
	 * element is compared with the original earlier ones, so if A–B and B–C are close but A–C is
	 * not, both B and C go. A distance equal to the threshold keeps the element.
	 */
	public <E extends T> void filter(List<E> toFilter) {
		for (int index1 = toFilter.size() - 1; index1 >= 0; index1--) {
			T obj1 = toFilter.get(index1);
			for (int index2 = index1 - 1; index2 >= 0; index2--) {
				T obj2 = toFilter.get(index2);
				if (counter.distance(obj1, obj2) < this.threshold) {
					Logger.info(" FILTER: removing: %s\n", obj1);
					toFilter.remove(index1);
					break;
				}
			}
		}
	}
	
}
