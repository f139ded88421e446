package rennetra.mmf.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import rennetra.mmf.WrongParameterException;
import rennetra.mmf.clusterers.DistanceCounter;
import rennetra.mmf.finders.MMFException;
import rennetra.mmf.finders.MMFRuntimeException;
import rennetra.mmf.motif.AbstractMotif;
import rennetra.mmf.motif.Motif;

import org.biojava.bio.BioException;
import org.biojava.bio.dist.Count;
import org.biojava.bio.dist.Distribution;
import org.biojava.bio.dist.DistributionFactory;
import org.biojava.bio.dist.DistributionTools;
import org.biojava.bio.dist.IndexedCount;
import org.biojava.bio.seq.DNATools;
import org.biojava.bio.seq.RNATools;
import org.biojava.bio.symbol.Alphabet;
import org.biojava.bio.symbol.AtomicSymbol;
import org.biojava.bio.symbol.FiniteAlphabet;
import org.biojava.bio.symbol.IllegalAlphabetException;
import org.biojava.bio.symbol.IllegalSymbolException;
import org.biojava.bio.symbol.Symbol;
import org.biojava.bio.symbol.SymbolList;
import org.biojava.utils.ChangeVetoException;
import org.biojavax.bio.seq.RichSequence;
import org.biojavax.bio.seq.RichSequenceIterator;

/**
 * Several auxiliary methods and simple math tools allowing us to perform
 * mathematically rigorous transformations and calculations on given data.
 */
public class BioTools {

	// =========================================================================
	// =========== PUBLIC NESTED INTERFACES AND CLASSES ========================
	// =========================================================================
	
	/**
	 * The interface implemented by distribution distance counters.
	 * 
	 * Note: This interface allows us to use these counters on two-dimensional
	 * distribution arrays by comparing a pair of appropriate columns (for each
	 * possible pair) of both arrays. 
	 */
	public interface DistributionDistanceCounter extends DistanceCounter<Distribution> {
		
		/**
		 * Calculates the distance of given two distributions.
		 * 
		 * @param p first distribution
		 * @param q second distribution
		 * @return a non-negative value representing the distance between both distributions  
		 */
		double distance(Distribution p, Distribution q);	
	}
	
	/**
	 * A distribution distance counter which calculates the delta(pq) parameter
	 * denoting the distance between two given distributions.
	 */
	@Deprecated
	public static class DpqCounter 
		implements DistributionDistanceCounter {

		@Override
		public double distance(Distribution p, Distribution q) {
			return DpqDistance(p, q);
		}
		
	}
	
	/**
	 * A distribution distance counter which calculates the relative entropy
	 * between two given distributions.
	 */
	@Deprecated
	public static class RelativeEntropyCounter 
		implements DistributionDistanceCounter {

		@Override
		public double distance(Distribution p, Distribution q) {
			// Relative entropy is asymmetric, so the argument order matters here.
			return relativeEntropy(p, q);
		}		
	}
	
	// =========================================================================
	// =========== PUBLIC INTERFACE ============================================
	// =========================================================================
		
	/** The maximum difference tolerated between weights of two distributions */
	public static final double EPSILON = 1e-11; 

	// =========================================================================
	// =========== DECLARATIONS ================================================
	// =========================================================================
	
	/** The DNA alphabet */
	public final static FiniteAlphabet dna = DNATools.getDNA();
	
	/** The RNA alphabet */
	public final static FiniteAlphabet rna = RNATools.getRNA();
	
	public final static AtomicSymbol a = DNATools.a(); 

	public final static AtomicSymbol c = DNATools.c();
	
	public final static AtomicSymbol g = DNATools.g();
	
	public final static AtomicSymbol t = DNATools.t();
	
	public final static AtomicSymbol u = RNATools.u();
	
	public final static AtomicSymbol[] dnaSymbols = new AtomicSymbol[] {
		BioTools.a, BioTools.c, BioTools.g, BioTools.t }; 
		
	public final static AtomicSymbol[] rnaSymbols = new AtomicSymbol[] {
		BioTools.a, BioTools.c, BioTools.g, BioTools.u }; 
	
	public static Count getDNACount(double a, double c, double g, double t) {
		Count count = new IndexedCount(DNATools.getDNA());
		try {
			count.setCount(DNATools.a(), a);
			count.setCount(DNATools.c(), c);
			count.setCount(DNATools.g(), g);
			count.setCount(DNATools.t(), t);
			return count;
			
		} catch (BioException e) { throw new MMFRuntimeException(e); }
	}	
	
	/**
	 * Returns a Distribution with weights respectively equal to: 
	 * (1-gcContent)/2, gcContent/2, gcContent/2, (1-gcContent)/2.
	 */
	public static Distribution getDNADistribution(double gcContent) {
		// These weights always sum to 1 for any gcContent, so the sum check never rejects them.
		// Example: 0.4 gives 0.3, 0.2, 0.2, 0.3.
		return getDNADistribution(
				(1-gcContent)/2, 
				(gcContent)/2, 
				(gcContent)/2, 
				(1-gcContent)/2);
	}
	
	/**
	 * Returns the background distribution based on given weights. 
	 * @param a Probability of appearance for Adenine
	 * @param c Probability of appearance for Cytosine
	 * @param g Probability of appearance for Guanine
	 * @param t Probability of appearance for Thymine
	 */
	public static Distribution getDNADistribution(double a, double c, double g, double t) {
		try {
			double sum = a+c+g+t;
			// EPSILON is tolerated around 1, so rounding in weights such as 0.1+0.2+0.3+0.4 is
			// accepted. Counts passed to getDNACount get no such check.
			if (sum < 1 - EPSILON | sum > 1 + EPSILON)
				throw new MMFRuntimeException("Wrong sum: " + sum);
			Distribution d = DistributionFactory.DEFAULT.createDistribution(DNATools.getDNA());
			d.setWeight(DNATools.a(), a);
			d.setWeight(DNATools.c(), c);
			d.setWeight(DNATools.g(), g);
			d.setWeight(DNATools.t(), t);
			
			return d;
		} catch (BioException e) { throw new MMFRuntimeException(e); }
	}
	
	/**
	 * Applies the penalty to the result of sum of distances by multiplying the
	 * result by the coefficient: <code> (2*overlap+outside)/(2*overlap) </code>.
	 */
	public static double applyPenalty(double result, int overlap, int outside) {
		// The cast applies only to the numerator, so the division is done in double. Example:
		// overlap 3, outside 2 gives 8/6, about 1.333. With overlap 0 the result is Infinity, or
		// NaN when outside is also 0.
		return  result * (double)(2*overlap+outside)/(2*overlap);
	}
	
	/**
	 * Compares two given motifs using given Distribution Distance Counter
	 * comparing columns of both motifs.
	 * 
	 * The first motif is compared both with the second one and with its
	 * reverse complement; the smaller distance is returned.
	 */
	@Deprecated
	public static double getDistance(
			AbstractMotif m1, 
			AbstractMotif m2, 
			DistributionDistanceCounter counter,
			Distribution background) {
		
		Distribution[] d1 = m1.getDistributions();
		Distribution[] d2 = m2.getDistributions();
		try {
			// Comparing against the reverse complement too lets a motif match one found on the
			// opposite strand.
			Distribution[] d2Rev = BioTools.reverseComplement(d2);
			double d1ToD2 = getBestAvgDistance(counter, d1, d2, background);
			double d1ToD2Rev = getBestAvgDistance(counter, d1, d2Rev, background);			
			return Math.min(d1ToD2, d1ToD2Rev);
			
		} catch (WrongParameterException e) {
			// Motifs outside DNA and RNA alphabets end up here as runtime exceptions.
			throw new MMFRuntimeException(e);
		}
	}
	
	/**
	 * Counts the best found (average) distance of given two motifs/PSPMs.
	 * 
	 * It proceeds by shifting the first motif over second one and getting
	 * minimal distance out of results provided by the given counter.
	 * 
	 * The average distance for each shift is penalized in proportion to the
	 * letters outside of the overlap (see {@link #applyPenalty}).
	 */
	@Deprecated
	public static double getBestAvgDistance(
			DistributionDistanceCounter counter, 
			Distribution[] first,
			Distribution[] second,	
			Distribution background) {
		
		double bestScore = Double.MAX_VALUE;
		
		int len1 = first.length;
		int len2 = second.length;
		
		// Shifts go from -(len1-1), where the first motif overlaps the second
		// one only with its last column, up to len2-1, where it overlaps it
		// only with its first column.
		int bestShift = -(len1-1);

		// Tries len1+len2-1 shifts in total, each with at least one overlapping column.
		for (int shift = bestShift; shift < len2; shift++) {
			
			// Overlap is at least 1 for every shift in the loop range. Example with len1=3,
			// len2=5: shift -2 gives 1, shift 0 gives 3, shift 4 gives 1.
			int overlapLength = shift < 0 ?
					Math.min(len1+shift, len2) :
					Math.min(len1, len2-shift);
			
			// Columns of both arrays outside the overlap. With len1=3, len2=5 and shift 4, this is
			// 3+5-2*1 = 6.
			int outsideLength = len1+len2-2*overlapLength;
			double current = getTotalDistance(counter, first, shift, second, background);	
			// Dividing by overlap+outside averages over exactly as many distance calls as
			// getTotalDistance makes: one per overlapping pair plus one per hanging column of
			// either array.
			double average = current/(overlapLength+outsideLength);
			
			// Apply a penalty for outside/overlap relation.
			double withPenalty = applyPenalty(average, overlapLength, outsideLength);
			
			// Strict comparison keeps the earliest shift on ties. If every score is NaN, MAX_VALUE
			// is returned and bestShift stays at the first shift.
			if (withPenalty < bestScore) {
				bestScore = withPenalty;
				bestShift = shift;
			}
		}

		Logger.info("   Best shift: %d, bestScore: %.2f ", bestShift, bestScore);
		return bestScore;
	}
	
	
	/**
	 * Calculates a total distance between given two arrays of distributions.
	 * 
	 * Note: the first distribution array is shifted right over the second one
	 * by the given number of positions.
	 * The distance is counted for overlapping distributions, while
	 * distributions of one array hanging out over another on the left
	 * or right are compared with the background distribution.
	 */
	@Deprecated
	public static double getTotalDistance(
			DistributionDistanceCounter counter, 
			Distribution[] first, // possibly shifted to the negative
			int firstShiftedRight,
			Distribution[] second, 
			Distribution background) {
		
		double result = 0.0;
		int indexFirst = 0;
		int indexSecond = 0;
		int firstLen = first.length;
		int secondLen = second.length;
		
		/* Part 1 represents the distance (uninfluenced) of arrays, for
		 * the case where the FIRST sequence is shifted to the LEFT. */
		if (firstShiftedRight < 0)
			for(; indexFirst < -firstShiftedRight; indexFirst++) {
				result += counter.distance(first[indexFirst], background);
			}
		
		/* Part 1.1 represents the distance (uninfluenced) of arrays, for
		 * the case where the SECOND sequence is shifted to the LEFT. */
		else	
			for(; indexSecond < firstShiftedRight; indexSecond++) {
				result += counter.distance(background, second[indexSecond]);
			}
		
		// Part 2 represents the distance of arrays on an "overlapping" part.
		for(; indexFirst < firstLen && indexSecond < secondLen 
			 ; indexFirst++, indexSecond++) {
			result += counter.distance(first[indexFirst], second[indexSecond]);
		}
		
		
		/* Part 3 represents the distance (uninfluenced) of arrays, for
		 * the case where the FIRST sequence is shifted to the RIGHT. */
		for(; indexFirst < firstLen; indexFirst++) {
			result += counter.distance(first[indexFirst], background);
		}
		
		/* Part 3.1 represents the distance (uninfluenced) of arrays, for
		 * the case where the SECOND sequence is shifted to the RIGHT. */
		for(; indexSecond < secondLen; indexSecond++) {
			result += counter.distance(background, second[indexSecond]);
		}
			
		return result;
	}

	// ===================== RELATIVE ENTROPY & PSEUDOCOUNTS ===================

	/**
	 * Applies the Laplace correction to a given count (PWM column) using
	 * a given background distribution.
	 * 
	 * @param count
	 *            Simple count of symbols (PWM column)
	 * @param background
	 *            Used background distribution (ex. symbols from another column)
	 * @throws BioException
	 *             if both distribution and count use different alphabets
	 * @return Distribution describing a PSPM column
	 */
	public static Distribution applyLaplaceCorrection(
			Count count, Distribution background) throws BioException {
		
		Count corrected = new IndexedCount(
				(FiniteAlphabet) count.getAlphabet());
		
		// Only the copy receives pseudocounts, so the caller's count is left unchanged. Example:
		// counts 3,1,0,0 with a uniform background become 3.25,1.25,0.25,0.25. That normalises to
		// 0.65,0.25,0.05,0.05, so symbols never seen get a non-zero probability wherever the
		// background weight is non-zero.
		corrected.setCounts(count);
		addDistributionToCount(corrected, background);
		return DistributionTools.countToDistribution(corrected);
	}
		
	private static Count addDistributionToCount(Count count, Distribution background)
		throws BioException {
		
		FiniteAlphabet alphabet = (FiniteAlphabet) count.getAlphabet();
		// Checked before any increase, so a mismatched count is not partly modified.
		if (!alphabet.equals(background.getAlphabet())) {
			throw new BioException("Alphabets of Count and Distribution are not" +
				" equal (" + alphabet.getName() + " vs. " +
				background.getAlphabet().getName() + ")");
		}
		Iterator<?> iter = alphabet.iterator();
		while(iter.hasNext()) {
			AtomicSymbol s = (AtomicSymbol)iter.next();
			// Each symbol gains its background weight once. For a normalised background the total
			// pseudocount is therefore 1.
			count.increaseCount(s, background.getWeight(s)); 
		}
		return count;
	}
	
	/**
	 * Calculates the relative entropy for two given distributions.
	 * 
	 * Note: this method accepts possible minimal differences in probability of
	 * given symbols for distributions. These differences are regarded as
	 * computational errors of Biojava, for those encoded as 'double' type. 
	 * The magnitude of such difference is defined by the 'EPSILON' constant. 
	 */
	public static double relativeEntropy(Distribution p, Distribution q) {
		double result = 0.0;
		
		// Entropy of the same distributions is always 0
		if (distsEqual(p,q))
			return result;
		
		FiniteAlphabet alphabet = (FiniteAlphabet) p.getAlphabet();
		Iterator<?> iter = alphabet.iterator();
		
		while (iter.hasNext()) {
			Symbol s = (Symbol)iter.next();
			double ps;
			try {
				ps = p.getWeight(s);
			} catch (IllegalSymbolException e) {
				throw new MMFRuntimeException("Symbol " + s.getName() 
						+ " not found in Distribution under alphabet " 
						+ p.getAlphabet().getName(), e);
			}
			double qs;
			try {
				qs = q.getWeight(s);
			} catch (IllegalSymbolException e) {
				throw new MMFRuntimeException("Symbol " + s.getName() 
						+ " not found in Distribution under alphabet " 
						+ q.getAlphabet().getName(), e);
			}
			
			// Symbols with (almost) equal weights contribute (almost) nothing, and a zero weight
			// in p contributes nothing, taking 0 * log 0 as 0.
			if (ps != 0.0 && Math.abs(qs - ps) > EPSILON) {
				result += ps * Tools.log(ps/qs, 2);
			}
		}
		
		// Only a negative total is rejected; a NaN total fails this comparison and is returned.
		if (result < 0)
			throw new MMFRuntimeException("Relative entropy has to be >0, but was: " + result);
		
		return result;
	}
	
	/**
	 * Produces an "average" distribution of two given.
	 * It is used to calculate Dpq. Works only for two distributions
	 * on DNA symbols.
	 * 
	 * Note: this method could be made parametrized for an arbitrary alphabet
	 */
	public static Distribution averageDNADist(
			Distribution p, 
			Distribution q) throws IllegalAlphabetException, IllegalSymbolException, ChangeVetoException {
		
		// Both alphabets must be DNA because the loop below sets only the four dnaSymbols.
		if (!p.getAlphabet().equals(dna))
			throw new IllegalAlphabetException("Required DNA, found alphabet: " + p.getAlphabet());
		if (!q.getAlphabet().equals(dna))
			throw new IllegalAlphabetException("Required DNA, found alphabet: " + q.getAlphabet());
		
		Distribution result = DistributionFactory.DEFAULT.createDistribution(dna);
		
		for (AtomicSymbol s : dnaSymbols)
			result.setWeight(s, ( p.getWeight(s) + q.getWeight(s) )/2);
		
		return result;
	}
	
	/**
	 * Measure of a distance of given two distributions (DNA alphabet is
	 * required for now). Defined as the square root of the sum of
	 * Kullback-Leibler divergences of both distributions from their "mean"
	 * distribution. Therefore Dpq of a distribution with itself is 0.
	 * 
	 * <b> Will cause an Exception if given distributions are NOT from DNA
	 * alphabet </b>
	 */
	public static double DpqDistance(Distribution p, Distribution q) {
		
		// Checking a special case to avoid some stupid errors:
		// relative entropy of a distribution with itself is 0.0
		if (distsEqual(p, q))
			return 0.0;
		else {
			Distribution r;
			try {
				r = averageDNADist(p, q);
			} catch (BioException be) {
				throw new MMFRuntimeException(be);
			}
			
			// Since r is the mean of p and q, this sum does not depend on argument order, unlike
			// relativeEntropy on its own.
			double DpqSquare = relativeEntropy(p, r) + relativeEntropy(q, r);
			
			return Math.sqrt(DpqSquare);
		}
	}

	// ===================== FILE PROCESSING ===================================
	
	/**
	 * Reads the DNA sequences of the given fasta file and 
	 * returns them mapped by their names.
	 */
	public static Map<String, RichSequence> readFastaSequences(
			String filename, 
			String alphabetType) 
		throws FileNotFoundException, NoSuchElementException, BioException {

		BufferedReader br = new BufferedReader(new FileReader(filename));
		RichSequenceIterator iter = RichSequence.IOTools.readFastaDNA(br, null);
		Map<String, RichSequence> result = new HashMap<String, RichSequence>();
	    
		try {
			while (iter.hasNext()) {
				RichSequence seq = iter.nextRichSequence();
				// A later sequence with the same name replaces the earlier one. HashMap keeps no
				// file order.
				result.put(seq.getName(), seq);
				Logger.debug("Sequence read: %s (length: %d).\n", 
						seq.getName(), seq.length());
			}
		} finally {
			try {
				br.close();
			} catch (IOException e) {
				throw new MMFRuntimeException("I/O problem while closing file " + filename, e);
			}
		}
		
		return result;
	}
	
	public static File prepareSimplifiedFastaFile(String path, String suffix, 
			Map<String, RichSequence> seqMap) throws MMFException {
		// Creating a file
		File file = null;
		BufferedWriter writer = null;
		try {
			
			file = new File(path + suffix);
			// An existing file is deleted first so that createNewFile can return true. If the
			// delete fails, creation fails and an exception is thrown.
			if (file.exists())
				file.delete();
			boolean created = file.createNewFile();
			
			if(!created)
				throw new MMFRuntimeException("Failed to create temporary file with " 
						+ "path " + path + " and suffix " + suffix);
			Logger.info("Created temporary file: %s\n", file.getAbsolutePath());
			
		} catch (IOException ioe) {
			throw new MMFRuntimeException("Failed to create temporary file with " + 
					"path " + path + " and suffix " + suffix);
		}
		
		// Filling the file with FASTA formatted sequences
		char fastaTag = '>';
		try {
			writer = new BufferedWriter(new FileWriter(file));
			// Sequences are written in the map's key order, which for a HashMap is unspecified.
			Iterator<String> seqIter = seqMap.keySet().iterator();
			while (seqIter.hasNext()) {
				RichSequence seq = seqMap.get(seqIter.next());
				Logger.debug("Writing next sequence: %s\n" , seq.getName());
				// Each record is a name line followed by the whole sequence on a single line.
				writer.write(fastaTag + seq.getName() + '\n');
				writer.write(seq.seqString() + '\n');				
			}
			return file;
			
		} catch (Exception e) {
			// Any failure, runtime ones included, is wrapped as a checked MMFException. The file
			// stays on disk, possibly partly written.
			throw new MMFException(e);
		} finally {
			if (writer != null)
				try {
					// Errors on close are ignored.
					writer.close();
				} catch (IOException ioe) {}
		}
	}	
	
	// ===================== PRINTING MOTIFS ===================================
	
	/**
	 * Prints the given Distribution array (which is normally a PSPM -
	 * Position Specific Probability Matrix) in a clear way.
	 */
	public static String toString(Distribution[] dists) {
		
		StringBuffer buff = new StringBuffer();
		buff.append("     A     C     G     T\n");
		Formatter formatter = new Formatter(buff);
		int pos = 0;
		for (Distribution d : dists) {
			// Positions are numbered from 1.
			formatter.format("%2d.  ", ++pos);
			try {
				formatter.format("%.3f ", d.getWeight(a));
				formatter.format("%.3f ", d.getWeight(c));
				formatter.format("%.3f ", d.getWeight(g));
				formatter.format("%.3f ", d.getWeight(t));
			} catch (IllegalSymbolException e) {
				throw new MMFRuntimeException(e);
			}
			buff.append("\n");
		}
		buff.append("\n");
		return buff.toString();
	}
	
	/**
	 * Prints the given Counts array (which is a PWM - Position Weight Matrix)
	 * in a clear way.
	 */
	public static String toString(Count[] counts) {
		
		StringBuffer buff = new StringBuffer();
		buff.append("\t" + "A" + "\t" + "C" + "\t" + "G" + "\t" + "T" + "\t" + "\n");
		Formatter formatter = new Formatter(buff);
		int pos = 0;
		for (Count co : counts) {
			buff.append(++pos + ".\t");
			try {
				formatter.format("%.3f\t%.3f\t%.3f\t%.3f\t", 
						co.getCount(a),
						co.getCount(c),
						co.getCount(g),
						co.getCount(t));
			} catch (IllegalSymbolException e) {
				throw new MMFRuntimeException(e);
			}
			buff.append("\n");
		}
		buff.append("\n");
		return buff.toString();
	}
	
	/**
	 * Prints the given PSPM (of normal type) in a clear way.
	 */
	public static String toString(double[][] pspm) {
		
		StringBuffer buff = new StringBuffer();
		buff.append("     A     C     G     T\n");
		Formatter formatter = new Formatter(buff);
		int pos = 0;
		for (double[] d : pspm) {
			buff.append(++pos + ".  ");
			// Each row needs at least four entries, taken in A, C, G, T order; extra entries are
			// ignored.
			for (int nucl = 0; nucl < 4; nucl++) {
				formatter.format("%.3f ", d[nucl]);
			}
			buff.append("\n");	
		}
		buff.append("\n");
		return buff.toString();
	}
	// ===================== DISTRIBUTION & SYMBOL OPERATIONS ==================
		
	public static boolean distsEqual (Distribution p, Distribution q) {
		
		if (!p.getAlphabet().equals(q.getAlphabet()))
			return false;
		
		FiniteAlphabet alphabet = (FiniteAlphabet) p.getAlphabet();
		Iterator<?> iter = alphabet.iterator();
		
		while (iter.hasNext()) {
			Symbol s = (Symbol)iter.next();
			try {
				// Exact comparison without EPSILON, so only identical weights short-cut the
				// callers to 0. Distributions over different alphabets are never equal.
				if (p.getWeight(s) != q.getWeight(s))
					return false;
			} catch (IllegalSymbolException e) {
				throw new MMFRuntimeException(e);
			}						
		}
		return true;
	}
	
	public static Distribution complement(Distribution d) throws WrongParameterException {
				
		try {
			FiniteAlphabet alphabet = (FiniteAlphabet) d.getAlphabet();
			Distribution result = DistributionFactory.DEFAULT.createDistribution(alphabet);
			if(alphabet.equals(DNATools.getDNA())) {
				for (AtomicSymbol s : dnaSymbols)
					result.setWeight(DNATools.complement(s), d.getWeight(s));
				return result;
			}
			else if (alphabet.equals(RNATools.getRNA())) {
				for (AtomicSymbol s : rnaSymbols)
					result.setWeight(RNATools.complement(s), d.getWeight(s));
				return result;
			}			
			else
				throw new WrongParameterException("Cannot reverse symbol from alphabet " +
						alphabet.getName());
		
		} catch (IllegalAlphabetException e) {
			throw new WrongParameterException(e);
		} catch (IllegalSymbolException e) {
			throw new WrongParameterException(e);
		} catch (ChangeVetoException e) {
			throw new MMFRuntimeException("Change veto caused by: " 
					+ e.getMessage(), e);
		}
	}
	
	/**
	 * Returns a sequence of 'reverse' counterparts of given distributions.
	 */
	public static Distribution[] reverseComplement(Distribution[] dists)
		throws WrongParameterException {
		
		int size = dists.length;
		Distribution result[] = new Distribution[size];
		for (int i = 0; i < size; i++) {
			// Output position i takes the complement of input position size-1-i. For length 3,
			// result[0] comes from dists[2].
			Distribution d = dists[size - i - 1];
			result[i] = complement(d);
		}
		return result;
	}

	public static SymbolList reverseComplement(SymbolList seq) throws WrongParameterException {
		
		try {
			if (seq.getAlphabet().equals(DNATools.getDNA()))
				return DNATools.reverseComplement(seq);
			else if (seq.getAlphabet().equals(RNATools.getRNA()))
				return RNATools.reverseComplement(seq);			
		} catch (IllegalAlphabetException e) { 
			throw new MMFRuntimeException("Unexpected problem: " + e.getMessage(), e);
		}
		
		// Reached only when the alphabet is neither DNA nor RNA.
		throw new WrongParameterException(
				"Cannot reverse sequence under alphabet " 
				+ seq.getAlphabet().getName());
	}
	
	/**
	 * Concatenates given sequences. If specified, appends its reverse 
	 * complement at the end.
	 */
	public static RichSequence concatenate(
			List<RichSequence> sequences, 
			String name, 
			boolean addReverse) throws WrongParameterException {
		
		if (sequences.size() < 1)
			throw new WrongParameterException("Cannot create a sequence from an empty list");
		
		Alphabet alphabet = sequences.get(0).getAlphabet();
		StringBuffer buf = new StringBuffer();
		for (RichSequence s : sequences) {
			// Every sequence must share the alphabet of the first one.
			if (!s.getAlphabet().equals(alphabet))
				throw new WrongParameterException("Cannot concatenate sequences of different alphabets");
			else 
				buf.append(s.seqString());
		}
		if (addReverse) {
			// A copy is reversed so that the caller's list keeps its order. For [s1, s2], the
			// result reads s1 s2 rc(s2) rc(s1), which is the reverse complement of the forward
			// part.
			List<RichSequence> reversedList = new LinkedList<RichSequence>(sequences);
			Collections.reverse(reversedList);
			for (RichSequence s : reversedList) {
				buf.append(reverseComplement(s).seqString());
			}			
		}
			
		try {
			return RichSequence.Tools.createRichSequence(name, buf.toString(), alphabet);
		} catch (BioException e) {
			throw new WrongParameterException("Failed to concatenate the given sequences "
					+ "because of: \n" + e.getMessage(), e);
		}
	}
	
	/**
	 * Gets the symbol that has the biggest probability to appear on given
	 * position,  in other words, with maximum value of Distribution.
	 */
	@Deprecated
	private static char getMainSymbol(Distribution d) {
		
		FiniteAlphabet alphabet = (FiniteAlphabet) d.getAlphabet();
		Iterator<?> iter = alphabet.iterator();
		
		/* A bit hacky, but reflects quite nicely what is happening
		 * (it could be optimized for example to 'acg-T', which means
		 * that T appears as consensus symbol when 'a', 'c' or 'g' 
		 * don't significantly predominate') */
		char result = 0;
		double p = 0.0;
		while (iter.hasNext()) {
			AtomicSymbol s = (AtomicSymbol)iter.next();
			try {
				// Strict comparison keeps the first symbol in alphabet order on ties. When all
				// weights are 0 the result stays char 0.
				if (d.getWeight(s) > p) {
					p = d.getWeight(s);
					result = BioTools.asChar(s);
				}
			} catch (IllegalSymbolException e) { 
				throw new MMFRuntimeException(e);
			}
		}
		return result;
	}
	// ================ SETTING 'WEIGHTS' OF MOTIFS =============================
	
	/**
	 * Sets weights of the motifs on the list, decreasing with their position:
	 * <code> count/(count+position) + 0.5 </code>.
	 */
	@Deprecated
	public static void addWeightsToMotifs(List<Motif> motifs) {
		int count = motifs.size();
		for (int position = 0; position < count; position++) {
			// For any position below count, count/(count+position) is above 0.5, so weights fall
			// in (1, 1.5]. Example: count=4 gives 1.5, 1.3, about 1.167, about 1.071.
			double weight = (double)count / (count+position) + 0.5;
			motifs.get(position).setWeight(weight);
		}
	}
	
	/** 
	 * Gets a consensus sequence from given distribution array.
	 */
	public static String getConsensusSequence(Distribution[] d) {
		StringBuffer buf = new StringBuffer();
		for (Distribution dis : d)
			buf.append(getMainSymbol(dis));
		return buf.toString();
	}
	
	public static char asChar(AtomicSymbol s) {
		// Uses the first character of the symbol's name.
		return s.getName().charAt(0);
	}
}
