package com.lorrivik.services.rawData;

import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.hibernate.Session;

/**
 * Service interface for expression raw data.
 *
 * It provides access to information related to uploaded data.
 */
public interface RawDataService {
	/**
	 * Used to load all available codeset list.
	 * 
	 * @return codeset list with lanes; lanes are loaded
	 */
	public List<Codeset> loadCodesetListWithLanes();

	/**
	 * Returns a stream over the uncompressed contents of the named raw file; the caller owns the
	 * stream and must close it.
	 */
	public InputStream getRawFileInputStream(String fileName) throws IOException;

	public boolean hasExperiment(Lane lane);

	public void deleteLanes(Lane... lanes);

	public void deleteCodeset(Codeset... codesetList);

	/**
	 * Opens and closes its own session; the overload below runs in the caller's session and leaves
	 * flushing and committing to the caller.
	 */
	public void updateLane(Lane lane);
	public void updateLane(Lane lane, Session session);
	public void updateCodesetRecord(CodesetRecord codesetRecord);
	public void updateLaneSetAnnotation(LaneSample laneSetAnnotation);

	/**
	 * Returns a fresh copy loaded by id; the argument itself is not refreshed.
	 */
	public Codeset reload(Codeset codeset);
	public Lane reload(Lane lane);
}
