/*
 * Marker annotation with no members; LaneSampleColumn places it on its multiplexing-flag getter.
 */
package com.lorrivik.model.annotation;

public @interface DataCubeRequired {
}
