package com.belnolix.devicelib.base.protocol.entity;

/**
 * What a device supports, from its reply to 3/1: the reminder field (which reminders it shows)
 * and the save-data field (which kinds of history it keeps; bit n is history key n + 1).
 */
public class DeviceSupportEntity {

    private final int remindField;

    private final int saveDataField;

    private final Remind remind;

    public DeviceSupportEntity(int remindField, int saveDataField) {
        this.remindField = remindField;
        this.saveDataField = saveDataField;
        this.remind = new Remind();
    }

    public Remind getRemind() {
        return remind;
    }

    @Override
    public String toString() {
        return "DeviceSupportEntity{" +
                "remindField=0x" + Integer.toHexString(remindField) +
                ", saveDataField=0x" + Integer.toHexString(saveDataField) +
                '}';
    }

    /**
     * The reminder bits of remindField, each read as 1 (supported) or 0. Bit 0x08 (message time
     * and text) is read by BleEncodeData from Array.deviceSurport directly.
     */
    public class Remind {

        private int bit(int mask) {
            return (remindField & mask) != 0 ? 1 : 0;
        }

        public int getTelephone() {
            return bit(0x01);
        }

        public int getCallMsgShow() {
            return bit(0x02);
        }

        public int getMessageRemind() {
            return bit(0x04);
        }

        public int getAlarmReimd() {
            return bit(0x10);
        }

        public int getAlarmShow() {
            return bit(0x20);
        }

        public int getLongSeate() {
            return bit(0x40);
        }

        public int getDrinkWater() {
            return bit(0x80);
        }
    }
}
