package ralmetix.Questionnaires;

import android.os.Bundle;

import ralmetix.Questionnaires.model.AnswerSetItem;
import ralmetix.Questionnaires.model.AnsweredQuestionnaire;
import ralmetix.Questionnaires.model.ImageAnswer;
import ralmetix.Questionnaires.model.Questionnaire;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.UUID;

import org.apache.http.client.HttpResponseException;

/**
 * Source of questionnaires, answer sets and answered questionnaires. Every method except
 * getQuestionnaires(Bundle) declares Exception alongside the HTTP, URI and IO exceptions, so
 * callers must catch Exception. getQuestionnaire takes boxed Integer ids, so null can be passed,
 * while getAnsweredQuestionnaires takes a primitive int customer id.
 */
public interface IQuestionnaireCacheManager
{

    /**
     * Unlike the methods below, declares no checked exceptions.
     */
    Questionnaire[] getQuestionnaires(Bundle args);

    /**
     * Get available questionnaires
     * @param customerId
     *             Filter by customer
     * @param routeId
     *             Route from which the questionnaire call is made
     * @param visitId
     *             Visit for which the questionnaire is requested
     * @return List of available questionnaires
     * @throws org.apache.http.client.HttpResponseException
     * @throws java.net.URISyntaxException
     * @throws java.io.IOException
     * @throws Exception
     */
    Questionnaire[] getQuestionnaire(Integer customerId, Integer routeId,
                                     Integer visitId, boolean cache) throws HttpResponseException,
            URISyntaxException, IOException, Exception;

    /**
     * Get questionnaire by its ID
     *
     * @param questionnaireId
     *            The questionnaire ID
     * @return Questionnaire
     * @throws org.apache.http.client.HttpResponseException
     * @throws Exception
     * @throws java.io.IOException
     * @throws java.net.URISyntaxException
     */
    Questionnaire getQuestionnaireByID(UUID questionnaireId) throws HttpResponseException, URISyntaxException, IOException, Exception;

    /**
     * Get the answers to a question
     * @param questionId
     *            The ID of the question
     * @param imageAnswerId
     *            The ImageAnswer which used this data.
     * @return Collections of answers
     */
    ImageAnswer[] getImageAnswers(UUID questionId, UUID imageAnswerId) throws HttpResponseException, URISyntaxException, IOException, Exception;

    /**
     * Get the answers to a multiple choice question.
     * @param answerSetId
     *            The answer set ID
     * @return Collections of answers
     */
    AnswerSetItem[] getAnswerSetAnswers(UUID answerSetId) throws HttpResponseException, URISyntaxException, IOException, Exception;


    /**
     * Get collection of answer sets which the user has answered.
     */
    AnsweredQuestionnaire[] getAnsweredQuestionnaires(UUID userId, int customerId) throws HttpResponseException, URISyntaxException, IOException, Exception;
     /**
     * Get collection of answer sets which device user for that stock (assets) has completed.
     */
    AnsweredQuestionnaire[] getAssetAnsweredQuestionnaires(UUID userId, int StockId) throws HttpResponseException, URISyntaxException, IOException, Exception;


}
