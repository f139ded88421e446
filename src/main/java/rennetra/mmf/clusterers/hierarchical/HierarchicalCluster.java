package rennetra.mmf.clusterers.hierarchical;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Formatter;
import java.util.LinkedList;
import java.util.List;

import rennetra.mmf.clusterers.Cluster;

/**
 * Class describing one of HierarchicalClusterer algorithm's outputs. Every
 * single object in a cluster is represented as a Leaf object. When two objects
 * o1 and o2 are merged in a cluster, a new HierarchicalCluster is created and
 * as its first() and second() nodes o1 and o2's leafs are set.
 * 
 * @see HierarchicalClusterer
 * @see Leaf
 */
public class HierarchicalCluster<T> implements Cluster<T> {
    /**
     * Both are null only in Leaf, which overrides every method that reads them. Internal nodes
     * need two non-null children.
     */
    private final HierarchicalCluster<T> first, second;
    private final double distance;

    /**
     * Constructs a new cluster node, given two merged clusters and distance
     * between them.
     * 
     * @param first
     *            first cluster
     * @param second
     *            second cluster
     * @param distance
     *            distance between first and second cluster
     */
    public HierarchicalCluster(HierarchicalCluster<T> first, HierarchicalCluster<T> second, double distance) {
	this.first = first;
	this.second = second;
	this.distance = distance;
    }

    /**
     * @return Number of objects in this cluster.
     */
    @Override
    public int size() {
	// Recomputed recursively on every call, so the cost grows with the number of leaves.
	return first.size() + second.size();
    }

    /**
     * @return first cluster
     */
    public HierarchicalCluster<T> first() {
	return first;
    }

    /**
     * @return second cluster
     */
    public HierarchicalCluster<T> second() {
	return second;
    }

    /**
     * @return Distance between merged clusters.
     */
    public double distance() {
	return distance;
    }

    /**
     * Generates a string representation of the hierarchical cluster:
     * ((o1,o2),o3), where o1, o2, o3 are objects in the cluster. The first node
     * is a union of o3 cluster and cluster that contains objects o1 and o2.
     */
    @Override
    public String toString() {
	// Recursion depth equals tree height, so a fully unbalanced tree of n objects nests n levels
	// deep.
	return new StringBuilder().append('(').append(first.toString()).append(',').append(second.toString())
		.append(")").toString();
    }

    /**
     * Generates a string representation of the hierarchical cluster:
     * o1, o2, o3, where o1, o2, o3 are objects' string representations in the
     * cluster.
     */
    public String valsToString() {
	return new StringBuilder().append(first.valsToString()).append(", ").append(second.valsToString()).toString();
    }

    /**
     * Returns list of objects in cluster.
     */
    @Override
    public List<T> getObjects() {
	// Returns a new list on each call, with first's objects before second's. Callers may modify it
	// without touching the tree.
	List<T> objects = new LinkedList<T>();
	objects.addAll(first.getObjects());
	objects.addAll(second.getObjects());
	return objects;
    }

    /**
     * Provides a string representation of a tree, in Newick format.
     * 
     * @return string representation in Newick format.
     */
    public String fullNewickFormat() {
	StringBuffer buff = new StringBuffer();

	// Forces '.' as the decimal separator so locales with a decimal comma do not break Newick
	// output. Example: 1.5 prints as "1.500".
	DecimalFormatSymbols dfs = new DecimalFormatSymbols();
	dfs.setDecimalSeparator('.');
	DecimalFormat df = new DecimalFormat("0.000", dfs);

	Formatter formatter = new Formatter(buff);

	// Both branches get the full merge distance as length. Example: leaves a and b merged at 3
	// give "(a:3.000,b:3.000)".
	formatter.format("(%s:%s,%s:%s)", first.fullNewickFormat(), df.format(distance), second.fullNewickFormat(),
		df.format(distance));

	return buff.toString();

    }

}
