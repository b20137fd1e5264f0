/*
 * Abstract base for answer-set records. Subclasses supply their DAO, employee, questionnaire,
 * creation date and completed and sent flags, while the UUID primary key AnswerSetID lives here.
 * The ORMLite id is not generated, so the caller must set AnswerSetID before the row is created.
 */
package ralmetix.Questionnaires.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;
import java.util.UUID;

public abstract class BaseAnswerSet<T> {

    /**
     * Returns the ORMLite DAO, keyed by UUID, that stores the concrete answer set.
     */
    abstract public <T> Dao<T,UUID> getAnswerSetDao();

    abstract public UUID getEmployeeID();
    abstract public UUID getQuestionnaireID();
    abstract public Date getDateCreated();
    abstract public void setHasBeenSent(boolean hasBeenSent);
    abstract public UUID getAnswerSetID();
    abstract public void setIsCompleted(boolean isCompleted);

    @DatabaseField(id = true)
    public UUID AnswerSetID;

    public void setAnswerSetID(UUID AnswerSetID){
        this.AnswerSetID = AnswerSetID;
    }


}
