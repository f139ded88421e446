package rennetra.mmf.clusterers.hierarchical;

import java.util.LinkedList;
import java.util.List;

/**
 * An one-object, leaf HierarchicalCluster that stores the object. Size of the
 * leaf is 1, but union nodes have two children.
 * 
 * @see HierarchicalCluster
 */
public class Leaf<T> extends HierarchicalCluster<T> {
    private final T instance;

    /**
     * Constructs a cluster leaf that stores one clustered object.
     * 
     * @param instance
     *            object to be stored in the leaf
     */
    public Leaf(T instance) {
	// Null children and distance 0 are safe only because every method that would read them is
	// overridden here.
	super(null, null, 0);
	this.instance = instance;
    }

    @Override
    public int size() {
	return 1;
    }

    /**
     * Returns object's string representation.
     */
    @Override
    public String toString() {
	// The stored instance must be non-null for the printing methods.
	return instance.toString();
    }

    @Override
    public String valsToString() {
	return instance.toString();
    }

    /**
     * Creates a one-element list of objects that contains the only object in
     * the leaf.
     */
    @Override
    public List<T> getObjects() {
	// A new list each call, so callers may remove from it without changing the leaf.
	List<T> singleton = new LinkedList<T>();
	singleton.add(instance);
	return singleton;
    }

    @Override
    public String fullNewickFormat() {
	// A leaf prints only its label; its branch length is written by the parent.
	return toString();
    }

}
