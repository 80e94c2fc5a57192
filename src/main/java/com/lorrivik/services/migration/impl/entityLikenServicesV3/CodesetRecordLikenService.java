/*
 * Pairs V3 codeset records read from a migration source file with current records.
 * getIdToEntityMap indexes every old record id by order number plus codeset name, then loads the
 * current records as lightweight BobtailedCodesetRecord projections through HQL. It keeps each
 * projection whose key appears in the index, so the result maps old id to projection.
 */
package com.lorrivik.services.migration.impl.entityLikenServicesV3;

import com.lorrivik.model.GenericDao;
import com.lorrivik.model.migration.ver3.entity.CodesetRecordV3;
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
        extends AbstractLikenService<BobtailedCodesetRecord, CodesetRecordV3>
{
    /**
     * A current record whose key matches no old record is left out; the returned map is built
     * fresh on every call.
     */
    @Override
    public Map<Long, BobtailedCodesetRecord> getIdToEntityMap(File dataSource)
    {
        Session sourceSession = AbstractMigrationService.getSession(dataSource);
        Session targetSession = SERVICE_FACTORY.openSession();
        HashMap<Long, BobtailedCodesetRecord> result = new HashMap<Long, BobtailedCodesetRecord>();

        try {
            GenericDao<CodesetRecordV3> OldDao =
                    new GenericDao<CodesetRecordV3>(sourceSession, getOldEntityClass());

            List<CodesetRecordV3> oldEntities = OldDao.findAll();
            HashMap<String, Long> oldEntityIdentifierToIdMap = new HashMap<String, Long>();

            for (CodesetRecordV3 oldEntity : oldEntities) {
                String oldEntityIdentifier = getOldEntityIdentifier(oldEntity);

                if (oldEntityIdentifier == null) {
                    continue;
                }

                // With duplicate keys among old records, the one read last wins, since put
                // overwrites the stored id.
                oldEntityIdentifierToIdMap.put(
                        oldEntityIdentifier,
                        oldEntity.getId());
            }

            List<BobtailedCodesetRecord> allTargetEntities = getBobtailedCodesetRecord(targetSession);
            for (BobtailedCodesetRecord entity : allTargetEntities) {
                if (!oldEntityIdentifierToIdMap.containsKey(getEntityIdentifier(entity))) {
                    continue;
                }

                result.put(
                        oldEntityIdentifierToIdMap.get(getEntityIdentifier(entity)),
                        entity);
            }
        }
        finally {
            // This runs in finally, so both sessions are closed and caches cleared even when a
            // query throws. The projections built by the HQL constructor are not session-managed,
            // so the returned map stays usable afterwards.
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
        // Each row's six values feed the BobtailedCodesetRecord constructor in this order, so
        // changing the select list means changing that constructor to match.
        String HQL =
                "select new com.lorrivik.services.migration.impl.BobtailedCodesetRecord"
                + "(cr.id, cr.orderNumber, cr.codeset.codesetName, cr.codeset.id, cr.probe.id, cr.codeClass.id) "
                + "from CodesetRecord cr";

        Query query = session.createQuery(HQL);
        return query.list();
    }


    @Override
    protected Class<CodesetRecordV3> getOldEntityClass()
    {
        return CodesetRecordV3.class;
    }

    @Override
    protected Class<BobtailedCodesetRecord> getEntityClass()
    {
        return BobtailedCodesetRecord.class;
    }

    @Override
    public String getEntityIdentifier(BobtailedCodesetRecord entity)
    {
        // For example, order 12 and codeset "B" give "12B"; getOldEntityIdentifier must build the
        // same form for keys to meet.
        return entity.getOrderNumber() + entity.getCodesetName();
    }

    @Override
    public String getOldEntityIdentifier(CodesetRecordV3 oldEntity)
    {
        return oldEntity.getOrderNumber() + oldEntity.getCodeset().getCodesetName();
    }
}
