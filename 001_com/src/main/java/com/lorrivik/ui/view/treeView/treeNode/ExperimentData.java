/*
 * Wraps an Experiment together with one ExperimentDataKind, so that a tree node can stand for one
 * kind of data of that experiment. The read accessors forward to the wrapped experiment, and some
 * list getters return unmodifiable views. The overridden setters, createCopy and accept all throw
 * IllegalStateException. The data container is fetched from the pipeline data service on first
 * request and then cached. refreshExperiment replaces the wrapped entity with one freshly loaded
 * through a Hibernate session, and getRawExperiment unwraps a wrapper back to the plain entity.
 */
package com.lorrivik.ui.view.treeView.treeNode;

import com.lorrivik.model.CodesetType;
import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.ExperimentVisitor;
import com.lorrivik.model.GenericDao;
import com.lorrivik.model.entity.BackgroundParameter;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Condition;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Factor;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.NormalizationParameter;
import com.lorrivik.model.entity.RatioParameter;
import com.lorrivik.model.entity.Study;
import com.lorrivik.services.ServiceFactory;
import com.lorrivik.services.experiment.ExperimentDataContainer;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.hibernate.Session;

public class ExperimentData extends Experiment {

    /**
     * Not taken from the wrapped experiment; it stays null until setExperimentLanes is called.
     */
    private List<Lane> experimentLanes;
    private Experiment experiment;
    private final ExperimentDataKind kind;

    /**
     * Cached by getExperimentDataContainer; refreshExperiment and setExperiment do not reset it.
     */
    private ExperimentDataContainer experimentDataContainer;

    /**
     * Unwraps exactly one level: a wrapper yields its inner experiment, and any other experiment,
     * or null, is returned as is.
     */
    public static Experiment getRawExperiment(Experiment experiment) {
        Experiment result;
        if (experiment instanceof ExperimentData) {
            result = ((ExperimentData) experiment).getExperiment();
        } else {
            result = experiment;
        }
        return result;
    }

    public ExperimentData(Experiment experiment, ExperimentDataKind kind) {
        this.experiment = experiment;
        this.kind = kind;
    }

    public void refreshExperiment(Session session) {
        // Looks the entity up again by the current id. A row must exist for that id, because the
        // following lines dereference the result.
        experiment = (Experiment) new GenericDao<Experiment>(session, Experiment.class).findById(experiment.getId());
        // Accessed to ensure that the experiment is loaded.
        experiment.getId();
        experiment.isMultiplexed();
        experiment.isCrossRLF();
    }

    public Experiment getExperiment() {
        return experiment;
    }

    public ExperimentDataKind getKind() {
        return kind;
    }

    public ExperimentDataContainer getExperimentDataContainer() {
        // The container is created for the experiment and kind current at the first call, and
        // later calls return that cached instance without any synchronization.
        if (experimentDataContainer == null) {
            experimentDataContainer = ServiceFactory.getInstance().createPipelineDataService().getExperimentDataContainer(experiment, kind);
        }
        return experimentDataContainer;
    }

	public void setExperiment(Experiment experiment){
		this.experiment=experiment;
	}

    /**
     * Two wrappers are equal when they are the same class, wrap experiments with equal names and
     * have the same kind; ids are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ExperimentData that = (ExperimentData) o;

        if (!experiment.getName().equals(that.experiment.getName())) return false;
        if (kind != that.kind) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Starting from 0, the result is 31 * experiment.hashCode() + kind.hashCode(); it uses the
        // entity's own hash rather than the name that equals compares.
        int result = 0;
        result = 31 * result + experiment.hashCode();
        result = 31 * result + kind.hashCode();
        return result;
    }

    @Override
    public long getId() {
        return experiment.getId();
    }

    @Override
    public List<Condition> getConditions() {
        // Conditions, codesets and background parameters are returned directly, whereas factors,
        // normalization and ratio parameters and sub-experiments come back as unmodifiable views.
        return experiment.getConditions();
    }

    @Override
    public String getName() {
        return experiment.getName();
    }

    @Override
    public String getProtocol() {
        return experiment.getProtocol();
    }

    @Override
    public List<Factor> getFactors() {
        return Collections.unmodifiableList(experiment.getFactors());
    }

    @Override
    public String getDescription() {
        return experiment.getDescription();
    }

    @Override
    public Date getCreateDate() {
        return experiment.getCreateDate();
    }

    @Override
    public Study getStudy() {
        return experiment.getStudy();
    }

    @Override
    public String getOwner() {
        return experiment.getOwner();
    }

    @Override
    public List<Codeset> getCodeset() {
        return experiment.getCodeset();
    }

    @Override
    public List<NormalizationParameter> getNormalizationParameters() {
        return Collections.unmodifiableList(experiment.getNormalizationParameters());
    }

    @Override
    public List<BackgroundParameter> getBackgroundParameters() {
        return experiment.getBackgroundParameters();
    }

    @Override
    public List<RatioParameter> getRatioParameters() {
        return Collections.unmodifiableList(experiment.getRatioParameters());
    }

	@Override
	public String toString() {
		return experiment.toString();
	}

    @Override
	public List<Experiment> getExperiments() {
		return Collections.unmodifiableList(experiment.getExperiments());
	}

	/**
	 * Each of these overrides rejects the change; setExperiment and setExperimentLanes are the
	 * only mutators left working.
	 */
	@Override
    public void setId(long id) {
        throwIllegalStateException();
    }

    @Override
    public void setExperimentName(String experimentName) {
        throwIllegalStateException();
    }

    @Override
    public void setProtocol(String protocol) {
        throwIllegalStateException();
    }

    @Override
    public void setFactors(List<Factor> factors) {
        throwIllegalStateException();
    }

    @Override
    public void setDescription(String description) {
        throwIllegalStateException();
    }

    @Override
    public void setCreateDate(Date createDate) {
        throwIllegalStateException();
    }

    @Override
    public void setStudy(Study study) {
        throwIllegalStateException();
    }

    @Override
    public void setOwner(String owner) {
        throwIllegalStateException();
    }

    @Override
    public void setCodeset(List<Codeset> codeset) {
        throwIllegalStateException();
    }

    @Override
    public void setNormalizationParameters(List<NormalizationParameter> normalizationParameters) {
        throwIllegalStateException();
    }

    @Override
    public void setBackgroundParameters(List<BackgroundParameter> backgroundParameters) {
        throwIllegalStateException();
    }

    @Override
    public void setRatioParameters(List<RatioParameter> ratioParameters) {
        throwIllegalStateException();
    }

    @Override
    public Experiment createCopy() {
        // throwIllegalStateException always throws, so the return below is never reached.
        throwIllegalStateException();
        return null;
    }

    @Override
    public void accept(ExperimentVisitor visitor) {
        throwIllegalStateException();
    }

    private void throwIllegalStateException() {
        throw new IllegalStateException("Any modifications are not allowed for experiment entity wrapper.");
    }

    /**
     * Held on the wrapper only, independently of the wrapped entity.
     */
    public List<Lane> getExperimentLanes() {
        return experimentLanes;
    }

    public void setExperimentLanes(List<Lane> experimentLanes) {
        this.experimentLanes = experimentLanes;
    }

    @Override
    public CodesetType getCodesetType() {
        return experiment.getCodesetType();
    }

    @Override
    public boolean isMultiplexed() {
        return experiment.isMultiplexed();
    }

    @Override
    public boolean isCrossRLF() {
    	return experiment.isCrossRLF();
    }
}
