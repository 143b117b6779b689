/*
 * Decides whether an event is dropped by sampling, using a SamplingConfig of per-key percentages
 * that is parsed from stored JSON and replaced whenever that stored entry changes. Callers build a
 * key with eventKey and pass it to isSampledOut; exempt keys and keys without a ratio always pass.
 * Under an ADID config the stored ADID is hashed into a bucket, so one device gets the same answer
 * for a given key and percentage.
 */
package io.selvedex.sdk.core;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.data.EventLog;
import io.selvedex.sdk.data.EventType;
import io.selvedex.sdk.domain.model.IdType;
import io.selvedex.sdk.event.AbxEvent;
import io.selvedex.sdk.event.SamplingConfig;
import io.selvedex.sdk.helper.SdkHelper;
import io.selvedex.sdk.repository.EventDispatcher;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SamplingFilter {

    public final EventDispatcher storage;

    public SamplingConfig config;
    public final HashSet<String> exemptEvents;

    //utils
    public static String namespacedKey(AbxEvent event, String name) {
        return event.group + ":" + name;
    }

    public static String stripStringPrefix(String key) {
        return key.replace("string:","");
    }

    public static String openTypeOf(Map<String, ?> m) {
        return (String)m.get("abx:open_type");
    }

    public SamplingFilter(EventDispatcher storage) {
        this.storage = storage;
        // A missing or malformed payload is parsed as an empty JSON object, so bad stored JSON
        // does not stop construction.
        String payload = storage.getString(EventType.STRING_S3_CONFIG_EVENT_SAMPLING_DATA, "");
        JSONObject raw;
        try{
            raw = new JSONObject(payload);
        }catch (JSONException e) {
            raw = new JSONObject();
        }
        this.config = SamplingConfig.parse(raw);

        // Each later write to the sampling entry reaches applyConfig with the old and new logs,
        // which keeps config current.
        this.storage.register(EventType.STRING_S3_CONFIG_EVENT_SAMPLING_DATA, (old, curr) -> applyConfig(old, curr));

        this.exemptEvents = new HashSet<>();
        this.exemptEvents.add("abx:first_open");
        this.exemptEvents.add("abx:deeplink_open");
        this.exemptEvents.add("abx:daily_first_open");
        this.exemptEvents.add("abx:set_push");
        this.exemptEvents.add("abx:login");
        this.exemptEvents.add("abx:user_property_changed");
    }

    private void applyConfig(EventLog old, EventLog curr) {
        String oldPayload = "";
        String newPayload = "";
        try {
            if (old != null) {
                oldPayload = old.getStringValue();
            }
            newPayload = curr.getStringValue();
            // Only a changed payload is reparsed; a read or parse failure is logged and the
            // previous config stays in use.
            if (newPayload != null && !newPayload.equals(oldPayload)) {
                JSONObject newConfigJson = new JSONObject(newPayload);
                this.config = SamplingConfig.parse(newConfigJson);
            }
        } catch (EventLog.ValueException | JSONException e) {
            AbxLog.e(e, true);
        }
    }

    /**
     * start_session events are keyed by their open type param, with the "string:" prefix removed,
     * under the event's namespace; other events are keyed by namespace and name, such as abx:first_open
     * @param event event to build the key for
     * @return the sampling key, or an empty string when a start_session event has no open type
     */
    public final String eventKey(AbxEvent event) {
        // Example: a start_session event in group abx with params {abx:open_type: "string:push"}
        // gives abx:push. Null params or a missing open type leave the Maybe empty, so orElse
        // supplies the fallback.
        if ("start_session".equals(event.name)) {
            String openType = Maybe.of(event.params)
                    .map(SamplingFilter::openTypeOf)
                    .map(SamplingFilter::stripStringPrefix)
                    .map(value -> namespacedKey(event, value))
                    .orElse("");
            return openType;
        }else{
            return namespacedKey(event, event.name);
        }
    }

    public boolean isSampledOut(String key) { //event name and open type name
        //special events: whitelist them to pass sampling
        if (this.exemptEvents.contains(key)) {
            //exempt events based on names
            AbxLog.d(key + " should not be blocked by sampling filter!", true);
            return false;
        }

        // ratios maps keys to percentages, and optInt returns -1 for a missing or non-numeric
        // entry, which keeps the event.
        int probability = this.config.ratios.optInt(key, -1);
        if (probability == -1) {
            return false;
        }

        // Only ADID-based configs sample at all; any other id type, or no stored ADID, keeps the
        // event.
        if (config.idType == IdType.ADID) {
            String secondaryId = storage.getString(EventType.STRING_ADID, null);
            if (secondaryId != null) {
                int remainder = -1;
                // An empty ADID skips hashing and leaves remainder at -1, so randomNumber is -1
                // and any probability of 0 or more keeps the event. A missing SHA-256 algorithm
                // ends the same way.
                if (!secondaryId.isEmpty()) {
                    try {
                        MessageDigest md = MessageDigest.getInstance("SHA-256");
                        md.update(secondaryId.getBytes(Charset.forName("UTF-8")));
                        byte[] digest = md.digest();
                        // Reads the first four digest bytes little-endian into an int, then keeps
                        // the remainder modulo 10^7 of it taken unsigned.
                        int four_byte = SdkHelper.toUnsignedInt(digest[0]) | (
                                SdkHelper.toUnsignedInt(digest[1]) << 8 |
                                        SdkHelper.toUnsignedInt(digest[2]) << 16 |
                                        SdkHelper.toUnsignedInt(digest[3]) << 24);
                        double mod_number = Math.pow(10, 7) ;
                        // The mask widens the int to an unsigned long, so an int of -1 counts as
                        // 4294967295, whose remainder mod 10,000,000 is 4967295.
                        remainder = (int)((double) (four_byte & 0xffffffffL) % mod_number);
                    } catch (NoSuchAlgorithmException e) {
                        AbxLog.e(e, true);
                    }
                }

                // The last two digits of the remainder form the bucket. With probability 30,
                // buckets 30 to 99 are dropped and 0 to 29 are kept; for example, remainder
                // 4967295 gives 95 and is dropped.
                int randomNumber = remainder % 100;
                if (probability <= randomNumber) {
                    //discard
                    AbxLog.d(String.format(Locale.US,
                            "%s is blocked by sampling filter! (remainder = %d%%, probability = %d%%)",
                            key,
                            randomNumber,
                            probability
                    ), true);
                    return true;
                }
            }
        }
        return false;
    }

}
