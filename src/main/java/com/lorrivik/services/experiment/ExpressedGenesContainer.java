/*
 * Holds a list of sample names, a list of gene names and a float matrix. All three are set once by
 * the constructor, and the getters return the same references.
 */
package com.lorrivik.services.experiment;

import java.util.List;

public class ExpressedGenesContainer {

	private final List<String> nameSample;
	private final List<String> nameGene;
	private final float[][] data;

	public ExpressedGenesContainer(List<String> nameSample, List<String> nameGene, float[][] data) {
		this.nameSample = nameSample;
		this.nameGene = nameGene;
		this.data = data;
	}

	public List<String> getNameSample() {
		return nameSample;
	}

	public List<String> getNameGene() {
		return nameGene;
	}

	public float[][] getData() {
		return data;
	}
}
