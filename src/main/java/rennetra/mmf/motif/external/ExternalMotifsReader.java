package rennetra.mmf.motif.external;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import rennetra.mmf.finders.FileFormatException;
import rennetra.mmf.motif.TemporaryDatabaseMotif;
import rennetra.mmf.util.BioTools;
import rennetra.mmf.util.Constants;

import org.biojava.bio.dist.Count;
import org.biojava.bio.dist.IndexedCount;
import org.biojava.bio.seq.DNATools;
import org.biojava.bio.symbol.AtomicSymbol;
import org.biojava.bio.symbol.IllegalSymbolException;
import org.biojava.utils.ChangeVetoException;

/**
 * Responsible for cooperation with external data sources (that are the databases like
 * TRANSFAC, JASPAR, etc) and user data (that is data that filled in the interface
 * by the user). The input can be parametrized by the formats of data (needed for
 * parsing the data correctly).
 */
public class ExternalMotifsReader {
	
	/**
	 * Origin identifier of motifs read from user data.
	 */
	public static final String USER_MOTIFS_IDENTIFIER = "EXTERNAL_DATA";
	
	/**
	 * Origin identifier of motifs read from an external database.
	 */
	public static final String EXTERNAL_DATABASE_MOTIFS = "DB_EXTERNAL";
	
	/**
	 * Parses given motifs in TRANSFAC format (not necessarily TRANSFAC matrices) and creates appropriate
	 * ExternalMotif objects.
	 * To enable motifs prepared for programs like Glam2, which are basically TRANSFAC format
	 * with additional information on the first line, the first lines that stand for IDs of motifs are
	 * not needed.
	 * 
	 * From Glam2 README:
	 * <blockquote>Glam2's motif output is not in JASPAR/Transfac format because they each contain some limitation that makes it difficult to capture all of the information Glam2 contains about the alignment. (For example, JASPAR format matrices are unable to include indel info, and can only use ATGC as symbols, making its unsuitable for protein; Transfac format allows multiple characters, but only uses integer counts.)</blockquote>
	 * From those files an adaptation of TRANSFAC format is extracted:
	 * <pre>
     *  01    0   14    0    0
     *  02    0    0    3   11
     *  03    3    4    5    2
     *  04    7    3    3    2
     *  05    8    0    5    0
     *  06    4   11    0    0
	 * </pre>
	 * 
	 * @param filename Given name of the file.
	 * @return Parsed motifs (in TRANSFAC matrix format).
	 * @throws IOException In case of problem with file operations.
	 */
	public List<ExternalMotif> readUserMotifs(String filename) throws IOException {
		List<ExternalMotif> motifs = new LinkedList<ExternalMotif>();
		BufferedReader bufRead = new BufferedReader(new FileReader(filename));
		List<Count> counts = new LinkedList<Count>();
		int lineNumber = 0;
		int index = 0;
		
		try {
			String line;
			while ((line = bufRead.readLine()) != null) {
				lineNumber++;
			
				// A blank line closes the current motif. Repeated blank lines, or a blank line
				// before any data, create no empty motif because counts is still empty.
				if (line.trim().equals("")) {
					if (!counts.isEmpty()) {
						Count[] c = new Count[counts.size()];
						counts.toArray(c);
						ExternalMotif motif = new ExternalMotif(c, Constants.getBgDist(),
								USER_MOTIFS_IDENTIFIER, index++);
						motifs.add(motif);
						counts.clear();
					}
					continue;
				}
				String[] tokens = line.split("\\s+");
				// Accepted shapes are: four counts; a position label plus four counts; or label,
				// counts and a trailing consensus letter. A header also has five tokens and is
				// skipped below.
				if (tokens.length < 4 || tokens.length > 6) {
					System.err.printf("Line: #%s#, only %d tokens\n", line, tokens.length);
					throw new FileFormatException(lineNumber, filename);
				}
	    		
				// Omission of first line: "PO      A      C      G      T". There's sometimes also
				// something like "BL01" in it.
				if (tokens.length ==  5 && tokens[1].equals("A") || tokens.length == 4 && tokens[0].equals("A"))
					continue;
								
				// With five or six tokens the first is the position label, so the counts start one
				// token later. A sixth token is ignored.
				int shift = tokens.length > 4 ? 1 : 0;
				
				double a, c, g, t;
				try {
					a = Double.parseDouble(tokens[0 + shift]);
					c = Double.parseDouble(tokens[1 + shift]);
					g = Double.parseDouble(tokens[2 + shift]);
					t = Double.parseDouble(tokens[3 + shift]);
				} catch (NumberFormatException e) {
					throw new FileFormatException(lineNumber, filename);
				}
				// Columns are read in A, C, G, T order.
				counts.add(BioTools.getDNACount(a,c,g,t));
			}
			
			// Flushes the last motif when the file does not end with a blank line.
			if (!counts.isEmpty()) {
				Count[] c = new Count[counts.size()];
				counts.toArray(c);
				ExternalMotif motif = new ExternalMotif(c, Constants.getBgDist(), USER_MOTIFS_IDENTIFIER, index++);
				motifs.add(motif);
				counts.clear();
			}
		} finally {
			// Closed even when a FileFormatException aborts parsing.
			bufRead.close();
		}
		return motifs;
	}

	/**
	 * Reads motifs in format like following:
     * 
	 * <pre>
     *  motif_id   A  1   2000
     *  motif_id   C  1   5000
     *  motif_id   G  1   1750
     *  motif_id   T  1   1250
     *  motif_id   A  2   400
     *  motif_id   C  2   8750
     *  ...
	 * </pre>
	 * The format of the line is: motif_id,Alphabet,position,occurence-count
	 * 
	 * @param filename Path to the file.
	 * @return List of motifs (in Count[] format).
	 * @throws ChangeVetoException If counts are immutable (not tested).
	 * @throws IOException In case of problems with file.
	 */
	public List<ExternalMotif> readExternalDatabase(String filename) throws ChangeVetoException, IOException {
		// Lines are grouped by motif id, so lines of different motifs may be interleaved in the
		// file.
		Map<String, TemporaryDatabaseMotif> motifs = new HashMap<String, TemporaryDatabaseMotif>();
		BufferedReader bufRead = new BufferedReader(new FileReader(filename));
		int lineNumber = 0;
		
		try {
			String line;
			while ((line = bufRead.readLine()) != null) {
				lineNumber++;
				
				if (line.trim().equals("")) {
					continue;
				}
		
				// Fields must be separated by single whitespace characters. A run of spaces yields
				// empty tokens, the count differs from 4 and the line is rejected.
				String[] tokens = line.split("\\s");
				if (tokens.length != 4)
					throw new FileFormatException(lineNumber, filename);
				
				String id = tokens[0];
				TemporaryDatabaseMotif m = motifs.get(id);
				// The entry is created before the symbol and numbers are validated, but a bad line
				// aborts the whole read anyway.
				if (m == null) {
					m = new TemporaryDatabaseMotif(id);
					motifs.put(id, m);
				}

				if (tokens[1].length() != 1)
					throw new FileFormatException(lineNumber, filename);
				
				try {
					AtomicSymbol symbol = (AtomicSymbol) DNATools.forSymbol(tokens[1].charAt(0));
					int pos = Integer.parseInt(tokens[2]);
					double count = Double.parseDouble(tokens[3]);
					m.addData(symbol, pos, count);
				} catch (IllegalSymbolException e) {
					throw new FileFormatException(lineNumber, filename);
				} catch (NumberFormatException e) {
					throw new FileFormatException(lineNumber, filename);
				}
			}
		} finally {
			bufRead.close();
		}
		
		List<ExternalMotif> result = new LinkedList<ExternalMotif>();
		int index = 0;
		
		// Iteration follows HashMap order, not file order, so the indices assigned here need not
		// match the order in which ids first appear.
		for (TemporaryDatabaseMotif motif: motifs.values()) {
			IndexedCount[] counts = motif.getTmpCounts().toArray(
				new IndexedCount[motif.getTmpCounts().size()]);
			
			ExternalMotif dbMotif = new ExternalMotif(counts, 
				Constants.getBgDist(), EXTERNAL_DATABASE_MOTIFS, index++);
			result.add(dbMotif);
		}
		return result;
	}
}
