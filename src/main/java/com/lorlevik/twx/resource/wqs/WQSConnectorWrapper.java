package com.lorlevik.twx.resource.wqs;

import com.thingworx.metadata.DataShapeDefinition;
import com.thingworx.system.managers.ThingManager;
import com.thingworx.things.Thing;
import com.thingworx.types.ConfigurationTable;
import com.thingworx.types.InfoTable;
import com.thingworx.types.data.queries.Query;

import java.lang.reflect.Method;
import java.net.URL;

import org.json.JSONObject;

/**
 * This is a helper class that allows a user to interact with the WQS connector Thing's methods using reflection.
 *
 */
public class WQSConnectorWrapper {

    /**
     * Set once by either constructor, and every wrapper call is made against this same Thing.
     */
    private final Thing wqsConnectorThing;

    /**
     * Each constant's name is the exact name of the connector method looked up by reflection,
     * including its capitalisation, so renaming a constant changes which method is found. A new
     * constant also needs its own case in getConnectorMethod.
     */
    protected enum ConnectorMethod {
        getRecordsCustomForProvider,
        readRecordMultipleValuesForProvider,
        editRecordMultipleValuesForProvider,
        addRecords,
        deleteRecords,
        getDataDefinitionForFieldsForProvider,
        GetAllowedFiles,
        getRecordsTreeLevelCustomForProvider,
        CreateGraph,
        GetGraphRawData,
        CreateReport,
        GetReportRawData,
        GetListContents,
        QueryRecords,
        CreateReportForCurrentBranch,
        GetFields,
        GetAllowedFilesForModule
    };

    /*
     * This constructor accepts the name of the Thing to turn into a wrapper.
     * It looks up the Thing by name.
     */
    public WQSConnectorWrapper(String connectorThingName) {
        // The lookup goes through the overridable getThing, which runs before the body of any
        // subclass constructor. No check is made here on what it returns.
        this.wqsConnectorThing = getThing(connectorThingName);
    }

    /*
     * This constructor assumes the Thing has already been retrieved.
     */
    public WQSConnectorWrapper(Thing wqsConnectorThing) {
        // The given Thing is stored as it is, without a check, so a wrong type only shows up when
        // a method lookup fails.
        this.wqsConnectorThing = wqsConnectorThing;
    }

    public InfoTable addRecords(String tableName, InfoTable objects, DataShapeDefinition dataShape,
            JSONObject extraParams) throws Exception {
        // Any exception thrown by the connector method reaches the caller wrapped in
        // InvocationTargetException, not as its original type.
        Method method = getConnectorMethod(this.wqsConnectorThing, ConnectorMethod.addRecords);
        // Arguments are passed in the order of the addRecords case in getConnectorMethod. A wrong
        // count or type gives IllegalArgumentException at run time, not a compile error.
        InfoTable result = (InfoTable) method
                .invoke(this.wqsConnectorThing, tableName, objects, dataShape, extraParams);
        return result;
    }

    public void deleteRecords(InfoTable objects) throws Exception {
        Method method = getConnectorMethod(this.wqsConnectorThing, ConnectorMethod.deleteRecords);
        // Whatever the connector method returns is discarded.
        method.invoke(this.wqsConnectorThing, objects);
    }

    public InfoTable readRecordMultipleValues(String wqsRecordType, String id, DataShapeDefinition dataShape)
            throws Exception {
        // The wrapper name drops the ForProvider suffix, but the connector method looked up keeps
        // it.
        Method method = getConnectorMethod(this.wqsConnectorThing,
                ConnectorMethod.readRecordMultipleValuesForProvider);
        // The cast fails with ClassCastException if the connector method returns something other
        // than an InfoTable. A null result passes through unchanged.
        InfoTable result = (InfoTable) method.invoke(this.wqsConnectorThing, wqsRecordType, id, dataShape);
        return result;
    }

    public InfoTable editRecordMultipleValues(InfoTable objects, DataShapeDefinition dataShape, JSONObject extraParams)
            throws Exception {
        Method method = getConnectorMethod(this.wqsConnectorThing,
                ConnectorMethod.editRecordMultipleValuesForProvider);
        InfoTable result = (InfoTable) method.invoke(this.wqsConnectorThing, objects, dataShape, extraParams);
        return result;
    }


    /**
     * Load the metadata about the WQS record fields, and return them in an InfoTable.
     *
     * @param projectName The project to load metadata about.
     * @param configurationTable The endpoint's configuration table.
     * @param wqsRecordType The record type.
     *
     * @return the table metadata as an InfoTable.
     *
     * @throws Exception
     */
    public InfoTable getDataDefinitionForFields(String projectName,
            ConfigurationTable configurationTable, String wqsRecordType) throws Exception {
        Method method = getConnectorMethod(this.wqsConnectorThing,
                ConnectorMethod.getDataDefinitionForFieldsForProvider);
        InfoTable result = (InfoTable) method.invoke(this.wqsConnectorThing, projectName, configurationTable,
                wqsRecordType);
        return result;
    }

    public InfoTable getRecordsCustom(String wqsRecordType, Query queryForConnectorMethod,
            DataShapeDefinition dataShape, JSONObject extraParams) throws Exception {
        // getRecordsCustom and getRecordsTreeLevelCustom take the same parameters and differ only
        // in which connector method they reach.
        Method method = getConnectorMethod(this.wqsConnectorThing, ConnectorMethod.getRecordsCustomForProvider);
        InfoTable result = (InfoTable) method.invoke(this.wqsConnectorThing, wqsRecordType,
                queryForConnectorMethod, dataShape, extraParams);
        return result;
    }

    public InfoTable getRecordsTreeLevelCustom(String wqsRecordType, Query queryForConnectorMethod,
            DataShapeDefinition dataShape, JSONObject extraParams) throws Exception {
        Method method = getConnectorMethod(this.wqsConnectorThing,
                ConnectorMethod.getRecordsTreeLevelCustomForProvider);
        InfoTable result = (InfoTable) method.invoke(this.wqsConnectorThing, wqsRecordType,
                queryForConnectorMethod, dataShape, extraParams);
        return result;
    }

    public InfoTable getAllowedFiles(String projectName, String filter) throws Exception {
        Method method = getConnectorMethod(this.wqsConnectorThing, ConnectorMethod.GetAllowedFiles);
        InfoTable result = (InfoTable) method.invoke(this.wqsConnectorThing, projectName, filter);
        return result;
    }

    /**
     * This method interfaces with the GetAllowedFilesForModule method in the connector, and returns
     * an InfoTable with the allowed files for the specified project and product module.
     *
     * @param projectName The name of the project to search.
     * @param prodModule The product module to get the files for.
     * @param filter A string filter to apply to the files.
     *
     * @return An InfoTable with the allowed files.
     *
     * @throws Exception If the connector method cannot be found, or the invoked method itself throws an exception.
     */
    public InfoTable getAllowedFilesForModule(String projectName, Number prodModule, String filter) throws Exception {
        // prodModule is declared as Number, so any Number subclass or null is passed through as it
        // is.
        Method method = getConnectorMethod(this.wqsConnectorThing, ConnectorMethod.GetAllowedFilesForModule);
        InfoTable result = (InfoTable) method.invoke(this.wqsConnectorThing, projectName, prodModule, filter);
        return result;
    }

    public InfoTable getListContents(String projectName, String listCode, Boolean codeAndDisplayText)
            throws Exception {
        Method method = getConnectorMethod(this.wqsConnectorThing, ConnectorMethod.GetListContents);
        // codeAndDisplayText is the boxed Boolean, matching the Boolean.class lookup, so null is
        // passed through rather than unboxed.
        InfoTable result = (InfoTable) method.invoke(this.wqsConnectorThing, projectName, listCode,
                codeAndDisplayText);
        return result;
    }

    public URL createGraph(String projectName, String systemName, String graphTemplateName, Number width,
            Number height, String extraParameter, String filterParameters) throws Exception {
        Method method = getConnectorMethod(this.wqsConnectorThing, ConnectorMethod.CreateGraph);
        // The connector method is expected to return a java.net.URL, and any other type fails this
        // cast.
        URL result = (URL) method.invoke(this.wqsConnectorThing, projectName, systemName,
                graphTemplateName, width, height, extraParameter, filterParameters);
        return result;
    }

    public InfoTable getGraphRawData(String projectName, String systemName, String graphTemplateName,
            String extraParameter, String filterParameters) throws Exception {
        Method method = getConnectorMethod(this.wqsConnectorThing, ConnectorMethod.GetGraphRawData);
        InfoTable result = (InfoTable) method.invoke(this.wqsConnectorThing, projectName, systemName,
                graphTemplateName, extraParameter, filterParameters);
        return result;
    }

    public URL createReport(String projectName, String systemName, String reportName, String extraParameter,
            String filterParameters) throws Exception {
        Method method = getConnectorMethod(this.wqsConnectorThing, ConnectorMethod.CreateReport);
        URL result = (URL) method.invoke(this.wqsConnectorThing, projectName, systemName, reportName,
                extraParameter, filterParameters);
        return result;
    }

    public InfoTable getReportRawData(String projectName, String systemName, String reportName,
            String extraParameter, String filterParameters) throws Exception {
        Method method = getConnectorMethod(this.wqsConnectorThing, ConnectorMethod.GetReportRawData);
        InfoTable result = (InfoTable) method.invoke(this.wqsConnectorThing, projectName, systemName,
                reportName, extraParameter, filterParameters);
        return result;
    }

    /*
     * Calls the connector's QueryRecords method.
     */
    public InfoTable searchRecords(String searchText, String projectName, String fieldsToSearchList,
            String searchConstraintsList, String extraFieldsToReturnList) throws Exception {
        // The public name searchRecords differs from the connector method it calls, which is
        // QueryRecords.
        Method method = getConnectorMethod(this.wqsConnectorThing, ConnectorMethod.QueryRecords);
        InfoTable result = (InfoTable) method.invoke(this.wqsConnectorThing, searchText, projectName,
                fieldsToSearchList, searchConstraintsList, extraFieldsToReturnList);
        return result;
    }

    /**
     * This method interfaces with the CreateReportForCurrentBranch method in the connector, creates a report for the
     * current branch and returns a URL to it.
     *
     * @param projectName The name of the project.
     * @param systemName The system name.
     * @param reportName The name of the report.
     * @param extraParameter The extra parameter for the report.
     * @param filterParameters The filter parameters.
     * @param treeId The tree ID.
     * @param extraId The extra ID.
     *
     * @return A URL to the report.
     *
     * @throws Exception If the connector method cannot be found, or the invoked method itself throws an exception.
     */
    public URL createReportForCurrentBranch(String projectName, String systemName, String reportName,
            String extraParameter, String filterParameters, Number treeId, Number extraId) throws Exception {
        Method method = getConnectorMethod(this.wqsConnectorThing, ConnectorMethod.CreateReportForCurrentBranch);
        // treeId and extraId go last, after the same five strings that createReport takes.
        URL result = (URL) method.invoke(this.wqsConnectorThing, projectName, systemName, reportName,
                extraParameter, filterParameters, treeId, extraId);
        return result;
    }

    /**
     * This method interfaces with the GetFields method in the connector.
     *
     * @param projectName The name of the project.
     * @param productModule The product module to get the fields for.
     *
     * @return a table of fields returned by the connector.
     *
     * @throws Exception If the connector method cannot be found, or the invoked method itself throws an exception.
     */
    public InfoTable getFields(String projectName, Number productModule) throws Exception {
        Method method = getConnectorMethod(this.wqsConnectorThing, ConnectorMethod.GetFields);
        // productModule must fit the Number parameter of GetFields, which is looked up with
        // exactly two parameters.
        InfoTable result = (InfoTable) method.invoke(this.wqsConnectorThing, projectName, productModule);
        return result;
    }


    /**
     * Get the reflection Method object for the requested ConnectorMethod.
     *
     * @param wqsConnector The Thing to get the Method object from.
     * @param connectorMethod The Method to get the Method object for.
     *
     * @return The Method object for the connector method in question.
     *
     * @throws NoSuchMethodException If the requested method doesn't exist on the target thing.
     *
     */
    protected Method getConnectorMethod(Thing wqsConnector, ConnectorMethod connectorMethod)
            throws ClassNotFoundException, NoSuchMethodException {
        // getClass() gives the runtime class of the Thing, and getDeclaredMethod only searches
        // that class. The connector method must be declared on the concrete class itself, because
        // an inherited one is not found and raises NoSuchMethodException.
        Class<?> wqsConnectorClass = wqsConnector.getClass();

        Method method = null;
        switch (connectorMethod) {
            case getRecordsCustomForProvider:
                // The parameter classes must match the declared parameter types exactly. A subtype
                // does not match, so Integer in place of Number fails. The order here is the order
                // the matching wrapper method must pass its arguments to invoke.
                method = wqsConnectorClass.getDeclaredMethod(
                        ConnectorMethod.getRecordsCustomForProvider.toString(), String.class, Query.class,
                        DataShapeDefinition.class, JSONObject.class);
                break;
            case getRecordsTreeLevelCustomForProvider:
                method = wqsConnectorClass.getDeclaredMethod(
                        ConnectorMethod.getRecordsTreeLevelCustomForProvider.toString(), String.class, Query.class,
                        DataShapeDefinition.class, JSONObject.class);
                break;
            case readRecordMultipleValuesForProvider:
                method = wqsConnectorClass.getDeclaredMethod(
                        ConnectorMethod.readRecordMultipleValuesForProvider.toString(), String.class, String.class,
                        DataShapeDefinition.class);
                break;
            case editRecordMultipleValuesForProvider:
                method = wqsConnectorClass.getDeclaredMethod(
                        ConnectorMethod.editRecordMultipleValuesForProvider.toString(), InfoTable.class,
                        DataShapeDefinition.class, JSONObject.class);
                break;
            case addRecords:
                method = wqsConnectorClass.getDeclaredMethod(ConnectorMethod.addRecords.toString(), String.class,
                        InfoTable.class, DataShapeDefinition.class, JSONObject.class);
                break;
            case deleteRecords:
                method = wqsConnectorClass.getDeclaredMethod(ConnectorMethod.deleteRecords.toString(), InfoTable.class);
                break;
            case getDataDefinitionForFieldsForProvider:
                method = wqsConnectorClass.getDeclaredMethod(
                        ConnectorMethod.getDataDefinitionForFieldsForProvider.toString(), String.class,
                        ConfigurationTable.class, String.class);
                break;
            case GetAllowedFiles:
                method = wqsConnectorClass.getDeclaredMethod(ConnectorMethod.GetAllowedFiles.toString(), String.class,
                        String.class);
                break;
            case CreateGraph:
                method = wqsConnectorClass.getDeclaredMethod(ConnectorMethod.CreateGraph.toString(), String.class,
                        String.class, String.class, Number.class, Number.class, String.class, String.class);
                break;
            case GetGraphRawData:
                method = wqsConnectorClass.getDeclaredMethod(ConnectorMethod.GetGraphRawData.toString(), String.class,
                        String.class, String.class, String.class, String.class);
                break;
            case CreateReport:
                method = wqsConnectorClass.getDeclaredMethod(ConnectorMethod.CreateReport.toString(), String.class,
                        String.class, String.class, String.class, String.class);
                break;
            case GetReportRawData:
                method = wqsConnectorClass.getDeclaredMethod(ConnectorMethod.GetReportRawData.toString(), String.class,
                        String.class, String.class, String.class, String.class);
                break;
            case GetListContents:
                method = wqsConnectorClass.getDeclaredMethod(ConnectorMethod.GetListContents.toString(), String.class,
                        String.class, Boolean.class);
                break;
            case QueryRecords:
                method = wqsConnectorClass.getDeclaredMethod(ConnectorMethod.QueryRecords.toString(), String.class,
                        String.class, String.class, String.class, String.class);
                break;
            case CreateReportForCurrentBranch:
                method = wqsConnectorClass.getDeclaredMethod(
                        ConnectorMethod.CreateReportForCurrentBranch.toString(), String.class, String.class,
                        String.class, String.class, String.class, Number.class, Number.class);
                break;
            case GetFields:
                method = wqsConnectorClass.getDeclaredMethod(ConnectorMethod.GetFields.toString(), String.class,
                        Number.class);
                break;
            case GetAllowedFilesForModule:
                method = wqsConnectorClass.getDeclaredMethod(ConnectorMethod.GetAllowedFilesForModule.toString(),
                        String.class, Number.class, String.class);
                break;
            // Every constant currently has a case, so this branch is reached only by a constant
            // added without one, and then null is returned to the caller.
            default:
                // return null.
                break;
        }

        if (method != null) {
            // getDeclaredMethod also finds non-public methods, and setAccessible(true) is what
            // allows invoke to call them. The lookup and this call are repeated on every wrapper
            // call, because nothing is cached.
            method.setAccessible(true);
        }
        return method;
    }

    /**
     * Get the Thing from the ThingManager.
     *
     * @param thingName The name of the Thing to retrieve.
     *
     * @return The Thing instance for the connector.
     */
    protected Thing getThing(String thingName) {
        // The lookup is by name through the shared ThingManager instance.
        return ThingManager.getInstance().getEntity(thingName);
    }
}
