/*
 * Tells Guice which implementation class to build for each interface of the migration tool. The
 * interfaces cover configuration, session security, migration and URL mapping, validation, file
 * access, parsing, transformation, schema and stylesheet lookup, server root and work paths. Any
 * class that injects one of these interfaces receives the bound implementation, which Guice
 * constructs with its own @Inject dependencies resolved through these same bindings. The bindings
 * set no scope, so each implementation's own annotation decides reuse. XsdFileHandlerImpl and
 * XslFileHandlerImpl are marked @Singleton, so each is built once per injector.
 */
package com.tormerel.weboffice.migration.guice;

import com.google.inject.AbstractModule;
import com.tormerel.weboffice.migration.configuration.ApplicationConfig;
import com.tormerel.weboffice.migration.configuration.ApplicationConfigImpl;
import com.tormerel.weboffice.migration.file.DumpFileHandler;
import com.tormerel.weboffice.migration.file.DumpFileHandlerImpl;
import com.tormerel.weboffice.migration.file.WoAppConfigFileHandler;
import com.tormerel.weboffice.migration.file.WoAppConfigFileHandlerImpl;
import com.tormerel.weboffice.migration.file.WoProjectFileHandler;
import com.tormerel.weboffice.migration.file.WoProjectFileHandlerImpl;
import com.tormerel.weboffice.migration.file.path.ServerRootPath;
import com.tormerel.weboffice.migration.file.path.ServerRootPathImpl;
import com.tormerel.weboffice.migration.file.path.WorkPaths;
import com.tormerel.weboffice.migration.file.path.WorkPathsImpl;
import com.tormerel.weboffice.migration.file.xsd.XsdFileHandler;
import com.tormerel.weboffice.migration.file.xsd.XsdFileHandlerImpl;
import com.tormerel.weboffice.migration.file.xsl.XslFileHandler;
import com.tormerel.weboffice.migration.file.xsl.XslFileHandlerImpl;
import com.tormerel.weboffice.migration.mapping.UrlMappingHandler;
import com.tormerel.weboffice.migration.mapping.UrlMappingHandlerImpl;
import com.tormerel.weboffice.migration.mapping.parser.WoAppConfigUrlParser;
import com.tormerel.weboffice.migration.mapping.parser.WoAppConfigUrlParserImpl;
import com.tormerel.weboffice.migration.mapping.parser.WoProjectParser;
import com.tormerel.weboffice.migration.mapping.parser.WoProjectParserImpl;
import com.tormerel.weboffice.migration.mapping.parser.WoProjectUrlParser;
import com.tormerel.weboffice.migration.mapping.parser.WoProjectUrlParserImpl;
import com.tormerel.weboffice.migration.result.MigrationHandler;
import com.tormerel.weboffice.migration.result.MigrationHandlerImpl;
import com.tormerel.weboffice.migration.result.transform.DumpTransformationHandler;
import com.tormerel.weboffice.migration.result.transform.DumpTransformationHandlerImpl;
import com.tormerel.weboffice.migration.result.transform.WoAppConfigTransformationHandler;
import com.tormerel.weboffice.migration.result.transform.WoAppConfigTransformationHandlerImpl;
import com.tormerel.weboffice.migration.result.transform.WoProjectMigratedHandler;
import com.tormerel.weboffice.migration.result.transform.WoProjectMigratedHandlerImpl;
import com.tormerel.weboffice.migration.result.transform.WoProjectTransformationHandler;
import com.tormerel.weboffice.migration.result.transform.WoProjectTransformationHandlerImpl;
import com.tormerel.weboffice.migration.security.SessionHandler;
import com.tormerel.weboffice.migration.security.SessionHandlerImpl;
import com.tormerel.weboffice.migration.validation.DumpValidationHandler;
import com.tormerel.weboffice.migration.validation.DumpValidationHandlerImpl;
import com.tormerel.weboffice.migration.validation.WoAppConfigValidationHandler;
import com.tormerel.weboffice.migration.validation.WoAppConfigValidationHandlerImpl;
import com.tormerel.weboffice.migration.validation.WoProjectValidationHandler;
import com.tormerel.weboffice.migration.validation.WoProjectValidationHandlerImpl;

/**
 * Guice calls configure while it creates an injector from this module and checks the bindings
 * then. An implementation whose constructor needs a dependency Guice cannot satisfy makes injector
 * creation fail, rather than a later lookup.
 */
public class ApplicationModule extends AbstractModule {
    /**
     * The order of the bind calls does not matter, because Guice resolves dependencies only after
     * all of them are recorded. The comment headings only group them for reading.
     */
    @Override
    protected void configure() {
        //Configuration
        bind(ApplicationConfig.class).to(ApplicationConfigImpl.class);
        //Security
        bind(SessionHandler.class).to(SessionHandlerImpl.class);
        //Migration and URL mapping
        bind(MigrationHandler.class).to(MigrationHandlerImpl.class);
        // Each interface is bound exactly once. A second bind for the same interface would make
        // injector creation fail with a duplicate binding error.
        bind(UrlMappingHandler.class).to(UrlMappingHandlerImpl.class);
        //Validation
        bind(DumpValidationHandler.class).to(DumpValidationHandlerImpl.class);
        // The validation, file and transformation groups each cover dump, application
        // configuration and project inputs. These are the same three kinds for which
        // XsdFileHandler and XslFileHandler return schemas and stylesheets.
        bind(WoAppConfigValidationHandler.class).to(WoAppConfigValidationHandlerImpl.class);
        bind(WoProjectValidationHandler.class).to(WoProjectValidationHandlerImpl.class);
        //File
        bind(WoProjectFileHandler.class).to(WoProjectFileHandlerImpl.class);
        bind(WoAppConfigFileHandler.class).to(WoAppConfigFileHandlerImpl.class);
        bind(DumpFileHandler.class).to(DumpFileHandlerImpl.class);
        //Parser
        bind(WoAppConfigUrlParser.class).to(WoAppConfigUrlParserImpl.class);
        // Parser bindings exist only for application configuration and project inputs; no parser
        // is bound for dump files here.
        bind(WoProjectUrlParser.class).to(WoProjectUrlParserImpl.class);
        bind(WoProjectParser.class).to(WoProjectParserImpl.class);
        //Transform
        bind(DumpTransformationHandler.class).to(DumpTransformationHandlerImpl.class);
        bind(WoAppConfigTransformationHandler.class).to(WoAppConfigTransformationHandlerImpl.class);
        bind(WoProjectTransformationHandler.class).to(WoProjectTransformationHandlerImpl.class);
        // The schema and stylesheet handlers bound below need ServerRootPath in their
        // constructors, and the Server binding after them is what supplies it as
        // ServerRootPathImpl.
        bind(WoProjectMigratedHandler.class).to(WoProjectMigratedHandlerImpl.class);
        //XSD
        bind(XsdFileHandler.class).to(XsdFileHandlerImpl.class);
        //XSL
        bind(XslFileHandler.class).to(XslFileHandlerImpl.class);
        //Server
        bind(ServerRootPath.class).to(ServerRootPathImpl.class);
        //Work dirs
        bind(WorkPaths.class).to(WorkPathsImpl.class);
    }
}
