/*
 * Wraps each kind of expression data (lane samples, combined, normalized and ratio results) in a
 * provider that exposes its records alongside an ExpressionData[][] table. The providers are inner
 * classes, so each one is created through an ExpressionDataProviders instance and uses that
 * instance's serviceFactory. Analysis-based providers run the ExperimentAnalysisService once in
 * their constructor, and their getters only read from the stored result. Gene-level providers also
 * build per-gene probe lists lazily and cache them, derive genomic region strings, and can reorder
 * their gene list in place.
 */
package com.lorrivik.services.expression;

import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.CombinedData;
import com.lorrivik.model.entity.Gene;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.model.entity.Probe;
import com.lorrivik.model.entity.RatioData;
import com.lorrivik.services.ServiceFactory;
import com.lorrivik.services.experiment.AnalysisResult;
import com.lorrivik.services.experiment.ExperimentAnalysisService;
import com.lorrivik.services.experiment.ExperimentDataContainer;
import com.lorrivik.services.experiment.RatioAnalysisResult;
import com.lorrivik.services.util.ExpressionData;
import com.lorrivik.services.util.LaneUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExpressionDataProviders {

	/**
	 * Shared by every inner provider to create the expression and analysis services that their
	 * constructors call.
	 */
	protected final ServiceFactory serviceFactory;

	protected ExpressionDataProviders(ServiceFactory serviceFactory) {
		this.serviceFactory = serviceFactory;
	}

	public class RecordLanesDataProvider {

		private LaneSample[] data;
		private ExpressionData[][] expressionData;
		private List<CodesetRecord> codesetRecords = null;

		/**
		 * Built this way, neither expressionData nor codesetRecords is set, so getExpressionData
		 * returns null until some other path fills it.
		 */
		public RecordLanesDataProvider(LaneSample[] data) {
			this.data = data;
		}

		/**
		 * Flattens the samples of every lane, in lane order, into one array and fetches their
		 * expression data once, restricted to the given records. At least one lane sample is
		 * needed, because the last step reads data[0].
		 */
		public RecordLanesDataProvider(Lane[] data, List<CodesetRecord> codesetRecords) {
			List<LaneSample> laneSets = new ArrayList<>();
			for (Lane lane : data) {
				laneSets.addAll(lane.getLaneSamples()); 
			}
			this.data = laneSets.toArray(new LaneSample[laneSets.size()]);
			this.codesetRecords = codesetRecords;
			ExpressionDataService service = serviceFactory.createExpressionDataService();
			expressionData = service.getExpressionData(this.codesetRecords, this.data);
			LaneUtil.cleanNumberWithClassName(this.data[0].getCodesetSample().getCodeset().getRecords());
		}

		public LaneSample[] getData() {
			return data;
		}

		public ExpressionData[][] getExpressionData() {
			return expressionData;
		}

		/**
		 * Derived from the lane samples on each call rather than taken from codesetRecords.
		 */
		public List<CodesetRecord> getRecords() {
			return LaneUtil.getCommonRecords(data);
		}

		/**
		 * Only replaces the field; expressionData computed in the constructor is not recomputed.
		 */
		public void setCodesetRecords(List<CodesetRecord> codesetRecords) {
			this.codesetRecords = codesetRecords;
		}
	}

	/**
	 * Base for the providers built from an analysis; holds the experiment container that their
	 * constructors pass to the service.
	 */
	public class AnalysisDataProvider {
		private ExperimentDataContainer experimentDataContainer;

		public void setExperimentDataContainer(ExperimentDataContainer experimentDataContainer) {
			this.experimentDataContainer = experimentDataContainer;
		}
	}

	public class RecordCombinedDataProvider extends AnalysisDataProvider {
		
		private CombinedData[] data;
		private AnalysisResult result;

		/**
		 * The analysis result is computed here once, and the record list and probe-level table
		 * returned below both come from it.
		 */
		public RecordCombinedDataProvider(ExperimentDataContainer experimentDataContainer, CombinedData[] data) {
			setExperimentDataContainer(experimentDataContainer);
			this.data = data;
			ExperimentAnalysisService service = serviceFactory.createExperimentAnalysisService();
			result = service.getAnalysisResult(experimentDataContainer, data);
		}

		public CombinedData[] getData() {
			return data;
		}

		public List<CodesetRecord> getRecords() {
			return result.getRecords();
		}

		public ExpressionData[][] getExpressionData() {
			return result.getProbeLevelTuples();
		}
	}

	
	public class RecordNormalizedDataProvider extends AnalysisDataProvider {

		private NormalizedData[] data;
		private AnalysisResult result;

		public RecordNormalizedDataProvider(ExperimentDataContainer experimentDataContainer, NormalizedData[] data) {
			setExperimentDataContainer(experimentDataContainer);
			this.data = data;
			ExperimentAnalysisService service = serviceFactory.createExperimentAnalysisService();
			result = service.getAnalysisResult(experimentDataContainer, data);
		}

		public NormalizedData[] getData() {
			return data;
		}

		public List<CodesetRecord> getRecords() {
			return result.getRecords();
		}

		public ExpressionData[][] getExpressionData() {
			return result.getProbeLevelTuples();
		}
	}

	public class RecordRatioDataProvider extends AnalysisDataProvider {

		private RatioData[] data;
		private RatioAnalysisResult result;

		/**
		 * Uses the ratio analysis rather than the plain analysis, so records and probe-level
		 * tuples come from a RatioAnalysisResult.
		 */
		public RecordRatioDataProvider(ExperimentDataContainer experimentDataContainer, RatioData[] data) {
			setExperimentDataContainer(experimentDataContainer);
			this.data = data;
			ExperimentAnalysisService service = serviceFactory.createExperimentAnalysisService();
			result = service.getRatioAnalysisResult(experimentDataContainer, data);

		}

		public RatioData[] getData() {
			return data;
		}

		public List<CodesetRecord> getRecords() {
			return result.getRecords();
		}

		public ExpressionData[][] getExpressionData() {
			return result.getProbeLevelTuples();
		}
	}

	/**
	 * Each int argument is a position in the list returned by getRecords, so its meaning changes
	 * after sort.
	 */
	public interface GeneDataProvider {
		public List<Gene> getRecords();
		public ExpressionData[][] getExpressionData();
		public Integer getNumberOfProbes(int record);
		public String getRegionCoordinates(int record); 
		public void sort();
	}

	protected abstract class AbstractGeneDataProvider extends AnalysisDataProvider implements GeneDataProvider {
		
		/**
		 * Keyed by Gene, so lookups rely on Gene's equals and hashCode; entries stay valid after
		 * sort because they are not index-based.
		 */
		private final Map<Gene, List<Probe>> probesCache = new HashMap<Gene, List<Probe>>();
		/**
		 * Filled only as a side effect of getProbes, so a gene is known to be invariant only after
		 * its probes have been looked up.
		 */
		private final Set<Gene> invariants = new HashSet<Gene>();

		protected abstract List<CodesetRecord> getCodesetRecords();

		/**
		 * On a cache miss, scans every codeset record and keeps each distinct probe whose gene
		 * equals the indexed gene, in record order. The gene is marked invariant when a record
		 * that adds a new probe has a code class name starting with "invariant", ignoring case.
		 */
		private List<Probe> getProbes(int geneIndex) {
			Gene gene = getRecords().get(geneIndex);
			List<Probe> probes = probesCache.get(gene);
			if (probes == null) {
				probes = new ArrayList<Probe>();
				for (CodesetRecord record : getCodesetRecords()) {
					Probe probe = record.getProbe();
					if (probe.getGene().equals(gene) && !probes.contains(probe)) {
						probes.add(probe);
						if (record.getCodeClass().getName().toLowerCase().startsWith("invariant")) {
							invariants.add(gene);
						}
					}
				}
				probesCache.put(gene, probes);
			}
			return probes;
		}

		@Override
		public Integer getNumberOfProbes(int geneIndex) {
			return getProbes(geneIndex).size();
		}

		@Override
		public String getRegionCoordinates(int geneIndex) {
			List<Probe> probes = getProbes(geneIndex);
			// Takes the chromosome from the first probe, so the gene needs at least one probe. The
			// getProbes call just above must come before the invariants check, since that call is
			// what fills the set.
			String chromosome = probes.iterator().next().getChromosome();
			if(invariants.contains(getRecords().get(geneIndex))) {
				return "N/A";
			} else if (chromosome != null) {
				// Spans the smallest start and the largest end over all probes. For example,
				// probes 100-150 and 120-200 on "chr01" give "chr1:100-200".
				int min = Integer.MAX_VALUE;
				int max = Integer.MIN_VALUE;
				for (Probe probe : probes) {
					if (min > probe.getStartPos()) {
						min = probe.getStartPos();
					}
					if (max < probe.getEndPos()) {
						max = probe.getEndPos();
					}
				}
				// drop the leading zero of the chromosome number, e.g. "chr01" -> "chr1"
				if (chromosome.toLowerCase().startsWith("chr0")) {
					chromosome = "chr" + chromosome.substring(4);
				}
				return chromosome + ":" + min + "-" + max;
			} else {
				// Reached when the first probe has no chromosome; invariant genes return "N/A"
				// before this check.
				return "";
			}
		}

		@Override
		public void sort() {
			GeneComparator comparator = new GeneComparator();
			Collections.sort(getRecords(), comparator);
		}
		
		private class GeneComparator implements Comparator<Gene> {
			
			@Override
			public int compare(Gene o1, Gene o2) {
				String number1 = o1.getAccessionNumber();
				String number2 = o2.getAccessionNumber();
				int i = number1.compareToIgnoreCase(number2);
				if(i == 0) {
					String name1 = o1.getRecords().iterator().next().getCodeClass().getName();
					String name2 = o2.getRecords().iterator().next().getCodeClass().getName();
					return name1.compareToIgnoreCase(name2);
				} else {
					return i;
				}
			}
		}
	}

	public class GeneCombinedDataProvider extends AbstractGeneDataProvider {
		
		private final CombinedData[] data;
		private final AnalysisResult result;

		/**
		 * The analysis result supplies the gene list, the gene-level table and the codeset records
		 * that getProbes scans.
		 */
		public GeneCombinedDataProvider(ExperimentDataContainer experimentDataContainer, CombinedData[] data) {
			setExperimentDataContainer(experimentDataContainer);
			this.data = data;
			ExperimentAnalysisService service = serviceFactory.createExperimentAnalysisService();
			result = service.getAnalysisResult(experimentDataContainer, data);
		}

		public CombinedData[] getData() {
			return data;
		}
		
		@Override
		public List<Gene> getRecords() {
			return result.getGenes();
		}

		@Override
		public ExpressionData[][] getExpressionData() {
			return result.getGeneLevelTuples();
		}

		@Override
		protected List<CodesetRecord> getCodesetRecords() {
			return result.getRecords();
		}
	}

	public class GeneNormalizedDataProvider extends AbstractGeneDataProvider {
		
		private final NormalizedData[] data;
		private final AnalysisResult result;

		public GeneNormalizedDataProvider(ExperimentDataContainer experimentDataContainer, NormalizedData[] data) {
			setExperimentDataContainer(experimentDataContainer);
			this.data = data;
			ExperimentAnalysisService service = serviceFactory.createExperimentAnalysisService();
			result = service.getAnalysisResult(experimentDataContainer, data);
		}

		public NormalizedData[] getData() {
			return data;
		}

		@Override
		public List<Gene> getRecords() {
			return result.getGenes();
		}

		@Override
		public ExpressionData[][] getExpressionData() {
			return result.getGeneLevelTuples();
		}

		@Override
		protected List<CodesetRecord> getCodesetRecords() {
			return result.getRecords();
		}
	}
	
	public class GeneRatioDataProvider extends AbstractGeneDataProvider {

		private final RatioData[] data;
		private final RatioAnalysisResult result;

		/**
		 * The ratio analysis result supplies the genes, the gene-level tuples and the records used
		 * for probe lookups.
		 */
		public GeneRatioDataProvider(ExperimentDataContainer experimentDataContainer, RatioData[] data) {
			setExperimentDataContainer(experimentDataContainer);
			this.data = data;
			ExperimentAnalysisService service = serviceFactory.createExperimentAnalysisService();
			result = service.getRatioAnalysisResult(experimentDataContainer, data);
		}

		public RatioData[] getData() {
			return data;
		}

		@Override
		public List<Gene> getRecords() {
			return result.getGenes();
		}

		@Override
		public ExpressionData[][] getExpressionData() {
			return result.getGeneLevelTuples();
		}

		@Override
		protected List<CodesetRecord> getCodesetRecords() {
			return result.getRecords();
		}
	}

}
