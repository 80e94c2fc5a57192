/*
 * Persists a uniquely named, reusable set of algorithms that pipelines can be built from, linked
 * many-to-many through a join table. The named query returns every template sorted by name, and
 * the algorithm list is ordered by algorithm name when loaded.
 */
package com.lorrivik.model.entity.pipeline;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OrderBy;
import javax.persistence.Table;

@Entity
@Table(name = "pipeline_template")
@NamedQueries({ @NamedQuery(name = "findPipelineTemplates", query = "from PipelineTemplate e order by e.name") })
public class PipelineTemplate extends com.lorrivik.model.Entity {

	@Id
	@GeneratedValue
	private long id;

	@Column(name = "name", unique = true, nullable = false)
	private String name;

	// Persist and merge cascade to the algorithms, so algorithms not yet saved are stored along
	// with the template.
	@ManyToMany(cascade = { CascadeType.PERSIST, CascadeType.MERGE })
	@JoinTable(name = "pipeline_template_algorithm", joinColumns = { @JoinColumn(name = "pipeline_template_id", referencedColumnName = "id", nullable = false) }, inverseJoinColumns = { @JoinColumn(name = "algorithm_id", referencedColumnName = "id", nullable = false) })
	@OrderBy("name")
	private List<AlgorithmData> algorithms = new ArrayList<AlgorithmData>();

	public PipelineTemplate() {
	}

	public PipelineTemplate(String name) {
		this.name = name;
	}

	// Keeps the given list itself rather than a copy, so later calls to addAlgorithm also change
	// the caller's list.
	public PipelineTemplate(String name, List<AlgorithmData> algorithms) {
		this.name = name;
		this.algorithms = algorithms;
	}

	@Override
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<AlgorithmData> getAlgorithms() {
		return algorithms;
	}

	public void setAlgorithms(List<AlgorithmData> algorithms) {
		this.algorithms = algorithms;
	}

	// Appends without a duplicate check; the name ordering applies only when the list is loaded.
	public void addAlgorithm(AlgorithmData algorithm) {
		algorithms.add(algorithm);
	}

}
