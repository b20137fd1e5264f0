package ralmetix.AndroidHelper.preferences;

import com.google.gson.annotations.Expose;

public class DevicePreferenceItem {
    @Expose
    private String Key;
    @Expose
    private String Value;

    @Expose
    private String PreferenceType;
    @Expose
    private String Comments;

    /**
     * The constructor sets only Key and Value; Index and ValueType stay 0 and PreferenceType and
     * Comments stay null until set.
     */
    @Expose
    private int Index;
    @Expose
    private int ValueType;

    /**
     * Initializes a new instance of the DevicePreferenceItem class.
     *
     * @param key   key value
     * @param value value value
     */
    public DevicePreferenceItem(String key, String value) {
        Key = key;
        Value = value;
    }

    /**
     * Returns Key.
     *
     * @return Key value
     */
    public String getKey() {
        return Key;
    }

    /**
     * setKey
     *
     * @param key string value
     */
    public void setKey(String key) {
        Key = key;
    }

    /**
     * Returns Value.
     *
     * @return Value value
     */
    public String getValue() {
        return Value;
    }

    /**
     * setValue
     *
     * @param value String value
     */
    public void setValue(String value) {
        Value = value;
    }

    /**
     * Returns PreferenceType.
     *
     * @return String value
     */
    public String getPreferenceType() {
        return PreferenceType;
    }

    /**
     * setPreferenceType
     *
     * @param preferenceType String value
     */
    public void setPreferenceType(String preferenceType) {
        PreferenceType = preferenceType;
    }

    /**
     * Returns Comments.
     *
     * @return String value
     */
    public String getComments() {
        return Comments;
    }

    /**
     * setComments
     *
     * @param comments String value
     */
    public void setComments(String comments) {
        Comments = comments;
    }

    /**
     * Returns Index.
     *
     * @return int value
     */
    public int getIndex() {
        return Index;
    }

    /**
     * setIndex
     *
     * @param index int value
     */
    public void setIndex(int index) {
        Index = index;
    }

    /**
     * Returns ValueType.
     *
     * @return int value
     */
    public int getValueType() {
        return ValueType;
    }

    /**
     * setValueType
     *
     * @param valueType int value
     */
    public void setValueType(int valueType) {
        ValueType = valueType;
    }
}
