/*
 * Checks hierarchical clustering on integers, using the absolute difference as the distance. Each
 * test first builds the full distance matrix with ClusterTools.countDistances and hands it to
 * HierarchicalClusterer. Cluster counts are checked after threshold-bounded clustering and again
 * after clustering to the end, along with the final split of the tree. An ignored test times the
 * clustering of random integers from a fixed seed.
 */
package rennetra.mmf.clusterers.hierarchical;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import rennetra.mmf.clusterers.ClusterTools;
import rennetra.mmf.clusterers.DistanceCounter;
import rennetra.mmf.util.Logger;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Ignore;
import org.junit.Test;

/**
 * Test cases for HierarchicalClusterer class.
 * 
 */
public class HierarchicalClustererTest {

    private static DistanceCounter<Integer> intDistanceCounter;

    @BeforeClass
    public static void beforeClass() {
	intDistanceCounter = new DistanceCounter<Integer>() {
	    @Override
	    public double distance(Integer o1, Integer o2) {
		return Math.abs(o1 - o2);
	    }
	};
    }

    @Test
    public void testFiveIntegers() {
	List<Integer> ints = new ArrayList<Integer>();
	ints.add(2);
	ints.add(5);
	ints.add(100);
	ints.add(110);
	ints.add(80);

	List<List<Double>> distances = ClusterTools.countDistances(ints, intDistanceCounter);

	HierarchicalClusterer<Integer> clusterer = new HierarchicalClusterer<Integer>(ints, distances, 1.3);
	clusterer.performClustering();

	List<HierarchicalCluster<Integer>> clusters = clusterer.getClusters();
	// The closest pair is 2 and 5 at distance 3, which is above the 1.3 threshold, so
	// performClustering merges nothing and all five leaves remain.
	Assert.assertEquals(Integer.valueOf(5), Integer.valueOf(clusters.size()));

	// clusterToTheEnd ignores the stop flag set above. It merges 2 and 5 at 3, then 100 and 110 at
	// 10. Next 80 joins that pair at the size-weighted average (20+30)/2 = 25. Last, the two
	// groups merge.
	clusterer.clusterToTheEnd();

	clusters = clusterer.getClusters();
	Assert.assertEquals(Integer.valueOf(1), Integer.valueOf(clusters.size()));

	HierarchicalCluster<Integer> main = clusters.get(0);

	// merge puts the cluster at the lower index first, and the {2,5} group sits at index 0 when
	// the last two clusters merge, so it becomes first().
	Assert.assertEquals(Integer.valueOf(2), Integer.valueOf(main.first().size()));
	Assert.assertTrue(main.first().getObjects().contains(2));
	Assert.assertTrue(main.first().getObjects().contains(5));

	Assert.assertEquals(Integer.valueOf(3), Integer.valueOf(main.second().size()));
	Assert.assertTrue(main.second().getObjects().contains(100));
	Assert.assertTrue(main.second().getObjects().contains(110));
	Assert.assertTrue(main.second().getObjects().contains(80));
    }

    /**
     * Draws NUMS seeded random values below 100*NUMS and clusters them with threshold 10. It
     * returns the elapsed milliseconds, which include computing the distance matrix and exclude
     * logging the results.
     */
    private long randomizedIntegerClustering(long seed, int NUMS) {
	long startTime = System.currentTimeMillis();

	Random rand = new Random(seed);
	List<Integer> ints = new ArrayList<Integer>(NUMS + 1);
	int MAX = 100 * NUMS > Integer.MAX_VALUE ? Integer.MAX_VALUE : 100 * NUMS;

	Logger.info("VALUES: \n");
	for (int i = 0; i < NUMS; i++) {
	    int newVal = rand.nextInt(MAX);
	    ints.add(newVal);
	    Logger.info("%d, ", newVal);
	}
	Logger.info("\n");

	List<List<Double>> listsOfDistances = ClusterTools.countDistances(ints, intDistanceCounter);

	HierarchicalClusterer<Integer> clusterer = new HierarchicalClusterer<Integer>(ints, listsOfDistances, 10);
	clusterer.performClustering();

	long endTime = System.currentTimeMillis();

	Logger.info("Results:\n");
	for (HierarchicalCluster<Integer> cluster : clusterer.getClusters()) {
	    String desc = cluster.toString();
	    Logger.info("%s\n", desc);
	}

	return endTime - startTime;
    }

    @Test
    @Ignore
    public void measureClusteringTime() {
	long sum = 0;
	int ITER = 10;
	int NUMS = 40;
	long seed = 5;
	// Every iteration reuses the same seed, so each run clusters identical values and only the
	// timing varies.
	for (int i = 0; i < ITER; i++) {
	    Logger.setLogLevel(Logger.LOG_LEVEL.AUTO);
	    long time = randomizedIntegerClustering(seed, NUMS);
	    sum += time;
	    Logger.setLogLevel(Logger.LOG_LEVEL.INFO);
	    System.out.printf("ArrayList time: %d milliseconds\n", time);
	}

	long avgTime = sum / ITER;
	// Gives the average run time divided by the number of clustered values, in milliseconds per
	// object.
	double numTime = avgTime / (double) NUMS;
	System.out.println("\n****************");
	System.out.printf("AVERAGE: %d milliseconds for clustering %d numbers (%.2f ms/object)\n", avgTime, NUMS,
		numTime);
    }

}
