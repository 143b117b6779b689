/*
 * Builds and hands out the SDK's shared components. init stores the context, facade and
 * configuration, then initServices and initSessionServices install a LazyValue provider for each
 * component; nothing is constructed until a getter or another factory calls get on a provider.
 * Each private create method pulls its dependencies from other providers, so the storage
 * dispatcher, device store and event listener sit behind most components, and several components
 * receive this locator itself. init must run before most getters, since the provider fields are
 * null until then and the factories read this.context and facade.
 */
package io.selvedex.sdk.core;

import android.content.Context;

import io.selvedex.sdk.config.SdkConfig;
import io.selvedex.sdk.info.AppInfo;
import io.selvedex.sdk.initializing.AbxContext;
import io.selvedex.sdk.local.LegacyDatabaseHelper;
import io.selvedex.sdk.local.UserPropertiesUpdater;
import io.selvedex.sdk.network.LifecycleLogger;
import io.selvedex.sdk.push.PushEventDao;
import io.selvedex.sdk.push.PushEventStore;
import io.selvedex.sdk.remote.SessionSender;
import io.selvedex.sdk.session.IntentDispatcher;
import io.selvedex.sdk.session.PendingEventHandler;
import io.selvedex.sdk.session.SessionAutoEventGenerator;
import io.selvedex.sdk.session.TimerObserver;
import io.selvedex.sdk.config.SessionState;
import io.selvedex.sdk.state.DisplayState;
import io.selvedex.sdk.state.EventFilter;
import io.selvedex.sdk.api.APIConnection;
import io.selvedex.sdk.api.DefaultAPIConnection;
import io.selvedex.sdk.api.EmptyAPIConnection;
import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.configuration.AbxFacade;
import io.selvedex.sdk.configuration.AppConfiguration;
import io.selvedex.sdk.controller.AttributionController;
import io.selvedex.sdk.controller.ContextController;
import io.selvedex.sdk.controller.EventController;
import io.selvedex.sdk.controller.SdkController;
import io.selvedex.sdk.data.Repository;
import io.selvedex.sdk.device.DeviceInfo;
import io.selvedex.sdk.device.DeviceInfoStore;
import io.selvedex.sdk.device.DeviceFactsReader;
import io.selvedex.sdk.device.DeviceFactsReaderImpl;
import io.selvedex.sdk.device.PackageIdFilter;
import io.selvedex.sdk.repository.EventDispatcher;
import io.selvedex.sdk.repository.RepositoryImpl;
import io.selvedex.sdk.session.SessionManager;
import io.selvedex.sdk.settings.PreferenceStore;
import io.selvedex.sdk.settings.SettingsStore;
import io.selvedex.sdk.settings.SharedSettingsStore;
import io.selvedex.sdk.store.DeviceStore;
import io.selvedex.sdk.store.DeviceStoreImpl;
import io.selvedex.sdk.tracking.EventPackageFactory;
import io.selvedex.sdk.tracking.AppState;
import io.selvedex.sdk.user.CohortSource;
import io.selvedex.sdk.user.CohortSourceImpl;
import io.selvedex.sdk.user.UserInfoService;

public class ServiceLocator implements ComponentProvider {

    /**
     * Every provider field stays null until initServices or initSessionServices installs it.
     */
    public LazyValue<AppState> appStateProvider;
    public Context context;
    public AbxFacade facade;
    public SessionManager sessionManager;
    public AppConfiguration configuration;
    public LazyValue<StringEventListener> eventListenerProvider;
    public LazyValue<DeviceStore> deviceStoreProvider;
    public LazyValue<EventDispatcher> storageProvider;
    public LazyValue<Repository> repositoryProvider;
    public LazyValue<DeviceInfo> deviceInfoProvider;
    public LazyValue<DeviceInfoStore> deviceInfoStoreProvider;
    public LazyValue<StorageCoordinator> storageCoordinatorProvider;
    public LazyValue<UserInfoService> userInfoServiceProvider;
    public LazyValue<EventPackageSender> eventSendActionProvider;
    public LazyValue<AttributionStore> attributionStoreProvider;
    public LazyValue<ContextController> contextControllerProvider;
    public LazyValue<AttributionController> attributionControllerProvider;
    public LazyValue<EventController> eventControllerProvider;
    public LazyValue<SdkController> sdkControllerProvider;
    public LazyValue<EventQueue> eventQueueProvider;
    public LazyValue<UnsentEventQueue> unsentEventQueueProvider;
    public LazyValue<CohortSource> cohortSourceProvider;
    public LazyValue<EventRecorder> eventRecorderProvider;
    public LazyValue<DeviceFactsReader> deviceFactsReaderProvider;
    public LazyValue<SettingsStore> settingsStoreProvider;
    public LazyValue<PreferenceStore> preferenceStoreProvider;
    public LazyValue<EventPackageFactory> eventPackageFactoryProvider;

    /**
     * Static so the method reference in initServices needs no instance.
     */
    public static StringEventListener createLogEventListener() {
        return new LogEventListener();
    }

    public static EventPackageFactory createEventPackageFactory() {
        return new EventPackageFactory();
    }

    @Override
    public AttributionController getAttributionController() {
        return this.attributionControllerProvider.get();
    }

    @Override
    public EventRecorder getEventRecorder() {
        return this.eventRecorderProvider.get();
    }

    @Override
    public SdkController getSdkController() {
        return this.sdkControllerProvider.get();
    }

    @Override
    public EventController getEventController() {
        return this.eventControllerProvider.get();
    }

    @Override
    public EventQueue getEventQueue() {
        // Resolving the event queue builds the unsent queue and sender, and the EventQueue
        // constructor subscribes it to the upload timer.
        return this.eventQueueProvider.get();
    }

    @Override
    public Context getContext() {
        return this.context;
    }

    @Override
    public EventDispatcher getStorage() {
        return this.storageProvider.get();
    }

    @Override
    public StorageCoordinator getStorageCoordinator() {
        return this.storageCoordinatorProvider.get();
    }

    /**
     * Not provided lazily: each call builds a new DefaultAPIConnection. Any exception while
     * building it yields an EmptyAPIConnection, which EventSender.open reports as not opened, plus
     * an error log.
     */
    public APIConnection getApiConnection() {
        try {
            EventDispatcher storage = storageProvider.get();
            Context context = this.context;
            return new DefaultAPIConnection(storage, context);
        } catch (Exception e) {
            AbxLog.e("APIConnection 초기화에 실패하여, 빈 APIConnection을 사용합니다. (아무런 동작도 하지 않습니다.)", true);
            return new EmptyAPIConnection();
        }
    }

    public EventPackageFactory getEventPackageFactory() {
        return this.eventPackageFactoryProvider.get();
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        return this.deviceInfoProvider.get();
    }

    public DeviceInfoStore getDeviceInfoStore() {
        return this.deviceInfoStoreProvider.get();
    }

    /**
     * Falls back to a new LogEventListener if get throws, including the NullPointerException when
     * initServices has not run; that fallback is not stored in the provider.
     */
    public StringEventListener getEventListener() {
        try {
            return this.eventListenerProvider.get();
        } catch (Exception e) {
            return new LogEventListener();
        }
    }

    @Override
    public PreferenceStore getPreferenceStore() {
        return this.preferenceStoreProvider.get();
    }

    public SettingsStore getSettingsStore() {
        return this.settingsStoreProvider.get();
    }

    public AppState getAppState() {
        return this.appStateProvider.get();
    }

    public Repository getRepository() {
        return this.repositoryProvider.get();
    }

    /**
     * Returns whatever init stored; null before init.
     */
    public AppConfiguration getConfiguration() {
        return this.configuration;
    }

    public static DeviceFactsReader createDeviceFactsReader(Context context) {
        return new DeviceFactsReaderImpl(context);
    }

    /**
     * Only installs providers; no component is created here, so the order of these lines does not
     * matter. The context argument is used by the device facts reader, while the other factories
     * read this.context, so calling this without init leaves those on the old or null context.
     */
    public void initServices(Context context) {
        eventListenerProvider = new LazyValue<>(ServiceLocator::createLogEventListener);
        eventPackageFactoryProvider = new LazyValue<>(ServiceLocator::createEventPackageFactory);
        deviceStoreProvider = new LazyValue<>(this::createDeviceStore);
        storageProvider = new LazyValue<>(this::createStorage);
        repositoryProvider = new LazyValue<>(this::createRepository);
        deviceFactsReaderProvider = new LazyValue<>(() -> createDeviceFactsReader(context));
        deviceInfoProvider = new LazyValue<>(this::createDeviceInfo);
        deviceInfoStoreProvider = new LazyValue<>(this::createDeviceInfoStore);
        eventSendActionProvider = new LazyValue<>(this::createEventSender);
        contextControllerProvider = new LazyValue<>(this::createContextController);
        eventControllerProvider = new LazyValue<>(this::createEventController);
        cohortSourceProvider = new LazyValue<>(this::createCohortSource);
        eventRecorderProvider = new LazyValue<>(this::createEventRecorder);
        settingsStoreProvider = new LazyValue<>(this::getSharedInstance);
        preferenceStoreProvider = new LazyValue<>(this::createPreferenceStore);
        appStateProvider = new LazyValue<>(this::createAppState);
        storageCoordinatorProvider = new LazyValue<>(this::createStorageCoordinator);
        attributionStoreProvider = new LazyValue<>(this::createAttributionStore);
        sdkControllerProvider = new LazyValue<>(this::createSdkController);
        attributionControllerProvider = new LazyValue<>(this::createAttributionController);
        userInfoServiceProvider = new LazyValue<>(this::createUserInfoService);
        unsentEventQueueProvider = new LazyValue<>(this::createUnsentEventQueue);
        eventQueueProvider = new LazyValue<>(this::createEventQueue);
        initSessionServices(context);
    }

    /**
     * Factories read these fields when a provider's get runs, not when initServices installs them.
     */
    public void init(Context context, AbxFacade facade, AppConfiguration config) {
        this.facade = facade;
        this.configuration = config;
        this.context = context;
        initServices(context);
    }

    /**
     * Resolves the device store, event listener and storage dispatcher; the dispatcher itself
     * needs the device store and listener.
     */
    private StorageCoordinator createStorageCoordinator() {
        return new StorageCoordinator(deviceStoreProvider.get(), getEventListener(), getStorage());
    }

    private AttributionStore createAttributionStore() {
        return new AttributionStore(getStorage());
    }

    /**
     * Pulls six dependencies; resolving it can build the context controller, repository,
     * attribution store and user info service, and through the latter the unsent queue and event
     * sender.
     */
    private SdkController createSdkController() {
        return new SdkController(getStorage(), contextControllerProvider.get(), getRepository(), attributionStoreProvider.get(), userInfoServiceProvider.get(), getEventPackageFactory());
    }

    private AttributionController createAttributionController() {
        return new AttributionController(getStorage(), attributionStoreProvider.get());
    }

    private DeviceStore createDeviceStore() {
        return new DeviceStoreImpl(this.context);
    }

    /**
     * Reaches the unsent-event queue, so building user info also builds the event sender and
     * device info.
     */
    private UserInfoService createUserInfoService() {
        return new UserInfoService(getStorage(), storageCoordinatorProvider.get(), cohortSourceProvider.get(), unsentEventQueueProvider.get(), getAppState());
    }

    /**
     * The queue gets the sender from its provider, the same one getEventSender casts to
     * EventSender.
     */
    private UnsentEventQueue createUnsentEventQueue() {
        return new UnsentEventQueue(eventSendActionProvider.get(), getStorage());
    }

    /**
     * Shares the unsent queue from its provider with user info and the session properties updater;
     * a new PackageIdFilter is made for each construction.
     */
    private EventQueue createEventQueue() {
        return new EventQueue(unsentEventQueueProvider.get(), new PackageIdFilter());
    }

    /**
     * The storage dispatcher most factories depend on; it needs only the device store and event
     * listener, so resolving it does not lead back to itself.
     */
    private EventDispatcher createStorage() {
        return new EventDispatcher(deviceStoreProvider.get(), getEventListener());
    }

    private Repository createRepository() {
        // Receives the locator itself rather than single dependencies.
        return new RepositoryImpl(this);
    }

    private DeviceInfo createDeviceInfo() {
        // Device info is read through the device facts reader, built with the context passed to
        // initServices.
        return new DeviceInfo(getStorage(), this.context, deviceFactsReaderProvider.get());
    }

    private DeviceInfoStore createDeviceInfoStore() {
        return new DeviceInfoStore(getStorage(), this.context);
    }

    private EventPackageSender createEventSender() {
        // Passing this lets the sender call getApiConnection for each request.
        return new EventSender(getStorage(), this.context, getDeviceInfo(), this);
    }

    private ContextController createContextController() {
        return new ContextController(getStorage(), this.context, this);
    }

    private EventController createEventController() {
        return new EventController(getStorage(), getRepository(), getEventPackageFactory());
    }

    private CohortSource createCohortSource() {
        return new CohortSourceImpl(this.context);
    }

    private EventRecorder createEventRecorder() {
        return new EventRecorder(getStorage());
    }

    /**
     * Uses one process-wide SharedSettingsStore: the class lock stops concurrent first calls from
     * creating two, the store is built from the application context with the string
     * "default_instance", and later calls reuse whatever SharedSettingsStore.instance holds.
     */
    private SettingsStore getSharedInstance() {
        Context context = this.context;
        SharedSettingsStore store;
        synchronized (SharedSettingsStore.class) {
            if (SharedSettingsStore.instance == null) {
                SharedSettingsStore.instance = new SharedSettingsStore(context.getApplicationContext(), "default_instance");
            }
            store = SharedSettingsStore.instance;
        }
        return store;
    }

    private PreferenceStore createPreferenceStore() {
        // Needs the facade set by init and the shared settings store.
        return new PreferenceStore(facade, settingsStoreProvider.get());
    }

    private AppState createAppState() {
        // AppState also gets the locator itself.
        return new AppState(getStorage(), this);
    }

    /**
     * Session-side providers, installed by initSessionServices and null until then.
     */
    public AbxContext abxContext;
    public LazyValue<SamplingFilter> samplingFilterProvider;
    public LazyValue<UserStateStore> userStateStoreProvider;
    public LazyValue<SdkConfig> userPropertyConfigProvider;
    public LazyValue<LifecycleLogger> lifecycleLoggerProvider;
    public LazyValue<AppInfo> appInfoProvider;
    public LazyValue<DisplayState> displayStateProvider;
    public LazyValue<EventFilter> eventFilterProvider;
    public LazyValue<PushEventDao> pushDaoProvider;
    public LazyValue<PendingEventHandler> pendingEventHandlerProvider;
    public LazyValue<SessionAutoEventGenerator> sessionGeneratorProvider;
    public LazyValue<IntentDispatcher> intentDispatcherProvider;
    public LazyValue<TimerObserver> timerObserverProvider;

    /**
     * The components the first commit's callers name beyond those above; built lazily like them.
     */
    public void initSessionServices(Context context) {
        // Same lazy pattern as initServices; these factories read this.context and the providers
        // above when get runs.
        samplingFilterProvider = new LazyValue<>(() -> new SamplingFilter(getStorage()));
        userStateStoreProvider = new LazyValue<>(() -> new UserStateStore(deviceStoreProvider.get(), getStorage()));
        userPropertyConfigProvider = new LazyValue<>(SdkConfig::new);
        lifecycleLoggerProvider = new LazyValue<>(() -> new LifecycleLogger(this));
        appInfoProvider = new LazyValue<>(() -> new AppInfo(getStorage(), this.context));
        displayStateProvider = new LazyValue<>(DisplayState::new);
        eventFilterProvider = new LazyValue<>(() -> new EventFilter(getStorage()));
        pushDaoProvider = new LazyValue<>(() -> new PushEventDao(getStorage()));
        pendingEventHandlerProvider = new LazyValue<>(() -> new PendingEventHandler(getStorage(), this, this.context));
        // The deepest chain here: it resolves the pending event handler, user state store, unsent
        // event queue and property config, and builds a new SessionSender, SessionProvider,
        // LegacyDatabaseHelper, properties updater and SessionState on each construction.
        sessionGeneratorProvider = new LazyValue<>(() -> new SessionAutoEventGenerator(getStorage(),
                pendingEventHandlerProvider.get(), new SessionSender(this), new SessionProvider(),
                new UserPropertiesUpdater(getStorage(), userStateStoreProvider.get(), new LegacyDatabaseHelper(this.context),
                        unsentEventQueueProvider.get(), userPropertyConfigProvider.get()),
                new SessionState()));
        // Resolving the intent dispatcher builds the whole session generator chain above.
        intentDispatcherProvider = new LazyValue<>(() -> new IntentDispatcher(sessionGeneratorProvider.get()));
        timerObserverProvider = new LazyValue<>(TimerObserver::new);
    }

    /**
     * Same object getEventListener returns, including its fallback.
     */
    public StringEventListener getAdapter() {
        return getEventListener();
    }

    @Override
    public SamplingFilter getSamplingFilter() {
        return samplingFilterProvider.get();
    }

    public UserStateStore getUserStateStore() {
        return userStateStoreProvider.get();
    }

    public SdkConfig getUserPropertyConfig() {
        return userPropertyConfigProvider.get();
    }

    public LifecycleLogger getLifecycleLogger() {
        return lifecycleLoggerProvider.get();
    }

    public AppInfo getAppInfo() {
        return appInfoProvider.get();
    }

    public DisplayState getDisplayState() {
        return displayStateProvider.get();
    }

    public EventFilter getEventFilter() {
        return eventFilterProvider.get();
    }

    public PushEventDao getPushDao() {
        return pushDaoProvider.get();
    }

    /**
     * Read straight from the facade, not through a provider, so it throws NullPointerException
     * before init sets the facade.
     */
    public PushEventStore getPushEventStore() {
        return facade.pushEventStore;
    }

    public UserInfoService getUserInfo() {
        return userInfoServiceProvider.get();
    }

    /**
     * The cast holds because createEventSender builds an EventSender.
     */
    public EventSender getEventSender() {
        return (EventSender) eventSendActionProvider.get();
    }

    /**
     * Stops the registry's change observers, as when the SDK is disabled.
     */
    public void unRegisterListeners() {
        // Goes through getStorage, so the storage provider must already be installed.
        getStorage().unregisterAll();
    }
}
