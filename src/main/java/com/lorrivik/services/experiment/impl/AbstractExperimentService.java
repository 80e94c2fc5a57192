/*
 * Loads experiment data so it can be used after a Hibernate session closes, and derives per-row
 * count statistics from a raw data cube. populateExperiment refreshes the experiment from the
 * database but keeps the caller's unsaved name, owner, protocol, description and study. It then
 * walks the experiment's codeset, condition and parameter associations so they are loaded before
 * the session closes. fetchExperimentRawData gathers the distinct lane samples of all conditions,
 * sorted by file name. calculateStatistic groups those lane samples by codeset, trims the cube to
 * each group and writes average, min, max, median, standard deviation and CV into the row
 * annotations it returns.
 */
package com.lorrivik.services.experiment.impl;

import com.lanteno.common.utils.columnset.DataContainer;
import com.lanteno.common.utils.datacube.DataCube;
import com.lorrivik.model.ClassCode;
import com.lorrivik.model.annotation.RowAnnotation;
import com.lorrivik.model.entity.BackgroundParameter;
import com.lorrivik.model.entity.CalibrationParameter;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.CodesetSamplePattern;
import com.lorrivik.model.entity.Condition;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.NormalizationParameter;
import com.lorrivik.model.entity.RatioParameter;
import com.lorrivik.model.entity.Study;
import com.lorrivik.services.AbstractService;
import com.lorrivik.services.SessionProvider;
import com.lorrivik.services.pipeline.algorithm.DataCubeAttribute;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.services.pipeline.algorithm.RowType;
import com.lorrivik.services.util.DataCubeService;
import com.lorrivik.services.util.MathUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.joda.primitives.list.impl.ArrayLongList;

/**
 * Of these methods only populateExperiment opens a session. The others work on entities and cubes
 * the caller has already loaded.
 */
abstract class AbstractExperimentService extends AbstractService {

    protected AbstractExperimentService(SessionProvider sessionProvider) {
        super(sessionProvider);
    }

    /**
     * The five captured fields survive the refresh, and everything else, collections included, is
     * reloaded from the database. The session is closed in finally even if a lazy load throws, so
     * any association not reached before the failure stays unloaded.
     */
    public void populateExperiment(Experiment experiment) {
        Session session = openSession();
        try {
            String name = experiment.getName();
            String owner = experiment.getOwner();
            String protocol = experiment.getProtocol();
            String description = experiment.getDescription();
            Study study = experiment.getStudy();

            // refresh overwrites the in-memory state with the stored row, which is why the five
            // values are read first and set back afterwards.
            session.refresh(experiment);
            experiment.setName(name);
            experiment.setOwner(owner);
            experiment.setProtocol(protocol);
            experiment.setDescription(description);
            experiment.setStudy(study);

            // Iterating each collection and calling getters on its elements loads them while the
            // session is still open; the returned values are discarded.
            for (Codeset codeset : experiment.getCodesets()) {
                for (LaneSample laneSample : codeset.getLaneSamples()) {
                    laneSample.getId();
                    laneSample.getCodesetSample().getSetIndex();
                    laneSample.getCodesetSample().getCodeset().getCodesetName();
                    for (CodesetRecord codesetRecord : laneSample.getCodesetSample().getCodesetRecords()) {
                        codesetRecord.getId();
                    }
                    for (CodesetRecord codesetRecord : codeset.getRecords()) {
                        codesetRecord.getId();
                    }
                }
            }
            for (Condition condition : experiment.getConditions()) {
                for (LaneSample laneSample : condition.getLanes()) {
                    laneSample.getId();
                }
            }
            // For background and normalization parameters the walk goes one level deeper, through
            // each record's probe to every record of that probe.
            for (BackgroundParameter backgroundParameter : experiment.getBackgroundParameters()) {
                for (CodesetRecord codesetRecord : backgroundParameter.getCodesetRecords()) {
                    for (CodesetRecord record : codesetRecord.getProbe().getRecords()) {
                        record.getId();
                    }
                }
                for (Lane lane : backgroundParameter.getLanes()) {
                    lane.getId();
                }
            }

            for (NormalizationParameter normalizationParameter : experiment.getNormalizationParameters()) {
                for (CodesetRecord codesetRecord : normalizationParameter.getCodesetRecords()) {
                    for (CodesetRecord record : codesetRecord.getProbe().getRecords()) {
                        record.getId();
                    }
                }
            }
            for (CalibrationParameter calibrationParameter : experiment.getCalibrationParameters()) {
                for (LaneSample laneSample : calibrationParameter.getLanes()) {
                    laneSample.getId();
                }
            }

            for (RatioParameter ratioParameter : experiment.getRatioParameters()) {
                for (LaneSample laneSample : ratioParameter.getLanes()) {
                    laneSample.getId();
                }
            }
        }finally {
            session.close();
        }
    }

    /**
     * A lane sample linked to several conditions is added once, because contains uses equals. For
     * example, conditions A={s1,s2} and B={s2,s3} yield s1, s2, s3. The list is then sorted by the
     * lane's RCC file name, so the result does not depend on condition order.
     */
    public List<LaneSample> fetchExperimentRawData(Experiment experiment) {
        List<LaneSample> laneSamples = new ArrayList<LaneSample>();

        for (Condition condition : experiment.getConditions()) {
            for (LaneSample laneSample : condition.getLanes()) {
                if (!laneSamples.contains(laneSample)) {
                    laneSamples.add(laneSample);
                }
                laneSample.getId();
            }
        }
        Collections.sort(laneSamples, (o1, o2) -> o1.getLane().getRccFileName().compareTo(o2.getLane().getRccFileName()));
        return laneSamples;
    }

    /**
     * Returns one annotation per requested row for each lane-sample group, taken from the trimmed
     * cubes' row info. With two codeset groups and three records it returns six entries.
     */
    protected static List<RowAnnotation> calculateStatistic(DataCube rawDataCube,
                                                            List<CodesetRecord> codesetRecords,
                                                            List<LaneSample> laneSamples) {
        // The cube's ROW_TYPE attribute decides how records map to rows. CODESET_RECORD cubes are
        // keyed by record id and any other type by the record's probe id, so records that share a
        // probe add the same id more than once.
        RowType rowType = RowType.getEnum(rawDataCube.getAttributes().get(DataCubeAttribute.ROW_TYPE.toString()).toString());
        ArrayLongList rowIDs = new ArrayLongList();
        for (CodesetRecord codesetRecord : codesetRecords) {
            if (rowType == RowType.CODESET_RECORD) {
                rowIDs.add(codesetRecord.getId());
            } else {
                rowIDs.add(codesetRecord.getProbe().getId());
            }
        }

        // Keys are codeset ids, with null (which HashMap allows) as the shared group. Values are
        // ArrayLongList so they can be cast back and passed straight to trim.
        Map<Long, List<Long>> codesetIDToLaneSampleIDsMap = new HashMap<>();
        for (LaneSample laneSample : laneSamples) {
            CodesetSamplePattern codesetSample = laneSample.getCodesetSample();
            // lanes without a codeset sample and special controls are grouped together instead of per codeset
            if (codesetSample == null || isSpecialControl(rowIDs, rawDataCube)) {
                codesetIDToLaneSampleIDsMap.putIfAbsent(null, new ArrayLongList());
                codesetIDToLaneSampleIDsMap.get(null).add(laneSample.getId());
            } else {
                long codesetID = codesetSample.getCodeset().getId();
                codesetIDToLaneSampleIDsMap.putIfAbsent(codesetID, new ArrayLongList());
                codesetIDToLaneSampleIDsMap.get(codesetID).add(laneSample.getId());
            }
        }

        List<RowAnnotation> rowAnnotations = new ArrayList<>();
        // HashMap key order is unspecified, so the order of the groups in the returned list is not
        // fixed.
        for (Long key : codesetIDToLaneSampleIDsMap.keySet()) {
            ArrayLongList laneSampleIDs = (ArrayLongList) codesetIDToLaneSampleIDsMap.get(key);
            DataCube trimmedDataCube = rawDataCube.trim(rowIDs, laneSampleIDs);
            float[][] rawData = DataCubeService.getFloatMatrix(trimmedDataCube, MatrixName.RAW_DATA_SHEET.getName());
            // Rows are read by position 0 to rowIDs.size()-1, so the trimmed cube's row info and
            // raw matrix must line up with rowIDs in count and order.
            for (int i = 0; i < rowIDs.size(); i++) {
                RowAnnotation rowAnnotation = (RowAnnotation) trimmedDataCube.getRowsInfo().getEntities().get(i);
                float[] values = rawData[i];
                float avg = MathUtil.getAverage(values);
                float median = MathUtil.getMedian(values);
                float stdDev = MathUtil.getStandardDeviation(values, avg);
                rowAnnotation.setAverageCount(avg);
                rowAnnotation.setMinCount(MathUtil.getMin(values));
                rowAnnotation.setMaxCount(MathUtil.getMax(values));
                rowAnnotation.setMedian(median);
                rowAnnotation.setStDev(stdDev);
                // CV is the ratio of standard deviation to mean; for example, stdDev 2 over avg 8
                // gives 0.25.
                rowAnnotation.setCv(stdDev / avg);
                rowAnnotations.add(rowAnnotation);
            }
        }
        return rowAnnotations;
    }

    /**
     * Classifies the whole row set by its first row. It finds that id's position in the cube's id
     * column, reads the row annotation there, and returns true when its class name contains the
     * POSITIVE or NEGATIVE class label. An empty row list is never treated as a control.
     */
    private static boolean isSpecialControl(ArrayLongList rowIDs, DataCube rawDataCube) {
        if (!rowIDs.isEmpty()) {
            DataContainer rowsInfo = rawDataCube.getRowsInfo();
            ArrayLongList allRowIDs = (ArrayLongList) rowsInfo.getIdColumn();
            RowAnnotation rowAnnotation = (RowAnnotation) rowsInfo.getEntity(allRowIDs.indexOf(rowIDs.get(0)));
            String codeClassName = rowAnnotation.getClassName();
            if (codeClassName.contains(ClassCode.POSITIVE.getLabel()) ||
                    codeClassName.contains(ClassCode.NEGATIVE.getLabel())) {
                return true;
            }
        }
        return false;
    }
}
