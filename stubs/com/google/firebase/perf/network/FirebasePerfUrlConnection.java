// Stand-in for Firebase Performance (firebase-perf is not served): no tracing, the connection is returned as it is.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {

    public static Object instrument(Object connection) {
        return connection;
    }
}
