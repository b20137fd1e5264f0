/*
 * Supplies one shared Gson configured for the server's JSON: capitalized field names, only @Expose
 * fields, "/Date(ms±hhmm)/" dates, Base64 byte arrays and polymorphic reading of commands,
 * questionnaire items, answer-set items and answers. createGson builds that instance once and
 * stores it in a static field. The nested handlers use the same field to deserialize the concrete
 * subclass chosen by a numeric "CommandType" or "Type" field. Because the handlers are registered
 * only on that instance, the field is already set whenever they run.
 */
package ralmetix.Merchandizer.webservice;

import android.util.Base64;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import ralmetix.AndroidHelper.cache.Command;
import ralmetix.Merchandizer.CommandCheckNotifications;
import ralmetix.Merchandizer.CommandClearCache;
import ralmetix.Merchandizer.CommandClearProcessedQueue;
import ralmetix.Merchandizer.CommandClearUnprocessedQueue;
import ralmetix.Merchandizer.CommandGPSGetCurrentLocation;
import ralmetix.Merchandizer.CommandGPSTrackingOFF;
import ralmetix.Merchandizer.CommandGPSTrackingON;
import ralmetix.Merchandizer.CommandObtainAppSettings;
import ralmetix.Merchandizer.CommandObtainSetting;
import ralmetix.Merchandizer.CommandRefreshLocations;
import ralmetix.Merchandizer.CommandRoutePrefetch;
import ralmetix.Merchandizer.CommandSetSetting;
import ralmetix.Merchandizer.CommonHelper;
import ralmetix.Merchandizer.commands.CommandSendLogFiles;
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

/**
 * Class, containing some Gson utils.
 */
public class GsonUtils {
    /**
     * Shared instance, set on the first createGson call and read by the nested handlers; it is
     * built lazily without locking.
     */
    private static Gson gson;

    /**
     * Creates a Gson instance with all needed properties, adapters etc.
     *
     * @return the Gson instance
     */
    public static Gson createGson() {
        // Later calls skip the builder and return the same object, so the configuration below is
        // fixed after the first call.
        if (gson == null) {
            GsonBuilder builder = new GsonBuilder();
            // do not use real field names but capitalize them
            builder.setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE);
            // Only fields marked @Expose are read or written; with the naming policy above, a
            // field named commandType maps to the JSON key "CommandType", the key the command
            // handler reads.
            builder.excludeFieldsWithoutExposeAnnotation();
            // These handlers are registered for the exact base types, so their own fromJson calls
            // with concrete subclasses do not re-enter them.
            builder.registerTypeAdapter(Command.class, new CommandSerializationHandler());
            builder.registerTypeAdapter(QuestionnaireItem.class, new QuestionnaireItemSerializationHandler());
            builder.registerTypeAdapter(AnswerSetItem.class, new AnswerSetItemSerializationHandler());
            builder.registerTypeAdapter(QuestionnaireAnswer.class, new QuestionnaireAnswerSerializationHandler());
            // Date gets two registrations, one for reading and one for writing, and Gson uses each
            // in its own direction.
            builder.registerTypeAdapter(Date.class, new DateJsonDeserializer());
            builder.registerTypeAdapter(Date.class, new DateJsonSerializer());
            // Only writing is customized for byte arrays; reading falls back to Gson's default
            // handling.
            builder.registerTypeAdapter(byte[].class, new Base64EncodedSerializer());

            gson = builder.create();
        }

        return gson;
    }

    /**
     * Json deserializer for the standard windows date format used by WCF.
     */
    public static class DateJsonDeserializer implements JsonDeserializer<Date> {

        public DateJsonDeserializer() {
            // no actions needed
        }

        @Override
        public Date deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            // Group 2 holds the milliseconds, with an optional leading minus, and group 3 the
            // optional zone suffix; for "/Date(1500000000000+0200)/" they are "1500000000000" and
            // "+0200".
            String JSONDateToMilliseconds = "\\/(Date\\(((?:-?).*?)((?:\\+|\\-).*)?\\))\\/";
            Pattern pattern = Pattern.compile(JSONDateToMilliseconds);
            Matcher matcher =
                    pattern.matcher(jsonElement.getAsJsonPrimitive().getAsString());
            matcher.matches();
            matcher.group(3);
            // replaceAll swaps the whole match for group 2 alone, so the zone suffix is dropped
            // and the epoch milliseconds are used as they are. A string not in this form comes
            // back unchanged, and Long.valueOf then throws NumberFormatException.
            String result = matcher.replaceAll("$2");
            return new Date(Long.valueOf(result));
        }
    }

    /**
     * Json serializer for the standard windows date format used by WCF.
     */
    public static class DateJsonSerializer implements JsonSerializer<Date> {

        public DateJsonSerializer() {
            // no actions needed
        }


        @Override
        public JsonElement serialize(Date date, Type type, JsonSerializationContext jsonSerializationContext) {
            TimeZone tz = TimeZone.getDefault();
            // getRawOffset excludes daylight saving, so the suffix shows the zone's standard
            // offset all year; the milliseconds written are epoch-based either way.
            int offset = tz.getRawOffset();
            String sign = offset >= 0 ? "+" : "-";
            // Hours and minutes are printed as absolute values after the sign. A raw offset of
            // -12600000 ms gives sign "-", hours 3 and minutes |-210 % 60| = 30, so "-0330";
            // 7200000 gives "+0200"; zero gives "+0000".
            String timezone = String.format("%s%02d%02d", sign, offset > 0 ? offset / 3600000 : -(offset / 3600000),
                    Math.abs((offset / 60000) % 60));

            // For example, epoch time 1500000000000 in a zone at +2 hours serializes as
            // "/Date(1500000000000+0200)/".
            String dateText = String.format("/Date(%d%s)/", date.getTime(), timezone);

            return new JsonPrimitive(dateText);
        }
    }

    /**
     * Class, handling deserialization of commands. It provides correct instances of commands for all supported commands
     */
    public static class CommandSerializationHandler implements JsonDeserializer<Command> {
        @Override
        public Command deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            // An element that is not an object, or has no "CommandType" field (get then returns
            // null), ends in an exception.
            JsonObject object = jsonElement.getAsJsonObject();
            int commandType = object.get("CommandType").getAsInt();
            Command result = null;

            // Each case deserializes the whole element again as the concrete command class through
            // the shared gson. A type with no case leaves result null, so the caller gets null
            // instead of an error.
            switch (commandType) {
                case CommonHelper.CommandType.COMMAND_GPS_TRACKING_ON:
                    result = gson.fromJson(jsonElement, CommandGPSTrackingON.class);
                    break;
                case CommonHelper.CommandType.COMMAND_GPS_TRACKING_OFF:
                    result = gson.fromJson(jsonElement, CommandGPSTrackingOFF.class);
                    break;
                case CommonHelper.CommandType.COMMAND_CLEAR_UNPROCESSED_QUEUE:
                    result = gson.fromJson(jsonElement, CommandClearUnprocessedQueue.class);
                    break;
                case CommonHelper.CommandType.COMMAND_CLEAR_PROCESSED_QUEUE:
                    result = gson.fromJson(jsonElement, CommandClearProcessedQueue.class);
                    break;
                case CommonHelper.CommandType.COMMAND_GET_CURRENT_LOCATION:
                    result = gson.fromJson(jsonElement, CommandGPSGetCurrentLocation.class);
                    break;
                case CommonHelper.CommandType.COMMAND_ROUTE_PREFETCH:
                    result = gson.fromJson(jsonElement, CommandRoutePrefetch.class);
                    break;
                case CommonHelper.CommandType.COMMAND_CHECK_NOTIFICATIONS:
                    result = gson.fromJson(jsonElement, CommandCheckNotifications.class);
                    break;
                case CommonHelper.CommandType.COMMAND_CLEAR_CACHE:
                    result = gson.fromJson(jsonElement, CommandClearCache.class);
                    break;
                case CommonHelper.CommandType.COMMAND_SET_SETTING:
                    result = gson.fromJson(jsonElement, CommandSetSetting.class);
                    break;
                case CommonHelper.CommandType.COMMAND_OBTAIN_SETTING:
                    result = gson.fromJson(jsonElement, CommandObtainSetting.class);
                    break;
                case CommonHelper.CommandType.COMMAND_SEND_LOG_FILES:
                    result = gson.fromJson(jsonElement, CommandSendLogFiles.class);
                    break;
                case CommonHelper.CommandType.COMMAND_OBTAIN_APP_SETTINGS:
                    result = gson.fromJson(jsonElement, CommandObtainAppSettings.class);
                    break;
                case CommonHelper.CommandType.COMMAND_REFRESH_LOCATIONS:
                    result = gson.fromJson(jsonElement, CommandRefreshLocations.class);
                    break;
            }

            return result;
        }
    }

    /**
     * Class, handling deserialization of questionnaire items. It provides correct instances of {@link QuestionnaireItem} based on the "Type" value.
     */
    private static class QuestionnaireItemSerializationHandler implements JsonDeserializer<QuestionnaireItem> {
        @Override
        public QuestionnaireItem deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            JsonObject object = jsonElement.getAsJsonObject();
            int questionnaireItemType = object.get("Type").getAsInt();
            QuestionnaireItem result = null;

            // A "Type" of 0 yields a Question and 1 a Section; any other value returns null.
            switch (questionnaireItemType) {
                case 0:
                    result = gson.fromJson(jsonElement, Question.class);
                    break;
                case 1:
                    result = gson.fromJson(jsonElement, Section.class);
                    break;
            }

            return result;
        }
    }

    /**
     * Chooses the concrete answer-set item from the "Type" field: 0 gives AnswerSetAnswer, 1 gives
     * AnswerSetSectionAnswer and any other value gives null.
     */
    private static class AnswerSetItemSerializationHandler implements JsonDeserializer<AnswerSetItem> {
        @Override
        public AnswerSetItem deserialize(JsonElement jsonElement, Type type,
                                         JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            JsonObject object = jsonElement.getAsJsonObject();
            int answerSetItemType = object.get("Type").getAsInt();
            AnswerSetItem result = null;

            switch (answerSetItemType) {
                case 0:
                    result = gson.fromJson(jsonElement, AnswerSetAnswer.class);
                    break;
                case 1:
                    result = gson.fromJson(jsonElement, AnswerSetSectionAnswer.class);
                    break;
            }

            return result;
        }
    }

    /**
     * Class, handling deserialization for answers. It provides correct instances of {@link QuestionnaireAnswer} based on the "Type" value.
     */
    private static class QuestionnaireAnswerSerializationHandler implements JsonDeserializer<QuestionnaireAnswer>, JsonSerializer<QuestionnaireAnswer> {

        @Override
        public JsonElement serialize(QuestionnaireAnswer src, Type typeOfSrc, JsonSerializationContext context) {
            JsonElement result = null;

            // Serializing with the concrete class as the declared type hands the work to that
            // class's adapter instead of this one, so the serializer does not recurse into itself;
            // subtypes other than these two yield null.
            if (src instanceof Answer) {
                result = context.serialize(src, Answer.class);
            } else if (src instanceof SectionAnswer) {
                result = context.serialize(src, SectionAnswer.class);
            }

            return result;
        }

        @Override
        public QuestionnaireAnswer deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            JsonObject object = jsonElement.getAsJsonObject();
            int questionnaireItemType = object.get("Type").getAsInt();
            QuestionnaireAnswer result = null;

            // Uses the same numbering as the other handlers: 0 gives Answer, 1 gives SectionAnswer
            // and anything else gives null.
            switch (questionnaireItemType) {
                case 0:
                    result = gson.fromJson(jsonElement, Answer.class);
                    break;
                case 1:
                    result = gson.fromJson(jsonElement, SectionAnswer.class);
                    break;
            }

            return result;
        }
    }

    /**
     * Class, handling serialization for byte arrays.
     */
    private static class Base64EncodedSerializer implements JsonSerializer<byte[]> {

        @Override
        public JsonElement serialize(byte[] src, Type typeOf, JsonSerializationContext context) {
            // NO_WRAP keeps the Base64 text on one line, so it fits in one JSON string without
            // embedded newlines.
            return new JsonPrimitive(Base64.encodeToString(src, Base64.NO_WRAP));
        }

    }
}
