package rennetra.mmf.clusterers;

import java.util.List;

/**
 * Interface for an object that represents one of algorithm's outputs: a cluster
 * of T objects.
 * 
 */
public interface Cluster<T> {

    /**
     * @return Number of objects in the cluster.
     */
    public int size();

    /**
     * @return List of objects in the clusters.
     */
    public List<T> getObjects();

}
