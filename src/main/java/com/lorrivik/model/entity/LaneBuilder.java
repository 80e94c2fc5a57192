/*
 * Fluent construction of a Lane: the builder creates one Lane up front, each setter forwards its
 * argument to the Lane setter of the same name and returns the builder for chaining, and build
 * hands back that same Lane. Values therefore pass through Lane's own setter logic, including the
 * date handling and the upper-casing of the gene RLF. Calls can come in any order, and a later
 * call to the same setter replaces the earlier value.
 */
package com.lorrivik.model.entity;

import com.lorrivik.model.Gender;
import com.lorrivik.model.QCFlag;

import java.util.Date;
import java.util.List;
import java.util.Set;

public class LaneBuilder {

    /**
     * The single lane that every setter writes into and that build returns.
     */
    private final Lane lane;

    public LaneBuilder(){
        // Uses Lane's no-argument constructor, so collections start empty and gender starts as
        // Unknown unless a setter replaces them.
        lane = new Lane();
    }

    public Lane build(){
        // Returns the live instance, not a copy: setter calls made after build still change the
        // returned lane, and repeated calls return the same object.
        return lane;
    }

    public LaneBuilder setRccFileName(String rccFileName) {
        lane.setRccFileName(rccFileName);
        return this;
    }

    public LaneBuilder setDescription(String description) {
        lane.setDescription(description);
        return this;
    }

    public LaneBuilder setDataFilePath(String dataFilePath) {
        lane.setDataFilePath(dataFilePath);
        return this;
    }

    public LaneBuilder setRccFileVersion(String rccFileVersion) {
        lane.setRccFileVersion(rccFileVersion);
        return this;
    }

    public LaneBuilder setSoftwareVersion(String softwareVersion) {
        lane.setSoftwareVersion(softwareVersion);
        return this;
    }

    public LaneBuilder setImportDate(Date importDate) {
        // Goes through Lane.setImportDate, so the stored date is cutDate's result rather than the
        // argument.
        lane.setImportDate(importDate);
        return this;
    }

    public LaneBuilder setScannerId(String scannerId) {
        lane.setScannerId(scannerId);
        return this;
    }

    public LaneBuilder setStagePosition(int stagePosition) {
        lane.setStagePosition(stagePosition);
        return this;
    }

    public LaneBuilder setFovCount(int fovCount) {
        lane.setFovCount(fovCount);
        return this;
    }

    public LaneBuilder setFovCounted(int fovCounted) {
        lane.setFovCounted(fovCounted);
        return this;
    }

    public LaneBuilder setCartridgeId(String cartridgeId) {
        lane.setCartridgeId(cartridgeId);
        return this;
    }

    public LaneBuilder setLaneNumber(int laneNumber) {
        lane.setLaneNumber(laneNumber);
        return this;
    }

    public LaneBuilder setCodesetNumber(Integer codesetNumber) {
        lane.setCodesetNumber(codesetNumber);
        return this;
    }

    public LaneBuilder setCodeSummaryFilePath(String codeSummaryFilePath) {
        lane.setCodeSummaryFilePath(codeSummaryFilePath);
        return this;
    }

    public LaneBuilder setLowCountsFilePath(String lowCountsFilePath) {
        lane.setLowCountsFilePath(lowCountsFilePath);
        return this;
    }

    public LaneBuilder setGeneRLF(String geneRLF) {
        // Stored upper-cased by Lane.setGeneRLF; null stays null.
        lane.setGeneRLF(geneRLF);
        return this;
    }

    public LaneBuilder setMessages(Set<Message> messages) {
        // Replaces the empty set from the Lane constructor with the given set itself; passing null
        // leaves the lane with no message set.
        lane.setMessages(messages);
        return this;
    }

    public LaneBuilder setSample(Sample sample) {
        lane.setSample(sample);
        return this;
    }

    public LaneBuilder setCodeset(Codeset codeset) {
        lane.setCodeset(codeset);
        return this;
    }

    public LaneBuilder setQcParameter(QCParameter qcParameter) {
        lane.setQcParameter(qcParameter);
        return this;
    }

    public LaneBuilder setFovQCFlag(QCFlag fovQCFlag) {
        // These six flag setters feed Lane.getQCFlag, where any single YES makes the whole lane
        // YES.
        lane.setFovQCFlag(fovQCFlag);
        return this;
    }

    public LaneBuilder setSpotDensityQCFlag(QCFlag spotDensityQCFlag) {
        lane.setSpotDensityQCFlag(spotDensityQCFlag);
        return this;
    }

    public LaneBuilder setPositiveControlQCFlag(QCFlag positiveControlQCFlag) {
        lane.setPositiveControlQCFlag(positiveControlQCFlag);
        return this;
    }

    public LaneBuilder setFmDetectionFlag(QCFlag fmDetectionFlag) {
        lane.setFmDetectionFlag(fmDetectionFlag);
        return this;
    }

    public LaneBuilder setFragmentationQCFlag(QCFlag fragmentationQCFlag) {
        lane.setFragmentationQCFlag(fragmentationQCFlag);
        return this;
    }


    public LaneBuilder setInvQCFlag(QCFlag invQCFlag) {
        lane.setInvQCFlag(invQCFlag);
        return this;
    }

    public LaneBuilder setBindingDensity(Double bindingDensity) {
        // Also sets the value returned by getSpotDensityQC, since both read the same field.
        lane.setBindingDensity(bindingDensity);
        return this;
    }
    public LaneBuilder setPositiveControlQC(Double positiveControlQC) {
        lane.setPositiveControlQC(positiveControlQC);
        return this;
    }
    public LaneBuilder setFmDetectionQC(Double fmDetection) {
        lane.setFmDetectionQC(fmDetection);
        return this;
    }

    public LaneBuilder setFragmentationQC(Double fragmentationQC) {
        lane.setFragmentationQC(fragmentationQC);
        return this;
    }
    public LaneBuilder setInvQC(Double invQC) {
        lane.setInvQC(invQC);
        return this;
    }

    public LaneBuilder setOwner(String owner) {
        lane.setOwner(owner);
        return this;
    }

    public LaneBuilder setComments(String comments) {
        lane.setComments(comments);
        return this;
    }

    public LaneBuilder setScannedDate(Date scannedDate) {
        // Goes through Lane.setScannedDate, which stores cutDate's result rather than the
        // argument.
        lane.setScannedDate(scannedDate);
        return this;
    }

    public LaneBuilder setSystemAPF(String systemAPF) {
        lane.setSystemAPF(systemAPF);
        return this;
    }

    public LaneBuilder setGender(Gender gender) {
        lane.setGender(gender);
        return this;
    }

    public LaneBuilder setLaneSamples(List<LaneSample> laneSamples) {
        // Stores the given list itself, so later changes to that list by the caller show up in the
        // lane.
        lane.setLaneSamples(laneSamples);
        return this;
    }

    public LaneBuilder setSampleName(String sampleName) {
        lane.setSampleName(sampleName);
        return this;
    }

    public LaneBuilder setMergedLanes(List<Lane> mergedLanes) {
        // Stores the given list itself, replacing the empty list; null leaves the lane with no
        // merged-lane list.
        lane.setMergedLanes(mergedLanes);
        return this;
    }
}
