package rennetra.mmf.clusterers;

import java.util.Comparator;

import rennetra.mmf.clusterers.hierarchical.HierarchicalCluster;

/**
 * Comparator that compares weighable clusters using their total weight: sum of
 * all objects' weights.
 * 
 */
public class WeighableClustersComparator<T extends Weighable> implements Comparator<HierarchicalCluster<T>> {

    /**
     * Orders by ascending total weight. If either total is NaN, both tests fail and 1 is returned.
     */
    @Override
    public int compare(HierarchicalCluster<T> o1, HierarchicalCluster<T> o2) {
	double w1 = ClusterTools.getTotalWeight(o1);
	double w2 = ClusterTools.getTotalWeight(o2);
	if (w1 < w2)
	    return -1;
	if (w1 == w2)
	    return 0;
	return 1;
    }

}
