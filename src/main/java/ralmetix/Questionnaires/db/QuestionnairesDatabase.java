/*
 * Opens the questionnaire SQLite database through ORMLite, creates its tables and extra columns,
 * hands out DAOs, and runs the lookups for questionnaires, merchandizing info and answer sets. The
 * constructor registers the instance in QnAManager, and onCreate runs init for a new database.
 * Each DAO getter fetches a DAO again on every call and stores it in its field, and the query
 * methods go through those getters. Failures are printed and turned into an empty array or null,
 * so callers get no exception.
 */
package ralmetix.Questionnaires.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import ralmetix.AndroidHelper.database.ORMDatabaseHelper;
import ralmetix.Questionnaires.GsonUtils;
import ralmetix.Questionnaires.QnAManager;
import ralmetix.Questionnaires.model.Answer;
import ralmetix.Questionnaires.model.BaseAnswerSet;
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

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

/**
 * Database helper class used to manage the creation and upgrading of your database. This class also usually provides
 * the DAOs used by the other classes.
 */
public class QuestionnairesDatabase extends ORMDatabaseHelper {
	/**
	 * Value of merchandizerType that means no filter on Type; 0 and 1 are instead matched against
	 * the Type column.
	 */
	private static final int GET_ALL_MERCHANDIZING_INFO = 2;
	public static final String PARAMETER_ASSET_TYPEID = "AssetTypeID";
	public static final String PARAMETER_LOCATION_TYPEID = "LocationTypeID";
	// the database manager object that we reference down below
	private Dao<Questionnaire, UUID> questionnaireDao;
	private Dao<QuestionnaireQuestion, Long> questionnaireQuestionDao;
	private Dao<OptionalAnswer, UUID> optionalAnswerDao;
	private Dao<DBQuestionnaireItem, UUID> dbQuestionnaireItemDao;
	private Dao<DBQuestionnaireTypeInfo, Integer> questionnaireTypeInfoDao;
	private Dao<DBQuestionnaireAnswer, UUID> dbQuestionnaireAnswerDao;
	private Dao<MerchandizingInfo, UUID> merchInfoDao;
	// answer
	private Dao<Answer, Integer> answerDao;
	private Dao<PhotoAnswer, Integer> photoAnswerDao;
	private Dao<BaseAnswerSet, UUID> answerSetDao;
	private Dao<Question, UUID> questionDao;

	public QuestionnairesDatabase(Context context, String db_Name, int DATABASE_VERSION) {
		super(context, db_Name, DATABASE_VERSION);
		// Stored in a static field of QnAManager; the newest instance constructed replaces any
		// earlier one.
		QnAManager.questionnairesDatabase = this;
	}

	// in the onCreate method we have to create all of the tables in the database
	public void init(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			// creating all of the tables
			TableUtils.createTableIfNotExists(connectionSource, Questionnaire.class);
			TableUtils.createTableIfNotExists(connectionSource, QuestionnaireQuestion.class);
			TableUtils.createTableIfNotExists(connectionSource, OptionalAnswer.class);
			TableUtils.createTableIfNotExists(connectionSource, DBQuestionnaireAnswer.class);
			TableUtils.createTableIfNotExists(connectionSource, DBQuestionnaireItem.class);
			TableUtils.createTableIfNotExists(connectionSource, PhotoAnswer.class);
			TableUtils.createTableIfNotExists(connectionSource, DBQuestionnaireTypeInfo.class);
			TableUtils.createTableIfNotExists(connectionSource, MerchandizingInfo.class);
			// Each ALTER has its own try so that one failing, for example because SQLite rejects a
			// column the table already has, does not stop the rest.
			try {
				db.execSQL("ALTER TABLE Questionnaire ADD COLUMN Tags TEXT");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
            try {
                db.execSQL("ALTER TABLE Questionnaire ADD COLUMN DisplayMode NUMERIC");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                db.execSQL("ALTER TABLE OptionalAnswer ADD COLUMN IsDefault BOOLEAN");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                db.execSQL("ALTER TABLE OptionalAnswer ADD COLUMN ExtraValueTypeID NUMERIC");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                db.execSQL("ALTER TABLE QuestionnaireAnswer ADD COLUMN questionnaireItemID BLOB");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
		} catch (SQLException e) {
			// A failure creating any table skips the tables after it and every ALTER statement.
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		init(db, connectionSource);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion,
			int newVersion) {
		
	}
	
	public Dao<OptionalAnswer, UUID> getOptionalAnswerDao(){
		try {
			// If getDao throws, the field's earlier value, possibly null, is returned.
			optionalAnswerDao = getDao(OptionalAnswer.class);
			// With the object cache off, each query builds new objects instead of returning
			// instances already handed out.
			optionalAnswerDao.setObjectCache(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return optionalAnswerDao;
	}
	
	public Dao<Questionnaire, UUID> getQuestionnaireDao(){
		try {
			questionnaireDao = getDao(Questionnaire.class);
			questionnaireDao.setObjectCache(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return questionnaireDao;
	}
	
	public Dao<QuestionnaireQuestion, Long> getQuestionnaireQuestionDao(){
		try {
			questionnaireQuestionDao = getDao(QuestionnaireQuestion.class);
			questionnaireQuestionDao.setObjectCache(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return questionnaireQuestionDao;
	}
	
	public Dao<MerchandizingInfo, UUID> getMerchandizingInfoDao(){
		try {
			merchInfoDao = getDao(MerchandizingInfo.class);
			merchInfoDao.setObjectCache(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return merchInfoDao;
	}
	
	public Dao<DBQuestionnaireItem, UUID> getDbQuestionnaireItemDao(){
		try {
			dbQuestionnaireItemDao = getDao(DBQuestionnaireItem.class);
			dbQuestionnaireItemDao.setObjectCache(false);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return dbQuestionnaireItemDao;
	}
	
	public Dao<DBQuestionnaireAnswer, UUID> getDbQuestionnaireAnswerDao(){
		try {
			dbQuestionnaireAnswerDao = getDao(DBQuestionnaireAnswer.class);
			dbQuestionnaireAnswerDao.setObjectCache(false);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return dbQuestionnaireAnswerDao;
	}
	
	public Dao<PhotoAnswer, Integer> getPhotoAnswerDao(){
		try {
			// Unlike the getters above, this one and the next two leave the DAO's object cache
			// setting as it is.
			photoAnswerDao = getDao(PhotoAnswer.class);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return photoAnswerDao;
	}
	
	public Dao<DBQuestionnaireTypeInfo, Integer> getDBQuestionnaireTypeInfoDao(){
		try {
			questionnaireTypeInfoDao = getDao(DBQuestionnaireTypeInfo.class);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return questionnaireTypeInfoDao;
	}
	
	public Dao<BaseAnswerSet, UUID> getAnswerSetDao(){
		try {
			answerSetDao = getDao(BaseAnswerSet.class);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return answerSetDao;
	}
	public MerchandizingInfo[] getMerchandizingInfoByLocationID(Date dateFrom, Date dateTill, int merchandizerType, UUID locationID){
		MerchandizingInfo[] result = new MerchandizingInfo[0];
		try {
			// With an end date, rows at the location whose StartDate lies between dateFrom and
			// dateTill inclusive are returned and merchandizerType is ignored; toArray gets the
			// empty array for its element type and allocates a larger one when rows are found.
			if(dateTill != null)
				result = getMerchandizingInfoDao().queryBuilder().where().le("StartDate", dateTill).and().ge("StartDate", dateFrom).and().eq("LocationID", locationID).query().toArray(result);
			else{
				// Without an end date, type 0 or 1 matches that Type, 2 returns every row at the
				// location, and any other value leaves the empty array. Example: type 1 gives only
				// rows with Type 1; type 5 gives an empty array.
				switch(merchandizerType){
				case 0:
				case 1:
					result = getMerchandizingInfoDao().queryBuilder().where().eq("Type", merchandizerType).and().eq("LocationID", locationID).query().toArray(result);
					break;
				case GET_ALL_MERCHANDIZING_INFO:
					result = getMerchandizingInfoDao().queryBuilder().where().eq("LocationID", locationID).query().toArray(result);
					break;
				}
			}
		} catch (Exception e) {
			// A failed query returns the empty array rather than null.
			e.printStackTrace();
		}
		return result;
	}
	
	public MerchandizingInfo[] getMerchandizingInfoByLocationIDandQuestionnaireID(Date dateFrom, Date dateTill, int merchandizerType, UUID locationID, UUID questionnaireID){
		MerchandizingInfo[] result = new MerchandizingInfo[0];
		try {
			// Same filters as getMerchandizingInfoByLocationID, with every branch also matching
			// QuestionnaireID.
			if(dateTill != null)
				result = getMerchandizingInfoDao().queryBuilder().where().le("StartDate", dateTill).and().ge("StartDate", dateFrom).and().eq("LocationID", locationID).and().eq("QuestionnaireID", questionnaireID).query().toArray(result);
			else{
				switch(merchandizerType){
				case 0:
				case 1:
					result = getMerchandizingInfoDao().queryBuilder().where().eq("Type", merchandizerType).and().eq("LocationID", locationID).and().eq("QuestionnaireID", questionnaireID).query().toArray(result);
					break;
				case GET_ALL_MERCHANDIZING_INFO:
					result = getMerchandizingInfoDao().queryBuilder().where().eq("LocationID", locationID).and().eq("QuestionnaireID", questionnaireID).query().toArray(result);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public Questionnaire getQuestionnaireByID(UUID questionaireID){
		Vector<Questionnaire> result = new Vector<Questionnaire>();
		try {
			// A questionnaire is reached through its type info rows; each matching row adds its
			// questionnaire, so the list can hold more than one entry.
			List<DBQuestionnaireTypeInfo> qtInfos = getDBQuestionnaireTypeInfoDao().queryForEq("QuestionnaireID", questionaireID);
			if(qtInfos != null){
				for(DBQuestionnaireTypeInfo info : qtInfos){
					result.add(info.getQuestionnaire());
				}
			}
			if(result != null && result.size() > 0){
				// Every collected questionnaire gets its items built, though only the first is
				// returned.
				for(Questionnaire questionnaire : result){
					if(questionnaire.getQuestionnaireQuestions() != null && questionnaire.getQuestionnaireQuestions().size() > 0){
						Vector<QuestionnaireItem> qItems = new Vector<QuestionnaireItem>();
						for(QuestionnaireQuestion qq : questionnaire.getQuestionnaireQuestions()){
							// Each item is kept as JSON in its QuestionnaireItem row and parsed
							// here; the position comes from the linking QuestionnaireQuestion, not
							// from the JSON.
							QuestionnaireItem qItem = GsonUtils.createGson().
									fromJson(qq.getQuestionnaireItem().getQuestionnaireItemContent(), QuestionnaireItem.class);
							qItem.setPosition(qq.getPosition());
							qItems.add(qItem);
						}
						// Questionnaires without questions get no items set here.
						questionnaire.setQuestionnnaireItems(qItems.toArray(new QuestionnaireItem[0]));
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// Clearing drops questionnaires already collected, so a half-built one is not
			// returned.
			result.clear();
		}
		// Only the first questionnaire is returned; null when none matched, or the type info
		// query or an item parse failed.
		return result.isEmpty() ? null : result.get(0);
	}
	
	public BaseAnswerSet getAnswerSetByID(UUID answersetID){
		BaseAnswerSet set = null;
		try {
			// queryForId yields null when no row has this ID, and an SQLException also leaves set
			// null.
			set = getAnswerSetDao().queryForId(answersetID);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return set;
	}

}
