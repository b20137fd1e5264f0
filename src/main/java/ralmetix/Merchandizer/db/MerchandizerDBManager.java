/*
 * Stores the merchandising app's data in one SQLite database through ORMLite. It creates and
 * migrates the tables, hands out DAOs, and runs queries for routes, locations, assets, tasks,
 * queue items and questionnaires. Sync works in three steps: the get*Checksums methods turn stored
 * rows into id/checksum pairs with getDBChecksums; the caller compares those pairs with the
 * server's; and the resulting DataDiff goes to saveItemsToDatabase, which deletes and upserts
 * rows. Questionnaire tables belong to a QuestionnairesDatabase that shares this database's name
 * and version. That object is created lazily, kept in a field, and initialised on the live
 * connection in onCreate and onUpgrade.
 */
package ralmetix.Merchandizer.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import ralmetix.AndroidHelper.cache.ArrayChecksum;
import ralmetix.AndroidHelper.cache.CacheItem;
import ralmetix.AndroidHelper.cache.DataChecksum;
import ralmetix.AndroidHelper.cache.DataDiff;
import ralmetix.AndroidHelper.database.ORMDbHelperCacheQueueTrafficSyncable;
import ralmetix.AndroidHelper.database.SyncDatabaseRecord;
import ralmetix.AndroidHelper.model.HasChecksum;
import ralmetix.AndroidHelper.preferences.PreferenceHelper;
import ralmetix.AndroidHelper.queue.QueueItem;
import ralmetix.AndroidHelper.webservices.TrafficRecord;
import ralmetix.Merchandizer.CommonHelper;
import ralmetix.Merchandizer.RoutePrefetchCommandProcessor;
import ralmetix.Merchandizer.model.Address;
import ralmetix.Merchandizer.model.AnswerSetInfo;
import ralmetix.Merchandizer.model.AssetInfo;
import ralmetix.Merchandizer.model.Client;
import ralmetix.Merchandizer.model.DBChecksumInfo;
import ralmetix.Merchandizer.model.LocationInfo;
import ralmetix.Merchandizer.model.LocationStatus;
import ralmetix.Merchandizer.model.MerchInfoUpdateProgress;
import ralmetix.Merchandizer.model.RouteInfo;
import ralmetix.Merchandizer.model.RouteLocationAssetInfo;
import ralmetix.Merchandizer.model.RouteLocationInfo;
import ralmetix.Merchandizer.model.RouteLocationStatus;
import ralmetix.Merchandizer.model.RouteLocationVisit;
import ralmetix.Merchandizer.model.TaskInfo;
import ralmetix.Merchandizer.model.TicketActionInfo;
import ralmetix.Merchandizer.model.TicketInfo;
import ralmetix.Merchandizer.tasks.TaskLocalStatus;
import ralmetix.Merchandizer.webservice.GsonUtils;
import ralmetix.Questionnaires.db.QuestionnairesDatabase;
import ralmetix.Questionnaires.model.DBQuestionnaireAnswer;
import ralmetix.Questionnaires.model.DBQuestionnaireItem;
import ralmetix.Questionnaires.model.DBQuestionnaireTypeInfo;
import ralmetix.Questionnaires.model.MerchandizingInfo;
import ralmetix.Questionnaires.model.OptionalAnswer;
import ralmetix.Questionnaires.model.PhotoAnswer;
import ralmetix.Questionnaires.model.Question;
import ralmetix.Questionnaires.model.Questionnaire;
import ralmetix.Questionnaires.model.QuestionnaireItem;
import ralmetix.Questionnaires.model.QuestionnaireQuestion;
import ralmetix.Questionnaires.model.Section;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

/**
 * Subclass of the shared ORMLite helper. It supplies the database name and version, the table set,
 * the migration steps and the syncTables override; getDao and getContext come from the base class.
 */
public class MerchandizerDBManager extends ORMDbHelperCacheQueueTrafficSyncable{

	private static final String DATABASE_NAME = "MerchandizerDB";
	/**
	 * onUpgrade has migration steps for old versions 1 to 38 and falls through to the newest.
	 * Raising this number needs a matching case for the previous value, or that upgrade runs no
	 * step.
	 */
	private static final int DATABASE_VERSION = 39;
	/**
	 * When the type argument of getDBMerchandizingInfoChecksums equals this value, the Type filter
	 * is dropped and rows of every type for the given locations are returned.
	 */
	private static final int GET_ALL_MERCHANDIZING_INFO = 2;
	/**
	 * Keys read from the ContentValues passed to saveItemsToDatabase and
	 * clearQuestionnaireAssociation. The three type IDs are cast to Integer. RouteID and
	 * LocationID are read as strings and parsed with UUID.fromString, so a value of any other type
	 * makes the cast throw.
	 */
	public static final String PARAMETER_LOCATION_TYPEID = "LocationTypeID";
	public static final String PARAMETER_QUESTIONNAIRE_TYPEID = "QuestionnaireTypeID";
	public static final String PARAMETER_ASSET_TYPEID = "AssetTypeID";
	public static final String PARAMETER_LOCATION_ID = "LocationID";
	public static final String PARAMETER_ROUTE_ID = "RouteID";
	/**
	 * Most of these DAO fields are reassigned by their getter on every call. Code that reads a
	 * field directly sees whatever the last getter call stored, which is null if that getter has
	 * not run yet.
	 */
	private Dao<QueueItem, Integer> queueItemDao = null;
	private Dao<Address, UUID> addressDao = null;
	private Dao<Client, UUID> clientDao = null;
	private Dao<LocationInfo, UUID> locationDao = null;
	private Dao<RouteInfo, UUID> routeDao = null;
	private Dao<RouteLocationInfo, UUID> routeLocationDao = null;
	private Dao<RouteLocationVisit, Integer> routeLocationVisitDao = null;
	private Dao<LocationStatus, Integer> locationStatusDao = null;
	private Dao<RouteLocationStatus, Integer> routeLocationStatusDao=null;
	private Dao<AnswerSetInfo, UUID> answerSetDao=null;
	private Dao<AssetInfo, UUID> assetInfoDao=null;
	private Dao<RouteLocationAssetInfo, UUID> routeLocationAssetDao=null;
	private Dao<TaskInfo, UUID> taskInfoDao = null;
	private Dao<TrafficRecord, Integer> trafficRecordDao=null;
	private Dao<TicketActionInfo, UUID> ticketActionInfoDao = null;
	/**
	 * Created on first use by getQuestionnairesDatabase and reused after that, so onCreate,
	 * onUpgrade and the questionnaire methods all work on the same instance.
	 */
	private QuestionnairesDatabase questionnairesDatabase;
	/**
	 * Kept so getQuestionnairesDatabase can be called later without a context, and for the lookups
	 * through CommonHelper.getDBManager.
	 */
	private Context context;

	/**
	 * Constructor
	 */
	public MerchandizerDBManager(Context cx)
	{
		// Name and version go to the base helper, which uses them to open the file and to choose
		// between onCreate and onUpgrade.
		super(cx, DATABASE_NAME, DATABASE_VERSION);
		context=cx;
		
		// Writes the database name and version into preferences under fixed keys on every
		// construction, overwriting earlier values.
		PreferenceHelper.editPreference(cx, "aldabex.application.database.name", DATABASE_NAME);
		PreferenceHelper.editPreference(cx, "aldabex.application.database.version", DATABASE_VERSION);
	}

	/**
	 * Only the first call uses its context argument. Later calls return the stored instance no
	 * matter which context is passed.
	 */
	public QuestionnairesDatabase getQuestionnairesDatabase(Context context){
		if (questionnairesDatabase == null)
			questionnairesDatabase = new QuestionnairesDatabase(context, DATABASE_NAME, DATABASE_VERSION);
		return questionnairesDatabase;
	}

    /**
     * The base class creates its own tables first. createTableIfNotExists leaves a table that
     * already exists alone, so running this again does not fail on those tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource)
    {
    	super.onCreate(db, connectionSource);
    	try
        {
            TableUtils.createTableIfNotExists(connectionSource, RouteInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, RouteLocationInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, LocationInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, Address.class);
            TableUtils.createTableIfNotExists(connectionSource, Client.class);
            TableUtils.createTableIfNotExists(connectionSource, RouteLocationVisit.class);
            TableUtils.createTableIfNotExists(connectionSource, LocationStatus.class);
            TableUtils.createTableIfNotExists(connectionSource, RouteLocationStatus.class);
            TableUtils.createTableIfNotExists(connectionSource, AssetInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, RouteLocationAssetInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, TaskInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, AnswerSetInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, TicketActionInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, TicketInfo.class);
            // If a column already exists, its ALTER throws. The inner catch stops that from
            // skipping the questionnaire init below, but a failure on the first ALTER also skips
            // the two after it.
            try {
				db.execSQL("ALTER TABLE RouteLocation ADD COLUMN SchedArrivalTime DATETIME");
				db.execSQL("ALTER TABLE RouteLocation ADD COLUMN SchedDepartTime DATETIME");
				db.execSQL("ALTER TABLE Location ADD COLUMN ClientID BLOB");
			} catch (Exception e) {
				e.printStackTrace();
			}
            // The questionnaire tables are created on the same SQLiteDatabase and connection
            // source, inside the same create pass.
            questionnairesDatabase = getQuestionnairesDatabase(context);
            questionnairesDatabase.init(db, connectionSource);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            CommonHelper.getErrorFileLogger(getContext()).onExceptionOccured(e);
        }
	}
    
    /**
     * Returns the MerchandizingInfo rows whose LocationID is in locationsID, together with their
     * checksums. For type 1 and locations [A, B] the filter is Type = 1 AND LocationID IN (A, B);
     * for type 2 only the IN filter applies. The result is null if the query throws.
     */
    public DBChecksumInfo<MerchandizingInfo> getDBMerchandizingInfoChecksums(Date dateFrom, Date dateTill, int type, List<UUID> locationsID)
    {
    	List<MerchandizingInfo> dbMerchandizingInfo = null;
    	ArrayChecksum<UUID> merchInfoChecksum = null;
    	DBChecksumInfo<MerchandizingInfo> checksumInfo = null;
    	try
        {
    		if(type!=GET_ALL_MERCHANDIZING_INFO){
    			dbMerchandizingInfo = getQuestionnairesDatabase(context).getMerchandizingInfoDao().queryBuilder().where().eq("Type", type).and().in("LocationID", locationsID).query();
    		}else{
    			dbMerchandizingInfo = getQuestionnairesDatabase(context).getMerchandizingInfoDao().queryBuilder().where().in("LocationID", locationsID).query();
    		}
            
            // The checksum is built only for a non-empty list. With no rows the DBChecksumInfo
            // still holds the empty list, but its checksum is null.
            if (dbMerchandizingInfo != null && dbMerchandizingInfo.size() > 0)
            {
                merchInfoChecksum = getDBChecksums(dbMerchandizingInfo);
            }
            
            checksumInfo = new DBChecksumInfo<MerchandizingInfo>(dbMerchandizingInfo, merchInfoChecksum);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        
        return checksumInfo;
    }

    
    /**
     * The questionnaire database is initialised before the switch, because several steps use its
     * DAOs (for example the Questionnaire and PhotoAnswer ALTERs).
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion)
    {
        questionnairesDatabase = getQuestionnairesDatabase(context);
        questionnairesDatabase.init(database, connectionSource);
        try
        {
			// Cases fall through so every later migration step is applied as well
			switch(oldVersion)
            {
                // Each step has its own try, so a statement that fails, such as an ALTER for a
                // column that already exists, does not stop later steps. Inside one step, the
                // first failure skips the rest of that step. For example, oldVersion 36 runs the
                // QuestionnaireAnswer step, then the Client/ClientID step, then reaches default.
                case 1:
                    try {
                        // executeRaw runs the given SQL on the shared connection. The DAO used to
                        // send it does not limit which table the statement touches.
                        getRouteLocationVisitDao().executeRaw("ALTER TABLE RouteLocationVisit ADD COLUMN checkInDate DATETIME;");
                        getRouteLocationVisitDao().executeRaw("ALTER TABLE RouteLocationVisit ADD COLUMN checkOutDate DATETIME;");
                        getRouteLocationVisitDao().executeRaw("ALTER TABLE RouteLocationVisit ADD COLUMN dateCreated DATETIME;");
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonHelper.getErrorFileLogger(getContext()).onExceptionOccured(e);
                    }
                case 2:
                	try {
                		TableUtils.createTableIfNotExists(connectionSource, LocationStatus.class);
                		TableUtils.createTableIfNotExists(connectionSource, RouteLocationStatus.class);
						getLocationDao().executeRaw("ALTER TABLE Location ADD COLUMN CustomStatusID INTEGER;");
						getRouteLocationDao().executeRaw("ALTER TABLE RouteLocation ADD COLUMN CustomStatusID INTEGER;");
					} catch (Exception e) {
						e.printStackTrace();
						CommonHelper.getErrorFileLogger(getContext()).onExceptionOccured(e);	
					}
                case 3:
                	try {
						getQueueItemDao().executeRaw("ALTER TABLE queueTable ADD COLUMN companyName TEXT");
					} catch (Exception e) {
						e.printStackTrace();
						CommonHelper.getErrorFileLogger(getContext()).onExceptionOccured(e);
					}
                case 4:
                	try {
                		// Dropping and recreating these tables throws away their stored rows. The
                		// true flag makes dropTable ignore errors, for example when the table does
                		// not exist.
                		TableUtils.dropTable(connectionSource, QuestionnaireQuestion.class, true);
                		TableUtils.createTableIfNotExists(connectionSource, QuestionnaireQuestion.class);
                		TableUtils.dropTable(connectionSource, Questionnaire.class, true);
                		TableUtils.createTableIfNotExists(connectionSource, Questionnaire.class);
                		TableUtils.dropTable(connectionSource, AnswerSetInfo.class, true);
                		TableUtils.createTableIfNotExists(connectionSource, AnswerSetInfo.class);
                    	TableUtils.createTableIfNotExists(connectionSource, DBQuestionnaireAnswer.class);
                    	TableUtils.createTableIfNotExists(connectionSource, DBQuestionnaireItem.class);
					} catch (Exception e) {
						e.printStackTrace();
						CommonHelper.getErrorFileLogger(getContext()).onExceptionOccured(e);
					}
                case 5:
                	try {
						TableUtils.createTableIfNotExists(connectionSource, TrafficRecord.class);
					} catch (Exception e) {
						e.printStackTrace();
						CommonHelper.getErrorFileLogger(getContext()).onExceptionOccured(e);
					}
                case 6:
                	try {
                		// The drop and the create are in separate tries, so TrafficRecord is still
                		// recreated when the drop fails.
                		TableUtils.dropTable(connectionSource, TrafficRecord.class, true);
					} catch (Exception e) {
						e.printStackTrace();
						CommonHelper.getErrorFileLogger(getContext()).onExceptionOccured(e);
					}
					try{
						TableUtils.createTableIfNotExists(connectionSource, TrafficRecord.class);
					}catch(Exception e){
						e.printStackTrace();
						CommonHelper.getErrorFileLogger(getContext()).onExceptionOccured(e);
					} 
                case 7:
                	try{
						getLocationStatusDao().executeRaw("ALTER TABLE LocationStatus ADD COLUMN LocationTypeID NUMERIC");
						getLocationStatusDao().executeRaw("ALTER TABLE LocationStatus ADD COLUMN LocationStatusID NUMERIC");
						getRouteLocationStatusDao().executeRaw("ALTER TABLE RouteLocationStatus ADD COLUMN LocationTypeID NUMERIC");
						getRouteLocationStatusDao().executeRaw("ALTER TABLE RouteLocationStatus ADD COLUMN RouteLocationStatusID NUMERIC");
                	}catch(Exception e){
                		e.printStackTrace();
                		CommonHelper.getErrorFileLogger(getContext()).onExceptionOccured(e);
                	}
                case 8:
                	// From this step through step 22, a failure is only printed and not sent to
                	// the error file logger.
                	try{
	                	getAnswerSetDao().executeRaw("ALTER TABLE AnswerSet ADD COLUMN AssetID TEXT");
                	}catch(Exception e){
                		e.printStackTrace();
					}
                case 9:
                	try{
                		TableUtils.createTableIfNotExists(connectionSource, AssetInfo.class);
                	}catch(Exception e){
                		e.printStackTrace();
					}
                case 10:
                	try {
                		getLocationDao().executeRaw("ALTER TABLE Location ADD COLUMN Code TEXT");
                		getLocationDao().executeRaw("ALTER TABLE Location ADD COLUMN HasAssets BOOLEAN");
                		getLocationDao().executeRaw("ALTER TABLE Location ADD COLUMN HasAlert BOOLEAN");
                		getLocationDao().executeRaw("ALTER TABLE Location ADD COLUMN HasSubLocations BOOLEAN");
                		getRouteLocationDao().executeRaw("ALTER TABLE RouteLocation ADD COLUMN Comments TEXT");
                		getRouteLocationDao().executeRaw("ALTER TABLE RouteLocation ADD COLUMN IsVisited BOOLEAN");
	                	getRouteLocationDao().executeRaw("ALTER TABLE RouteLocation ADD COLUMN AnswerSetsCount NUMERIC");
	                	getRouteLocationDao().executeRaw("ALTER TABLE RouteLocation ADD COLUMN ID TEXT");
                	}catch(Exception e){
                		e.printStackTrace();
					}
                case 11:
                	try {
						TableUtils.createTableIfNotExists(connectionSource, PhotoAnswer.class);
					} catch (Exception e) {
						e.printStackTrace();
					}
                case 12:
                	try {
						// Adds the Checksum columns that getDBChecksums reads and that the
						// checksum comparisons in getDBLocationIDs and getDBAssetIDs use.
						getRouteDao().executeRaw("ALTER TABLE Route ADD COLUMN Checksum TEXT");
                		getRouteLocationDao().executeRaw("ALTER TABLE RouteLocation ADD COLUMN Checksum TEXT");
                		getLocationDao().executeRaw("ALTER TABLE Location ADD COLUMN Checksum TEXT");
                		getQuestionnairesDatabase(context).getQuestionnaireDao().executeRaw("ALTER TABLE Questionnaire ADD COLUMN Checksum TEXT");
                		getAssetInfoDao().executeRaw("ALTER TABLE AssetInfo ADD COLUMN Checksum TEXT");
					} catch (Exception e) {
						e.printStackTrace();
					}
                case 13:
                	try {
						getQuestionnairesDatabase(context).getQuestionnaireDao().executeRaw("ALTER TABLE Questionnaire ADD COLUMN LocationTypeID NUMERIC");
						getQuestionnairesDatabase(context).getQuestionnaireDao().executeRaw("ALTER TABLE Questionnaire ADD COLUMN QuestionnaireTypeID NUMERIC");
						getQuestionnairesDatabase(context).getQuestionnaireDao().executeRaw("ALTER TABLE Questionnaire ADD COLUMN AssetTypeID NUMERIC");
					} catch (Exception e) {
						e.printStackTrace();
					}
                case 14:
                	try {
						getRouteLocationDao().executeRaw("ALTER TABLE RouteLocation ADD COLUMN Position NUMERIC");
						TableUtils.createTableIfNotExists(connectionSource, RouteLocationAssetInfo.class);
						getAssetInfoDao().executeRaw("ALTER TABLE AssetInfo ADD COLUMN Manufacturer TEXT");
						getAssetInfoDao().executeRaw("ALTER TABLE AssetInfo ADD COLUMN Brand TEXT");
						getAssetInfoDao().executeRaw("ALTER TABLE AssetInfo ADD COLUMN Model TEXT");
						getAssetInfoDao().executeRaw("ALTER TABLE AssetInfo ADD COLUMN Category TEXT");
					} catch (Exception e) {
						e.printStackTrace();
					}
                case 15:
                	try {
						TableUtils.createTableIfNotExists(connectionSource, DBQuestionnaireTypeInfo.class);
					} catch (Exception e) {
						e.printStackTrace();
					}
                case 16:
                	try {
						getRouteLocationDao().executeRaw("ALTER TABLE Questionnaire ADD COLUMN HasBranching BOOLEAN");
					} catch (Exception e) {
						e.printStackTrace();
					}
                case 17:
                	try {
						getLocationDao().executeRaw("ALTER TABLE Location ADD COLUMN TimeZoneOlsonID TEXT");
					} catch (Exception e) {
						e.printStackTrace();
					}
                case 18:
                	try {
						getRouteDao().executeRaw("ALTER TABLE Route ADD COLUMN TimeZoneOlsonID TEXT");
					} catch (Exception e) {
						e.printStackTrace();
					}
                case 19:
                	try{
						getQuestionnairesDatabase(context).getPhotoAnswerDao().executeRaw("ALTER TABLE PhotoAnswer ADD COLUMN FullPath TEXT");
					}catch(Exception e){
						e.printStackTrace();
					}
                case 20:
                	try{
	                	getTrafficRecordDao().executeRaw("ALTER TABLE TrafficRecord ADD COLUMN createDate DATE;");
                	}catch(Exception e){
                		e.printStackTrace();
                	}
                case 21:
                	try{
	                	TableUtils.createTableIfNotExists(connectionSource, MerchandizingInfo.class);
                	}catch(Exception e){
                		e.printStackTrace();
                	}
                case 22:
                	try{
	                	getRouteLocationVisitDao().executeRaw("ALTER TABLE RouteLocationVisit ADD COLUMN isManual BOOLEAN");
                	}catch(Exception e){
                		e.printStackTrace();
                	}
                case 23:
                	try{
                		TableUtils.createTableIfNotExists(connectionSource, TaskInfo.class);
                		// createTable, unlike createTableIfNotExists, throws if SyncDatabaseRecord
                		// already exists. Because it is the last statement in the step, that only
                		// leads to the error being logged.
                		TableUtils.createTable(connectionSource, SyncDatabaseRecord.class);
                	}catch(Exception e){
                		e.printStackTrace();
                		CommonHelper.getErrorFileLogger(getContext()).onExceptionOccured(e);
                	}
                case 24:
                	try{
                		getQuestionnairesDatabase(context).getQuestionnaireDao().executeRaw("ALTER TABLE Questionnaire ADD COLUMN Tags TEXT");
                    }catch(Exception e){
                		e.printStackTrace();
                		CommonHelper.getErrorFileLogger(getContext()).onExceptionOccured(e);
                	}
                case 25:
                	try{
                		getAddressDao().queryForAll();
                		getQuestionnairesDatabase(context).getQuestionnaireDao().executeRaw("ALTER TABLE Questionnaire ADD COLUMN DisplayMode NUMERIC");
                	}catch(Exception e){
                		e.printStackTrace();
                		CommonHelper.getErrorFileLogger(getContext()).onExceptionOccured(e);
                	}
                case 26:
                	try{
                		getAddressDao().queryForAll();
                		getQuestionnairesDatabase(context).getOptionalAnswerDao().executeRaw("ALTER TABLE OptionalAnswer ADD COLUMN IsDefault BOOLEAN");
                	}catch(Exception e){
                		e.printStackTrace();
                		CommonHelper.getErrorFileLogger(getContext()).onExceptionOccured(e);
                	}
                case 27:
                	try{
                		getAddressDao().queryForAll();
                		// This step runs its ALTER straight on the SQLiteDatabase handle instead
                		// of through a DAO.
                		database.execSQL("ALTER TABLE OptionalAnswer ADD COLUMN ExtraValueTypeID NUMERIC");
                	}catch(Exception e){
                		e.printStackTrace();
                		CommonHelper.getErrorFileLogger(getContext()).onExceptionOccured(e);
                	}
                case 28:
                	try {
                		// Adds the same schedule columns that onCreate appends on a fresh install,
                		// so both paths end up with them.
                		getRouteLocationDao().executeRaw("ALTER TABLE RouteLocation ADD COLUMN SchedArrivalTime DATETIME");
        				getRouteLocationDao().executeRaw("ALTER TABLE RouteLocation ADD COLUMN SchedDepartTime DATETIME");
					} catch (Exception e) {
						e.printStackTrace();
						CommonHelper.getErrorFileLogger(getContext()).onExceptionOccured(e);
					}
                case 29:
                	try{
	                	getAssetInfoDao().executeRaw("ALTER TABLE AssetInfo ADD COLUMN AverageNumber DOUBLE");
	                	getAssetInfoDao().executeRaw("ALTER TABLE AssetInfo ADD COLUMN ConsumptionNumber DOUBLE");
	                	getAssetInfoDao().executeRaw("ALTER TABLE AssetInfo ADD COLUMN PreviousMeasureNumber DOUBLE");
	                	getAssetInfoDao().executeRaw("ALTER TABLE AssetInfo ADD COLUMN PreviousConsumptionNumber DOUBLE");
	                	getAssetInfoDao().executeRaw("ALTER TABLE AssetInfo ADD COLUMN LastMeasurmentDate TEXT");
	                	getAssetInfoDao().executeRaw("ALTER TABLE AssetInfo ADD COLUMN Properties BLOB");
	                }catch(Exception e){
	                	e.printStackTrace();
	                	CommonHelper.getErrorFileLogger(getContext()).onExceptionOccured(e);
	                }
                // Old versions 30 and 31 both run the TaskInfo column step.
                case 30:
                case 31:
                	try{
                		getTaskInfoDao().executeRaw("ALTER TABLE TaskInfo ADD COLUMN DateCreate DATETIME");
                		getTaskInfoDao().executeRaw("ALTER TABLE TaskInfo ADD COLUMN DateUpdate DATETIME");
                		getTaskInfoDao().executeRaw("ALTER TABLE TaskInfo ADD COLUMN AnswerSetID BLOB");
                		getTaskInfoDao().executeRaw("ALTER TABLE TaskInfo ADD COLUMN LocationTitle TEXT");
                		getTaskInfoDao().executeRaw("ALTER TABLE TaskInfo ADD COLUMN TaskTypeTitle TEXT");
                		getTaskInfoDao().executeRaw("ALTER TABLE TaskInfo ADD COLUMN AssetTitle TEXT");
                		getTaskInfoDao().executeRaw("ALTER TABLE TaskInfo ADD COLUMN LocationTypeName TEXT");
                		getTaskInfoDao().executeRaw("ALTER TABLE TaskInfo ADD COLUMN ReferenceTypeID NUMERIC");
                		getTaskInfoDao().executeRaw("ALTER TABLE TaskInfo ADD COLUMN TicketResultAction NUMERIC");
                		getTaskInfoDao().executeRaw("ALTER TABLE TaskInfo ADD COLUMN LocalStatus NUMERIC");
                		getTaskInfoDao().executeRaw("ALTER TABLE TaskInfo ADD COLUMN Description TEXT");
						getTaskInfoDao().executeRaw("ALTER TABLE TaskInfo ADD COLUMN LocationFullPathTitle TEXT");
	                }catch(Exception e){
	                	e.printStackTrace();
	                	CommonHelper.getErrorFileLogger(getContext()).onExceptionOccured(e);
	                }
	            case 32:
	            	try{
	            		TableUtils.createTableIfNotExists(connectionSource, TicketActionInfo.class);
	            		TableUtils.createTableIfNotExists(connectionSource, TicketInfo.class);
	                }catch(Exception e){
	                	e.printStackTrace();
	                	CommonHelper.getErrorFileLogger(getContext()).onExceptionOccured(e);
	                }
	            case 33:
	            	try{
	            		getTaskInfoDao().executeRaw("ALTER TABLE TaskInfo ADD COLUMN ReferenceGUID BLOB");
	                }catch(Exception e){
	                	e.printStackTrace();
	                	CommonHelper.getErrorFileLogger(getContext()).onExceptionOccured(e);
	                }
                case 34:
                	try{
                		getTicketActionInfoDao().executeRaw("ALTER TABLE TicketActionInfo ADD COLUMN DateCreate DATETIME");
	                }catch(Exception e){
	                	e.printStackTrace();
	                	CommonHelper.getErrorFileLogger(getContext()).onExceptionOccured(e);
	                }
                // Old versions 35 and 36 share this step. The QuestionnaireAnswer table is altered
                // through the questionnaire DAO's raw connection.
                case 35:
                case 36:
                	try {
						getQuestionnairesDatabase(context).getQuestionnaireDao().executeRaw("ALTER TABLE QuestionnaireAnswer ADD COLUMN questionnaireItemID BLOB");
					} catch (Exception e) {
						e.printStackTrace();
						CommonHelper.getErrorFileLogger(getContext()).onExceptionOccured(e);
					}
                // Adds the Client table and the Location.ClientID column, which onCreate also
                // creates. getClientDao and saveLocations need both.
                case 37:
                case 38:
                	try {
                		TableUtils.createTableIfNotExists(connectionSource, Client.class);
                		getLocationDao().executeRaw("ALTER TABLE Location ADD COLUMN ClientID BLOB");
                	} catch (Exception e) {
						e.printStackTrace();
	                	CommonHelper.getErrorFileLogger(getContext()).onExceptionOccured(e);
                	}
	            // An oldVersion of 39 or above matches no case, so no step runs.
	            default:
	                break;
            }
            
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            CommonHelper.getErrorFileLogger(getContext()).onExceptionOccured(ex);
        }
    }
    

	/**
	 * Starts CleanDBTask on an AsyncTask and returns at once; the expired-task deletion runs on a
	 * background thread after this call.
	 */
	@Override
	protected void syncTables() {
		new CleanDBTask().execute();
	}
    
    /**
     * Each call fetches the DAO again with getDao and turns off ORMLite's object cache, so queries
     * build new objects instead of returning shared cached ones. If getDao throws, the previous
     * field value is returned, which is null on the first call. The location, route and task
     * getters below follow the same pattern.
     */
    public Dao<QueueItem, Integer> getQueueItemDao()
    {
    	try {
    		queueItemDao = getDao(QueueItem.class);
			queueItemDao.setObjectCache(false);
    	}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return queueItemDao;
    }
    
    public Dao<Address, UUID> getAddressDao() {
        
        try {
        	addressDao = getDao(Address.class);
        	addressDao.setObjectCache(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return addressDao;
    }

    /**
     * Used by saveLocations to upsert the Client attached to a location. The Client table exists
     * only after onCreate or the last migration step.
     */
    public Dao<Client, UUID> getClientDao() {

		try {
			clientDao = getDao(Client.class);
			clientDao.setObjectCache(false);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return clientDao;
	}

    public Dao<LocationInfo, UUID> getLocationDao()
    {
    	try {
    		locationDao = getDao(LocationInfo.class);
			locationDao.setObjectCache(false);    		
    	}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return locationDao;
    }
    
    public Dao<RouteInfo, UUID> getRouteDao()
    {
    	try {
    		routeDao = getDao(RouteInfo.class);
			routeDao.setObjectCache(false);
    	}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return routeDao;
    }
    
    public Dao<RouteLocationInfo, UUID> getRouteLocationDao()
    {
    	try {
    		routeLocationDao = getDao(RouteLocationInfo.class);
			routeLocationDao.setObjectCache(false);
    	}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return routeLocationDao;
    }
    
    public Dao<RouteLocationVisit, Integer> getRouteLocationVisitDao() {
        
        try {
        	routeLocationVisitDao = getDao(RouteLocationVisit.class);
        	routeLocationVisitDao.setObjectCache(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return routeLocationVisitDao;
    }
    
    public Dao<LocationStatus, Integer> getLocationStatusDao() {
        
        try {
        	locationStatusDao = getDao(LocationStatus.class);
        	locationStatusDao.setObjectCache(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return locationStatusDao;
    }
    
    /**
     * Same fetch pattern as the other getters, and it also stores the DAO in taskInfoDao.
     * saveItemsToDatabase reads that field directly for TaskInfo, so this getter has to run before
     * that call.
     */
    public Dao<TaskInfo, UUID> getTaskInfoDao() {
   
        try {
        	taskInfoDao = getDao(TaskInfo.class);
        	taskInfoDao.setObjectCache(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return taskInfoDao;
    }
 public Dao<TicketActionInfo, UUID> getTicketActionInfoDao() {
        
        try {
        	ticketActionInfoDao = getDao(TicketActionInfo.class);
        	ticketActionInfoDao.setObjectCache(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ticketActionInfoDao;
    }
    
    /**
     * getLocationStatusDao reassigns the field from getDao on every call, so a DAO set here is
     * replaced on the next get.
     */
    public void setLocationStatusDao(Dao<LocationStatus, Integer> locationStatusDao) {
        
        this.locationStatusDao = locationStatusDao;
    }
    
    public Dao<RouteLocationStatus, Integer> getRouteLocationStatusDao() {
        
        try {
        	routeLocationStatusDao = getDao(RouteLocationStatus.class);
        	routeLocationStatusDao.setObjectCache(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return routeLocationStatusDao;
    }
    
    /**
     * Returns a new local reference each call and leaves the object cache setting unchanged;
     * returns null if getDao throws.
     */
    public Dao<CacheItem, Integer> getCacheItemDao() {
        
        Dao<CacheItem, Integer> cacheItemDao = null;
        
        try {
            cacheItemDao = getDao(CacheItem.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        
        return cacheItemDao;
    }
    /**
     * Unlike most getters here, this one and getRouteLocationAssetDao leave the object cache
     * setting at the DAO's default.
     */
    public Dao<AssetInfo, UUID> getAssetInfoDao(){
    	try {
    		assetInfoDao=getDao(AssetInfo.class);
    	} catch (Exception e) {
			e.printStackTrace();
		}
    	return assetInfoDao;
    }
    
    public Dao<RouteLocationAssetInfo, UUID> getRouteLocationAssetDao(){
    	try {
    		routeLocationAssetDao=getDao(RouteLocationAssetInfo.class);
    	} catch (Exception e) {
			e.printStackTrace();
		}
    	return routeLocationAssetDao;
    }
    
    /**
     * As with setLocationStatusDao, the next getRouteLocationStatusDao call replaces this value.
     */
    public void setRouteLocationStatusDao(Dao<RouteLocationStatus, Integer> routeLocationStatusDao) {
        
        this.routeLocationStatusDao = routeLocationStatusDao;
    }
    /**
     * Fetched once and kept. While the field is still null, every call tries getDao again.
     */
    public Dao<TrafficRecord, Integer> getTrafficRecordDao() {		
    	try {
    		if (trafficRecordDao == null) {
    			trafficRecordDao = getDao(TrafficRecord.class);
    		}
    	}
    	catch (Exception ex) {
    		ex.printStackTrace();
    	}
    	
    	return trafficRecordDao;
    }
    
    /**
     * Returns the route's stops in ascending Position order. Returns null if the query throws and
     * an empty list if there are no rows.
     */
    public List<RouteLocationInfo> getRouteLocations(UUID routeID)
    {
        List<RouteLocationInfo> entities = null;
        
    	try {
            entities = 	getRouteLocationDao().queryBuilder().orderBy("Position", true).where().eq("RouteID", routeID).query();
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
    	
    	return entities;
    }
    
    
    /**
     * Returns the user's routes with StartDate between dateFrom and dateTill, both ends included,
     * earliest first. Passing a zero-length array makes toArray allocate one of the right size. On
     * any exception the empty starting array is returned, never null.
     */
    public RouteInfo[] getRoutes(UUID userID, Date dateFrom, Date dateTill)
    {
    	RouteInfo[] routeArray = new RouteInfo[0];
    	
    	try {
			routeArray = (RouteInfo[])getRouteDao().queryBuilder().orderBy("StartDate", true).where().eq("UserID", userID).and().le("StartDate", dateTill).and().ge("StartDate", dateFrom).query().toArray(routeArray);
		} 
    	catch (Exception e) 
    	{
			e.printStackTrace();
		}
    	
    	return routeArray;
    }
    
    /**
     * Filters on both RouteID and LocationID; returns null if the query throws.
     */
    public List<RouteLocationAssetInfo> getRouteLocationAssets(UUID routeID, UUID locID) {
        List<RouteLocationAssetInfo> entities = null;
        try {
            entities = getRouteLocationAssetDao().queryBuilder().where().eq("RouteID", routeID).and().eq("LocationID", locID).query();
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        return entities;
    }
    
    
    /**
     * A stop counts as visited only if its first matching RouteLocationVisit row has a visit date.
     * When there is no row, get(0) throws IndexOutOfBoundsException, which is ignored on purpose
     * and gives false; other errors are logged and also give false.
     */
    public boolean getRouteLocationVisited(UUID routeID, UUID locationID) {
        boolean isVisited = false;
        
        RouteLocationVisit visit = null;
        Dao<RouteLocationVisit, Integer> dao = this.getRouteLocationVisitDao();
        HashMap<String, Object> valuesMap = new HashMap<String, Object>();
        valuesMap.put("routeID", routeID);
        valuesMap.put("locationID", locationID);
        
        try {
            visit = dao.queryForFieldValuesArgs(valuesMap).get(0);
        }
        catch (IndexOutOfBoundsException ex) {
        }
        catch (Exception ex) {
            Log.e(getClass().getCanonicalName(), "Get route location visited", ex);
        }
        
        // Assigns isVisited and returns it. No visit row, or a row with a null visit date, both
        // give false.
        return isVisited = visit != null && visit.getVisitDate() != null;
    }
    
    /**
     * One tag code can match several assets, so all of them are returned as a list. Null if the
     * query throws.
     */
    public List<AssetInfo> getAssetInfoFromDB(String tagCode) {
        List<AssetInfo> asset=null;
        try {
            asset = getAssetInfoDao().queryBuilder().where().eq("TagCode", tagCode).query();
        }catch (SQLException e) {
            e.printStackTrace();
        }
        return asset;
    }
    
    /**
     * Gets asset information for received asset ID<br/><br/>
     * <b>Note: </b>Self must handle the case where null is returned
     * @param assetID ID of asset to load
     * @return Asset information for received ID, or null if none is found
     */
    public AssetInfo getAssetInfo(UUID assetID) {
        List<AssetInfo> assetInfo = null;
        try {
            assetInfo =  getAssetInfoDao().queryBuilder().where().eq("ID", assetID).query();
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        
        return assetInfo != null && assetInfo.size() > 0 ? assetInfo.get(0) : null;
    }
    
    /**
     * Returns the first row whose ID matches, or null when the query returns no rows.
     */
    public LocationInfo getLocationInfoFromDB(UUID locationID) {
        List<LocationInfo> locationList = null;
        try {
            locationList = getLocationDao().queryBuilder().where().eq("ID", locationID).query();
        }catch (SQLException e) {
            e.printStackTrace();
        }
        
        return locationList.size() > 0 ? locationList.get(0) : null;
    }

    /**
     * Every failure, including no matching row (get(0) on an empty list), is swallowed, and the
     * method returns null.
     */
    public RouteLocationVisit getRouteLocationVisitInfo(UUID routeID, UUID locationID) {
        RouteLocationVisit vLocation = null;
        
        try
        {
            Dao<RouteLocationVisit, Integer> vlDao = this.getRouteLocationVisitDao();
            HashMap<String, Object> valuesMap = new HashMap<String, Object>();
            valuesMap.put("routeID", routeID);
            valuesMap.put("locationID", locationID);
            
            vLocation = vlDao.queryForFieldValuesArgs(valuesMap).get(0);
        }
        catch (Exception ex) {
        }
        
        return vLocation;
    }
    
    /**
     * Get list of processed queue items
     * @return List of processed queue items
     */
    public List<QueueItem> getProcessedQueueItems() {
        List<QueueItem> processedItems = null;
        
        try {
            // Highest priority first, then oldest createDate first within the same priority. The
            // same order is used for unprocessed and limited queries.
            processedItems = this.getQueueItemDao().queryBuilder().orderByRaw("priority DESC, createDate").where().eq("processed", true).query();
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
            
        return processedItems;
    }
    
    
    /**
     * Get list of queue items that are not processed
     * @return List of unprocessed queue items
     */
    public List<QueueItem> getUnprocessedQueueItems() {
        List<QueueItem> processedItems = null;
        
        try {
            processedItems = this.getQueueItemDao().queryBuilder().orderByRaw("priority DESC, createDate").where().eq("processed", false).query();
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
            
        return processedItems;
    }
    
    /**
     * True when the route and location have at least one AnswerSet with IsCompleted false. A
     * failed query gives false.
     */
    public boolean locationHasOpenQuestionnaire(UUID locationID,UUID routeID){
    	boolean result = false;
    	try {
    		List<AnswerSetInfo> answerSet=getAnswerSetDao().queryBuilder().where().eq("RouteID", routeID).and().eq("LocationID", locationID).and().eq("IsCompleted", false).query();
			if(answerSet!=null && answerSet.size()>0){
				result=true;
			}
		} catch (Exception ex) {
            ex.printStackTrace();
		}
		return result;
    }
    
	/**
	 * Same as locationHasOpenQuestionnaire, with an extra AssetID filter, so only open answer sets
	 * for that asset count.
	 */
	public boolean assetHasOpenQuestionnaire(UUID locationID, UUID routeID, UUID assetID) {
		boolean result = false;
    	try {
			List<AnswerSetInfo> answerSet = getAnswerSetDao().queryBuilder().where().eq("RouteID", routeID).and().eq("LocationID", locationID).and().eq("AssetID", assetID).and().eq("IsCompleted", false).query();
			if(answerSet!=null && answerSet.size()>0){
				result = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
    }
    
    /**
     * Get unprocessed queue items of requested queue type
     * @param queueItemType Type of queue items
     * @return {@link java.util.Vector} of queue items that are unprocessed
     */
    public Vector<QueueItem> getQueueItemsLimited(int queueItemType) {
        
        List<QueueItem> pendingItems = null;
        try {
            
            // The where clause is built, prepared, then cleared. Clearing resets the builder but
            // leaves the prepared query unchanged, so the query still filters on unprocessed items
            // of the given type.
            Where<QueueItem, Integer> where = this.getQueueItemDao().queryBuilder().orderByRaw("priority DESC, createDate").where();
            where.eq("processed", false);
            where.and().eq("itemType", queueItemType);
            
            PreparedQuery<QueueItem> preparedQuery = where.prepare();
            where.clear();
            
            pendingItems = this.getQueueItemDao().query(preparedQuery);
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        
        Vector<QueueItem> result;
        // The Vector constructor copies the elements, so clearing the source list afterwards does
        // not empty the result. A failed query gives an empty Vector, never null.
        if(pendingItems != null){
        	result = new Vector<QueueItem>(pendingItems);
        	pendingItems.clear();
        } else
        	result = new Vector<QueueItem>();
        
        return result;
    }
    
    
    /**
     * <pre>Get database routes between received dates with their cheksums</pre>
     * @param dateFrom Start date
     * @param dateTill End date
     * @return {@link ralmetix.Merchandizer.model.DBChecksumInfo}
     */
    public DBChecksumInfo<RouteInfo> getDBRoutesChecksums(UUID userID, Date dateFrom, Date dateTill)
    {
        List<RouteInfo> dbRoutes = null;
        ArrayChecksum<UUID> routesChecksum = null;
        DBChecksumInfo<RouteInfo> checksumInfo = null;
        try
        {
            // The date bounds are inclusive and the order is ascending StartDate. The same UserID
            // filter as in getRoutes is applied, so only rows saved with the current user's ID are
            // compared.
            dbRoutes = getRouteDao().queryBuilder().orderBy("StartDate", true).where().eq("UserID", userID).and().ge("StartDate", dateFrom).and().le("StartDate", dateTill).query();
            
            if (dbRoutes != null && dbRoutes.size() > 0)
            {
            	routesChecksum = getDBChecksums(dbRoutes);
            }
            
            checksumInfo = new DBChecksumInfo<RouteInfo>(dbRoutes, routesChecksum);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        
        return checksumInfo;
    }
    

    /**
     * <pre>Get database route location models with their checksums for received route</pre>
     * @param routeID ID of route
     * @return {@link ralmetix.Merchandizer.model.DBChecksumInfo} for route locations
     */
    public DBChecksumInfo<RouteLocationInfo> getDBRouteLocationsChecksums(UUID routeID)
    {
        // The stops' checksums are listed in Position order. The checksum is null when the route
        // has no stops, and the whole result is null if the query throws.
        List<RouteLocationInfo> dbRouteLocations = null;
        ArrayChecksum<UUID> routeLocationsChecksum = null;
        DBChecksumInfo<RouteLocationInfo> checksumInfo = null;
        try
        {
            dbRouteLocations = getRouteLocationDao().queryBuilder().orderBy("Position", true).where().eq("RouteID", routeID).query();
            
            if (dbRouteLocations != null && dbRouteLocations.size() > 0)
            {
            	routeLocationsChecksum = getDBChecksums(dbRouteLocations);                
            }
            
            checksumInfo = new DBChecksumInfo<RouteLocationInfo>(dbRouteLocations, routeLocationsChecksum);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        
        return checksumInfo;
    }
    
    
    /**
     * Makes link between RouteLocation model and LocationInfo model;
     */
    public void setRouteSubLocations(RouteLocationInfo[] routeLocationInfos)
    {
        // For each stop with a location reference ID, loads the stored LocationInfo and attaches
        // it. Stops whose location is not stored are left unchanged. A SQLException skips only the
        // entry that caused it.
        if (routeLocationInfos != null && routeLocationInfos.length > 0)
        {
            for (RouteLocationInfo routeLocationInfo : routeLocationInfos)
            {
                if (routeLocationInfo.getLocationItem() != null && routeLocationInfo.getLocationItem().getData() != null)
                {
                    try
                    {
                        LocationInfo info = getLocationDao().queryForId(routeLocationInfo.getLocationItem().getData());
                        
                        if(info != null)
                        {
                            routeLocationInfo.setLocation(info);
                        }
                    }
                    catch (SQLException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    
    /**
     * Gets list of database location IDs from received route location models
     * @param routeLocationInfos List of route location models
     * @return List of database location IDs from received route location models
     */
    public UUID[] getDBLocationIDs(RouteLocationInfo[] routeLocationInfos)
    {
        // Collects the location IDs that need fetching: IDs with no local row, and IDs whose
        // stored checksum is null or differs from the reference checksum, ignoring case. Stored
        // "AB12" with reference "ab12" is skipped; a stored null checksum is included. Never
        // returns null; an empty or null input gives an empty array.
        Vector<UUID> locationsIDs = new Vector<UUID>();
        
        if (routeLocationInfos != null && routeLocationInfos.length > 0)
        {
            for (RouteLocationInfo routeLocationInfo : routeLocationInfos)
            {
                if (routeLocationInfo.getLocationItem() != null && routeLocationInfo.getLocationItem().getData() != null)
                {
                    try
                    {
                        LocationInfo info = getLocationDao().queryForId(routeLocationInfo.getLocationItem().getData());
                        
                        if (info != null)
                        {                            
                            if(info.getChecksum() == null 
                                || !info.getChecksum().equalsIgnoreCase(routeLocationInfo.getLocationItem().getChecksum()))
                            {
                                locationsIDs.add(info.getID());
                            }
                        }
                        else
                        {
                            locationsIDs.add(routeLocationInfo.getLocationItem().getData());
                        }
                    }
                    catch (SQLException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        
        return locationsIDs.toArray(new UUID[0]);
    }
    
    /**
     * Gets list of database location IDs from received route location models
     * @param routeLocationInfos List of route location models
     * @return List of database location IDs from received route location models
     */
    public UUID[] getDBLocationIDs(DataChecksum<RouteLocationInfo>[] routeLocationInfos)
    {        
        // Uses the same selection rule as the array overload. A null or empty input returns null,
        // and any exception from any item (including a null data or location item) also returns
        // null, not a partial array.
        try
        {
        	if (routeLocationInfos != null && routeLocationInfos.length > 0)
            {
        		Vector<UUID> locationsIDs = new Vector<UUID>();
                for (DataChecksum<RouteLocationInfo> rtl : routeLocationInfos)
                {                
	                LocationInfo info = getLocationDao().queryForId(rtl.getData().getLocationItem().getData());
	                
	                if (info != null)
	                {                            
	                    if(info.getChecksum() == null || !info.getChecksum().equalsIgnoreCase(rtl.getData().getLocationItem().getChecksum()))
	                    {
	                    	locationsIDs.add(info.getID());
	                    }
	                }
	                else
	                {	                	
	                	locationsIDs.add(rtl.getData().getLocationItem().getData());
	                }	                
                }
                return locationsIDs.toArray(new UUID[0]);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return null;
    }
    
    /**
     * Save locations to database
     * @param locations
     */
    public synchronized void saveLocations(LocationInfo[] locations)
    {
        // synchronized on this manager, so two saves cannot interleave. Address and client are
        // upserted before the location that refers to them. All locations share one try, so the
        // first failure stops the remaining ones.
        if (locations != null)
        {
            try
            {
                for (LocationInfo location : locations)
                {                    
                    if (location.getAddress() != null)
                    {
                        getAddressDao().createOrUpdate(location.getAddress());
                    }
                    
                    if (location.getClient() != null) {
                    	getClientDao().createOrUpdate(location.getClient());
                    }
                    
                    getLocationDao().createOrUpdate(location);                    
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }
    
    
    public DBChecksumInfo<RouteLocationAssetInfo> getDBRouteLocationAssetsChecksums(UUID routeID, UUID locationID) {
        // Filters by both route and location. The checksum is null when there are no assets; the
        // result is null if the query throws.
        List<RouteLocationAssetInfo> dbRouteLocationAssets = null;
        ArrayChecksum<UUID> routeLocationAssetsChecksum = null;
        DBChecksumInfo<RouteLocationAssetInfo> checksumInfo = null;
        try{
            dbRouteLocationAssets = getRouteLocationAssetDao().queryBuilder().where().eq("RouteID", routeID).and().eq("LocationID", locationID).query();
            
            if (dbRouteLocationAssets != null && dbRouteLocationAssets.size() > 0)
            {
                routeLocationAssetsChecksum = getDBChecksums(dbRouteLocationAssets);                
            }
            
            checksumInfo = new DBChecksumInfo<RouteLocationAssetInfo>(dbRouteLocationAssets, routeLocationAssetsChecksum);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        
        return checksumInfo;
    }
    
    /**
     * Gets list of database asset IDs from received route asset models
     * @param routeLocationAssetInfos List of route asset models
     * @return List of database asset IDs from received route asset models
     */
    public UUID[] getDBAssetIDs(DataChecksum<RouteLocationAssetInfo>[] routeLocationAssetInfos)
    {
        // Same rule as getDBLocationIDs, applied to the asset reference of each
        // route-location-asset row: missing assets and changed or null checksums are returned.
        // Returns null on empty input or on any exception.
        try
        {
            if (routeLocationAssetInfos != null && routeLocationAssetInfos.length > 0)
            {
                Vector<UUID> assetsIDs = new Vector<UUID>();
                for (DataChecksum<RouteLocationAssetInfo> rtl : routeLocationAssetInfos)
                {
                    AssetInfo info = getAssetInfoDao().queryForId(rtl.getData().getAssetItem().getData());
                    if (info != null)
                    {
                        if(info.getChecksum() == null || !info.getChecksum().equalsIgnoreCase(rtl.getData().getAssetItem().getChecksum()))
                        {
                            assetsIDs.add(info.getID());
                        }
                    }
                    else
                    {
                        assetsIDs.add(rtl.getData().getAssetItem().getData());
                    }
                }
                return assetsIDs.toArray(new UUID[0]);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return null;
    }
    
    public synchronized void saveAssets(AssetInfo[] assets)
    {
        // synchronized on this manager, like saveLocations. Before each upsert, three named
        // properties (matched ignoring case) are copied into typed fields; empty values leave the
        // field unchanged. A property "$$_AverageMeasure" with value "12.5" sets averageNumber to
        // 12.5. A non-numeric value makes Double.valueOf throw, which ends the loop for the
        // remaining assets.
        if (assets != null)
        {
            try
            {
                for (AssetInfo asset : assets)
                {
                	for (int i = 0; i < asset.getProperties().length; i++) {
                		if (asset.getProperties()[i].getName().equalsIgnoreCase("$$_AverageMeasure")) {
                			if(!TextUtils.isEmpty(asset.getProperties()[i].getValue())) {
                				asset.setAverageNumber(Double.valueOf(asset.getProperties()[i].getValue()));
                			}
                		} else if (asset.getProperties()[i].getName().equalsIgnoreCase("$$_PreviousMeasure")) {
                			if(!TextUtils.isEmpty(asset.getProperties()[i].getValue())) {
                				asset.setPreviousMeasureNumber(Double.valueOf(asset.getProperties()[i].getValue()));
                			}
                		} else if (asset.getProperties()[i].getName().equalsIgnoreCase("$$_PreviousMeasureDate")) {
                			if(!TextUtils.isEmpty(asset.getProperties()[i].getValue())) {
                				asset.setLastMeasureMentDate(asset.getProperties()[i].getValue());
                			}
                		}
                	}
                	getAssetInfoDao().createOrUpdate(asset);
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }
 
    /**
     * When empID is given, tasks are selected by EmployeeID and routeID is ignored; otherwise they
     * are selected by RouteID. The result is null if the query throws.
     */
    public DBChecksumInfo<TaskInfo> getTaskInfoCheckSum(UUID routeID,UUID empID) {
		List<TaskInfo> tasksFromDB = null;
		ArrayChecksum<UUID> taskInfoChecksum = null;
		DBChecksumInfo<TaskInfo> checksumInfo = null;
		try{
			if(empID!=null){
				tasksFromDB = getTaskInfoDao().queryBuilder().where().eq("EmployeeID", empID).query();
			}else{
				tasksFromDB = getTaskInfoDao().queryBuilder().where().eq("RouteID", routeID).query();
			}
        	
        if (tasksFromDB != null && tasksFromDB.size() > 0)
        {
        	taskInfoChecksum = getDBChecksums(tasksFromDB); 
        }
        checksumInfo = new DBChecksumInfo<TaskInfo>(tasksFromDB, taskInfoChecksum);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return checksumInfo;        
	}
    
    /**
     * Builds one (id, checksum) pair per item, in list order. A null or empty list returns null,
     * not an empty ArrayChecksum, so callers must handle null.
     */
    public <T extends HasChecksum> ArrayChecksum<UUID> getDBChecksums(List<T> dbItems)
    {
    	ArrayChecksum<UUID> checksumInfo = null;
    	if(dbItems!=null){
        	try
            {
    	        if (dbItems != null && dbItems.size() > 0)
    	        {
    	        	Vector<DataChecksum<UUID>> finalItems = new Vector<DataChecksum<UUID>>();
    	        	for(T item : dbItems)
    	        	{
    	        		DataChecksum<UUID> itemChecksum = new DataChecksum<UUID>(item.getiD(), item.getChecksum());
    					finalItems.add(itemChecksum);
    	        	}
    	        	
    	        	if (finalItems != null && finalItems.size() > 0) 
    				{
    					checksumInfo = new ArrayChecksum<UUID>();
    					checksumInfo.setItemChecksums(finalItems.toArray(new DataChecksum[0]));
    				}
    	        }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
    	}
        return checksumInfo;
    }

    /**
     * Removes only the links between each questionnaire and the given location type, or the asset
     * type when no location type is given; the questionnaire rows stay. With neither type set
     * nothing is deleted. A null params or a value that is not an Integer throws and is only
     * printed.
     */
    private void clearQuestionnaireAssociation(UUID[] qIDs, ContentValues params){
    	try {
	    	Integer locationTypeID = (Integer)params.get(PARAMETER_LOCATION_TYPEID);
	    	Integer assetTypeID = (Integer)params.get(PARAMETER_ASSET_TYPEID);
			for(UUID id : qIDs){
	            List<DBQuestionnaireTypeInfo> qtInfos = null;
	            if (locationTypeID != null)
	            	qtInfos = getQuestionnairesDatabase(context).getDBQuestionnaireTypeInfoDao().queryBuilder().where().eq("locationTypeID", locationTypeID).and().eq("QuestionnaireID", id).query();
	            else if (assetTypeID != null)
	            	qtInfos = getQuestionnairesDatabase(context).getDBQuestionnaireTypeInfoDao().queryBuilder().where().eq("assetTypeID", assetTypeID).and().eq("QuestionnaireID", id).query();
	            if (qtInfos != null && qtInfos.size() > 0){
	            	getQuestionnairesDatabase(context).getDBQuestionnaireTypeInfoDao().delete(qtInfos);
	            }
			}
    	}
    		catch (Exception ex) {
   				ex.printStackTrace();
   		}    		
    }
    
    /**
     * Collects the questionnaire's incomplete answer sets before deleting its question links and
     * its row, then writes those answer sets back with createOrUpdate. That way they exist again
     * after the questionnaire row is removed. A failure to read them leaves the list null, and no
     * answer sets are written back.
     */
    private void deleteQuestionnaireFromDB(Questionnaire questionnaire)
    {
    	try
    	{
    		List<AnswerSetInfo> existingAnswerSets = null;
    		List<QuestionnaireQuestion> questionnaireQuestions = getQuestionnairesDatabase(context).getQuestionnaireQuestionDao().queryBuilder().where().eq("QuestionnaireID", questionnaire.getID()).query();
            try
            {
            	existingAnswerSets = 
            			CommonHelper.getDBManager(context).getAnswerSetDao().queryBuilder().where().eq("QuestionnaireID", questionnaire.getID()).and().eq("IsCompleted", false).query();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            
    		// The link rows are deleted before the questionnaire row, so no link is left pointing
    		// at a deleted questionnaire.
    		if (questionnaireQuestions != null && questionnaireQuestions.size() > 0)
    		{
    			getQuestionnairesDatabase(context).getQuestionnaireQuestionDao().delete(questionnaireQuestions);
    		}
    		getQuestionnairesDatabase(context).getQuestionnaireDao().deleteById(questionnaire.getID());
            
            if(existingAnswerSets != null)
            {
                try
                {
                    for (AnswerSetInfo existingAnswerSet : existingAnswerSets)
                    {
                    	CommonHelper.getDBManager(context).getAnswerSetDao().createOrUpdate(existingAnswerSet);
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
    	}
    	catch (Exception ex)
    	{
    		ex.printStackTrace();
    	}
    }
    
    private void saveTypedQuestionnaire(Questionnaire questionnaire)
    {
    	// Adds a type link only when none already matches this questionnaire and its type IDs. If
    	// both type IDs are null, no query runs, qTypeList stays null, and a link with two null
    	// types is created. If both are set, the query matches on both, so a link that has only
    	// the location type does not count.
    	try
    	{
    		List<DBQuestionnaireTypeInfo> qTypeList=null;
    		if (questionnaire.getLocationTypeID() != null && questionnaire.getAssetTypeID() != null){
    			qTypeList=getQuestionnairesDatabase(context).getDBQuestionnaireTypeInfoDao().queryBuilder().where().eq("locationTypeID", questionnaire.getLocationTypeID())
	    				.and().eq("assetTypeID", questionnaire.getAssetTypeID()).and().eq("QuestionnaireID", questionnaire.getID()).query();
    		}else if (questionnaire.getLocationTypeID() != null && questionnaire.getAssetTypeID() == null){
    			qTypeList=getQuestionnairesDatabase(context).getDBQuestionnaireTypeInfoDao().queryBuilder().where().eq("locationTypeID", 
    					questionnaire.getLocationTypeID()).and().eq("QuestionnaireID", questionnaire.getID()).query();
    		}else if (questionnaire.getLocationTypeID() == null && questionnaire.getAssetTypeID() != null){
    			qTypeList=getQuestionnairesDatabase(context).getDBQuestionnaireTypeInfoDao().queryBuilder().where().eq("assetTypeID", 
    					questionnaire.getAssetTypeID()).and().eq("QuestionnaireID", questionnaire.getID()).query();
    		}
			if (qTypeList == null || qTypeList.size()<1){
				DBQuestionnaireTypeInfo newInfo = new DBQuestionnaireTypeInfo();
				newInfo.setQuestionnaire(questionnaire);
				newInfo.setLocationTypeID(questionnaire.getLocationTypeID());
				newInfo.setAssetTypeID(questionnaire.getAssetTypeID());
				getQuestionnairesDatabase(context).getDBQuestionnaireTypeInfoDao().create(newInfo);
			}
    	}
    	catch (Exception ex)
    	{
    		ex.printStackTrace();
    	}
    }
    
    public void saveQuestionnaireItemsToDB(Questionnaire questionnaire){
		// For each item, stores its JSON and its link to the questionnaire, then upserts its
		// optional answers with the owning question's ID. Everything runs in one try, so an
		// exception on one item skips all the items after it.
		try{
			saveTypedQuestionnaire(questionnaire);
			for (QuestionnaireItem questionnaireItem : questionnaire.getQuestionnaireItems()) {
				DBQuestionnaireItem dbItem = new DBQuestionnaireItem();
				dbItem.setQuestionnaireItemID(questionnaireItem.getiD());
				dbItem.setQuestionnaireItemContent(GsonUtils.createGson().toJson(questionnaireItem));
				// Checking existence before createOrUpdate lets the item be stamped with
				// DateUpdated if it was already stored, or with DateCreated if it is new.
				if (getQuestionnairesDatabase(context).getDbQuestionnaireItemDao().idExists(questionnaireItem.getiD()))
					dbItem.setDateUpdated(new Date());
				else
					dbItem.setDateCreated(new Date());
				getQuestionnairesDatabase(context).getDbQuestionnaireItemDao().createOrUpdate(dbItem);
	    		
	    		List<QuestionnaireQuestion> result = getQuestionnairesDatabase(context).getQuestionnaireQuestionDao().queryBuilder().where().eq("QuestionnaireID", questionnaire.getID()).and().eq("QuestionnaireItemID", questionnaireItem.getiD()).query();
				if(result!=null && result.size()>0){
					// Reuses the existing link's ID and creation date, so the update overwrites
					// that row instead of adding a second link for the same item.
					QuestionnaireQuestion qq = new QuestionnaireQuestion(questionnaire, dbItem, questionnaireItem.getPosition(), result.get(0).getDateCreated(), false);
					qq.setQuestionnaireQuestionID(result.get(0).getQuestionnaireQuestionID());
					getQuestionnairesDatabase(context).getQuestionnaireQuestionDao().update(qq);
				} else {
					QuestionnaireQuestion newQQ = new QuestionnaireQuestion(questionnaire, dbItem, questionnaireItem.getPosition(), new Date(), false);
					getQuestionnairesDatabase(context).getQuestionnaireQuestionDao().create(newQQ);
				}
	            // A Question saves its own optional answers; a Section saves the answers of each
	            // nested question. Items of any other kind store no answers.
	            if (questionnaireItem instanceof Question){
	            	Question q = (Question)questionnaireItem;
					if (q.getOptionalAnswers() != null){
						for (OptionalAnswer oa : q.getOptionalAnswers()) {
							oa.setQuestionID(q.getiD());
							getQuestionnairesDatabase(context).getOptionalAnswerDao().createOrUpdate(oa);
						}
					}
	            } else if (questionnaireItem instanceof Section){
	            	Section s = (Section) questionnaireItem;
	            	if (s.getQuestions() != null && s.getQuestions().length > 0){
	            		for (Question sQuestion : s.getQuestions()) {
	            			if (sQuestion.getOptionalAnswers() != null && sQuestion.getOptionalAnswers().length > 0){
	            				for (OptionalAnswer oa : sQuestion.getOptionalAnswers()) {
			            			oa.setQuestionID(sQuestion.getiD());
									getQuestionnairesDatabase(context).getOptionalAnswerDao().createOrUpdate(oa);
		            			}
	            			}
	            		}
	            	}
	            }
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	public <T extends HasChecksum> void saveItemsToDatabase(DataDiff<T, UUID> receivedData, Class<T> cls, ContentValues parameters)
    {
    	// Applies a server diff to the table for cls: deletions first, then upserts. Each added
    	// item gets the checksum from its DataChecksum wrapper and class-specific links before it
    	// is written. TaskInfo is written in its own branch. A single exception ends the whole
    	// call, and the items after it are not saved.
    	try
    	{
    		Dao<T, UUID> dao = getDao(cls);
        	
            // Deletions run before additions, so an ID that appears in both lists ends up stored.
            // Questionnaires are only unlinked from the types in parameters, not deleted.
            if (receivedData.getDeletedIDs() != null && receivedData.getDeletedIDs().length > 0){
            	if (cls.equals(Questionnaire.class)){
            		clearQuestionnaireAssociation(receivedData.getDeletedIDs(), parameters);
            	}
            	else{
            		dao.deleteIds(Arrays.asList(receivedData.getDeletedIDs()));
            	}
            }
            if (receivedData.getAddedOrUpdatedItems() != null && receivedData.getAddedOrUpdatedItems().length > 0){
            	for (DataChecksum<T> item : receivedData.getAddedOrUpdatedItems()){
                	if (item.getData() != null)
                	{
	                    // The checksum from the diff is stored on the entity, so later
	                    // getDBChecksums calls report what the server sent.
	                    item.getData().setChecksum(item.getChecksum());
	                    // Routes are stamped with the current user's ID so getRoutes and
	                    // getDBRoutesChecksums, which filter on UserID, can find them.
	                    if (cls.equals(RouteInfo.class))
	                    {
	                    	((RouteInfo)item.getData()).setUserID(CommonHelper.getUserId());
	                    }
	                    else if (cls.equals(RouteLocationInfo.class))
	                    {
	                    	// ORMLite writes only the ID of a foreign object, so a LocationInfo
	                    	// that holds nothing but the ID is enough to store the reference.
	                    	LocationInfo location = new LocationInfo();
	                    	location.setID((UUID)((RouteLocationInfo)item.getData()).getLocationItem().getData());
	                    	((RouteLocationInfo)item.getData()).setLocation(location);
	                    	
	                    	RouteInfo route = new RouteInfo();
	                    	// parameters must hold the route UUID as a string under RouteID. A
	                    	// missing or malformed value throws and ends the save.
	                    	route.setID(UUID.fromString((String)parameters.get(PARAMETER_ROUTE_ID)));
	                    	((RouteLocationInfo)item.getData()).setRoute(route);
	                    }
	                    else if (cls.equals(Questionnaire.class))
	                    {
	                    	// With null parameters the questionnaire keeps the type IDs it arrived
	                    	// with.
	                    	if (parameters != null){
	                    		((Questionnaire)item.getData()).setLocationTypeID((Integer)parameters.get(PARAMETER_LOCATION_TYPEID));
	                    		((Questionnaire)item.getData()).setQuestionnaireTypeID((Integer)parameters.get(PARAMETER_QUESTIONNAIRE_TYPEID));
	                    		((Questionnaire)item.getData()).setAssetTypeID((Integer)parameters.get(PARAMETER_ASSET_TYPEID));
	                    	}
	                    	// The old questionnaire row and its question links are removed, and
	                    	// the links and items are rebuilt. The questionnaire row itself is
	                    	// written again by the createOrUpdate at the end of this iteration.
	                    	deleteQuestionnaireFromDB((Questionnaire)item.getData());
	                    	saveQuestionnaireItemsToDB((Questionnaire)item.getData());
	                    }
	                    else if (cls.equals(RouteLocationAssetInfo.class))
	                    {
	                    	// Builds ID-only stubs for the asset, route and location. This needs
	                    	// both RouteID and LocationID in parameters.
	                    	AssetInfo asset = new AssetInfo();
	                    	asset.setID((UUID)((RouteLocationAssetInfo)item.getData()).getAssetItem().getData());
	                    	((RouteLocationAssetInfo)item.getData()).setAsset(asset);
	                    	RouteInfo route = new RouteInfo();
	                    	route.setID(UUID.fromString((String)parameters.get(PARAMETER_ROUTE_ID)));
	                    	((RouteLocationAssetInfo)item.getData()).setRoute(route);
	                    	LocationInfo location = new LocationInfo();
	                    	location.setID(UUID.fromString((String)parameters.get(PARAMETER_LOCATION_ID)));
	                    	((RouteLocationAssetInfo)item.getData()).setLocation(location);
	                    }
	                    else if (cls.equals(MerchandizingInfo.class))
	                    {
	                    	
	                    }
	                    else if (cls.equals(TaskInfo.class)) {
	                    	TaskInfo task = ((TaskInfo)item.getData());
	                    	 // Uses the taskInfoDao field directly, so getTaskInfoDao must have
	                    	 // run earlier in the process.
	                    	 TaskInfo dbTask=taskInfoDao.queryForId(task.getiD());
	                    	 if(dbTask!=null){
	                    		 // A stored task whose local status is PendingSubmissionStatus is
	                    		 // not overwritten by server data, so it keeps its local values;
	                    		 // any other stored task is replaced.
	                    		 if(dbTask.getLocalStatus()!=TaskLocalStatus.PendingSubmissionStatus){
	                    			 taskInfoDao.createOrUpdate(task);// update TaskInfo only when the stored task is not locally disabled
	                    		 }
	                    	 }else{
	                    		 taskInfoDao.createOrUpdate(task);// create or update TaskInfo if not exists in database.
	                    	 }	
	                    }
	                    
	                    // TaskInfo is skipped here because its branch above has already written
	                    // it, or chosen not to.
	                    if(!cls.equals(TaskInfo.class)) 
	                    	dao.createOrUpdate(item.getData());
                	}
                }
            }
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
    }
	
	/**
	 * Same diff handling as the overload without a listener, except that TaskInfo goes through the
	 * normal createOrUpdate with no pending-status check. MerchandizingInfo items also report
	 * progress to the listener, which must not be null for that class.
	 */
	public <T extends HasChecksum> void saveItemsToDatabase(DataDiff<T, UUID> receivedData, Class<T> cls, ContentValues parameters, RoutePrefetchCommandProcessor.OnProgressUpdate listener) {
		try
		{
			Dao<T, UUID> dao = getDao(cls);
			
			if (receivedData.getDeletedIDs() != null && receivedData.getDeletedIDs().length > 0){
				if (cls.equals(Questionnaire.class)){
					clearQuestionnaireAssociation(receivedData.getDeletedIDs(), parameters);
				}
				else{
					dao.deleteIds(Arrays.asList(receivedData.getDeletedIDs()));
				}
			}
			if (receivedData.getAddedOrUpdatedItems() != null && receivedData.getAddedOrUpdatedItems().length > 0){
				int length = receivedData.getAddedOrUpdatedItems().length;
				int counter = 0;
				MerchInfoUpdateProgress progressUpdate = new MerchInfoUpdateProgress();
				for (DataChecksum<T> item : receivedData.getAddedOrUpdatedItems()){
					counter++;
					// Integer percentage of items handled so far. With 200 items the 50th gives
					// (50 * 100) / 200 = 25 and the text "50/200". Items with null data still
					// advance the counter.
					int progress = (counter * 100) / length;
					String stringProgress = String.valueOf(counter) + "/" + String.valueOf(length);
					if (item.getData() != null)
					{
						item.getData().setChecksum(item.getChecksum());
						if (cls.equals(RouteInfo.class))
						{
							((RouteInfo)item.getData()).setUserID(CommonHelper.getUserId());
						}
						else if (cls.equals(RouteLocationInfo.class))
						{
							LocationInfo location = new LocationInfo();
							location.setID((UUID)((RouteLocationInfo)item.getData()).getLocationItem().getData());
							((RouteLocationInfo)item.getData()).setLocation(location);
							
							RouteInfo route = new RouteInfo();
							route.setID(UUID.fromString((String)parameters.get(PARAMETER_ROUTE_ID)));
							((RouteLocationInfo)item.getData()).setRoute(route);
						}
						else if (cls.equals(Questionnaire.class))
						{
							if (parameters != null){
								((Questionnaire)item.getData()).setLocationTypeID((Integer)parameters.get(PARAMETER_LOCATION_TYPEID));
								((Questionnaire)item.getData()).setQuestionnaireTypeID((Integer)parameters.get(PARAMETER_QUESTIONNAIRE_TYPEID));
								((Questionnaire)item.getData()).setAssetTypeID((Integer)parameters.get(PARAMETER_ASSET_TYPEID));
							}
							deleteQuestionnaireFromDB((Questionnaire)item.getData());
							saveQuestionnaireItemsToDB((Questionnaire)item.getData());
						}
						else if (cls.equals(RouteLocationAssetInfo.class))
						{
							AssetInfo asset = new AssetInfo();
							asset.setID((UUID)((RouteLocationAssetInfo)item.getData()).getAssetItem().getData());
							((RouteLocationAssetInfo)item.getData()).setAsset(asset);
							RouteInfo route = new RouteInfo();
							route.setID(UUID.fromString((String)parameters.get(PARAMETER_ROUTE_ID)));
							((RouteLocationAssetInfo)item.getData()).setRoute(route);
							LocationInfo location = new LocationInfo();
							location.setID(UUID.fromString((String)parameters.get(PARAMETER_LOCATION_ID)));
							((RouteLocationAssetInfo)item.getData()).setLocation(location);
						}
						else if (cls.equals(MerchandizingInfo.class))
						{
							// One progress object is reused for every update, so the listener
							// receives the same instance each time with new values.
							progressUpdate.setProgressString(stringProgress);
							progressUpdate.setProgress(progress);
							listener.publishProgressOnUi(progressUpdate);
						}
						dao.createOrUpdate(item.getData());
					}
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Created once on first success with the default object cache; after that the same DAO is
	 * returned.
	 */
	public Dao<AnswerSetInfo, UUID> getAnswerSetDao() {	
    	try {
    		if (answerSetDao == null) {
    			answerSetDao = getDao(AnswerSetInfo.class);
    		}
    	}
    	catch (Exception e) {
			e.printStackTrace();
		}
    	
    	return answerSetDao;
    }
    
    
    public DBChecksumInfo<Questionnaire> getDBQuestionnairesChecksums(Integer locationTypeID, Integer questionnaireTypeID, Integer assetTypeID)
    {
        // Collects questionnaires through their type links: by locationTypeID when it is given,
        // otherwise by assetTypeID. With neither type, the list is empty and the checksum is null.
        ArrayChecksum<UUID> questionnairesChecksum = null;
        DBChecksumInfo<Questionnaire> checksumInfo = null;
        try
        {
        	Vector<Questionnaire> questionnaires = new Vector<Questionnaire>();
        	List<DBQuestionnaireTypeInfo> qtInfos = null;
        	if (locationTypeID != null)
        		qtInfos = getQuestionnairesDatabase(context).getDBQuestionnaireTypeInfoDao().queryForEq("locationTypeID", locationTypeID);
        	else if (assetTypeID != null)
        		qtInfos = getQuestionnairesDatabase(context).getDBQuestionnaireTypeInfoDao().queryForEq("assetTypeID", assetTypeID);
        	if (qtInfos != null)
        		for (DBQuestionnaireTypeInfo info : qtInfos)
        			questionnaires.add(info.getQuestionnaire());
            
            if (questionnaires != null && questionnaires.size() > 0)
            {            	
                questionnairesChecksum = getDBChecksums(questionnaires);
            }
            
            checksumInfo = new DBChecksumInfo<Questionnaire>(questionnaires, questionnairesChecksum);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        
        return checksumInfo;
    }
    
    public Questionnaire[] getQuestionnaires(Integer locationTypeID, Integer questionnaireTypeID, Integer assetTypeID)
    {
    	// Loads the linked questionnaires, then rebuilds each one's items from the JSON stored in
    	// its question links. An exception stops the work and returns whatever was collected up to
    	// that point, so some questionnaires may lack their items.
    	Vector<Questionnaire> result = new Vector<Questionnaire>();
    	
    	List<DBQuestionnaireTypeInfo> qtInfos = null;
       	try {
       		if (locationTypeID != null)
       			qtInfos = getQuestionnairesDatabase(context).getDBQuestionnaireTypeInfoDao().queryForEq("locationTypeID", locationTypeID);
       		else if (assetTypeID != null)
       			qtInfos = getQuestionnairesDatabase(context).getDBQuestionnaireTypeInfoDao().queryForEq("assetTypeID", assetTypeID);
       		if (qtInfos != null)
       			for (DBQuestionnaireTypeInfo info : qtInfos)
       				result.add(info.getQuestionnaire());

       		if (result != null && result.size() > 0){
            	for (Questionnaire questionnaire : result){
            		if (questionnaire.getQuestionnaireQuestions() != null && questionnaire.getQuestionnaireQuestions().size() > 0){
                		Vector<QuestionnaireItem> qItems = new Vector<QuestionnaireItem>();
            			for (QuestionnaireQuestion qq : questionnaire.getQuestionnaireQuestions()){
		                	// The position from the link row is copied over the one stored in the
		                	// JSON, so items carry the stored link order.
		                	QuestionnaireItem qItem = GsonUtils.createGson().fromJson(qq.getQuestionnaireItem().getQuestionnaireItemContent(), QuestionnaireItem.class);
		                	qItem.setPosition(qq.getPosition());
		        			qItems.add(qItem);
		        		}
            			questionnaire.setQuestionnnaireItems(qItems.toArray(new QuestionnaireItem[0]));
            		}
            	}
            }           
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        return result.toArray(new Questionnaire[0]);
    }
    
    /**
     * Returns the first questionnaire linked to the ID, with its items rebuilt from the stored
     * JSON, or null when none is linked or an item does not parse.
     */
    public Questionnaire getQuestionnaires(UUID questionaireID)
    {
    	Vector<Questionnaire> result = new Vector<Questionnaire>();
       	try {
       		// Looks up links by QuestionnaireID. A questionnaire linked to several types yields
       		// several entries, and only the first is returned.
       		List<DBQuestionnaireTypeInfo> qtInfos = getQuestionnairesDatabase(context).getDBQuestionnaireTypeInfoDao().queryForEq("QuestionnaireID", questionaireID);
       		if (qtInfos != null)
       			for (DBQuestionnaireTypeInfo info : qtInfos)
       				result.add(info.getQuestionnaire());

       		if (result != null && result.size() > 0){
            	for (Questionnaire questionnaire : result){
            		if (questionnaire.getQuestionnaireQuestions() != null && questionnaire.getQuestionnaireQuestions().size() > 0){
                		Vector<QuestionnaireItem> qItems = new Vector<QuestionnaireItem>();
            			for (QuestionnaireQuestion qq : questionnaire.getQuestionnaireQuestions()){
		                	QuestionnaireItem qItem = GsonUtils.createGson().fromJson(qq.getQuestionnaireItem().getQuestionnaireItemContent(), QuestionnaireItem.class);
		                	qItem.setPosition(qq.getPosition());
		        			qItems.add(qItem);
		        		}
            			questionnaire.setQuestionnnaireItems(qItems.toArray(new QuestionnaireItem[0]));
            		}
            	}
            }           
        } catch (Exception ex) {
            ex.printStackTrace();
            // The partial result is discarded on any failure, so the caller gets null instead of a
            // questionnaire with only some of its items.
            result.clear();
        }
        
        return result.isEmpty() ? null : result.get(0);
    }
    
    public DBChecksumInfo<Questionnaire> getDBQuestionnairesChecksums(UUID questionnaireID)
    {
        ArrayChecksum<UUID> questionnairesChecksum = null;
        DBChecksumInfo<Questionnaire> checksumInfo = null;
        try
        {
        	Vector<Questionnaire> questionnaires = new Vector<Questionnaire>();
        	// Each link row for this ID adds the questionnaire again, so a questionnaire linked to
        	// two types appears twice, with two checksum pairs.
        	List<DBQuestionnaireTypeInfo> qtInfos = getQuestionnairesDatabase(context).getDBQuestionnaireTypeInfoDao().queryForEq("QuestionnaireID", questionnaireID);
        	if (qtInfos != null)
        		for (DBQuestionnaireTypeInfo info : qtInfos)
        			questionnaires.add(info.getQuestionnaire());
            
            if (questionnaires != null && questionnaires.size() > 0)
            {            	
                questionnairesChecksum = getDBChecksums(questionnaires);
            }
            
            checksumInfo = new DBChecksumInfo<Questionnaire>(questionnaires, questionnairesChecksum);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        
        return checksumInfo;
    }

	public List<TaskInfo> getEmployeeTasks(UUID empID,Date from,Date till) {
		List<TaskInfo> result = new ArrayList<>();
		try{
			// Sort order: unfinished tasks first, then by ascending Priority, latest StartDate
			// first, then oldest DateCreate first.
			Where<TaskInfo, UUID> where = CommonHelper.getDBManager(getContext()).getTaskInfoDao().queryBuilder().orderBy("IsDone",true).orderBy("Priority",true).orderBy("StartDate",false).orderBy("DateCreate",true).where();
			// Two explicitly grouped branches, joined with OR: the employee's tasks with StartDate
			// inside the range (both ends included), or any task with no StartDate, no EndDate and
			// IsDone false, whatever its employee. Returns an empty list on error.
			result = where.or(where.and(where.eq("EmployeeID", empID), where.ge("StartDate", from), where.le("StartDate", till)), where.and(where.isNull("StartDate"), where.isNull("EndDate"), where.eq("IsDone",false))).query();
		}catch(SQLException e){
			e.printStackTrace();
		}
		return  result;
	}

	public List<TaskInfo> getRouteLocationTasks(UUID routeLocationID, UUID locationID) {
		List<TaskInfo> result = new ArrayList<>();
		try{
			// Matches on RouteLocationID or LocationID, together with IsDone false, joined in
			// ORMLite's chained and/or order. Sort order: unfinished first, newest DateCreate
			// first, then highest Priority first. Returns an empty list on error.
			result = CommonHelper.getDBManager(getContext()).getTaskInfoDao().queryBuilder().orderBy("IsDone",true).orderBy("DateCreate",false).orderBy("Priority",false).where().eq("RouteLocationID", routeLocationID).or().eq("LocationID",locationID).and().eq("IsDone",false).query();
		}catch(SQLException e){
			e.printStackTrace();
		}
		return  result;
	}
	
	public List<TaskInfo> getRouteLocationTasks(Date from,Date till,UUID routeLocationID,UUID locationID){
		List<TaskInfo> result = new ArrayList<>();
		List<TaskInfo> data = new ArrayList<>();
		try{
			// The date-range query is run first, and then only tasks without a RouteID are kept.
			// If three rows match and one has a RouteID, two are returned.
			result = CommonHelper.getDBManager(getContext()).getTaskInfoDao().queryBuilder().orderBy("IsDone",true).orderBy("Priority",true).orderBy("StartDate",false).orderBy("DateCreate",true).where().eq("RouteLocationID", routeLocationID).or().eq("LocationID",locationID).and().ge("StartDate", from).and().le("StartDate", till).or().isNull("StartDate").and().isNull("EndDate").and().eq("IsDone",false).query();
			for (TaskInfo taskInfo:result) {
				if(taskInfo.getRouteID()==null){
					data.add(taskInfo);
				}
			}
		}catch(SQLException e){
			e.printStackTrace();
		}
		return  data;
	}

	/**
	 * Deletes every task whose EndDate is before the moment the task runs, and reports how many
	 * were removed to the device logger. Tasks with a null EndDate do not match the comparison and
	 * are kept. A SQLException is printed, and nothing is logged as cleaned.
	 */
	private class CleanDBTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			Date now = new Date();
			try {
				List<TaskInfo> tasks = getTaskInfoDao().queryBuilder()
						.where().lt("EndDate", now)
						.query();
				getTaskInfoDao().delete(tasks);
				CommonHelper.getDeviceLogger(getContext())
						.tasksCleaned(tasks.size());
			} catch (SQLException e) {
				e.printStackTrace();
			}

			return null;
		}
	}
}
