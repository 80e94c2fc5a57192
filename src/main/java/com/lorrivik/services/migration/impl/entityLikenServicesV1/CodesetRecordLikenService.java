/*
 * Pairs V1 codeset records read from a migration source file with current codeset records.
 * getIdToEntityMap loads every old record, indexes old ids by a key made of order number plus
 * codeset name, then reads the current records as BobtailedCodesetRecord projections through HQL.
 * It keeps each projection whose key was indexed, so the result maps old id to projection.
 */
package com.lorrivik.services.migration.impl.entityLikenServicesV1;

import com.lorrivik.model.GenericDao;
import com.lorrivik.model.migration.ver1.entity.CodesetRecordV1;
import com.lorrivik.services.migration.impl.AbstractLikenService;
import com.lorrivik.services.migration.impl.BobtailedCodesetRecord;
import com.lorrivik.services.migration.impl.migartionServices.AbstractMigrationService;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Query;
import org.hibernate.Session;

public class CodesetRecordLikenService
        extends AbstractLikenService<BobtailedCodesetRecord, CodesetRecordV1>
{
    @Override
    public Map<Long, BobtailedCodesetRecord> getIdToEntityMap(File dataSource)
    {
        Session sourceSession = AbstractMigrationService.getSession(dataSource);
        // Two sessions are open at once: the source one reads the file's V1 data and the target
        // one reads current records. Both are cleared and closed in the finally block, even if a
        // query throws.
        Session targetSession = SERVICE_FACTORY.openSession();
        HashMap<Long, BobtailedCodesetRecord> result = new HashMap<>();

        try {
            GenericDao<CodesetRecordV1> OldDao =
                    new GenericDao<>(sourceSession, getOldEntityClass());

            List<CodesetRecordV1> oldEntities = OldDao.findAll();
            HashMap<String, Long> oldEntityIdentifierToIdMap = new HashMap<>();

            for (CodesetRecordV1 oldEntity : oldEntities) {
                String oldEntityIdentifier = getOldEntityIdentifier(oldEntity);

                if (oldEntityIdentifier == null) {
                    continue;
                }

                // If two old records share a key, the later one in findAll order overwrites the id
                // stored for the earlier.
                oldEntityIdentifierToIdMap.put(
                        oldEntityIdentifier,
                        oldEntity.getId());
            }

            List<BobtailedCodesetRecord> allTargetEntities = getBobtailedCodesetRecord(targetSession);
            for (BobtailedCodesetRecord entity : allTargetEntities) {
                if (!oldEntityIdentifierToIdMap.containsKey(getEntityIdentifier(entity))) {
                    continue;
                }

                // The result is keyed by old id, so two target projections with the same key land
                // on one old id and the later replaces the earlier.
                result.put(
                        oldEntityIdentifierToIdMap.get(getEntityIdentifier(entity)),
                        entity);
            }
        }
        finally {
            sourceSession.clear();
            sourceSession.close();
            targetSession.clear();
            targetSession.close();

            AbstractMigrationService.clearCaches();
        }

        return result;
    }

	private List<BobtailedCodesetRecord> getBobtailedCodesetRecord(Session session)
    {
        // A constructor expression: each row becomes a new BobtailedCodesetRecord built from the
        // six values, so its constructor must take them in this order.
        String HQL =
                "select new com.lorrivik.services.migration.impl.BobtailedCodesetRecord"
                + "(cr.id, cr.orderNumber, cr.codeset.codesetName, cr.codeset.id, cr.probe.id, cr.codeClass.id) "
                + "from CodesetRecord cr";

        Query query = session.createQuery(HQL);
        return query.list();
    }


    @Override
    protected Class<CodesetRecordV1> getOldEntityClass()
    {
        return CodesetRecordV1.class;
    }

    @Override
    protected Class<BobtailedCodesetRecord> getEntityClass()
    {
        return BobtailedCodesetRecord.class;
    }

    @Override
    public String getEntityIdentifier(BobtailedCodesetRecord entity)
    {
        // Order number and codeset name are joined with no separator, e.g. order 3 and name "A"
        // give "3A", the same form getOldEntityIdentifier builds.
        return entity.getOrderNumber() + entity.getCodesetName();
    }

    @Override
    public String getOldEntityIdentifier(CodesetRecordV1 oldEntity)
    {
        return oldEntity.getOrderNumber() + oldEntity.getCodeset().getCodesetName();
    }
}
