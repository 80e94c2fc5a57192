/*
 * Loads sample and feature entities for a data cube through Hibernate named queries chosen by
 * subclasses. Both loaders read the id column from the cube's row info and bind it as the list
 * parameter of the named query. The default annotation step returns the cube untouched; subclasses
 * override it to call the loaders.
 */
package com.lorrivik.ui.expressionData.tableModel.mscloud;

import com.lanteno.common.utils.datacube.DataCube;
import com.lorrivik.model.CodesetType;
import com.lorrivik.services.ServiceFactory;
import com.lorrivik.services.expression.ExpressionDataKind;

import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;
import org.joda.primitives.list.PrimitiveList;

public abstract class PersistenceAnnotationDataService<S, F> implements AnnotationDataService {

    /**
     * Shared with subclasses; codesetType is what the lanes service matches attributes against.
     */
    protected final ServiceFactory serviceFactory;
    protected final ExpressionDataKind dataKind;
    protected final CodesetType codesetType;

    public PersistenceAnnotationDataService(ServiceFactory serviceFactory, ExpressionDataKind dataKind,
                                            CodesetType codesetType) {
        this.serviceFactory = serviceFactory;
        this.dataKind = dataKind;
        this.codesetType = codesetType;
    }

    /**
     * Default annotation step: no lookup, the same cube instance comes back.
     */
    @Override
    public DataCube prepareAnnotationData(DataCube dataCube) {
        return dataCube;
    }

    /**
     * Every named query a subclass names must declare a list parameter with this name.
     */
    private static final String IDS = "ids";

    /**
     * Opens its own session per call and closes it in finally, so the session is closed even when
     * lookup or query throws; the list is fetched before closing.
     */
    protected List<S> getSamples(DataCube dataCube) {
        Session session = serviceFactory.openSession();
        try {
            final PrimitiveList idColumn = dataCube.getRowsInfo().getIdColumn();
            Query namedQuery = session.getNamedQuery(getSampleQueryName());
            namedQuery.setParameterList(IDS, idColumn);
            return namedQuery.list();
        } finally {
            session.close();
        }
    }

    /**
     * Same flow as getSamples, but with the feature query name and the feature element type.
     */
    protected List<F> getFeatures(DataCube dataCube) {
        Session session = serviceFactory.openSession();
        try {
            final PrimitiveList idColumn = dataCube.getRowsInfo().getIdColumn();
            Query namedQuery = session.getNamedQuery(getFeatureQueryName());
            namedQuery.setParameterList(IDS, idColumn);
            return namedQuery.list();
        } finally {
            session.close();
        }
    }

    /**
     * Name of a Hibernate named query taking the "ids" list parameter.
     */
    protected abstract String getSampleQueryName();

    protected abstract String getFeatureQueryName();
}
