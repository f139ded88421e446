/*
 * Wraps one input object with its position in the input list, which doubles as its row and column
 * in the distance matrix, plus its medoid flag and its current cluster. The fields are
 * package-visible and are read directly as well as through the accessors. Only the flag and the
 * cluster change after construction.
 */
package rennetra.mmf.clusterers.kmedoids;

class ObjectHolder<T> {
    final T object;
    final int index;
    boolean isMedoid;
    KMedoidsCluster<T> cluster;
    
    public ObjectHolder(T object, int index, boolean isMedoid, KMedoidsCluster<T> cluster) {
        this.object = object;
        this.index = index;
        this.isMedoid = isMedoid;
        this.cluster = cluster;
    }
    
    public boolean isMedoid() {
        return isMedoid;
    }
    public void setMedoid(boolean isMedoid) {
        this.isMedoid = isMedoid;
    }
    public KMedoidsCluster<T> getCluster() {
        return cluster;
    }
    public void setCluster(KMedoidsCluster<T> cluster) {
        this.cluster = cluster;
    }

    public T getObject() {
        return object;
    }

	public int getIndex() {
		return index;
	}
    
}
