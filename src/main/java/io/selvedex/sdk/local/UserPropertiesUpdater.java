/*
 * Merges caller-supplied user properties into the stored set, capped at config.maxPropertyKeys
 * keys. Both methods read the current ConfigData, truncate the input and convert its values to
 * prefixed typed form. They then walk the keys, count them against the stored size, and pass the
 * chosen subset to propertyStore.apply in one call. addNewUserProperties leaves existing keys
 * unchanged, while overwriteUserProperties replaces their values.
 */
package io.selvedex.sdk.local;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.core.UserStateStore;
import io.selvedex.sdk.core.UnsentEventQueue;
import io.selvedex.sdk.domain.model.ConfigData;
import io.selvedex.sdk.domain.model.UserProperties;
import io.selvedex.sdk.config.SdkConfig;
import io.selvedex.sdk.repository.EventDispatcher;
import io.selvedex.sdk.utils.CommonUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPropertiesUpdater {
  public EventDispatcher storage;
  public UserStateStore propertyStore;
  public LegacyStore legacyStore;
  public UnsentEventQueue eventStore;
  public SdkConfig config;

  public UserPropertiesUpdater(EventDispatcher storage, UserStateStore propertyStore,
                               LegacyStore legacyStore, UnsentEventQueue eventStore,
                               SdkConfig config) {
    this.storage = storage;
    this.propertyStore = propertyStore;
    this.legacyStore = legacyStore;
    this.eventStore = eventStore;
    this.config = config;
  }

  /**
   * Keeps only keys not already stored and stops as soon as the count reaches the limit. With 98
   * of 100 stored and five new keys, the first two are added and the rest are not examined.
   */
  public final void addNewUserProperties(JSONObject newProps) {
    try {
      UserProperties addedToLocal = new UserProperties();

      ConfigData configData = propertyStore.get();

      JSONObject truncatedNewProp = CommonUtils.truncate(newProps, config.maxPropertyKeys);
      JSONObject propertiesWithPrefix =
              CommonUtils.parseValueWithDataType(truncatedNewProp, CommonUtils.FixType.PREFIX);

      Iterator<String> newKeys = propertiesWithPrefix.keys();
      int currentSize = configData.properties.size();
      while(newKeys.hasNext()) {
        String key = newKeys.next();

        if (currentSize >= config.maxPropertyKeys) {
          AbxLog.d("UserProperties reaches MAX_PROPERTY_KEYS: " + config.maxPropertyKeys, true);
          break;
        }

        // Keys that are already stored are skipped entirely, so their values stay as they were and
        // they do not count toward the limit.
        if(!configData.properties.containsKey(key)) {
          addedToLocal.put(key, propertiesWithPrefix.get(key));
          currentSize += 1;
        }
      }

      // Only the collected new keys are applied; if none qualify, an empty UserProperties is still
      // passed.
      propertyStore.apply(addedToLocal);
    } catch (JSONException e) {
      AbxLog.e(e, true);
    }
  }

  /**
   * Writes every key, replacing stored values. Only keys not yet stored count toward the limit:
   * with 100 of 100 stored, existing keys are still overwritten and new ones are dropped.
   */
  public final void overwriteUserProperties(JSONObject newProps) {
    try {
      UserProperties overwriteToLocal = new UserProperties();
      ConfigData configData = propertyStore.get();

      JSONObject truncatedNewProp = CommonUtils.truncate(newProps, config.maxPropertyKeys);
      JSONObject propertiesWithPrefix =
              CommonUtils.parseValueWithDataType(truncatedNewProp, CommonUtils.FixType.PREFIX);

      Iterator<String> newKeys = propertiesWithPrefix.keys();

      int currentSize = configData.properties.size();

      while(newKeys.hasNext()) {
        String key = newKeys.next();
        // Existing keys are written whatever the limit and leave currentSize unchanged.
        boolean isNewKey = !configData.properties.containsKey(key);

        if (isNewKey && currentSize >= config.maxPropertyKeys) {
          AbxLog.d("UserProperties reaches MAX_PROPERTY_KEYS: " + config.maxPropertyKeys, true);
          continue;
        }

        overwriteToLocal.put(key, propertiesWithPrefix.get(key));
        if (isNewKey) currentSize += 1;
      }

      propertyStore.apply(overwriteToLocal);
    } catch (JSONException e) {
      AbxLog.e(e, true);
    }
  }
}
