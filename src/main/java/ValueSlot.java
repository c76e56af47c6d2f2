/**
 * Pairs an index with an amount; the class defines no methods.
 */
public class ValueSlot {
    int index;
    int amount;
}
