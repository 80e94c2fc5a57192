/*
 * Builds one Hibernate SessionFactory for an embedded Derby database under the application root,
 * and passes itself, as the SessionProvider, to each service it creates. build() allows only one
 * live instance at a time by setting a system property, and close() clears that property after
 * closing the session factory. Both methods lock on the same string constant. Each create method
 * returns a new service bound to this provider, and those services open their own sessions through
 * openSession().
 */
package com.lorrivik.services;

import com.lorrivik.model.entity.Experiment;
import com.lorrivik.services.experiment.ExperimentAnalysisService;
import com.lorrivik.services.experiment.ExperimentDataService;
import com.lorrivik.services.experiment.ExperimentDesignService;
import com.lorrivik.services.experiment.ExperimentReportService;
import com.lorrivik.services.experiment.impl.ExperimentAnalysisServiceImpl;
import com.lorrivik.services.experiment.impl.ExperimentDataServiceImpl;
import com.lorrivik.services.experiment.impl.ExperimentDesignServiceImpl;
import com.lorrivik.services.experiment.impl.ExperimentReportGenerator;
import com.lorrivik.services.expression.ExpressionDataService;
import com.lorrivik.services.expression.impl.ExpressionDataServiceImpl;
import com.lorrivik.services.importing.RccImportService;
import com.lorrivik.services.importing.RlfImportService;
import com.lorrivik.services.importing.impl.RccImportServiceImpl;
import com.lorrivik.services.importing.impl.RlfImportServiceImpl;
import com.lorrivik.services.preview.FilePreviewService;
import com.lorrivik.services.preview.impl.FilePreviewServiceImpl;
import com.lorrivik.services.qc.QualityControlService;
import com.lorrivik.services.qc.impl.QualityControlServiceImpl;
import com.lorrivik.services.rawData.RawDataService;
import com.lorrivik.services.rawData.impl.RawDataServiceImpl;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * This class is used to create Service objects for client code, what implies 
 * the ability to hide service interface implementation from client code.
 * 
 */
public final class ServiceFactory implements SessionProvider {
    private final SessionFactory sessionFactory;
    private static final String PROPERTY_SERVICE_FACTORY = "app.serviceFactory.created";

    public static ServiceFactory build() {
        // Locking on the constant string makes build() and close() exclude each other, so the
        // check and the set below act as one step.
        synchronized (PROPERTY_SERVICE_FACTORY) {
            if (System.getProperty(PROPERTY_SERVICE_FACTORY) != null) {
                throw new IllegalStateException("ServiceFactory is already created.");
            }

            // The instance is built before the property is set. If Hibernate setup throws, the
            // flag stays clear and build() can be called again.
            ServiceFactory serviceFactory = new ServiceFactory();
            System.setProperty(PROPERTY_SERVICE_FACTORY, "true");
            return serviceFactory;
        }
    }

    private ServiceFactory() {
        // getDataBaseRootDirectory creates only the application root, not the "db" folder. Derby
        // creates that folder because of create=true.
        String dataBaseRootDirectory = ApplicationInfo.getDataBaseRootDirectory().getAbsolutePath();
        // For a root of /work, the URL becomes jdbc:derby:/work/db;create=true.
        String databaseUrl = "jdbc:derby:" + dataBaseRootDirectory + ";create=true";
        // configure() reads the default hibernate.cfg.xml from the classpath. The connection URL
        // set here overrides any URL given in that file.
        sessionFactory = new Configuration().configure()
                .setProperty("hibernate.connection.url", databaseUrl).buildSessionFactory();
    }

    @Override
    public void close() {
        synchronized (PROPERTY_SERVICE_FACTORY) {
            sessionFactory.close();
            // The property is cleared only after the factory is closed, so a new build() cannot
            // start while the old factory is still open.
            System.clearProperty(PROPERTY_SERVICE_FACTORY);
        }
    }

    @Override
    public Session openSession() {
        // Each call opens a new session, and the caller must close it. AbstractService helpers
        // close it in a finally block.
        return sessionFactory.openSession();
    }

    /**
     * Create new instance of Rcc import service using default implementation.
     */
    public RccImportService createRccImportService() {
        return new RccImportServiceImpl(this);
    }

    public RlfImportService createRlfImportService() {
        return new RlfImportServiceImpl(this);
    }

    /**
     * Create new instance of FilePreviewService using default implementation.
     */
    public FilePreviewService createFilePreviewService() {
        return new FilePreviewServiceImpl(this);
    }

    public RawDataService createRawDataService() {
        return new RawDataServiceImpl(this);
    }

    public QualityControlService createQualityControlService() {
        return new QualityControlServiceImpl(this);
    }

    public ExpressionDataService createExpressionDataService() {
        return new ExpressionDataServiceImpl(this);
    }

    public ExperimentDataService createExperimentDataService() {
        return new ExperimentDataServiceImpl(this);
    }

    /**
     * Unlike the other services, this one is bound to a single experiment, which is fixed when the
     * service is created.
     */
    public ExperimentDesignService createExperimentDesignService(Experiment experiment) {
        return new ExperimentDesignServiceImpl(this, experiment);
    }

    public ExperimentAnalysisService createExperimentAnalysisService() {
        return new ExperimentAnalysisServiceImpl(this);
    }

    public ExperimentReportService createExperimentReportService() {
        return new ExperimentReportGenerator(this);
    }
}
