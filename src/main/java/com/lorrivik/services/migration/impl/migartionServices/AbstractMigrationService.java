/*
 * Base class for migration services that read a legacy Derby database through Hibernate. One
 * static session factory is built lazily on the first getSession call, from the config path stored
 * by setHibernateConfig and the given data directory. All later calls and services reuse that
 * factory. So setHibernateConfig must run before the first getSession, and clearCaches needs the
 * factory to exist.
 */
package com.lorrivik.services.migration.impl.migartionServices;

import com.lorrivik.model.Entity;
import com.lorrivik.services.DBService;
import com.lorrivik.services.ProgressMonitor;
import com.lorrivik.services.migration.MigrationService;

import java.io.File;

import org.hibernate.Cache;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.boot.registry.StandardServiceRegistry;
import org.hibernate.boot.registry.StandardServiceRegistryBuilder;
import org.hibernate.cfg.Configuration;

public abstract class AbstractMigrationService<E extends Entity> implements MigrationService<E> {
    protected static final DBService DB_SERVICE = new DBService();
    protected static final String MIGRATING = "Migrating";
    protected static final String EXPORTING_RCC_FILES = "Exporting RCC files";
    protected static final String EXPORTING_RLF_FILES = "Exporting RLF files";
    protected static final String MIGRATING_MULTI_RLF_EXPERIMENT = "Migrating MultiRLF experiment";
    protected static final String MIGRATING_EXPERIMENTS = "Migrating experiments";
    protected static final String ANALYSIS_MIGRATION = "Migrating analysis";
    protected static final String ANALYSIS_DATA_MIGRATION = "Migrating analysis data files";

    private static String hibernateConfigFilePath;
    protected static SessionFactory legacySessionFactory;
    protected ProgressMonitor monitor;

    /**
     * Sets the Migrating message on the monitor, so a null monitor throws here.
     */
    public AbstractMigrationService(ProgressMonitor monitor){
        monitor.setMessage(MIGRATING);
        this.monitor = monitor;
    }

    public static Session getSession(File dataSource){
        // Once the factory exists, the dataSource argument is ignored, so a different directory on
        // a later call still opens the first database.
        if(legacySessionFactory == null){
            // On Linux, directory /data/legacy gives jdbc:derby:/data/legacy/db;create=false, and
            // create=false keeps Derby from creating a missing database.
            String legacyDatabaseUrl = "jdbc:derby:"
                    + dataSource.getAbsolutePath()
                    + System.getProperty("file.separator")
                    + "db;create=false";
            // applies settings from hibernate configuration file to create a
            // session factory:
            Configuration configuration = new Configuration().configure(hibernateConfigFilePath)
                    .setProperty("hibernate.connection.url",legacyDatabaseUrl);
            StandardServiceRegistry serviceRegistry = new StandardServiceRegistryBuilder()
                    .configure(hibernateConfigFilePath)
                    .applySettings(configuration.getProperties()).build();

            legacySessionFactory = configuration.buildSessionFactory(serviceRegistry);
        }
        // Each call opens a new Session, which the caller must close.
        return legacySessionFactory.openSession();
    }

    public static void clearCaches(){
        // Evicts all second-level cache regions, so later reads go back to the database.
        Cache cache = legacySessionFactory.getCache();
        if (cache != null) {
            cache.evictAllRegions();
        }
    }

    protected void setHibernateConfig(String hibernateConfigPath) {
        hibernateConfigFilePath = hibernateConfigPath;
    }
}
