package api.service;

/**
 * Utility class with helper function for operation with scenarios.
 */
public abstract class ScenarioUtils {
    /**
     * Scenario ids, in order.
     */
    public static final int[] SCENARIOS = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};

    /**
     * Converts a scenario id to its zero-based index; 0 is not a valid id.
     */
    public static int toIndex(int scenarioId) {
        // Id 0 is rejected, and other ids shift down by one, e.g. 3 gives 2. Negative ids are not
        // checked.
        if (scenarioId == 0) {
            throw new NullPointerException();
        }
        return scenarioId - 1;
    }

    /**
     * Returns the first numElements ids, e.g. 3 gives {1, 2, 3}. Values above 11 or below 0 throw.
     */
    public static int[] copyPrefix(int numElements) {
        int[] scenarios = new int[numElements];
        System.arraycopy(SCENARIOS, 0, scenarios, 0, numElements);
        return scenarios;
    }
}
