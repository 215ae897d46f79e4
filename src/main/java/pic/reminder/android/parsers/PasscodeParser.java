/*
 * Holds a web-service status and message pair and lets it pass between Android components as a
 * Parcelable. Both fields start as empty strings until they are set or read from a parcel.
 */
package pic.reminder.android.parsers;

import android.os.Parcel;
import android.os.Parcelable;

public class PasscodeParser implements Parcelable {

    String ws_status = "";
    String message = "";

    public PasscodeParser() {
    }

    public PasscodeParser(Parcel in) {
        readFromParcel(in);
    }

    public String getWs_status() {
        return ws_status;
    }

    public void setWs_status(String ws_status) {
        this.ws_status = ws_status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ws_status);
        dest.writeString(message);
    }

    public void readFromParcel(Parcel in) {
        ws_status = in.readString();
        message = in.readString();
    }

    /**
     * Android uses this to rebuild an instance from a parcel through the Parcel constructor and to
     * allocate typed arrays.
     */
    public static final Parcelable.Creator<PasscodeParser> CREATOR = new Parcelable.Creator<PasscodeParser>() {
        @Override
        public PasscodeParser createFromParcel(Parcel in) {
            return new PasscodeParser(in);
        }

        @Override
        public PasscodeParser[] newArray(int size) {
            return new PasscodeParser[size];
        }
    };
}
