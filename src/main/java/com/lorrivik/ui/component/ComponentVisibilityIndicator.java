/*
 * Lets an object report through one query whether it is visible right now.
 */
package com.lorrivik.ui.component;

public interface ComponentVisibilityIndicator {
	boolean isCurrentlyVisible();
}
