/*
 * Tests KMedoidsClusterer on integers, using the absolute difference as the distance. One test
 * times a clustering of seeded random values and only prints the result. The others check
 * properties that hold whichever medoids are drawn, and that clustering ends when every object is
 * a medoid.
 */
package rennetra.mmf.clusterers.kmedoids;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import rennetra.mmf.clusterers.DistanceCounter;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

public class KMedoidsClustererTest {

	private static DistanceCounter<Integer> intDistanceCounter;
	
	@BeforeClass
	public static void beforeClass() {
		intDistanceCounter = new DistanceCounter<Integer>() {
			public double distance(Integer i1, Integer i2) {
				return (double) Math.abs( i1 - i2 ); 
			}
		};
		
	}
	
    private long randomizedIntegerClustering(long seed, int NUMS, int clustersCount) {
    	long startTime = System.currentTimeMillis();
        // The seed fixes only the input values. The clusterer draws its swap candidates from its
        // own unseeded Random, so runs can differ.
        Random rand = new Random(seed);
        List<Integer> ints = new ArrayList<Integer>(NUMS+1);
        // Values fall in [0, 100·NUMS); with NUMS = 30 that is 0 to 2999.
        int MAX = (int) Math.min(100*NUMS, Integer.MAX_VALUE) ;
        
        System.out.println("VALUES: ");
        for (int i=0; i<NUMS; ++i) {
            int newVal = rand.nextInt(MAX);
            ints.add(newVal);
            System.out.printf("%d, ", newVal );
        }
        System.out.println();
        

        KMedoidsClusterer<Integer> clusterer = new KMedoidsClusterer<Integer>(clustersCount, ints, intDistanceCounter);
        clusterer.performClustering();
        
        long endTime = System.currentTimeMillis();

        // The elapsed wall time includes building the N×N distance matrix and all logging.
        return endTime - startTime;
    }

    
    @Test
    public void measureClusteringTime() {
    	long sum = 0;
    	int ITER = 1;
    	int NUMS = 30;
    	int CLUSTERS = 5;
    	long seed = 2;
    	
    	for (int i=0; i<ITER; ++i) {
        	long time = randomizedIntegerClustering(seed, NUMS, CLUSTERS);
        	sum += time;
    	}
    	
    	long avgTime = sum / ITER;
    	// The average is taken in whole milliseconds first and then divided per object; for
    	// example, 150 ms over 30 numbers gives 5.00 ms/object.
    	double numTime = (double) avgTime / NUMS;
    	
    	System.out.println("\n****************");
    	System.out.printf("AVERAGE: %d milliseconds for clustering %d numbers (%.2f ms/object)\n", avgTime, NUMS, numTime);
    }
   
   
    /**
     * Medoids are drawn at random, so the check is what holds for any draw: K clusters, each led
     * by its medoid, every object in exactly one of them, and in the one whose medoid is closest.
     */
    @Test
    public void testEachObjectJoinsItsClosestMedoid() {
        List<Integer> ints = new ArrayList<Integer>();
        for (int i = 0; i < 4; i++) {
            ints.add(i);
            ints.add(100 + i);
            ints.add(1000 + i);
        }
        // The input forms three well-separated groups of four, but the test asserts only
        // membership by nearest medoid, not which groups form.
        KMedoidsClusterer<Integer> clusterer = new KMedoidsClusterer<Integer>(3, ints, intDistanceCounter);
        clusterer.performClustering();
        List<KMedoidsCluster<Integer>> clusters = clusterer.getClusters();
        Assert.assertEquals(3, clusters.size());
        List<Integer> seen = new ArrayList<Integer>();
        for (KMedoidsCluster<Integer> c : clusters) {
            Assert.assertTrue(c.getMedoidHolder().isMedoid());
            Assert.assertTrue(c.getObjects().contains(c.getMedoidHolder()));
            for (ObjectHolder<Integer> h : c.getObjects()) {
                seen.add(h.getObject());
                double own = intDistanceCounter.distance(h.getObject(), c.getMedoidHolder().getObject());
                for (KMedoidsCluster<Integer> other : clusters) {
                    // The inner loop includes the object's own cluster, where the comparison holds
                    // with equality.
                    Assert.assertTrue(own <= intDistanceCounter.distance(h.getObject(), other.getMedoidHolder().getObject()));
                }
            }
        }
        // The twelve values are distinct, so an equal count together with containsAll shows that
        // no object appears in two clusters.
        Assert.assertEquals(ints.size(), seen.size());
        Assert.assertTrue(seen.containsAll(ints));
    }

    /**
     * With as many clusters as objects every object is a medoid, and clustering ends at once.
     */
    @Test(timeout = 10000)
    public void testAsManyClustersAsObjects() {
        List<Integer> ints = new ArrayList<Integer>();
        ints.add(1);
        ints.add(5);
        ints.add(9);
        // K equals N here, so performClustering skips its swap loop and each cluster holds only
        // its medoid.
        KMedoidsClusterer<Integer> clusterer = new KMedoidsClusterer<Integer>(3, ints, intDistanceCounter);
        clusterer.performClustering();
        for (KMedoidsCluster<Integer> c : clusterer.getClusters()) {
            Assert.assertEquals(1, c.getObjects().size());
        }
    }

}
