/*
 * Data holder for the log view of one answered question: its section, the question, related items
 * and the chosen answers. It carries no Gson, ORMLite or Parcel support, so it is filled through
 * its setters or by a library that sets fields directly.
 */
package ralmetix.Questionnaires.model;

import java.util.UUID;

public class QuestionnaireLogDetailsInfo {
    //for Section of Question
    private Info<UUID> Section;
    //Question in Questionnaire
    private QuestionInfo Question;
    private Info<UUID>[] Items;
    //for Answers of Question
    private AnswerSetAnswer[] Answers;

    public Info<UUID> getSection() {
        return Section;
    }

    public void setSection(Info<UUID> section) {
        Section = section;
    }

    public QuestionInfo getQuestion() {
        return Question;
    }

    public void setQuestion(QuestionInfo question) {
        Question = question;
    }

    public Info<UUID>[] getItems() {
        return Items;
    }

    public void setItems(Info<UUID>[] items) {
        Items = items;
    }

    public AnswerSetAnswer[] getAnswers() {
        return Answers;
    }

    public void setAnswers(AnswerSetAnswer[] answers) {
        Answers = answers;
    }

}
