/*
 * Partitions a list of objects into K clusters around medoids by a randomized swap search. The
 * constructor computes every pairwise distance once into a matrix indexed by each holder's
 * position. It then picks K holders as starting medoids and assigns every other holder to its
 * nearest one. performClustering repeatedly draws a random non-medoid and estimates the cost
 * change of making it its cluster's medoid; on a negative estimate it swaps and reassigns
 * everything. Membership lives both in each holder's cluster reference and in each cluster's
 * object list, and reassign keeps the two in step.
 */
package rennetra.mmf.clusterers.kmedoids;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import rennetra.mmf.WrongParameterException;
import rennetra.mmf.clusterers.DistanceCounter;
import rennetra.mmf.finders.MMFRuntimeException;
import rennetra.mmf.util.Logger;
import rennetra.mmf.util.Tools;

public class KMedoidsClusterer<T>
{
	private final int N;
	private final int K;
    private final List<KMedoidsCluster<T>> clusters;
    private final List<ObjectHolder<T>> objectHolders;
    
	private final int FAILED_ATTEMPTS_BEFORE_END = 8;
    /**
     * Row and column i belong to the object at position i of the input list, which is also that
     * object's holder index; every cost lookup goes through this matrix.
     */
    private final double[][] distances;
    
    public KMedoidsClusterer(int clustersCount, List<T> objects, DistanceCounter<T> distanceCounter) {
    	N = objects.size();
        K = clustersCount;
        clusters = new ArrayList<KMedoidsCluster<T>>(K);
        distances = new double[N][N];
        
        objectHolders = new ArrayList<ObjectHolder<T>>(N);
        
        // All N² entries are computed, including each object with itself and both orders of each
        // pair, so later lookups may index the pair either way round.
        for (int i=0; i<N; ++i)
        	for (int j=0; j<N; ++j)        	
        		distances[i][j] = distanceCounter.distance(objects.get(i), objects.get(j));
        for (int i=0; i<N; ++i )
        	objectHolders.add(new ObjectHolder<T>(objects.get(i), i, false, null));

        //select K initial medoids:
        try {
			List<ObjectHolder<T>> medoids = Tools.sublist(K, objectHolders);
			for (ObjectHolder<T> medoidHolder : medoids) {
	        	medoidHolder.isMedoid = true;
	            KMedoidsCluster<T> newCluster = new KMedoidsCluster<T>(medoidHolder);
	            // The medoid must point to its cluster before reassign runs, because reassign adds
	            // each medoid to the list of the cluster it points to.
	            medoidHolder.cluster = newCluster;
	            clusters.add(newCluster);
        	}
			reassign();
	        printClusters();        	
		} catch (WrongParameterException e) {
			// A WrongParameterException from choosing the starting medoids is rethrown unchecked,
			// so callers of the constructor need not declare it.
			throw new MMFRuntimeException(e);
		}
        

    }

    //assign each non-medoid object to the proper medoid
    private void reassign() {
        //clear the clusters:
        for (KMedoidsCluster<T> c : clusters)
            c.getObjects().clear();
        
        List<ObjectHolder<T>> medoids = getMedoidsFromClusters(clusters);
        for (ObjectHolder<T> h : objectHolders) {
            // Medoids skip the search and rejoin the cluster they lead, so after reassign each
            // cluster's list contains its medoid.
            if (h.isMedoid) {
            	h.getCluster().getObjects().add(h);
            	continue;
            }
            
            // The strict comparison in findClosestMedoid means ties go to the medoid that comes
            // first in cluster order.
            KMedoidsCluster<T> bestCluster = findClosestMedoid(medoids, h).getCluster();
            h.setCluster(bestCluster);
            bestCluster.getObjects().add(h);
        }
    }
    
    //total costs of distance to the medoid in given cluster
    private double totalCosts(KMedoidsCluster<T> cluster) {
        // Sums each member's distance to the medoid and skips the medoid by identity. For medoid
        // 100 with members 101 and 103 the cost is 1 + 3 = 4.
        ObjectHolder<T> medoid = cluster.getMedoidHolder();
        double sum = 0;
        for (ObjectHolder<T> o : cluster.getObjects()) {
            if (o != medoid)
                sum += distances[o.getIndex()][medoid.getIndex()];
        }
        return sum;
    }

    //total costs for all input clusters
    private double totalCost(List<KMedoidsCluster<T>> clusters) {
        double sum = 0.0;
        for (KMedoidsCluster<T> c : clusters)
            sum += totalCosts(c);
        return sum;
    }
    
    private List<ObjectHolder<T>> getMedoidsFromClusters(List<KMedoidsCluster<T>> clusters) {
        List<ObjectHolder<T>> medoids = new LinkedList<ObjectHolder<T>>();
        for (KMedoidsCluster<T> c : clusters)
            medoids.add(c.getMedoidHolder());
        
        return medoids;
    }
    
    /**
     * Mean distance from one medoid to every object in all clusters other than its own, those
     * clusters' medoids included. With a single cluster the count stays 0, and the double division
     * yields NaN.
     */
    private double getAvgDistanceToOtherClusters(ObjectHolder<T> medoid, List<KMedoidsCluster<T>> clusters) {
        double sum = 0.0;
        int count = 0;
        double[] d = distances[medoid.getIndex()];
        for (KMedoidsCluster<T> c : clusters) {
            if (c == medoid.getCluster()) continue;
            for (ObjectHolder<T> o : c.getObjects()) {
                count++;
                sum += d[o.getIndex()];
            }
        }
        
        return sum / count;
    }

    /**
     * Unweighted mean of the per-medoid averages. For clusters {1}, {5} and {9} the averages are
     * (4+8)/2 = 6, (4+4)/2 = 4 and (8+4)/2 = 6, giving 16/3 ≈ 5.3.
     */
    public double getAvgDistanceToOtherClusters(List<KMedoidsCluster<T>> clusters) {
        double sum = 0.0;
        int count = 0;
        for (KMedoidsCluster<T> c : clusters) {
            double current = getAvgDistanceToOtherClusters(c.getMedoidHolder(), clusters);
            Logger.info("Avg distance from %s to the rest: %.1f\n", c.getMedoidHolder().getObject(), current);
            sum += current;
            count++;
        }
        
        return sum / count;
    }

    private ObjectHolder<T> findClosestMedoid(List<ObjectHolder<T>> medoids, ObjectHolder<T> holder)
    {
        double distMin = Double.MAX_VALUE;
        ObjectHolder<T> closestMedoid = null;
        double[] d = distances[holder.index];
        for (ObjectHolder<T> m : medoids) {
      		double dist = d[m.getIndex()];
        	if ( dist < distMin) {
        		distMin = dist;
        		closestMedoid = m;
        	}
        }

        return closestMedoid;
    }
    
    /**
     * Redraws uniformly until it lands on a holder not flagged as a medoid, so it ends only if
     * such a holder exists. performClustering calls it only while K < N.
     */
    private ObjectHolder<T> getRandomNonMedoid(List<ObjectHolder<T>> holders) {
        ObjectHolder<T> result = null;
        Random rand = new Random();
        
        while (result == null || result.isMedoid()) 
            result = holders.get(rand.nextInt(holders.size()));
        
        return result;
    }

    /**
     * Estimates the cost change of making newMedoid the medoid of its cluster, against a medoid
     * set in which it replaces the old one. In that cluster, each member other than the two
     * medoids adds the full change to its closest medoid in the new set, which may be positive. In
     * other clusters, only non-medoids that would get closer to newMedoid count, and only their
     * gains. Example: cluster {0, 4, 5} with medoid 0 and candidate 4; object 5 drops from 5 to 1,
     * so the total is -4.
     */
    private double countCostOfSwapping(List<KMedoidsCluster<T>> clusters, ObjectHolder<T> newMedoid)
    {
        double total = 0.0;
        ObjectHolder<T> oldMedoid = newMedoid.getCluster().getMedoidHolder();
        // A fresh list is built here, so the add and remove below leave the clusters untouched.
        List<ObjectHolder<T>> medoids = getMedoidsFromClusters(clusters);
        medoids.add(newMedoid);
        medoids.remove(oldMedoid);

        Logger.info("TRYING TO MAKE %s A MENOID\n", newMedoid.getObject());
        for (KMedoidsCluster<T> c : clusters) {
            if (c == newMedoid.getCluster()) {
                for (ObjectHolder<T> o : c.getObjects()) {
                    if (o == newMedoid || o == oldMedoid) continue;
                    
                    double[] d = distances[o.getIndex()];
                	double oldDist = d[o.getCluster().getMedoidHolder().getIndex()];
                    ObjectHolder<T> closestMedoid = findClosestMedoid(medoids, o);
                    double newDist = d[closestMedoid.getIndex()];
                    double diff = newDist - oldDist;
                    System.out.printf("Diff for %s is: %.1f\n", o.getObject(), diff);
                    total += diff;
                }
            }
            else {//other cluster than newMedoid.getCluster():
                for (ObjectHolder<T> o : c.getObjects()) {
                    if (o.isMedoid) continue;
                    
                	double[] d = distances[o.getIndex()];
                	double oldDist = d[o.getCluster().getMedoidHolder().getIndex()];
                    double newDist = d[newMedoid.getIndex()];
                    double diff = newDist - oldDist;
                    Logger.info("Diff for %s is: %.1f\n", o.getObject(), diff);
                    //only good changes should be counted:
                    if (diff < 0)
                        total += diff;
                }
            }
        }
        
        return total;
    }

    public void performClustering() {
    	int failed = 0;
    	
        // Stops after 8 candidates in a row whose cost is not negative. Each accepted swap resets
        // the count. With K equal to N every object is a medoid, and there is nothing to swap.
        while (K < N && failed < FAILED_ATTEMPTS_BEFORE_END) {
            ObjectHolder<T> candidateForMedoid = getRandomNonMedoid(objectHolders);
            double cost = countCostOfSwapping(clusters, candidateForMedoid);
            Logger.info("Cost for swapping %s with its medoid %s: %.2f\n", candidateForMedoid.getObject(), 
                    candidateForMedoid.getCluster().getMedoidHolder().getObject(), cost);
            if (cost < 0) {
                failed = 0;
                setAsMedoid(candidateForMedoid);
                printClusters();
            }
            else {
                failed += 1;
            }
        }
        printClusters();
    }
    
    /**
     * The old medoid is unflagged through the cluster before the cluster's medoid is replaced. In
     * the other order getMedoidHolder would already return newMedoid, and the old holder would
     * stay flagged. reassign then rebuilds every cluster list, since members of other clusters may
     * now be closer to newMedoid.
     */
    private void setAsMedoid(ObjectHolder<T> newMedoid) {
        newMedoid.getCluster().getMedoidHolder().setMedoid(false);
        newMedoid.setMedoid(true);
        newMedoid.getCluster().setMedoidHolder(newMedoid);
        reassign();
    }

    /**
     * Logs the total cost, each cluster and the average inter-cluster distance. It runs after
     * construction, after each accepted swap and at the end of clustering.
     */
    private void printClusters() {
        Logger.info("\nCURRENT CLUSTERS (%.1f): \n", totalCost(clusters));
        for (KMedoidsCluster<T> cluster : clusters) {
            String desc = cluster.toString();
            Logger.info(desc);
        }
        double avg = getAvgDistanceToOtherClusters(clusters);
        Logger.info("AVG DIST: %.1f\n", avg);
    }
    
    /**
     * Returns the live list; each cluster's object list reflects the last reassign.
     */
    public List<KMedoidsCluster<T>> getClusters() {
    	return clusters;
    }
    
}
