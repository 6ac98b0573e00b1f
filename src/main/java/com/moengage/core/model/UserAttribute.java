package com.moengage.core.model;

/**
 * One user attribute as it was last tracked: name, value as text, type and time in milliseconds.
 */
public class UserAttribute {
    private final String name;
    /**
     * The only field that can change: setValue replaces the text but keeps lastTrackedTime, so the
     * time can be older than the value.
     */
    private String value;
    private final DataType dataType;
    private final long lastTrackedTime;

    public UserAttribute(String name, String value, DataType dataType, long lastTrackedTime) {
        this.name = name;
        this.value = value;
        this.dataType = dataType;
        this.lastTrackedTime = lastTrackedTime;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public DataType getDataType() {
        return dataType;
    }

    public long getLastTrackedTime() {
        return lastTrackedTime;
    }

    @Override
    public String toString() {
        return "UserAttribute{name='" + name + "', value='" + value + "', dataType=" + dataType
                + ", lastTrackedTime=" + lastTrackedTime + '}';
    }
}
