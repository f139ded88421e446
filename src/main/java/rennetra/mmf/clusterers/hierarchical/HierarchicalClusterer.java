package rennetra.mmf.clusterers.hierarchical;

import java.util.ArrayList;
import java.util.List;

import rennetra.mmf.finders.MMFRuntimeException;
import rennetra.mmf.util.Pair;

/**
 * 
 * @param <T>
 * 
 * Class that performs hierarchical clustering on a list of objects. List of hierarchical
 * clusters is returned with average-linkage distances.
 * 
 */
public class HierarchicalClusterer<T> {
    /**
     * Index-aligned with listsOfDistances: row i and column i describe clusters.get(i). merge
     * keeps this by removing both old entries and appending the new cluster last everywhere.
     */
    private final List<HierarchicalCluster<T>> clusters;
    /**
     * The caller's matrix is used and mutated in place. It must be square and match the order of
     * the objects.
     */
    private final List<List<Double>> listsOfDistances;
    private double THRESHOLD;

    public enum THRESHOLD_TYPE {
	absolute, relative
    };

    private boolean stop = false;

    /**
     * @param objects
     *            list of objects to cluster
     * @param distances
     *            distances between objects on the objects list
     * @param threshold
     *            distance threshold for merging two clusters
     */
    public HierarchicalClusterer(List<T> objects, List<List<Double>> distances, double threshold) {
	THRESHOLD = threshold;

	int size = objects.size();
	clusters = new ArrayList<HierarchicalCluster<T>>(size);

	for (T object : objects) {
	    final HierarchicalCluster<T> leaf = new Leaf<T>(object);
	    clusters.add(leaf);
	}

	listsOfDistances = distances;
    }

    private void merge(int firstIndex, int secondIndex) {
	// Removing the higher index first keeps the lower index valid.
	int min = Math.min(firstIndex, secondIndex);
	int max = Math.max(firstIndex, secondIndex);

	HierarchicalCluster<T> cluster1 = clusters.get(min);
	HierarchicalCluster<T> cluster2 = clusters.get(max);
	double dist = listsOfDistances.get(min).get(max);

	HierarchicalCluster<T> newCluster = new HierarchicalCluster<T>(cluster1, cluster2, dist);

	List<Double> distancesFromNew = new ArrayList<Double>(clusters.size());
	int current = 0;
	for (List<Double> l : listsOfDistances) {
	    // The rows of the two merged clusters are skipped here and dropped after the loop.
	    if (current != min && current != max) {
		// Average linkage, weighted by cluster sizes. Example: sizes 1 and 2 at distances 4 and 10
		// give (1*4 + 2*10)/3 = 8.
		Double newDistance = distanceToMerged(clusters.get(current), cluster1, cluster2, l.get(min), l.get(max));
		l.remove(max);
		l.remove(min);
		l.add(newDistance);
		distancesFromNew.add(newDistance);
		current++;
	    } else {
		current++;
		continue;
	    }
	}
	// Distance of the new cluster to itself, placed last to match its position in clusters.
	distancesFromNew.add(0d);

	listsOfDistances.remove(max);
	listsOfDistances.remove(min);

	listsOfDistances.add(distancesFromNew);

	clusters.remove(max);
	clusters.remove(min);

	clusters.add(newCluster);
    }

    private Pair<Integer, Integer> findClosestClusters() {
	// Needs at least two clusters; fewer throws.
	if (clusters.size() < 2)
	    throw new MMFRuntimeException("Nothing to cluster");
	double min = Double.MAX_VALUE;
	int firstMinIndex = 0;
	int secondMinIndex = 0;
	int firstIndex = 0;

	for (List<Double> dlist : listsOfDistances) {
	    int secondIndex = 0;
	    for (Double dist : dlist) {
		// Skips the diagonal. Strict < keeps the first pair found on ties.
		if (secondIndex == firstIndex) {
		    secondIndex++;
		    continue;
		}
		if (dist < min) {
		    firstMinIndex = firstIndex;
		    secondMinIndex = secondIndex;
		    min = dist;
		}
		secondIndex++;
	    }
	    firstIndex++;
	}

	// A distance equal to the threshold still merges. Once set, stop is never cleared.
	if (min > THRESHOLD)
	    stop = true;
	return new Pair<Integer, Integer>(firstMinIndex, secondMinIndex);
    }

    private Double distanceToMerged(HierarchicalCluster<T> c, HierarchicalCluster<T> firstClusterToMerge,
	    HierarchicalCluster<T> secondClusterToMerge, double distanceToFirst, double distanceToSecond) {
	final int size1 = firstClusterToMerge.size();
	final int size2 = secondClusterToMerge.size();

	return (size1 * distanceToFirst + size2 * distanceToSecond) / (size1 + size2);
    }

    /**
     * Performs all clustering process: until the distance between closest
     * clusters is higher than given threshold (clustering does not have to be
     * performed to the end)
     */
    public void performClustering() {
	while (clusters.size() > 1 && !stop) {
	    Pair<Integer, Integer> closest = findClosestClusters();
	    if (stop)
		break;
	    merge(closest.first(), closest.second());
	}
    }

    /**
     * Performs all clustering process to the end, without any terminating
     * conditions. Used in test cases.
     * 
     * @return the only object from list of clusters: last merged cluster.
     */
    public HierarchicalCluster<T> clusterToTheEnd() {
	// Ignores the threshold and the stop flag, so it can finish a clusterer that performClustering
	// already halted.
	while (clusters.size() > 1) {
	    Pair<Integer, Integer> closest = findClosestClusters();
	    merge(closest.first(), closest.second());
	}

	return clusters.get(0);
    }

    /**
     * Returns current list of clusters.
     * 
     * @return list of clusters
     */
    public List<HierarchicalCluster<T>> getClusters() {
	// A copy, so changing it does not affect the clusterer.
	return new ArrayList<HierarchicalCluster<T>>(clusters);
    }

    /**
     * Returns distance threshold defined in constructor
     * 
     * @return distance threshold
     */
    public double threshold() {
	return THRESHOLD;
    }
}
