/*
 * Empty interface that declares no members for implementers to provide.
 */
package ralmetix.Questionnaires;

public interface QuestionnaireApplication {
}
