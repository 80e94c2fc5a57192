package com.lorrivik.services.pipeline.algorithm;

/**
 * A count paired with the id of its row; sorting puts the highest count first, so the first three
 * are the "top 3" rows.
 */
public class IndexContainer implements Comparable<IndexContainer> {
    private final float value;
    private final Long id;

    public IndexContainer(float value, Long id) {
        this.value = value;
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    @Override
    public int compareTo(IndexContainer other) {
        // The arguments are swapped to sort in descending order. Float.compare ranks NaN above
        // every number, so NaN values sort first.
        return Float.compare(other.value, value);
    }
}
