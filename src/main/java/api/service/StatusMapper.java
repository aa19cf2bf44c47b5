package api.service;

import java.util.Arrays;
import java.util.List;

/**
 * Maps the core engine's status names to the ints the code switches on.
 */
abstract class StatusMapper {
    private static final List<String> STATUSES = Arrays.asList("Ok", "InProgress", "Timeout", "Error", "Aborted");

    /**
     * Ok (done, or started) is 1, InProgress 2, Timeout 3, Error 4, Aborted 5; null or an unknown
     * name is 0.
     */
    static int mapStatus(String status) {
        return STATUSES.indexOf(status) + 1;
    }
}
