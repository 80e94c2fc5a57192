/*
 * NoSuchElementException whose message names the missing data cube annotation and asks for another
 * one to use as id.
 */
package com.lorrivik.services.util;

import java.util.NoSuchElementException;

public class DataCubeDoesNotHaveAnnotation extends NoSuchElementException {
	public DataCubeDoesNotHaveAnnotation(String annotationName) {
		super("nSolver data cube doesn't have annotation with name: " + annotationName + ".\n Please select another annotation to use as id.");
	}
}
