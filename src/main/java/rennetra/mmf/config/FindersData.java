package rennetra.mmf.config;

import java.util.Map;

/**
 * Settings of the motif finders: the common length, count and strands
 * (each null when absent), each named finder's parameter string and the
 * folder that holds the finders' programs.
 */
public class FindersData {

	Integer motifLength;

	Integer motifsReported;

	Boolean bothStrands;

	Map<String, String> paramMap;

	String findersPath;

	boolean weederOnlyBestHalf;

	public Integer getMotifLength() {
		return motifLength;
	}

	public Integer getMotifsReported() {
		return motifsReported;
	}

	public Boolean getBothStrands() {
		return bothStrands;
	}

	/**
	 * @return finder identifier -&gt; its parameter string, one entry per finder named
	 */
	public Map<String, String> getParamMap() {
		return paramMap;
	}

	/**
	 * @return absolute path of the finders' folder, ending with a separator
	 */
	public String getFindersPath() {
		return findersPath;
	}

	public boolean isWeederOnlyBestHalf() {
		return weederOnlyBestHalf;
	}

}
