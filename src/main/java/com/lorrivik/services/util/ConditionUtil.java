/*
 * Makes sure a condition's lazy lane-sample and level lists are loaded, refreshing the condition
 * and initializing the collection only when Hibernate reports it unloaded. The no-session
 * overloads open their own transaction through DBService, while the session overload uses the
 * caller's; none of the results are cached.
 */
package com.lorrivik.services.util;

import com.lorrivik.model.entity.Condition;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.Level;
import com.lorrivik.services.DBService;

import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Session;

import static com.lorrivik.services.util.TimeMeasuringUtil.measureAndGet;
import static java.lang.System.currentTimeMillis;
import static org.hibernate.Hibernate.initialize;
import static org.hibernate.Hibernate.isInitialized;

public class ConditionUtil {

    private static final Logger LOGGER = Logger.getLogger(ConditionUtil.class);

    /**
     * Ensures that all lane samples are collected from database
     *
     * @param condition the condition
     * @return initialized lane samples collection
     */
    public static List<LaneSample> getLaneSamples(Condition condition) {
        long start = currentTimeMillis();
        // Refreshing reloads the condition so its lane collection can be initialized even if the
        // entity came from a closed session.
        if (!isInitialized(condition.getLanes())) {
            new DBService().wrapWithTransaction(session -> {
                session.refresh(condition);
                initialize(condition.getLanes());
            });
        }
        LOGGER.info(measureAndGet("getLaneSamples(Condition condition)", start));
        // Returns the entity's own list, so changes to it change the condition.
        return condition.getLanes();
    }

    /**
     * Works like getLaneSamples but for levels, always in a new transaction.
     */
    public static List<Level> getLevels(Condition condition) {
        long start = currentTimeMillis();
        if (!isInitialized(condition.getLevels())) {
            new DBService().wrapWithTransaction(session -> {
                session.refresh(condition);
                initialize(condition.getLevels());
            });
        }
        LOGGER.info(measureAndGet("getLevels(Condition condition)", start));
        return condition.getLevels();
    }

    /**
     * Ensures that all lane samples are collected from database
     *
     * @param condition the condition
     * @return initialized lane samples collection
     */
    public static List<LaneSample> getLaneSamples(Condition condition, Session session) {
        long start = currentTimeMillis();
        if (!isInitialized(condition.getLanes())) {
            // The caller's session must be open for the refresh and initialization to succeed.
            session.refresh(condition);
            initialize(condition.getLanes());
        }
        LOGGER.info(measureAndGet("getLaneSamples(Condition condition, Session session)", start));
        return condition.getLanes();
    }
}
