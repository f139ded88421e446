package rennetra.mmf.clusterers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import rennetra.mmf.jaspar.JasparMotif;
import rennetra.mmf.motif.AbstractMotif;
import rennetra.mmf.util.AlignmentTools;
import rennetra.mmf.util.Logger;
import rennetra.mmf.util.QuickBioTools;

/**
 * Static methods for determining different clusters' properties and generic
 * algorithms that can be used by clusterers.
 * 
 */
public class ClusterTools {

    /**
     * Sums weights of all objects in a cluster.
     * 
     * @param cluster
     *            cluster
     * @return Sum of objects' weights
     */
    public static <T extends Weighable> double getTotalWeight(Cluster<T> cluster) {
	// An empty cluster gives 0.
	double result = 0;
	for (T o : cluster.getObjects()) {
	    result += o.getWeight();
	}
	return result;
    }

    /**
     * Calculates motifs average information content for a cluster of motifs.
     * 
     * @param cluster
     *            cluster of motifs
     * @return average motifs average information content
     * @see rennetra.mmf.motif.AbstractMotif#avgInfo()
     */
    public static <T extends AbstractMotif> double getAverageInfo(Cluster<T> cluster) {
	double totalInfo = 0;
	for (T motif : cluster.getObjects()) {
	    totalInfo += motif.avgInfo();
	}
	// Plain double division, so an empty cluster gives 0/0, which is NaN, not an exception.
	return totalInfo / cluster.size();
    }

    /**
     * Generates a set of names of motif finders that found motifs in a cluster.
     * 
     * @param cluster
     *            cluster of motifs
     * @return set of finders names
     */
    public static <T extends AbstractMotif> Set<String> getFindersNames(Cluster<T> cluster) {
	Set<String> findersNames = new HashSet<String>();
	for (T motif : cluster.getObjects()) {
	    findersNames.add(motif.origin());
	}
	// Motifs with origin "jaspar" are reference motifs, not finder output, so they are dropped. A
	// cluster of only JASPAR motifs yields an empty set.
	findersNames.remove(JasparMotif.IDENTIFIER);
	return findersNames;
    }

    /**
     * Counts a cluster of motifs for every motif that is not from JASPAR.
     * 
     * @param cluster
     *            cluster of motifs
     * @return number of non-jaspar motifs in the cluster
     * @see rennetra.mmf.jaspar.JasparMotif
     */
    public static <T extends AbstractMotif> int getNumberOfNonJasparMotifs(Cluster<T> cluster) {
	int result = 0;
	for (T motif : cluster.getObjects()) {
	    if (!JasparMotif.IDENTIFIER.equals(motif.origin()))
		result++;
	}
	return result;
    }

    /**
     * Checks whether a cluster contains JASPAR motif that belongs to given
     * class.
     * 
     * @param cluster
     *            cluster of motifs
     * @param motifsClass
     *            name of motifs class
     * @return whether cluster contains jaspar motif from motifsClass
     * @see rennetra.mmf.jaspar.JasparMotif
     */
    public static <T extends AbstractMotif> boolean containsJasparMotif(Cluster<T> cluster, String motifsClass) {
	for (T motif : cluster.getObjects()) {
	    if (JasparMotif.IDENTIFIER.equals(motif.origin())) {
		// Relies on every motif with origin "jaspar" being a JasparMotif; any other type throws
		// ClassCastException. Class names match case-insensitively.
		if (((JasparMotif) motif).getMotifsClass().equalsIgnoreCase(motifsClass))
		    return true;
	    }
	}
	return false;
    }

    /**
     * Generates a string containing names of motif finders that found motifs in
     * a cluster.
     * 
     * @param cluster
     *            cluster of motifs
     * @return string of finders names
     */
    public static <T extends AbstractMotif> String getFindersNamesAsString(Cluster<T> cluster) {
	Set<String> findersNames = new HashSet<String>();
	for (T motif : cluster.getObjects()) {
	    findersNames.add(motif.origin());
	}
	findersNames.remove(JasparMotif.IDENTIFIER);
	// Names follow HashSet iteration order, so {"a","b"} may give "a, b" or "b, a".
	StringBuffer result = new StringBuffer();
	for (String name : findersNames) {
	    result.append(name);
	    result.append(", ");
	}
	// strip the trailing separator, if any name was appended
	if (result.length() > 0)
	    result.delete(result.length() - 2, result.length());
	return result.toString();
    }

    /**
     * Calculates consensus sequence for a cluster of motifs. It uses multiple
     * sequence alignment algorithm {@link AlignmentTools#getBestAlignment}.
     * Optional alignment's core can be used to get consensus sequence of better
     * quality.
     * 
     * @param cluster
     *            cluster of motifs
     * @param bg
     *            background probabilities
     * @param comp
     *            object used to compare columns' distributions
     * @param icThreshold
     *            information content threshold used to count alignment's core
     * @return a string representing consensus sequence of the cluster
     * 
     * @see AlignmentTools#getBestAlignment
     * @see AlignmentTools#getCore
     * @see QuickBioTools#getConsensusSequence
     */
    @Deprecated
    public static <T extends AbstractMotif> String getConsensusRepresentation(Cluster<T> cluster, double[] bg,
	    QuickBioTools.ColumnsDistributionComparator comp, double icThreshold) {
	// Removal acts on the list from getObjects(). For HierarchicalCluster that list is a fresh
	// copy, so the cluster itself keeps its JASPAR motifs.
	List<T> motifs = cluster.getObjects();
	Iterator<T> iter = motifs.iterator();
	while (iter.hasNext()) {
	    T motif = iter.next();
	    if (motif.origin().equals(JasparMotif.IDENTIFIER))
		iter.remove();
	}
	double[][] alignment = AlignmentTools.getBestAlignment(motifs, bg, comp);

	double[][] coreAlignment = AlignmentTools.getCore(alignment, bg, icThreshold);
	return QuickBioTools.getConsensusSequence(coreAlignment);
    }

    /**
     * Counts distances between all pairs of objects in a list to get all data
     * needed to perform clustering.
     * 
     * @param objects
     *            list of objects to count distances between
     * @param distanceCounter
     *            object that counts distances
     * @return distances between all pairs of objects
     * 
     * @see DistanceCounter#distance
     * @see hierarchical.HierarchicalClusterer#HierarchicalClusterer
     */
    public static <T> List<List<Double>> countDistances(List<T> objects, DistanceCounter<T> distanceCounter) {
	// Builds a full n x n matrix where row i, column j holds distance(objects[i], objects[j]).
	// Both directions are computed, so an asymmetric counter gives an asymmetric matrix. Rows are
	// mutable ArrayLists because HierarchicalClusterer edits them in place. Example: [2, 5] with
	// absolute difference gives [[0, 3], [3, 0]].
	int size = objects.size();
	List<List<Double>> result = new ArrayList<List<Double>>(size);
	for (int pos = 0; pos < objects.size(); pos++) {
	    result.add(new ArrayList<Double>(size));
	}

	Logger.info("Counting all distances...\n");
	int current = 0;
	for (List<Double> dist : result) {
	    T object1 = objects.get(current);
	    Logger.debug("%s, distance to: \n", object1);
	    for (int pos = 0; pos < objects.size(); pos++) {
		T object2 = objects.get(pos);

		long start = System.currentTimeMillis();

		// Only the same reference is short-cut to 0; equal but distinct objects still go through
		// the counter.
		double distance = object1 == object2 ? 0 : distanceCounter.distance(object1, object2);

		dist.add(distance);

		Logger.debug("\tBEST = %.4f    %s  (%d ms)\n", distance, object2.toString(),
			System.currentTimeMillis() - start);
	    }
	    current++;
	}
	return result;
    }

}
