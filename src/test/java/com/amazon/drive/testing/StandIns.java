package com.amazon.drive.testing;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;

import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.cds.DriveSyncService;
import com.amazon.drive.cds.DriveUploadService;
import com.amazon.drive.identity.IdentityManager;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.mixtape.provider.MixtapeProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.storage.HostRouting;
import standin.storage.StorageStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the job tests: the storage-service stand-in the app is pointed at, and a
 * device that a previous sign-in has left signed in.
 */
public final class StandIns {

    private static StorageStandIn sServer;

    private static final Map<Class<?>, ServiceController<? extends Service>> sServices =
            new HashMap<Class<?>, ServiceController<? extends Service>>();

    private static final List<ServiceController<? extends Service>> sCreated =
            new ArrayList<ServiceController<? extends Service>>();

    private static int sStartId;

    private StandIns() { }

    /** Starts the storage stand-in once, points the app's client at it and routes other hosts to it. */
    public static synchronized StorageStandIn server() {
        if (sServer == null) {
            // The host keeps the content providers it has opened from one test to the next, and
            // opens a missing one on the application of the moment: work still running from the
            // previous test may have opened the node provider on that test's application and data.
            Robolectric.setupContentProvider(MixtapeProvider.class);
            sServer = StorageStandIn.start(0);
            HostRouting.install();
        }
        sServices.clear();
        bindServices();
        System.setProperty("standin.port", Integer.toString(java.net.URI.create(sServer.baseUrl()).getPort()));
        System.setProperty("clouddrive.masterEndpoint", sServer.baseUrl());
        return sServer;
    }

    /** Binding one of the app's services hands over that service's own binder, as on a device. */
    private static void bindServices() {
        final Application app = RuntimeEnvironment.getApplication();
        bind(app, DriveUploadService.class, new Intent(app, DriveUploadService.class));
        bind(app, DriveSyncService.class, new Intent(app, DriveSyncService.class)
                .setAction("com.amazon.mixtape.sync.service.BIND_FOR_OBSERVER"));
    }

    private static void bind(final Application app, final Class<? extends Service> serviceClass,
            final Intent intent) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                intent, intent.getComponent(), service(serviceClass).get().onBind(intent));
    }

    /**
     * The test's process ends: the services the host created stop, and the threads of the upload
     * queue end with them, before the next test's process starts.
     */
    public static void endProcess() throws InterruptedException {
        for (ServiceController<? extends Service> controller : sCreated) {
            controller.destroy();
        }
        final long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(5);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Upload")) {
                thread.join(Math.max(1, end - System.currentTimeMillis()));
            }
        }
    }

    /** The one running instance of an app service, created on first use as the device does. */
    private static ServiceController<? extends Service> service(final Class<? extends Service> serviceClass) {
        ServiceController<? extends Service> controller = sServices.get(serviceClass);
        if (controller == null) {
            controller = Robolectric.buildService(serviceClass).create();
            sServices.put(serviceClass, controller);
            sCreated.add(controller);
        }
        return controller;
    }

    /**
     * Runs the services the app has started, as the device would, until none is left to start. An
     * IntentService's work runs here on the main thread: the host delivers a ResultReceiver's
     * result on the sending thread, where a device would post it to the receiver's handler.
     */
    public static void runStartedServices() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            final Class<? extends Service> serviceClass =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            if (IntentService.class.isAssignableFrom(serviceClass)) {
                final Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(service(serviceClass).get(), intent);
            } else {
                service(serviceClass).withIntent(intent).startCommand(0, ++sStartId);
            }
        }
    }

    /**
     * Registers a new account with the sign-in stand-in and stores it as the app's account, set up
     * with the storage service, as a finished sign-in leaves it. Each call gives a new account, so
     * no database of an earlier test is reused.
     */
    public static String signIn() throws InterruptedException {
        final String accountId = "acct-" + UUID.randomUUID().toString().substring(0, 8);
        MAPAccountManager.preRegisterAccount(RuntimeEnvironment.getApplication(), accountId);
        final IdentityManager identityManager = ApplicationScope.getIdentityManager();
        identityManager.updateAccount();
        // The account updater runs on the serial executor: wait until it is through.
        final CountDownLatch drained = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                drained.countDown();
            }
        });
        drained.await(10, TimeUnit.SECONDS);
        identityManager.addMAPAccountSharedPref(accountId);
        identityManager.mSharedPrefs.edit()
                .putBoolean(identityManager.getKeyForAccount("is_cd_account"), true).apply();
        return accountId;
    }
}
