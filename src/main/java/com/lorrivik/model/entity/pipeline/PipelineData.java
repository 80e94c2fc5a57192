/*
 * Defines a named pipeline built from a template and an ordered list of algorithm steps. Steps are
 * appended through addAlgorithm, which sets each step's back-reference and a 1-based order number
 * taken from the current list size. The @OrderBy mapping returns steps sorted by that number when
 * loaded. Named queries list pipelines by name, filter them by template id, or look one up by its
 * unique code.
 */
package com.lorrivik.model.entity.pipeline;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;

@Entity
@Table(name="pipeline")
@NamedQueries({
        @NamedQuery(name = "findPipelines",
                query = "from PipelineData e order by e.name"),
        @NamedQuery(name = "findPipelinesByTemplate",
                query = "from PipelineData e where e.pipelineTemplate.id = :templateId order by e.name"),
        @NamedQuery(name = "findPipelineByCode",
                query = "from PipelineData e where e.code = :code"),
})
public class PipelineData extends com.lorrivik.model.Entity {
    // Each constant's value equals its own name.
    public final static String PROBE_ANALYSIS = "PROBE_ANALYSIS";
    public final static String GENE_ANALYSIS = "GENE_ANALYSIS";
    public final static String GENE_RATIO_ANALYSIS = "GENE_RATIO_ANALYSIS";

    @Id
    @GeneratedValue
    private long id;

    @Column(name = "code", nullable = false, unique = true)
    private String code;

    @Column(name = "name", nullable = false)
    private String name;

    @Column(name = "description")
    private String description;

    @JoinColumn(name = "pipeline_template_id", referencedColumnName = "id", nullable = false)
    @ManyToOne(optional = false, fetch = FetchType.LAZY)
    private PipelineTemplate pipelineTemplate;

    // Cascade covers persist and merge but not remove, so deleting a pipeline does not delete its
    // steps through cascade. Each step's pipeline field owns the link.
    @OneToMany(mappedBy = "pipeline", cascade = {CascadeType.PERSIST, CascadeType.MERGE})
    @OrderBy("orderNo")
    private List<PipelineAlgorithm> algorithms = new ArrayList<>();

    public PipelineData() {
    }

    public PipelineData(String code, String name, PipelineTemplate pipelineTemplate) {
        this.code = code;
        this.name = name;
        this.setPipelineTemplate(pipelineTemplate);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public PipelineTemplate getPipelineTemplate() {
        return pipelineTemplate;
    }

    public void setPipelineTemplate(PipelineTemplate pipelineTemplate) {
        this.pipelineTemplate = pipelineTemplate;
    }

    public List<PipelineAlgorithm> getAlgorithms() {
        return algorithms;
    }

    public void setAlgorithms(List<PipelineAlgorithm> algorithms) {
        this.algorithms = algorithms;
    }

    // The back-reference is needed because the step holds the foreign key. With three steps
    // present the new one gets orderNo 4; numbers are never recomputed here.
    public void addAlgorithm(PipelineAlgorithm algorithm) {
        algorithm.setPipeline(this);
        algorithm.setOrderNo(this.algorithms.size() + 1);
        this.algorithms.add(algorithm);
    }

    // Wraps the algorithm in a new step and copies algorithm.canWriteResult() into its write flag;
    // the other overload keeps the passed step's own flag.
    public void addAlgorithm(AlgorithmData algorithm) {
        PipelineAlgorithm pipelineAlgorithm = new PipelineAlgorithm(algorithm);
        pipelineAlgorithm.setPipeline(this);
        pipelineAlgorithm.setOrderNo(this.algorithms.size() + 1);
        pipelineAlgorithm.setShouldWriteResult(algorithm.canWriteResult());
        this.algorithms.add(pipelineAlgorithm);
    }
}
