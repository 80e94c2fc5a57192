/*
 * Builds one Hibernate session factory and one DBCP connection pool over the same embedded Derby
 * database, then passes itself as the SessionProvider to the services it creates. The constructor
 * chooses how Derby opens the database from whether the database directory and a marker file
 * exist, puts that choice into the JDBC URL used by both the session factory and the pool, and
 * writes the marker last. getInstance() builds on first use, and build() refuses to run a second
 * time until close() clears the system property that guards it. Each create method returns a new
 * object on every call.
 */
package com.lorrivik.services;

import com.lorrivik.model.entity.Experiment;
import com.lorrivik.services.analysis.AdvancedAnalysisService;
import com.lorrivik.services.analysis.AnalysisDataService;
import com.lorrivik.services.analysis.AnalysisService;
import com.lorrivik.services.analysis.ClusterService;
import com.lorrivik.services.analysis.impl.AdvancedAnalysisIntegrationService;
import com.lorrivik.services.analysis.impl.AdvancedAnalysisIntegrationServiceMac;
import com.lorrivik.services.analysis.impl.AdvancedAnalysisIntegrationServiceWin;
import com.lorrivik.services.analysis.impl.AdvancedAnalysisServiceImpl;
import com.lorrivik.services.analysis.impl.AnalysisDataServiceImpl;
import com.lorrivik.services.analysis.impl.AnalysisServiceImpl;
import com.lorrivik.services.analysis.impl.ClusterServiceImpl;
import com.lorrivik.services.analysis.impl.report.AnalysisReportGenerator;
import com.lorrivik.services.experiment.ExperimentDIDataService;
import com.lorrivik.services.experiment.ExperimentDataService;
import com.lorrivik.services.experiment.ExperimentDesignService;
import com.lorrivik.services.experiment.ExperimentReportService;
import com.lorrivik.services.experiment.impl.ExperimentDIDataServiceImpl;
import com.lorrivik.services.experiment.impl.ExperimentDataServiceImpl;
import com.lorrivik.services.experiment.impl.ExperimentDesignServiceImpl;
import com.lorrivik.services.experiment.impl.ExperimentReportGenerator;
import com.lorrivik.services.expression.ExpressionDataService;
import com.lorrivik.services.expression.impl.ExpressionDataServiceImpl;
import com.lorrivik.services.importing.RccImportService;
import com.lorrivik.services.importing.RlfImportService;
import com.lorrivik.services.importing.impl.RccImportServiceImpl;
import com.lorrivik.services.importing.impl.RlfImportServiceImpl;
import com.lorrivik.services.pipeline.PipelineDataService;
import com.lorrivik.services.pipeline.impl.PipelineDataServiceImpl;
import com.lorrivik.services.preview.FilePreviewService;
import com.lorrivik.services.preview.impl.FilePreviewServiceImpl;
import com.lorrivik.services.qc.QCService;
import com.lorrivik.services.qc.impl.QCServiceImpl;
import com.lorrivik.services.rawData.RawDataService;
import com.lorrivik.services.rawData.impl.RawDataServiceImpl;
import com.lorrivik.services.util.FileUtil;
import com.lorrivik.services.util.SystemInfo;

import java.io.File;

import javax.sql.DataSource;

import org.apache.commons.dbcp2.BasicDataSource;
import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.boot.registry.StandardServiceRegistryBuilder;
import org.hibernate.cfg.Configuration;
import org.hibernate.service.ServiceRegistry;

public final class ServiceFactory implements SessionProvider {

    private static final Logger LOGGER = Logger.getLogger(ServiceFactory.class);
    /**
     * Used both as the lock object for build() and close() and as the name of the guard system
     * property; system properties are JVM-wide, so the guard covers the whole process.
     */
    private static final String PROPERTY_SERVICE_FACTORY = "app.serviceFactory.created";
    private static ServiceFactory instance;
    /**
     * Built once in the constructor; openSession() and close() both go through it.
     */
    private final SessionFactory sessionFactory;
    /**
     * Gives plain JDBC access to the same database URL as the sessions, outside Hibernate.
     */
    private final BasicDataSource dataSource;

    private ServiceFactory() {
        File appRootDirectory = ApplicationInfo.getAppRootDirectory();
        File dataBaseRootDirectory = ApplicationInfo.getDataBaseRootDirectory(false);
        // Only the existence of this file is checked below; its contents play no part in choosing
        // the creation type.
        File upgradeDBMarker = new File(appRootDirectory, "4.0.upd");

        // Traced: no database directory gives CREATE_NEW ("create"); a directory without the
        // marker gives UPGRADE ("upgrade"); a directory with the marker gives CREATE ("create"),
        // which with Derby opens the existing database rather than failing.
        final ServiceFactory.CreationType creationType = dataBaseRootDirectory.exists() ?
                !upgradeDBMarker.exists() ? ServiceFactory.CreationType.UPGRADE : ServiceFactory.CreationType.CREATE :
                ServiceFactory.CreationType.CREATE_NEW;

        // Set before any connection is opened, because the embedded engine reads derby.* system
        // properties when it boots.
        System.setProperty("derby.locks.deadlockTrace", "true");

        String pathToDB = ApplicationInfo.getDataBaseRootDirectory(false).getAbsolutePath();
        // Example: a database path of /data/db with UPGRADE gives
        // "jdbc:derby:/data/db;upgrade=true".
        String databaseUrl = "jdbc:derby:" + pathToDB + ";" + creationType.getLabel() + "=true";

        LOGGER.info("Building ServiceFactory with next DB URL: " + databaseUrl);

        // configure() with no arguments loads hibernate.cfg.xml from the classpath; the URL and
        // dialect set afterwards override any values for them in that file.
        Configuration configuration = new Configuration()
                .configure()
                .setProperty("hibernate.connection.url", databaseUrl)
                .setProperty("hibernate.dialect", "org.hibernate.dialect.DerbyTenSevenDialect");

        // The registry reads hibernate.cfg.xml too: with Hibernate 5 the mapped entity classes
        // come from the registry's configuration, not from the Configuration's properties.
        final ServiceRegistry serviceRegistry = new StandardServiceRegistryBuilder()
                .configure()
                .applySettings(configuration.getProperties())
                .build();

        // Must follow the registry build, since the registry carries the merged settings that the
        // session factory uses.
        sessionFactory = configuration.buildSessionFactory(serviceRegistry);

        // The pool gets the same URL, so its connections also carry the create or upgrade
        // attribute, and the embedded driver runs the engine inside this JVM.
        dataSource = new BasicDataSource();
        dataSource.setUsername("lorrivik");
        dataSource.setPassword("<db-password>");
        dataSource.setUrl(databaseUrl);
        dataSource.setDriverClassName("org.apache.derby.jdbc.EmbeddedDriver");

        // Runs only after the session factory and pool are set up, so a constructor that throws
        // earlier leaves the marker state as it was; once the marker exists, a later start with an
        // existing database picks CREATE instead of UPGRADE.
        FileUtil.createFileAndSaveDate(upgradeDBMarker);
    }

    /**
     * When instance is null this goes through build(), which throws IllegalStateException if the
     * guard property is already set.
     */
    public static ServiceFactory getInstance() {
        if (instance == null) {
            build();
        }
        return instance;
    }

    /**
     * instance is assigned before the property is set, so if the constructor throws the property
     * stays unset and build() can be called again.
     */
    public static ServiceFactory build() {
        synchronized (PROPERTY_SERVICE_FACTORY) {
            if (System.getProperty(PROPERTY_SERVICE_FACTORY) != null) {
                throw new IllegalStateException("ServiceFactory is already created.");
            }

            instance = new ServiceFactory();
            System.setProperty(PROPERTY_SERVICE_FACTORY, "true");
            return instance;
        }
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    /**
     * Runs an empty transaction on the current session, then closes the session factory, and
     * clears the guard property last so build() can create a new factory afterwards.
     */
    @Override
    public void close() {
        synchronized (PROPERTY_SERVICE_FACTORY) {
            sessionFactory.getCurrentSession().getTransaction().begin();
            sessionFactory.getCurrentSession().getTransaction().commit();
            sessionFactory.close();
            System.clearProperty(PROPERTY_SERVICE_FACTORY);
        }
    }

    /**
     * Returns a new session on every call; with Hibernate the caller must close a session obtained
     * from openSession().
     */
    @Override
    public Session openSession() {
        return sessionFactory.openSession();
    }

    /**
     * These create methods pass this factory to the new service, which gives it a SessionProvider.
     */
    public RccImportService createRccImportService() {
        return new RccImportServiceImpl(this);
    }

    public RlfImportService createRlfImportService() {
        return new RlfImportServiceImpl(this);
    }

    public FilePreviewService createFilePreviewService() {
        return new FilePreviewServiceImpl(this);
    }

    public RawDataService createRawDataService() {
        return new RawDataServiceImpl(this);
    }

    public QCService createQualityControlService() {
        return new QCServiceImpl(this);
    }

    public ExpressionDataService createExpressionDataService() {
        return new ExpressionDataServiceImpl(this);
    }

    public ExperimentDataService createExperimentDataService() {
        return new ExperimentDataServiceImpl(this);
    }

    /**
     * The returned service is bound to the given experiment at construction, so a different
     * experiment needs a new call.
     */
    public ExperimentDesignService createExperimentDesignService(Experiment experiment) {
        return new ExperimentDesignServiceImpl(this, experiment);
    }

    public ExperimentReportService createExperimentReportService() {
        return new ExperimentReportGenerator(this);
    }

    public AnalysisReportGenerator createAnalysisReportService() {
        return new AnalysisReportGenerator(this);
    }

    public PipelineDataService createPipelineDataService() {
        return new PipelineDataServiceImpl(this);
    }

    public ClusterService createClusterService() {
        return new ClusterServiceImpl(this);
    }

    public AnalysisService createAnalysisService() {
        return new AnalysisServiceImpl(this);
    }

    /**
     * The flag is handed unchanged to the implementation's constructor.
     */
    public AdvancedAnalysisService createAdvancedAnalysisService(boolean instantiateBrowser) {
        return new AdvancedAnalysisServiceImpl(this, instantiateBrowser);
    }

    public AnalysisDataService createAnalysisDataService() {
        return new AnalysisDataServiceImpl(this);
    }

    public ExperimentDIDataService createExperimentDIDataService() {
        return new ExperimentDIDataServiceImpl(this);
    }

    /**
     * Windows gets the Win implementation and any other OS gets the Mac one; unlike the other
     * create methods, neither is given this factory.
     */
    public AdvancedAnalysisIntegrationService createRIntegrationService() {
        return SystemInfo.isWindowsOS() ?
                new AdvancedAnalysisIntegrationServiceWin() :
                new AdvancedAnalysisIntegrationServiceMac();
    }

    /**
     * CREATE_NEW and CREATE have the same label, so both produce the same URL; only UPGRADE
     * changes what Derby is asked to do.
     */
    enum CreationType {
        CREATE_NEW("create"),
        CREATE("create"),
        UPGRADE("upgrade");

        private String label;

        CreationType(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }
}
