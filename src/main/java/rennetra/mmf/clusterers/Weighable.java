package rennetra.mmf.clusterers;

/**
 * Interface for objects that has weight: real positive number describing
 * object's properties.
 * 
 */
public interface Weighable {

    /**
     * @return weight of the object
     */
    public double getWeight();
}
