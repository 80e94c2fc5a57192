/*
 * Immutable pair of lower and upper bounds, exposed through generated getters and toString.
 */
package com.lorrivik.services.pipeline.algorithm.ci;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
@AllArgsConstructor
public class ConfidenceInterval {

    private final double lower;
    private final double upper;

}
