/*
 * Keeps event packages that have not been sent, persists them as JSON under the unsent-packages
 * key and restores them on construction. On restore, packages are flattened, capped at the newest
 * 1000 events and regrouped into packages of ten. enqueue adds a package at the tail unless its id
 * is in sentPackageIds. flush saves the queue, hands each pending package to the sender with a
 * SendCompletionListener, then saves again.
 */
package io.selvedex.sdk.core;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.data.EventLog;
import io.selvedex.sdk.data.EventType;
import io.selvedex.sdk.domain.function.Completion;
import io.selvedex.sdk.domain.model.Empty;
import io.selvedex.sdk.domain.model.EventModel;
import io.selvedex.sdk.domain.model.InitState;
import io.selvedex.sdk.domain.model.Result;
import io.selvedex.sdk.domain.model.Success;
import io.selvedex.sdk.event.EventPackage;
import io.selvedex.sdk.helper.SdkHelper;
import io.selvedex.sdk.repository.EventDispatcher;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnsentEventQueue {

    public LinkedList<EventPackage> pendingPackages;
    public HashSet<String> sentPackageIds;
    public EventPackageSender sender;
    public EventDispatcher storage;

    public void saveUnsentPackages() {
        // Each pending package is written as {"eventModels": [...]}, skipping null events. A
        // package whose serialization throws is logged and left out of the saved array, which is
        // stored as one string.
        JSONArray unsentArray = new JSONArray();
        for (EventPackage pkg : pendingPackages) {
            try {
                JSONObject packageJson = new JSONObject();
                JSONArray eventArray = new JSONArray();
                for (EventModel event : pkg.events) {
                    if (event != null) {
                        eventArray.put(event.getJson());
                    }
                }
                packageJson.put("eventModels", eventArray);
                unsentArray.put(packageJson);
            } catch (JSONException e) {
                AbxLog.e(e, true);
            }
        }
        storage.put(new EventLog(EventType.STRING_UNSENT_EVENTPACKAGES,
                unsentArray.toString(),
                5,
                UnsentEventQueue.class.getName(), true));
    }

    public UnsentEventQueue(EventPackageSender sender, EventDispatcher storage) {
        this.storage = storage;
        this.sender = sender;
        // Loading happens in the constructor, so pendingPackages starts with whatever the last
        // save stored.
        this.pendingPackages = loadUnsentPackages();
        AbxLog.d("getPreviousPackageQueue : " + this.pendingPackages.size(), true);
        this.sentPackageIds = new HashSet<>();
    }

    public void enqueue(EventPackage pkg) {
        if (!sentPackageIds.contains(pkg.packageId)) {
            pendingPackages.addLast(pkg);
        }
    }

    public final LinkedList<EventPackage> loadUnsentPackages() {
        String raw = storage.getString(EventType.STRING_UNSENT_EVENTPACKAGES, null);
        if (raw == null) return new LinkedList<>();

        JSONArray root = null;
        try {
            root = new JSONArray(raw);
        } catch (JSONException e) {
            AbxLog.d(Arrays.toString(e.getStackTrace()), true);
        }
        // Absent or unparsable stored JSON gives an empty queue rather than an error.
        if (root == null) return new LinkedList<>();

        LinkedList<EventPackage> ret = new LinkedList<>();
        try {
            for (int i = 0; i < root.length(); i++) {
                JSONObject item = root.getJSONObject(i);
                JSONArray models = null;
                ConcurrentLinkedQueue<EventModel> models_converted = new ConcurrentLinkedQueue<>();

                // An item without an eventModels array is treated as empty, and a package whose
                // models fail to parse is dropped. Any other exception stops the loop but keeps
                // the packages read so far.
                try {
                    models = item.getJSONArray("eventModels");
                } catch (JSONException e) {
                    AbxLog.e(e, true);
                    models = new JSONArray();
                }
                EventPackage pkg = null;
                try {
                    for (int j = 0; j < models.length(); j++) {
                        models_converted.add(EventModel.fromJson(models.getJSONObject(j)));
                    }
                    pkg = new EventPackage(models_converted);
                } catch (JSONException e) {
                    AbxLog.e(e, true);
                }

                if (pkg != null) {
                    ret.offer(pkg);
                }

            }
        } catch (Exception e) {
            AbxLog.e(e, true);
        }
        // Rebatching also removes empty packages, since only their events survive flattening.
        return rebatch(ret);
    }

    /**
     * flatten all pending events to models, trim them, and then rebuild into event packages
     * @param pkgs pending event packages
     * @return re-batched event packages
     */
    public final LinkedList<EventPackage> rebatch(LinkedList<EventPackage> pkgs) {
        LinkedList<EventModel> flattened = new LinkedList<>();
        for (EventPackage pkg : pkgs) {
            flattened.addAll(pkg.events);
        }

        // cap the max queue size to prevent taking unlimited space
        while (flattened.size() > 1000) {
            flattened.poll();
        }

        LinkedList<EventPackage> repackaged = new LinkedList<>();
        LinkedList<EventModel> partitionModels = new LinkedList<>();
        Iterator<EventModel> it = flattened.iterator();
        while (it.hasNext()) {
            partitionModels.add(it.next());
            // Example: 23 events give packages of 10, 10 and 3, with the final partial package
            // added after the loop.
            if (partitionModels.size() == 10) {
                repackaged.add(new EventPackage(partitionModels));
                partitionModels = new LinkedList<>();
            }
        }
        if (!partitionModels.isEmpty()) {
            repackaged.add(new EventPackage(partitionModels));
        }

        return repackaged;
    }

    public void flush(Completion<Result<Empty>> completion) {

        // In this state flush reports an Error and sends nothing. An empty queue reports success
        // at once without touching storage.
        if (SdkHelper.getInitState(storage) == InitState.INIT_RESTART_NOT_SYNCED) {
            String msg = "Initializing restart not synced! Cannot send events.";
            AbxLog.d(msg, true);
            completion.handle(io.selvedex.sdk.domain.model.Error.of(msg));
            return;
        }

        if (pendingPackages.isEmpty()) {
            completion.handle(Success.empty());
            return;
        }

        // Saving before polling keeps in-flight packages persisted; the save at the end stores
        // only what is left in the queue.
        saveUnsentPackages();

        String lastSentId = "";
        // pendingCount limits the loop to the number of packages present at the start.
        int pendingCount = pendingPackages.size();
        synchronized (pendingPackages) {
            while (pendingCount > 0) {
                EventPackage pkg = pendingPackages.peek();
                // A null head is removed without counting against pendingCount.
                if (pkg == null) {
                    pendingPackages.poll();
                    continue;
                }

                // When two packages in a row share a packageId, the loop ends and the second one
                // stays queued.
                if (lastSentId.equals(pkg.packageId)) {
                    break; // stop once the same package comes around again
                }

                lastSentId = pkg.packageId;
                pendingPackages.poll();
                pendingCount -= 1;
                // One listener is created per package sent, and each wraps the same completion.
                sender.send(
                        pkg,
                        new SendCompletionListener(this, completion)
                );
            }
        }

        saveUnsentPackages();
    }


}
