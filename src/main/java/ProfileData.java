/**
 * Groups a level, score, count, label, a name array and an integer array, with no methods.
 */
public class ProfileData {
    int level;
    int score;
    int count;
    String label;
    String[] names;
    int[] values;
}
