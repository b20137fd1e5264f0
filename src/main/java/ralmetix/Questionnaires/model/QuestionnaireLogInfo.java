/*
 * Summary of one answered questionnaire, giving who answered, when, and the IDs of the holder and
 * the answer set. Its IDs are long values, unlike the UUIDs used by the other questionnaire
 * models.
 */
package ralmetix.Questionnaires.model;

import java.util.Date;

public class QuestionnaireLogInfo {
    //holderID: assetID or locationID
    private long holderID;
    //user who answered questionnaire
    private String fullName;
    private Date dateAnswered;
    private long answerSetID;


    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public long getHolderID() {
        return holderID;
    }

    public void setHolderID(long holderID) {
        this.holderID = holderID;
    }

    public Date getDateAnswered() {
        return dateAnswered;
    }

    public void setDateAnswered(Date dateAnswered) {
        this.dateAnswered = dateAnswered;
    }

    public long getAnswerSetID() {
        return answerSetID;
    }

    public void setAnswerSetID(long answerSetID) {
        this.answerSetID = answerSetID;
    }

    public QuestionnaireLogInfo() {
    }

    /**
     * The parameter order (name, holderID, answeredOn, answersetID) differs from the field order,
     * so the name comes first here although holderID is declared first.
     */
    public QuestionnaireLogInfo(String name, long holderID, Date answeredOn, long answersetID) {
        this.fullName = name;
        this.holderID = holderID;
        this.dateAnswered = answeredOn;
        this.answerSetID = answersetID;
    }
}
