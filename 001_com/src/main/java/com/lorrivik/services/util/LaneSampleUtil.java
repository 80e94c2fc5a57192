/*
 * Loads lane samples through Hibernate sessions. The merged-sample lookup runs one query in a
 * session the caller owns. The ID lookup opens its own session, renames each sample that has a
 * codeset sample pattern, sorts the list with EntityComparator and closes the session in a finally
 * block.
 */
package com.lorrivik.services.util;

import com.lorrivik.model.EntityComparator;
import com.lorrivik.model.GenericDao;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetSamplePattern;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.services.ServiceFactory;

import java.util.Collections;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;

/**
 * Utility class for Lane Samples
 *
 */
public class LaneSampleUtil {
	
	/**
	 * Returns every lane sample whose merged lane samples include the given one; the caller opens
	 * and closes the session.
	 */
	public static List<LaneSample> findLaneSamplesByMergedLaneSample(LaneSample laneSample, Session session) {
		Query q = session.createQuery("select ls from LaneSample ls join ls.mergedLaneSamples mls where :id = mls.id");
		q.setParameter("id", laneSample.getId());
	    return q.list();
	}
	

	/**
	 * Retrieves a sorted list of LaneSample objects based on their IDs.
	 * @param ids the IDs for the LaneSample objects.
	 * @return a list of LaneSample objects for the IDs requested.
	 */
	public static List<LaneSample> findLaneSampleByIDs(List<Long> ids) {
		Session session = ServiceFactory.getInstance().openSession();
		GenericDao<LaneSample> laneSampleDao = new GenericDao<LaneSample>(session, LaneSample.class);
		try {
		List<LaneSample> result = laneSampleDao.findAllByIDs(ids);
		for (LaneSample laneSample : result) {
			final Lane lane = laneSample.getLane();
			final CodesetSamplePattern codesetSample = laneSample.getCodesetSample();
			if (codesetSample != null) {
				final Codeset codeset = codesetSample.getCodeset();
	    		final String rccFileName = lane.getRccFileName();
	            String name = "";
	    		// For multiplexed codesets a null sample name counts as empty, and the 0-based set
	    		// index is shifted up, so set index 0 is shown as group 1.
	    		if (codeset.isMultiplexedFlag() || codeset.isMultiplexed32Flag()) {
	    			String sampleName = laneSample.getName();
	    			if (sampleName==null) sampleName="";
	    			int groupIndex = codesetSample.getSetIndex();
	            	// need to display 1-based index
	            	groupIndex++;
	    			name = NameUtil.getSampleNameForNPlex(groupIndex, sampleName, rccFileName);
	    		} else {
  					// Other codesets use the RCC file name; samples without a codeset sample
  					// pattern keep their stored name.
  					name = rccFileName;
	    		}
	    		laneSample.setName(name);
			}
		}
		Collections.sort(result, new EntityComparator());
		return result;
		} finally {
			session.close();
		}
	}

}
