/*
 * Command-line tool that reads the DNA FASTA file named by the first argument and keeps only its
 * non-empty sequences. It hands them to BioTools.prepareSimplifiedFastaFile along with the input
 * path minus its extension and the suffix ".sfa". Any exception, a missing argument included, is
 * printed and the program then ends normally.
 */
package rennetra.mmf.util;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.biojavax.bio.seq.RichSequence;

public class FileConverter {

    public static void main(String... args) {
        try {
            String path = args[0];

            Map<String, RichSequence> readSequences = BioTools.readFastaSequences(path, "DNA");
            Map<String, RichSequence> seqMap = new HashMap<String, RichSequence>();
            for (Map.Entry<String, RichSequence> entry : readSequences.entrySet()) {
                if (entry.getValue().length() > 0) {
                    seqMap.put(entry.getKey(), entry.getValue());
                }
            }
            File sf = new File(path);
            // For /data/run.1/seqs.fa the base is /data/run.1/seqs. For /data/run.1/seqs the last
            // dot comes before the last separator, so the whole path is kept.
            int lastDotIndex = sf.getAbsolutePath().lastIndexOf('.');
            // A dot in a folder's name is no extension.
            if (lastDotIndex < sf.getAbsolutePath().lastIndexOf(File.separatorChar)) {
                lastDotIndex = -1;
            }
            String tmpPath = lastDotIndex == -1 ? sf.getAbsolutePath()
                    : sf.getAbsolutePath().substring(0, lastDotIndex);

            System.out.printf("tmppath: %s\n", tmpPath);
            BioTools.prepareSimplifiedFastaFile(tmpPath, ".sfa", seqMap);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
