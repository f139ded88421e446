/*
 * Stand-in for the four outside motif finders that MMF starts: Weeder 1.3, MEME, MDscan and
 * BioProspector, which no package registry reachable here serves. It is none of them: it reads
 * the FASTA file, counts the words of the requested width (on both strands when asked), reports
 * the words found in the most sequences with every place they occur, and writes them in the
 * layout that MMF's parser for that finder reads. Options it does not use are ignored.
 * The launchers beside it start it as:
 *     java FinderStandIn.java <weeder|meme|mdscan|bioprospector> <the finder's own arguments>
 */
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class FinderStandIn {

	/** A reported word and the places it occurs. */
	static class Word {
		String word;
		int sequences;
		int total;
		/** each site: sequence index, 1-based start on the forward strand, 1 if forward else 0 */
		List<int[]> sites = new ArrayList<int[]>();
	}

	static List<String> names = new ArrayList<String>();
	static List<String> seqs = new ArrayList<String>();

	public static void main(String[] args) throws IOException {
		String finder = args[0];
		List<String> positional = new ArrayList<String>();
		Map<String, String> opts = new HashMap<String, String>();
		for (int i = 1; i < args.length; i++) {
			if (args[i].startsWith("-") && args[i].length() > 1) {
				boolean hasValue = i + 1 < args.length && !args[i + 1].startsWith("-");
				opts.put(args[i].substring(1), hasValue ? args[++i] : "");
			} else {
				positional.add(args[i]);
			}
		}
		if (finder.equals("weeder")) {
			weeder(positional);
		} else if (finder.equals("meme")) {
			readFasta(positional.get(0));
			List<Word> words = search(number(opts, "w", 8), number(opts, "nmotifs", 1),
					opts.containsKey("revcomp"), !"anr".equals(opts.get("mod")), false);
			meme(words, System.out, positional.get(0));
		} else if (finder.equals("mdscan")) {
			readFasta(opts.get("i"));
			List<Word> words = search(number(opts, "w", 8), number(opts, "r", 10), true, false, false);
			PrintStream out = new PrintStream(opts.get("o"));
			mdscan(words, out);
			out.close();
		} else if (finder.equals("bioprospector")) {
			readFasta(opts.get("i"));
			List<Word> words = search(number(opts, "W", 8), number(opts, "T", 5),
					"2".equals(opts.get("d")), false, false);
			PrintStream out = new PrintStream(opts.get("o"));
			bioProspector(words, out);
			out.close();
		} else {
			throw new IllegalArgumentException("Unknown finder: " + finder);
		}
	}

	static int number(Map<String, String> opts, String name, int dflt) {
		return opts.containsKey(name) ? Integer.parseInt(opts.get(name)) : dflt;
	}

	static void readFasta(String path) throws IOException {
		BufferedReader in = new BufferedReader(new FileReader(path));
		StringBuilder seq = null;
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.startsWith(">")) {
				if (seq != null) {
					seqs.add(seq.toString());
				}
				names.add(line.substring(1).trim().split("\\s+")[0]);
				seq = new StringBuilder();
			} else if (seq != null) {
				seq.append(line.toLowerCase());
			}
		}
		if (seq != null) {
			seqs.add(seq.toString());
		}
		in.close();
	}

	static String reverseComplement(String w) {
		StringBuilder b = new StringBuilder();
		for (int i = w.length() - 1; i >= 0; i--) {
			b.append("tgca".charAt("acgt".indexOf(w.charAt(i))));
		}
		return b.toString();
	}

	/**
	 * Counts every word of the given width, a word and its reverse complement as one when both
	 * strands are searched, and returns the words found in the most sequences (then with the most
	 * occurrences), each with its sites.
	 */
	static List<Word> search(int width, int count, boolean both, boolean onePerSequence,
			boolean inAllSequences) {
		Map<String, Word> words = new HashMap<String, Word>();
		for (String seq : seqs) {
			Set<String> seen = new HashSet<String>();
			for (int pos = 0; pos + width <= seq.length(); pos++) {
				String w = seq.substring(pos, pos + width);
				if (!w.matches("[acgt]+")) {
					continue;
				}
				if (both && reverseComplement(w).compareTo(w) < 0) {
					w = reverseComplement(w);
				}
				Word word = words.get(w);
				if (word == null) {
					word = new Word();
					word.word = w;
					words.put(w, word);
				}
				word.total++;
				if (seen.add(w)) {
					word.sequences++;
				}
			}
		}
		List<Word> ranked = new ArrayList<Word>(words.values());
		Collections.sort(ranked, new Comparator<Word>() {
			public int compare(Word a, Word b) {
				if (a.sequences != b.sequences) {
					return b.sequences - a.sequences;
				}
				return a.total != b.total ? b.total - a.total : a.word.compareTo(b.word);
			}
		});
		List<Word> result = new ArrayList<Word>();
		for (Word word : ranked) {
			if (result.size() == count || (inAllSequences && word.sequences < seqs.size())) {
				break;
			}
			String rc = reverseComplement(word.word);
			for (int s = 0; s < seqs.size(); s++) {
				String seq = seqs.get(s);
				for (int pos = 0; pos + width <= seq.length(); pos++) {
					String w = seq.substring(pos, pos + width);
					if (w.equals(word.word) || (both && w.equals(rc))) {
						word.sites.add(new int[] { s, pos + 1, w.equals(word.word) ? 1 : 0 });
						if (onePerSequence) {
							break;
						}
					}
				}
			}
			result.add(word);
		}
		return result;
	}

	/** The site as it reads on its own strand. */
	static String site(Word word, int[] site) {
		String s = seqs.get(site[0]).substring(site[1] - 1, site[1] - 1 + word.word.length());
		return site[2] == 1 ? s : reverseComplement(s);
	}

	/** Start of a site counted from the 5' end of its own strand, 1-based. */
	static int strandStart(Word word, int[] site) {
		int length = seqs.get(site[0]).length();
		return site[2] == 1 ? site[1] : length + 2 - word.word.length() - site[1];
	}

	/**
	 * Weeder: sfa-file species-code small|medium|large|extra [A] [S] [M] T&lt;n&gt;; the analysis
	 * type gives the width. Writes &lt;sfa-file&gt;.wee.
	 */
	static void weeder(List<String> args) throws IOException {
		readFasta(args.get(0));
		String type = args.get(2);
		int width = type.equals("small") ? 8 : type.equals("medium") ? 10 : 12;
		int count = 5;
		for (String flag : args.subList(3, args.size())) {
			if (flag.startsWith("T")) {
				count = Integer.parseInt(flag.substring(1));
			}
		}
		List<Word> words = search(width, count, args.contains("S"), !args.contains("M"), args.contains("A"));
		PrintStream out = new PrintStream(args.get(0) + ".wee");
		out.println("Weeder stand-in: words of width " + width + " in " + args.get(0));
		for (int s = 0; s < names.size(); s++) {
			out.println("Sequence " + (s + 1) + " : >" + names.get(s));
		}
		out.println();
		if (words.isEmpty()) {
			out.println("Sorry! No interesting motifs found.");
		} else {
			out.println("*** Interesting motifs (highest-ranking) ***");
		}
		for (Word word : words) {
			// other reported words that differ from this one in one letter
			List<String> redundant = new ArrayList<String>();
			for (Word other : words) {
				int diff = 0;
				for (int i = 0; i < width; i++) {
					diff += other.word.charAt(i) == word.word.charAt(i) ? 0 : 1;
				}
				if (diff == 1 && redundant.size() < 9) {
					redundant.add(other.word.toUpperCase());
				}
			}
			out.printf("%n%n%s%nSignificant subsequences which are redundant to the first word above.%n%s%n%n"
					+ "%d redundant motifs%n%n", word.word.toUpperCase(), String.join("-", redundant), redundant.size());
			out.println("{ Seq St oligo pos match }");
			for (int[] site : word.sites) {
				out.printf(Locale.ROOT, "%d %c %s %d (%.2f)%n", site[0] + 1, site[2] == 1 ? '+' : '-',
						site(word, site), site[1], 100.0);
			}
			out.println("============================================");
			out.println();
			out.println("===========================================");
		}
		out.close();
	}

	static void meme(List<Word> words, PrintStream out, String file) {
		out.println("MEME stand-in: words in " + file);
		int n = 0;
		for (Word word : words) {
			out.printf("%nMOTIF %d width = %d sites = %d%n%n", ++n, word.word.length(), word.sites.size());
			out.println("Sequence name   Strand  Start  Site");
			out.println("-------------   ------  -----  ----");
			for (int[] site : word.sites) {
				out.printf("%s %c %d %s%n", names.get(site[0]), site[2] == 1 ? '+' : '-', site[1], site(word, site));
			}
			out.println("-----------------------------------");
		}
	}

	static void mdscan(List<Word> words, PrintStream out) {
		out.println("MDscan stand-in");
		int n = 0;
		for (Word word : words) {
			out.printf("Mtf %d %d %s %d%n", ++n, word.word.length(), word.word, word.sites.size());
			for (int[] site : word.sites) {
				out.printf(">%s St %c%d %s%n", names.get(site[0]), site[2] == 1 ? 'f' : 'b',
						strandStart(word, site), site(word, site));
			}
			out.println();
		}
	}

	static void bioProspector(List<Word> words, PrintStream out) {
		out.println("BioProspector stand-in");
		int n = 0;
		for (Word word : words) {
			out.printf("%nMotif #%d: (%s/%s)%n", ++n, word.word, reverseComplement(word.word));
			out.println("******************************");
			out.printf(Locale.ROOT, "Width (%d, 0); Gap [0, 0]; MotifScore %.3f; Segments %d%n%n",
					word.word.length(), (double) word.sequences, word.sites.size());
			int segment = 0;
			for (int[] site : word.sites) {
				out.printf(">%s seg %d\t%c%d\t%d\t%s%n", names.get(site[0]), ++segment,
						site[2] == 1 ? 'f' : 'r', strandStart(word, site), site[1], site(word, site));
			}
			out.println("******************************");
		}
	}

}
