package app.handlers;

import io.selvedex.sdk.functional.ValueSupplier;
import io.selvedex.sdk.inappmessage.InAppMessageDao;

import org.json.JSONObject;

// Reads the part of the JSON object selected by kind.
public final class JsonFieldSupplier implements ValueSupplier<Object> {

    public final JSONObject json;
    public final int kind;

    public JsonFieldSupplier(JSONObject json, int kind) {
        this.kind = kind;
        this.json = json;
    }

    @Override
    public final Object get() {
        // Kinds 0 to 5 each read a different part through InAppMessageDao. Any other value falls
        // back to the available times.
        switch (kind) {
            case 0:
                return InAppMessageDao.getInAppMessagesArray(json);
            case 1:
                return InAppMessageDao.getPageOrientationArray(json);
            case 2:
                return InAppMessageDao.getPageOrientationArrayCopy(json);
            case 3:
                return InAppMessageDao.getContentsObject(json);
            case 4:
                return InAppMessageDao.getFrequencyCapObject(json);
            case 5:
                return InAppMessageDao.getTriggersArray(json);
        }
        return InAppMessageDao.getAvailableTimeArray(json);
    }

}
