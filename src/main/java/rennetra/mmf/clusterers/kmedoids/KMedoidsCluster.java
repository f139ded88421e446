/*
 * Holds one cluster, made of its medoid and the holders currently assigned to it. getObjects
 * returns the live list, so KMedoidsClusterer clears and refills it on every reassignment. After
 * that the list includes the medoid itself.
 */
package rennetra.mmf.clusterers.kmedoids;

import java.util.ArrayList;
import java.util.List;

import rennetra.mmf.clusterers.Cluster;

public class KMedoidsCluster<T> implements Cluster<ObjectHolder<T>> {
    private final List<ObjectHolder<T>> holders = new ArrayList<ObjectHolder<T>>();
    private ObjectHolder<T> medoidHolder;

    public KMedoidsCluster(ObjectHolder<T> medoid) {
        this.medoidHolder = medoid;
    }
    
    public ObjectHolder<T> getMedoidHolder() {
        return medoidHolder;
    }

    public List<ObjectHolder<T>> getObjects() {
        return holders;
    }
    
    public int size() {
    	return holders.size();
    }

    public void setMedoidHolder(ObjectHolder<T> medoidHolder) {
        this.medoidHolder = medoidHolder;
    }

    @Override
    public String toString() {
        StringBuffer result = new StringBuffer();
        // The medoid is printed first and then skipped in the loop by its flag. Every listed
        // object, the last one included, is followed by a comma and a space.
        result.append("Medoid: " + medoidHolder.getObject() + ", other objects: ");
        for (ObjectHolder<T> h : holders) {
            if (h.isMedoid) continue;
            result.append(h.getObject().toString());
            result.append(", ");
        }

        return result.toString();
    }
}
