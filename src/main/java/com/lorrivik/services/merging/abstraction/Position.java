package com.lorrivik.services.merging.abstraction;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * A cell of a data cube named by the primary ids of its row and its column.
 */
@Getter
@EqualsAndHashCode
@RequiredArgsConstructor
public class Position {
    /**
     * Positions with equal row and column ids are equal, so they can serve as map keys.
     */
    private final Long rowID;
    private final Long columnID;
}
