/**
 * Holds a start index, an end index and an enabled flag, with no methods.
 */
public class FlagRange {
    int startIndex;
    int endIndex;
    boolean enabled;
}
