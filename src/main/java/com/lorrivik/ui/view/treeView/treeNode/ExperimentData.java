package com.lorrivik.ui.view.treeView.treeNode;

import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.ExperimentVisitor;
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

/**
 * The Class ExperimentData.
 */
public class ExperimentData extends Experiment {

	/**
	 * Gets the raw experiment.
	 * 
	 * @param experiment
	 *            the experiment
	 * @return the raw experiment
	 */
	public static Experiment getRawExperiment(Experiment experiment) {
		// Unwraps an ExperimentData to the experiment it holds. Any other experiment is returned
		// unchanged.
		return experiment instanceof ExperimentData ? ((ExperimentData) experiment).getExperiment() : experiment;
	}

	/** The experiment. */
	private Experiment experiment;
	
	/** The kind. */
	private ExperimentDataKind kind;
	
	/** The experiment data container. */
	private ExperimentDataContainer experimentDataContainer;
	
	/** The experiment lanes. */
	private List<Lane> experimentLanes;

	/**
	 * Instantiates a new experiment data.
	 * 
	 * @param experiment
	 *            the experiment
	 * @param kind
	 *            the kind
	 */
	public ExperimentData(Experiment experiment, ExperimentDataKind kind) {
		this.experiment = experiment;
		this.kind = kind;
	}

	/**
	 * Refresh experiment.
	 * 
	 * @param session
	 *            the session
	 */
	public void refreshExperiment(Session session) {
		// Replaces the wrapped experiment with the copy loaded in the given session. The getters
		// that follow read fields on the new instance while the session is open.
		experiment = session.get(Experiment.class, experiment.getId());
		experiment.getId();
		experiment.isMultiplexed();
		experiment.isCrossRLF();
	}

	/**
	 * Gets the experiment.
	 * 
	 * @return the experiment
	 */
	public Experiment getExperiment() {
		return experiment;
	}

	/**
	 * Gets the kind.
	 * 
	 * @return the kind
	 */
	public ExperimentDataKind getKind() {
		return kind;
	}

	/**
	 * Gets the experiment data container.
	 * 
	 * @return the experiment data container
	 */
	public ExperimentDataContainer getExperimentDataContainer() {
		// The container is loaded lazily on first call and cached. It is not reset when the
		// experiment is replaced or refreshed.
		if (experimentDataContainer == null) {
			experimentDataContainer = ServiceFactory.getInstance().createPipelineDataService()
					.getExperimentDataContainer(experiment, kind);
		}

		return experimentDataContainer;
	}

	/**
	 * Sets the experiment.
	 * 
	 * @param experiment
	 *            the new experiment
	 */
	public void setExperiment(Experiment experiment) {
		this.experiment = experiment;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		ExperimentData that = (ExperimentData) o;

		// Equality compares the experiment name and the kind only. The hash uses the experiment's
		// own hash, so two equal wrappers of different experiment objects can hash differently.
		if (!experiment.getName().equals(that.experiment.getName())) {
			return false;
		}
		if (kind != that.kind) {
			return false;
		}

		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		int result = 0;
		result = 31 * result + experiment.hashCode();
		result = 31 * result + kind.hashCode();
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lorrivik.model.entity.Experiment#getId()
	 */
	@Override
	public long getId() {
		return experiment.getId();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lorrivik.model.entity.Experiment#getConditions()
	 */
	@Override
	public List<Condition> getConditions() {
		return experiment.getConditions();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lorrivik.model.entity.Experiment#getName()
	 */
	@Override
	public String getName() {
		return experiment.getName();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lorrivik.model.entity.Experiment#getProtocol()
	 */
	@Override
	public String getProtocol() {
		return experiment.getProtocol();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lorrivik.model.entity.Experiment#getFactors()
	 */
	@Override
	public List<Factor> getFactors() {
		// The factors, normalization, ratio and child experiment lists are wrapped as read-only.
		// Conditions, codesets and background parameters are returned as they are.
		return Collections.unmodifiableList(experiment.getFactors());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lorrivik.model.entity.Experiment#getDescription()
	 */
	@Override
	public String getDescription() {
		return experiment.getDescription();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lorrivik.model.entity.Experiment#getCreateDate()
	 */
	@Override
	public Date getCreateDate() {
		return experiment.getCreateDate();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lorrivik.model.entity.Experiment#getStudy()
	 */
	@Override
	public Study getStudy() {
		return experiment.getStudy();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lorrivik.model.entity.Experiment#getOwner()
	 */
	@Override
	public String getOwner() {
		return experiment.getOwner();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lorrivik.model.entity.Experiment#getCodesets()
	 */
	@Override
	public List<Codeset> getCodesets() {
		return experiment.getCodesets();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lorrivik.model.entity.Experiment#getNormalizationParameters()
	 */
	@Override
	public List<NormalizationParameter> getNormalizationParameters() {
		return Collections.unmodifiableList(experiment.getNormalizationParameters());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lorrivik.model.entity.Experiment#getBackgroundParameters()
	 */
	@Override
	public List<BackgroundParameter> getBackgroundParameters() {
		return experiment.getBackgroundParameters();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lorrivik.model.entity.Experiment#getRatioParameters()
	 */
	@Override
	public List<RatioParameter> getRatioParameters() {
		return Collections.unmodifiableList(experiment.getRatioParameters());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lorrivik.model.entity.Experiment#toString()
	 */
	@Override
	public String toString() {
		return experiment.toString();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lorrivik.model.entity.Experiment#getExperiments()
	 */
	@Override
	public List<Experiment> getExperiments() {
		return Collections.unmodifiableList(experiment.getExperiments());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lorrivik.model.entity.Experiment#setId(long)
	 */
	public void setId(long id) {
		// Every setter inherited from Experiment, as well as createCopy and accept, throws, so the
		// wrapper cannot change the wrapped experiment through them.
		throwIllegalStateException();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lorrivik.model.entity.Experiment#setName(java.lang.
	 * String)
	 */
	@Override
	public void setName(String experimentName) {
		throwIllegalStateException();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lorrivik.model.entity.Experiment#setProtocol(java.lang
	 * .String)
	 */
	@Override
	public void setProtocol(String protocol) {
		throwIllegalStateException();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lorrivik.model.entity.Experiment#setFactors(java.util.
	 * List)
	 */
	public void setFactors(List<Factor> factors) {
		throwIllegalStateException();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lorrivik.model.entity.Experiment#setDescription(java
	 * .lang.String)
	 */
	@Override
	public void setDescription(String description) {
		throwIllegalStateException();
	}

	/**
	 * Sets the creates the date.
	 * 
	 * @param createDate
	 *            the new creates the date
	 */
	public void setCreateDate(Date createDate) {
		throwIllegalStateException();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lorrivik.model.entity.Experiment#setStudy(com.lorrivik
	 * .model.entity.Study)
	 */
	@Override
	public void setStudy(Study study) {
		throwIllegalStateException();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lorrivik.model.entity.Experiment#setOwner(java.lang.String)
	 */
	@Override
	public void setOwner(String owner) {
		throwIllegalStateException();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lorrivik.model.entity.Experiment#setCodesets(java.util
	 * .List)
	 */
	public void setCodesets(List<Codeset> codesets) {
		throwIllegalStateException();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lorrivik.model.entity.Experiment#
	 * setNormalizationParameters(java.util.List)
	 */
	public void setNormalizationParameters(List<NormalizationParameter> normalizationParameters) {
		throwIllegalStateException();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lorrivik.model.entity.Experiment#
	 * setBackgroundParameters(java.util.List)
	 */
	public void setBackgroundParameters(List<BackgroundParameter> backgroundParameters) {
		throwIllegalStateException();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lorrivik.model.entity.Experiment#setRatioParameters(java
	 * .util.List)
	 */
	public void setRatioParameters(List<RatioParameter> ratioParameters) {
		throwIllegalStateException();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lorrivik.model.entity.Experiment#createCopy()
	 */
	public Experiment createCopy() {
		throwIllegalStateException();
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lorrivik.model.entity.Experiment#accept(com.lorrivik
	 * .model.ExperimentVisitor)
	 */
	public void accept(ExperimentVisitor visitor) {
		throwIllegalStateException();
	}

	/**
	 * Throw illegal state exception.
	 */
	private void throwIllegalStateException() {
		throw new IllegalStateException("Any modifications are not allowed for experiment entity wrapper.");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lorrivik.model.entity.Experiment#getExperimentLanes()
	 */
	public List<Lane> getExperimentLanes() {
		// The lanes list is stored on the wrapper itself and is the only mutable field exposed
		// apart from the experiment.
		return experimentLanes;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lorrivik.model.entity.Experiment#setExperimentLanes(java
	 * .util.List)
	 */
	public void setExperimentLanes(List<Lane> experimentLanes) {
		this.experimentLanes = experimentLanes;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lorrivik.model.entity.Experiment#isMultiplexed()
	 */
	@Override
	public boolean isMultiplexed() {
		return experiment.isMultiplexed();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lorrivik.model.entity.Experiment#isCrossRLF()
	 */
	@Override
	public boolean isCrossRLF() {
		return experiment.isCrossRLF();
	}

}
