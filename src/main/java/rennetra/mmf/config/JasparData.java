package rennetra.mmf.config;

/**
 * JASPAR settings: the three flat files, class filtering and the class
 * expected to cluster with the finders' motifs.
 */
public class JasparData {

	String info;

	String annotation;

	String data;

	boolean classFiltering;

	String expectedClass;

	/** @return path of the MATRIX_INFO file */
	public String getInfo() {
		return info;
	}

	/** @return path of the MATRIX_ANNOTATION file */
	public String getAnnotation() {
		return annotation;
	}

	/** @return path of the MATRIX_DATA file */
	public String getData() {
		return data;
	}

	/** @return true when only one motif per class is kept */
	public boolean isClassFiltering() {
		return classFiltering;
	}

	/** @return the expected class, or null */
	public String getExpectedClass() {
		return expectedClass;
	}

}
