package rennetra.mmf.clusterers;

/**
 * Interface for a distance counter: class used by algorithms of making
 * different clusterings: for example hierarchical algorithms or k-means
 * algorithms.
 * 
 */
public interface DistanceCounter<T> {

    /**
     * Counts a real, positive distance between two objects.
     * 
     * @param o1
     *            first object
     * @param o2
     *            second object
     * @return distance between two objects.
     */
    public double distance(T o1, T o2);
}
