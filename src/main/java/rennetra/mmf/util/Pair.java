package rennetra.mmf.util;

/**
 * An immutable pair of two values.
 * 
 * @param <A> type of the first value
 * @param <B> type of the second value
 */
public class Pair<A, B> {

	private final A first;

	private final B second;

	public Pair(A first, B second) {
		this.first = first;
		this.second = second;
	}

	/**
	 * @return the first value
	 */
	public A first() {
		return first;
	}

	/**
	 * @return the second value
	 */
	public B second() {
		return second;
	}

}
