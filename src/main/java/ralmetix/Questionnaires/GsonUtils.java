/*
 * Supplies one shared Gson set up for the questionnaire data format: upper camel case field names,
 * only @Expose fields, Base64 byte arrays and /Date(millis±hhmm)/ dates. Polymorphic questionnaire
 * types are deserialized by reading an integer Type member and parsing the same JSON again as the
 * matching concrete class through the shared instance. Those handlers use the static gson field
 * directly, so they work only inside an instance built by createGson.
 */
package ralmetix.Questionnaires;

import android.util.Base64;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import ralmetix.Questionnaires.model.Answer;
import ralmetix.Questionnaires.model.AnswerSetAnswer;
import ralmetix.Questionnaires.model.AnswerSetItem;
import ralmetix.Questionnaires.model.AnswerSetSectionAnswer;
import ralmetix.Questionnaires.model.Question;
import ralmetix.Questionnaires.model.QuestionnaireAnswer;
import ralmetix.Questionnaires.model.QuestionnaireItem;
import ralmetix.Questionnaires.model.Section;
import ralmetix.Questionnaires.model.SectionAnswer;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GsonUtils {

    public static Gson createGson() {
        // Built on the first call and returned unchanged on later calls.
        if (gson == null) {


            GsonBuilder gsonBuilder = new GsonBuilder();

            // We need to tell Gson that for data transfer we are using
            // upper camel case
            gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE);
            // Under the naming policy above, a field answerId maps to AnswerId; fields lacking
            // @Expose are skipped in both directions, so new model fields need the annotation to
            // be sent or read.
            gsonBuilder.excludeFieldsWithoutExposeAnnotation();

            // We prepare special type adapters for some types
            gsonBuilder.registerTypeAdapter(QuestionnaireItem.class, new QuestionnaireItemSerializationHandler());
            gsonBuilder.registerTypeAdapter(AnswerSetItem.class, new AnswerSetItemSerializationHandler());
            gsonBuilder.registerTypeAdapter(QuestionnaireAnswer.class, new QuestionnaireAnswerSerializationHandler());
            // Date gets a deserializer and a serializer, registered separately, one for each
            // direction.
            gsonBuilder.registerTypeAdapter(Date.class, new DateJsonDeserializer());
            gsonBuilder.registerTypeAdapter(Date.class, new DateJsonSerializer());
            // Byte arrays only get a serializer; reading them back uses Gson's default array
            // handling.
            gsonBuilder.registerTypeAdapter(byte[].class, new Base64EncodedSerializer());

            gson = gsonBuilder.create();

        }

        return gson;

    }
    /**
     * Writes the bytes as a single Base64 string with no line breaks; for example, bytes 1, 2, 3
     * become AQID.
     */
    private static class Base64EncodedSerializer implements JsonSerializer<byte[]> {

        @Override
        public JsonElement serialize(byte[] src, Type typeOf, JsonSerializationContext context) {
            return new JsonPrimitive(Base64.encodeToString(src, Base64.NO_WRAP));
        }
    }

    private static class QuestionnaireItemSerializationHandler
            implements JsonDeserializer<QuestionnaireItem> {

        @Override
        public QuestionnaireItem deserialize(final JsonElement json, final Type type,
                                             final JsonDeserializationContext context) throws JsonParseException {

            // Getting the type of the json element
            final int questionnaireItemType = json.getAsJsonObject().get("Type").getAsInt();

            QuestionnaireItem questionnaireItem;

            switch (questionnaireItemType) {
                case 0:
                    // Parsing as the concrete class, which has no registered adapter, goes through
                    // reflection and so does not re-enter this handler.
                    questionnaireItem = gson.fromJson(json, Question.class);
                    break;
                case 1:
                    questionnaireItem = gson.fromJson(json, Section.class);
                    break;
                default:
                    // Unknown codes yield null, so callers receive a null element rather than an
                    // exception.
                    questionnaireItem = null;
                    break;
            }

            return questionnaireItem;

        }

    }

    private static class AnswerSetItemSerializationHandler
            implements JsonDeserializer<AnswerSetItem> {

        @Override
        public AnswerSetItem deserialize(final JsonElement json, final Type type,
                                         final JsonDeserializationContext context) throws JsonParseException {

            // Getting the type of the json element
            final int answerSetItemType = json.getAsJsonObject().get("Type").getAsInt();

            AnswerSetItem answerSetItem;

            // Same 0/1 dispatch as for questionnaire items: 0 gives an answer, 1 gives a section
            // answer, and anything else gives null.
            switch (answerSetItemType) {
                case 0:
                    answerSetItem = gson.fromJson(json, AnswerSetAnswer.class);
                    break;
                case 1:
                    answerSetItem = gson.fromJson(json, AnswerSetSectionAnswer.class);
                    break;
                default:
                    answerSetItem = null;
                    break;
            }

            return answerSetItem;

        }

    }

    private static class QuestionnaireAnswerSerializationHandler
            implements JsonDeserializer<QuestionnaireAnswer>,JsonSerializer<QuestionnaireAnswer> {

        @Override
        public JsonElement serialize(final QuestionnaireAnswer src, final Type typeOfSrc, final JsonSerializationContext context) {

            // Serializing by the runtime subclass makes Gson write that subclass's fields, not
            // only those declared on QuestionnaireAnswer.
            if (src instanceof Answer) {
                return context.serialize(src, Answer.class);

            } else if (src instanceof SectionAnswer) {
                return context.serialize(src, SectionAnswer.class);

            }

            // Any other subtype produces null.
            return null;
        }

        @Override
        public QuestionnaireAnswer deserialize(final JsonElement json, final Type type,
                                               final JsonDeserializationContext context) throws JsonParseException {

            // Getting the type of the json element
            final int questionnaireItemType = json.getAsJsonObject().get("Type").getAsInt();

            QuestionnaireAnswer questionnaireAnswer;

            // Code 0 becomes an Answer and code 1 a SectionAnswer, the same subclasses that
            // serialize handles.
            switch (questionnaireItemType) {
                case 0:
                    questionnaireAnswer = gson.fromJson(json, Answer.class);
                    break;
                case 1:
                    questionnaireAnswer = gson.fromJson(json, SectionAnswer.class);
                    break;
                default:
                    questionnaireAnswer = null;
                    break;
            }

            return questionnaireAnswer;

        }

    }

    private static Gson gson;

    public static class DateJsonSerializer implements JsonSerializer<Date>
    {
        public JsonElement serialize(final Date src, final Type typeOfSrc, final JsonSerializationContext context)
        {
            TimeZone tz = TimeZone.getDefault();
            // Uses the raw offset of the device zone, which leaves out daylight saving time.
            int offset = tz .getRawOffset();
            // Builds a sign plus two-digit hours and minutes: 7200000 ms gives +0200, -18000000
            // gives -0500, 19800000 gives +0530, and 0 gives +0000.
            String text = String.format("%s%02d%02d", (offset >= 0) ? "+" : "-", (offset > 0) ? offset / (3600 * 1000) : -(offset / (3600 * 1000)), Math.abs((offset / (60 * 1000)) % 60));

            // Epoch milliseconds are written unchanged before the offset; for example, 1000 gives
            // /Date(1000+0200)/.
            String dateText = String.format("/Date(%d%s)/", src.getTime(), text);

            return new JsonPrimitive(dateText);
        }
    }

    public static class DateJsonDeserializer implements JsonDeserializer<Date>
    {
        public Date deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context)
                throws JsonParseException
        {
            // Group 2 captures the optionally signed milliseconds and group 3 the optional offset
            // suffix.
            String JSONDateToMilliseconds = "\\/(Date\\(((?:-?).*?)((?:\\+|\\-).*)?\\))\\/";

            Pattern pattern = Pattern
                    .compile(JSONDateToMilliseconds);
            Matcher matcher = pattern.matcher(json.getAsJsonPrimitive().getAsString());
            // matches must run before group can be called; input that is not in /Date(...)/ form
            // leaves no match, and group then throws.
            matcher.matches();

            String result = matcher.group(3);

            // replaceAll swaps the whole matched text for group 2, so /Date(1000+0200)/ becomes
            // 1000; the offset is not applied, because epoch milliseconds do not depend on a zone.
            String obj = matcher.replaceAll("$2");
            long time = Long.valueOf(obj);
            return new Date(time);
        }
    }


}
