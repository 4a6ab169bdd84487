/*
 * Looks up the installed service package, checks its signing certificates against a certificate
 * read from the client's assets, then loads a class from the service's APK through a new dex class
 * loader and calls that class's register method with the caller's context. The verified signature
 * and the resolved register method are kept in static fields. The lookup, check and class loading
 * repeat on each call until a register method has been resolved; after that, calls only invoke it.
 * Exceptions along the way are logged rather than rethrown to the caller.
 */
package com.amazon.hyperview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Log;

import dalvik.system.BaseDexClassLoader;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.Principal;
import java.security.PrivilegedAction;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;

/**
 * Boilerplate way to interact with the Hyperview framework.
 *
 * Loads the Hyperview implementation from the installed Hyperview service, after checking
 * that the service is signed with the certificate bundled in the client's assets, and calls
 * its register method.
 */
public final class HyperviewClient {

    /**
     * Tag used for every log line written by this class.
     */
    static final String LOG_TAG = HyperviewClient.class.getSimpleName();

    // Cached register method of the loaded implementation
    static Method sRegisterMethod;

    /**
     * Parsed from the assets once and reused; it stays null if reading failed, so the next
     * register call reads the asset again.
     */
    private static Signature sAmazonSignature;

    private HyperviewClient() {
        // Protect against Java instantiation of this class
    }

    /**
     * Returns after only logging when the context is null or the device is below API 14.
     */
    @TargetApi(14)
    public static void register(final Context context) {
        if (context == null) {
            Log.e(LOG_TAG, "No context found for Hyperview registration, ignoring");
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // Stays null until the service package has been found, which lets the catch block
                // tell a missing service apart from a later failure.
                String path = null;

                try {
                    // Only a successful resolution is cached; if class loading failed,
                    // sRegisterMethod stays null and the whole lookup and signature check rerun on
                    // the next call.
                    if (sRegisterMethod == null) {
                        // The implementation of Hyperview is installed as a service.
                        PackageInfo info = context.getPackageManager().getPackageInfo("com.amazon.hyperview.service", PackageManager.GET_SIGNATURES | PackageManager.GET_SERVICES);
                        // sourceDir is the path of the service's APK, which becomes the dex path
                        // of the class loader built below.
                        path = info.applicationInfo.sourceDir;

                        // The service must be signed with the bundled certificate
                        if (info.signatures != null && info.signatures.length > 0) {
                            if (sAmazonSignature == null) {
                                sAmazonSignature = readCertificateAsSignature(context, "amz.rsa");
                                if (sAmazonSignature == null) {
                                    throw new IllegalStateException("Signature was missing from client");
                                }
                            }
                            // Passes if any one of the service's signatures equals the bundled
                            // one.
                            if (checkMatchingSignature(sAmazonSignature, info.signatures)) {
                                Log.i(LOG_TAG, "Signature matched");
                            } else {
                                throw new IllegalStateException("Hyperview service installed was not correctly signed");
                            }
                        } else {
                            throw new IllegalStateException("Hyperview service installed was not signed");
                        }

                        // path is assigned twice in this method, so the anonymous class needs this
                        // final copy in order to capture it.
                        final String pathCopy = path;
                        AccessController.doPrivileged(new PrivilegedAction<Void>() {

                            @Override
                            public final Void run() {
                                // Load the implementation from the service's APK
                                final BaseDexClassLoader hyperviewClassLoader = new BaseDexClassLoader(pathCopy, null, null, context.getClassLoader());
                                try {
                                    final Class<?> hyperviewClass = hyperviewClassLoader.loadClass("com.amazon.hyperview.HyperviewImpl");
                                    // Looked up as register(Context) and later invoked with a null
                                    // receiver, so it is called as a static method.
                                    sRegisterMethod = hyperviewClass.getMethod("register", new Class<?>[] { Context.class });
                                } catch (Exception e) {
                                    // A failure here leaves sRegisterMethod null, so the invoke
                                    // below is skipped and nothing reaches the outer catch.
                                    Log.w(LOG_TAG, "Error trying to call into Hyperview implementation. Was trying to load from: " + pathCopy, e);
                                }

                                return null;
                            }
                        });
                    }

                    if (sRegisterMethod != null) {
                        sRegisterMethod.invoke(null, context);
                    }
                } catch (Exception e) {
                    // For example, a missing package throws from getPackageInfo before path is set
                    // and logs only the message, while a failed signature check or an exception
                    // from invoke has path set and logs the full stack trace.
                    if (path == null) {
                        Log.w(LOG_TAG, "Could not find service com.amazon.hyperview.service - " + e.getMessage());
                    } else {
                        Log.w(LOG_TAG, "Error trying to call into Hyperview implementation. Was trying to load from: " + path, e);
                    }
                }
            } else {
                Log.e(LOG_TAG, "Cannot instantiate Hyperview on SDK version < " + Build.VERSION_CODES.ICE_CREAM_SANDWICH);
            }
        }
    }

    /**
     * Linear scan that returns true on the first equal signature; a null array returns false.
     */
    private static boolean checkMatchingSignature(final Signature matchSignature, final Signature[] signatures) {
        if (signatures != null) {
            for (Signature signature : signatures) {
                if (signature.equals(matchSignature)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Parses the asset as X.509 and wraps only the first certificate's encoded bytes in a
     * Signature, and only when it is an X509Certificate whose issuer name contains the expected
     * common name; an empty file, a wrong type, another issuer or any read or parse error logs and
     * returns null.
     */
    private static Signature readCertificateAsSignature(final Context context, final String certificate) {
        InputStream inStream = null;
        Signature signature = null;

        try {
            inStream = context.getAssets().open(certificate);
            final CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            final Collection<? extends Certificate> certs = certFactory.generateCertificates(inStream);

            if (!certs.isEmpty()) {
                final Certificate cert = certs.iterator().next();
                if (cert instanceof X509Certificate) {
                    final X509Certificate x509Cert = (X509Certificate) cert;
                    final Principal issuerDN = x509Cert.getIssuerDN();

                    if (issuerDN != null && issuerDN.getName().contains("CN=Amazon")) {
                        signature = new Signature(cert.getEncoded());
                    } else {
                        Log.e(LOG_TAG, "certificate did not have correct issuer");
                    }
                } else {
                    Log.e(LOG_TAG, "certificate was not x509 cert");
                }
            } else {
                Log.e(LOG_TAG, "certificate file contains no certs!");
            }
        } catch (IOException e) {
            Log.e(LOG_TAG, "Could not open certificate file!", e);
        } catch (CertificateException e) {
            Log.e(LOG_TAG, "Could not load certificate factory!", e);
        } finally {
            // The stream is closed here on both the success and the error paths; a failure to
            // close only logs a warning.
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    Log.w(LOG_TAG, "Could not close certificate file!");
                }
            }
        }

        return signature;
    }
}
