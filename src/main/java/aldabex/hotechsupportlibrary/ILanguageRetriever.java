/*
 * Supplies a language code string; BaseSupportLanguageChangingActivity builds its Locale from it.
 */
package aldabex.hotechsupportlibrary;

public interface ILanguageRetriever {
    String getLanguage();
}
