package api.recognition;

/**
 * Two images of a match request and how alike their faces are, from 0 to 1.
 */
public final class ComparedPair {
    private final String first;
    private final String second;
    private final double similarity;

    public ComparedPair(String first, String second, double similarity) {
        this.first = first;
        this.second = second;
        this.similarity = similarity;
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }

    public double getSimilarity() {
        return similarity;
    }
}
